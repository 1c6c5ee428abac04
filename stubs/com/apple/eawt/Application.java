// Stand-in for this class of Apple's Java runtime, so that Galdetia builds and runs here.
package com.apple.eawt;

import java.util.Vector;

/**
 * The one application object. It keeps the listeners for the application menu and Finder events
 * and the state of the Preferences menu item; no system sends those events here.
 */
public class Application {
	private static Application _application = new Application();

	private Vector<ApplicationAdapter> _listeners = new Vector<ApplicationAdapter>();
	private boolean _enabledPreferencesMenu = false;

	private Application() { }

	public static Application getApplication() {
		return _application;
	}

	public void addApplicationListener(ApplicationAdapter l) {
		_listeners.add(l);
	}

	public void setEnabledPreferencesMenu(boolean enabled) {
		_enabledPreferencesMenu = enabled;
	}
}
