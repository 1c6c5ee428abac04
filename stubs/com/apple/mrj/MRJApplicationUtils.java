// Stand-in for this class of Apple's Java runtime, so that Galdetia builds and runs here.
package com.apple.mrj;

/** Keeps the registered handlers for the application menu and Finder events. */
public class MRJApplicationUtils {
	private static MRJAboutHandler _aboutHandler;
	private static MRJQuitHandler _quitHandler;
	private static MRJOpenDocumentHandler _openDocumentHandler;
	private static MRJPrefsHandler _prefsHandler;

	public static void registerAboutHandler(MRJAboutHandler handler) {
		_aboutHandler = handler;
	}

	public static void registerQuitHandler(MRJQuitHandler handler) {
		_quitHandler = handler;
	}

	public static void registerOpenDocumentHandler(MRJOpenDocumentHandler handler) {
		_openDocumentHandler = handler;
	}

	public static void registerPrefsHandler(MRJPrefsHandler handler) {
		_prefsHandler = handler;
	}
}
