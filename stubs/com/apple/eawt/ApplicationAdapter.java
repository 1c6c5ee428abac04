// Stand-in for this class of Apple's Java runtime, so that Galdetia builds and runs here.
package com.apple.eawt;

/** Receives the application menu and Finder events; each does nothing unless overridden. */
public class ApplicationAdapter {
	public void handleAbout(ApplicationEvent e) { }

	public void handleOpenApplication(ApplicationEvent e) { }

	public void handleOpenFile(ApplicationEvent e) { }

	public void handlePreferences(ApplicationEvent e) { }

	public void handlePrintFile(ApplicationEvent e) { }

	public void handleQuit(ApplicationEvent e) { }
}
