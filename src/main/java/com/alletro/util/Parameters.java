package com.alletro.util;

/**
 * Named string parameters, as Debug reads its settings from them.
 */
public interface Parameters {
	/** true when a value is stored under the name */
	boolean contains(String name);
	/** the value stored under the name, null when there is none */
	String get(String name);
}
