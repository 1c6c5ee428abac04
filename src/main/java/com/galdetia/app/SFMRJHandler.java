package com.galdetia.app;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJPrefsHandler;
import com.apple.mrj.MRJQuitHandler;
import com.alletro.util.Debug;

/**
 *  Implements the <code>com.apple.mrj</code> stuff for Galdetia.
 */
public class SFMRJHandler 
		implements 
			MRJAboutHandler, 
			MRJQuitHandler,
			MRJOpenDocumentHandler,
			MRJPrefsHandler {

	private Galdetia _sf;
	
	/**
	 * Constructing registers this instance for About, Quit, Open Document and Prefs, so each of
	 * those events is forwarded to the given Galdetia.
	 */
	public SFMRJHandler (Galdetia sf) {
		_sf = sf;
		// let's go ahead and register all of the handlers provided
		// by the utl
		com.apple.mrj.MRJApplicationUtils.registerAboutHandler (this);
		com.apple.mrj.MRJApplicationUtils.registerQuitHandler (this);
		com.apple.mrj.MRJApplicationUtils.registerOpenDocumentHandler(this);
		com.apple.mrj.MRJApplicationUtils.registerPrefsHandler(this);
	}
	
	public void term () throws Exception {}
	
	public void handleAbout() {
		_sf.handleAbout();
	}
	
	public void handlePrefs() {
		// Any failure, including one from getPrefsFile, is only traced, so no exception reaches
		// the event caller.
		try {
			_sf.handlePrefs(Preferences.getPrefsFile());
		}
		catch (Exception err) {
			Debug.trace("handlePrefs()" + err.toString());
		}
	}
	
	public void handleOpenFile(java.io.File file) {
		_sf.handleOpenFile(file);
	} 
	
	public void handleQuit() {
		_sf.handleQuit();
	}
	
	public static void getURL(String url) {
	    try {
			com.apple.mrj.MRJFileUtils.openURL(url);
			return;
		}
		catch (java.io.IOException err) {
			Debug.trace("getURL: " + err.toString());
		}
	}
}
