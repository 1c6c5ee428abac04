/*
 * Checks how the project's ResourceBundle wrapper turns string values into points, sizes, numbers,
 * arrays, booleans, colors and components. It feeds the wrapper an in-memory class bundle and
 * asserts each parse, and each fall back to null or to a default.
 */
package com.alletro.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.util.Locale;

import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

class ResourceBundleTest {

	/** the values the bundle parses, as a class-based bundle */
	public static class Values extends java.util.ListResourceBundle {
		protected Object[][] getContents() {
			return new Object[][] {
				{ "loc", "10, 20" }, { "size", "640x480" }, { "bad", "640" },
				{ "int", " 42 " }, { "float", "4.5" },
				{ "ints", "3, 7,12" }, { "strings", "a,b, c" },
				{ "yes", " Yes " }, { "off", "off" },
				{ "color", "FF8000" }, { "hashColor", "#00FF00" }, { "noColor", "orange" },
			};
		}
	}

	/**
	 * The nested class's binary name serves as the base name, so the bundle is found as a class
	 * rather than as a properties file.
	 */
	private final ResourceBundle bundle = new ResourceBundle(Values.class.getName(), Locale.getDefault());

	@Test
	void parsesPlacesSizesAndNumbers() {
		assertEquals(new Point(10, 20), bundle.getPoint("loc"));
		assertEquals(new Dimension(640, 480), bundle.getDimension("size"));
		assertNull(bundle.getDimension("bad"));
		assertNull(bundle.getPoint("missing"));
		assertEquals(42, bundle.getInteger("int", 0));
		// "4.5" is no integer, so the call returns its default of 7 rather than truncating to 4.
		assertEquals(7, bundle.getInteger("float", 7), "not an integer: default");
		assertEquals(4.5f, bundle.getFloat("float", 0f));
		assertArrayEquals(new int[] { 3, 7, 12 }, bundle.getIntArray("ints"));
		// "a,b, c" does not parse as integers, so the whole int array is null; the same value read
		// as strings comes back trimmed.
		assertNull(bundle.getIntArray("strings"));
		assertArrayEquals(new String[] { "a", "b", "c" }, bundle.getStringArray("strings"));
	}

	@Test
	void parsesBooleansAndColors() {
		// Surrounding spaces and letter case are ignored, so " Yes " reads as true.
		assertTrue(bundle.getBoolean("yes"));
		assertFalse(bundle.getBoolean("off", true));
		assertTrue(bundle.getBoolean("missing", true));
		assertEquals(new Color(255, 128, 0), bundle.getColor("color"));
		assertEquals(Color.GREEN, bundle.getColor("hashColor"));
		assertNull(bundle.getColor("noColor"));
		assertNull(bundle.getColor("missing"));
	}

	@Test
	void aPanelWithoutLayoutKeepsItsOwnAndAnEditableAreaKeepsItsKeys() {
		// No key "plain" exists, so the panel keeps a JPanel's default FlowLayout and the text
		// area keeps its Backspace binding.
		assertTrue(bundle.getPanel("plain").getLayout() instanceof FlowLayout);
		assertNotNull(bundle.getTextArea("plain").getInputMap().get(KeyStroke.getKeyStroke("BACK_SPACE")));
	}
}
