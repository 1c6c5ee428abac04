package com.alletro.util;

import java.awt.Color;

/**
 * Parsing helpers for resource values.
 */
public class Util {

	/**
	 * Reads a colour written as six hex digits RRGGBB, as SFUtilities.colorToHexString gives it,
	 * with or without a leading "#". Returns null for text it can't read.
	 */
	public static Color getColor(String str) {
		String hex = str.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		if (hex.length() != 6) {
			return null;
		}
		try {
			return new Color(Integer.parseInt(hex, 16));
		} catch (NumberFormatException err) {
			return null;
		}
	}
}
