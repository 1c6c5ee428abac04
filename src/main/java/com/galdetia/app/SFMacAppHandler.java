package com.galdetia.app;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.apple.eio.FileManager;
import com.alletro.util.Debug;

import java.io.File;
import java.io.IOException;

/**
 * Routes OS X application menu and Finder events to Galdetia, marking each as handled so the
 * system default action is skipped. Needs the Apple eawt classes, which exist only on the Mac
 * runtime.
 */
public class SFMacAppHandler {
	private Galdetia _sf;
	private Application _fApplication = Application.getApplication();

	public SFMacAppHandler(Galdetia sf) 
	{
		_sf = sf;
		
		_fApplication.setEnabledPreferencesMenu(true);

		_fApplication.addApplicationListener(new ApplicationAdapter() 
		{
			public void handleAbout(ApplicationEvent e) 
			{
				_sf.handleAbout();
				e.setHandled(true);
			}

			// Open-application and print events are left unhandled.
			public void handleOpenApplication(ApplicationEvent e) { }

			public void handleOpenFile(ApplicationEvent e) 
			{ 
				File file = new File(e.getFilename());
				_sf.handleOpenFile(file);
				e.setHandled(true);
			}

			public void handlePreferences(ApplicationEvent e) 
			{
				handlePrefs();
				e.setHandled(true);
			}

			public void handlePrintFile(ApplicationEvent e) { }

			public void handleQuit(ApplicationEvent e) 
			{
				_sf.handleQuit();
				e.setHandled(true);
			}
		});
	}
	
	/**
	 * Passes the user's preferences file to the application's
	 * preferences handler.
	 */
	public void handlePrefs() 
	{
		try 
		{
			File prefs = getPrefsFile();
			_sf.handlePrefs(prefs);
		}
		catch (Exception err)
		{
			Debug.trace("handlePrefs()"+err.toString());
		}
	}
	
	/*
	 * Returns ~/Library/Preferences, the OS X location for preference files.
	 */
	public static File getMainPrefsFolder()
	{
		File fldr = null;
		
		String path = System.getProperty("user.home")+"/Library/Preferences";
		fldr = new File(path);
		
		if (!fldr.exists())
			Debug.trace("SFMacAppHandler.getMainPrefsFolder() "+path+" doesn't exist!");
		
		return fldr;
	}
	
	public static File getPrefsFolder() throws IOException
	{
		// The folder name here is fixed, while Preferences.getPrefsFolder uses APP.MainClass.
		return new File(getMainPrefsFolder().toString()+"/"+"Galdetia");
	}
	
	/**
	 * Delegates to Preferences, so the path does not come from getPrefsFolder in this class.
	 */
	public static File getPrefsFile() throws Exception
	{
		File prefs = Preferences.getPrefsFile();
		Debug.trace("getPrefsFile() "+prefs.toString());
		return prefs;
	}
	
	
	/**
	 * Asks the system to open the URL; failures are only traced.
	 */
	public static void getURL(String url)
	{
		try
		{
			FileManager.openURL(url);
		}
		catch (IOException err)
		{
			Debug.trace("getURL: "+err.toString());
		}
	}
}
