/*
 * Loads, creates and saves the application's preference file as a flat key = value map.
 * getInstance finds the file, which is ~/Library/Preferences/<APP.MainClass>/<APP.PreferencesFile>
 * on Mac and a working-directory path elsewhere. When the file is missing it is first copied from
 * the default bundled in the jar. The file is then loaded into the static map, and save writes
 * that map back.
 */
package com.galdetia.app;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.galdetia.util.SFUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The map is static and shared by all instances; each file-based constructor replaces the map
 * getMap returns, or throws and leaves it as it was when the file cannot be read.
 */
public class Preferences {
	protected static Map _map;
	private File _prefFile;
	private File _prefFolder;
	
	public Preferences() {
		
	}
	
	public Preferences(File file) throws Exception
	{
		try {
			_prefFile = file;
			_map = SFUtilities.getMapFromResourceFile(file);
		} catch (Exception err) {
			Debug.trace("Preferences: "+err.toString());
			throw err;
		}
	}
	
	/**
	 * Returns null without copying when APP.PreferencesDefaultFile is null or empty. On Mac, mkdir
	 * makes a single folder level, which works because getMainPrefsFolder returns either
	 * ~/Library/Preferences or the home folder. An existing destination file is overwritten.
	 */
	public static File createFile() throws Exception
	{
		/* the preferences in the jar */
		String fileName = Resources.getString("APP.PreferencesDefaultFile");
		File destination = null;
		
		if (fileName!=null&&!fileName.equals("")) 
		{
			URL url = SFUtilities.getAppJarURL(Resources.getString("APP.MainClass"), fileName);
			Debug.trace("Preferences.createFile() source: "+url.toString());
			
			/* in this case "destination" is the file we're copying to */
			if (SFUtilities.MAC) 
			{
				File prefFolder = getPrefsFolder();
				
				if (!prefFolder.exists())
					prefFolder.mkdir();
				
				/* OS X will store preferences in ~/Library/Preferences/ */
				destination = getPrefsFile();
			} 
			else 
			{
				/* other platforms use the file relative to the working directory */
				destination = new File(Resources.getString("APP.PreferencesFile"));
			}
			
			Debug.trace("Preferences.createFile() copying to "+destination.toString());
			
			SFUtilities.copyStreamToFile(url.openStream(), new FileOutputStream(destination));
			
			Debug.trace("Wrote new preference file...");
		}
		else 
		{
			Debug.trace("APP.PreferencesDefaultFile is "+fileName);
		}
		
		return destination;
	}
	
	public static Map getMap()
	{
		return _map;
	}
	
	public File getFile() 
	{
		return _prefFile;
	}
	
	/**
	 * Valid only on an instance built from a file, because _prefFile is otherwise null. Each entry
	 * becomes a "key = value" line in the map's iteration order, and the result replaces the
	 * file's previous contents.
	 */
	public void save() throws IOException
	{ 
		Set keys = _map.keySet();
		Iterator iter = keys.iterator();
		
		String data = "";
		
		while(iter.hasNext())
		{
			Object key = iter.next();
			Object value = _map.get(key);
			data+=key+" = "+value+"\n";
		}
		
		SFDocument.writeFile(_prefFile, data);
	}

	/**
	 * Falls back to the plain home folder when ~/Library/Preferences does not exist, so on other
	 * systems the result is the home folder.
	 */
	public static File getMainPrefsFolder() throws IOException
	{
		File fldr = null;
		
		String base = System.getProperty("user.home");
		String path = base+"/Library/Preferences";
		
		fldr = new File(path);
		
		if (!fldr.exists())
		{
			Debug.trace("getMainPrefsFolder() doesn't exist! "+path);
			fldr = new File(base);
		}
		
		return fldr;
	}
	
	public static File getPrefsFolder() throws IOException
	{
		File prefs = new File(getMainPrefsFolder().getAbsolutePath()+"/"+Resources.getString("APP.MainClass"));
        return prefs;
	}
	
	public static File getPrefsFile() throws Exception
	{
		File prefs = new File(getPrefsFolder().toString()+"/"+Resources.getString("APP.PreferencesFile"));
		Debug.trace("getPrefsFile() "+prefs.toString());
		return prefs;
	}
	
	/**
	 * Any exception while locating, creating or reading the file is logged, and the method then
	 * returns null, so callers get either a loaded instance or null.
	 */
	public static Preferences getInstance() 
	{ 
		Preferences preferences = null;
		
		try 
		{
			File prefFile = null;
			
			if (SFUtilities.MAC) 
			{
				prefFile = getPrefsFile();
			} 
			else 
				prefFile = new File(Resources.getString("APP.PreferencesFile"));
			
			if (prefFile == null || !prefFile.exists()) 
				prefFile = createFile();	
			
			preferences = new Preferences(prefFile);
		}
		catch (Exception err)
		{
			Debug.trace("createPrefs() "+err.toString());
			err.printStackTrace();
		}
		
		return preferences;
	}
}
