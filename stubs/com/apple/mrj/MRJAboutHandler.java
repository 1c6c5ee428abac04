// Stand-in for this interface of Apple's Java runtime, so that Galdetia builds and runs here.
package com.apple.mrj;

/** Told when the user chooses About in the application menu. */
public interface MRJAboutHandler {
	public void handleAbout();
}
