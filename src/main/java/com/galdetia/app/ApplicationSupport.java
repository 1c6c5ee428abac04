/*
 * Keeps a per-application folder of .sf documents of one document type and tells registered
 * listeners when that list changes. The constructor finds the folder under the user's home,
 * creates it on first run and fills it with the bundled .sf files. update then rereads the folder
 * into _docVector and fires presetsChanged. save and appendPreset each add or replace one entry
 * and fire presetAdded.
 */
package com.galdetia.app;

import com.alletro.util.Debug;
import com.galdetia.util.SFUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class ApplicationSupport 
{
	private Vector _listeners;
	
	protected Vector _docVector;
	protected String _appName;
	protected String _folderName;
	protected File _appFile;
	protected String _docType;
	private File _folder;
	
	public ApplicationSupport(String appName, String folderName, String docType) 
	{
		_appName = appName;
		_folderName = folderName;
		_docType = docType;
		_docVector = new Vector();
		_listeners = new Vector();
		
		/* Mac will store this in ~/Library/Application Support, other platforms directly in the home folder */
		String library = (SFUtilities.MAC)?"/Library/Application Support/":"/";
		// Path is home + library + app name + folder name, e.g. "~/Library/Application
		// Support/Galdetia/Playlists" on Mac.
		_appFile = new File(System.getProperty("user.home")+library+_appName+"/"+_folderName);
		
		// Folder errors are only traced, so the object is still built and _appFile may name a
		// folder that does not exist.
		try 
		{
			initFolders();
		}
		catch (Exception err)
		{
			Debug.trace(err.toString());
		}
	}
	
	public void setDocType(String doctype)
	{
		_docType = doctype;
	}
	
	/**
	 * Bundled files are copied in only when the folder is missing, so an existing folder is never
	 * refilled. If mkdirs fails, _appFile falls back to a folder named _folderName relative to the
	 * working directory, and that folder is filled only if it too was missing.
	 */
	private void initFolders() throws Exception
	{	
		if (!_appFile.exists()) 
		{
			/* make the folder if it doesn't exist */
			boolean ok = _appFile.mkdirs();
			
			if (!ok) 
			{
				Debug.trace("ERROR, unable to create presets folder");
				
				_appFile = new File(_folderName);
				
				if (!_appFile.exists())
				{
					_appFile.mkdir();
					copyFolder(_appFile);
				}
			} 
			else 
				copyFolder(_appFile);
		}
	}
	
	private void copyFolder(File destination) throws Exception
	{
		File source = SFUtilities.getAppResourceFile(_appName, _folderName);
		
		Debug.trace("ApplicationSupport.copyFolder, source:"+source.getAbsolutePath());
		
		File[] files = source.listFiles(SFDocument.getFileFilter());
		
		if (files!=null)
		{
			for (int i=0;i<files.length;i++) 
			{
				// Only names ending in .sf, in any letter case, are copied, and each copy
				// overwrites a file of the same name.
				if (files[i].getName().toLowerCase().endsWith(".sf")) 
				{
					Debug.trace("copyDefaultPresets: "+files[i].getName());
			        
					String destinationFile = destination.getAbsolutePath()+"/" + files[i].getName();
			        
					SFUtilities.copyStreamToFile(files[i].toURL().openStream(), new FileOutputStream(destinationFile));
				}
			}
		}
	}

	public void update() throws Exception 
	{
		initPresets();
		
		presetsChanged();
	}
	
	protected void initPresets() throws Exception
	{
		if (_appFile!=null)
		{
			Debug.trace("ApplicationSupport.initPresets() "+_appFile);
			
			File[] files = _appFile.listFiles(SFDocument.getFileFilter());
			
			// An unlistable folder keeps the current list rather than clearing it.
			if (files!=null) {
				_docVector.removeAllElements();
				
				for (int i=0;i<files.length;i++) 
				{
					String name = files[i].getName();
					
					// Names starting with a dot are skipped, and the suffix test accepts only
					// all-lowercase or all-uppercase endings, so a name like x.Sf is left out.
					if (name.charAt(0)!='.') {
						boolean is = (name.endsWith(SFDocument.EXT));
						boolean isUC = (name.endsWith(SFDocument.EXT.toUpperCase()));
					
						// No event is sent per file during the bulk load; update fires one
						// presetsChanged afterwards.
						if (is || isUC)
							appendPreset(files[i], false);
					}
				}
			}
		}
	}
	
	public void appendPreset(File file, boolean sendEvent) throws Exception 
	{
		try {
			SFDocument doc = new SFDocument(file);
			
			// Documents of another type are dropped without notice, and any exception here is
			// swallowed by the catch below, including one thrown by a listener in presetAdded.
			if (doc.getDocType().equals(_docType)) {
				boolean newPreset = true;
				
				/* Instead of adding every preset file, if it already exists just replace it */ 
				for (int i=0;i<_docVector.size();i++)
				{
					SFDocument sfd = (SFDocument)_docVector.get(i);
					
					// Names are compared ignoring case, and the loop does not stop at a match, so
					// every matching entry is replaced by the new document.
					if (sfd.getName().equalsIgnoreCase(file.getName()))
					{
						Debug.trace("* already in presets, updating file map...");
						_docVector.setElementAt(doc, i);
						newPreset = false;
					}
				}
				
				// Add it if it doesn't exist already
				if (newPreset) {
					_docVector.addElement(doc);
				}
				
				if (sendEvent)
					presetAdded(doc);
			}
		} 
		catch (Exception err) 
		{
			// files that can't be read as documents are skipped
		}
	}
	
	public void handleSavePreset(String data)
	{
		handleSavePreset(data, "Save file as...");
	}
	
	/**
	 * Only the file name of the chosen file is kept, because save always writes into _appFile
	 * whatever folder was picked. A null data string writes nothing.
	 */
	public void handleSavePreset(String data, String dText)
	{
		try 
		{
			String name = SFUtilities.getFileNameFromTime("", SFDocument.EXT); 
			File file = SFUtilities.putFile(dText, SFDocument.getFileFilter(), name, getDirectory().getAbsolutePath());
			
			if (file!=null) 
			{
				String fileName = file.getName();
				
				if (data!=null)
					save(fileName, data);
			}
		}
		catch (Exception err) 
		{
			Debug.trace(err.toString());
		}
	}
	
	public void save(String name, String data) throws Exception
	{
		if (!name.toLowerCase().endsWith("."+SFDocument.EXT)) 
			name+="."+SFDocument.EXT;
		
		File presetFile = new File(_appFile.getAbsolutePath()+"/"+name);
		
		// For name "Bright" the file becomes Bright.sf and the data gains the line "DKEY_NAME =
		// Bright.sf".
		data+=SFDocument.DKEY_NAME+" = "+name+"\n";
		
		SFDocument.writeFile(presetFile, data);
		
		appendPreset(presetFile, true);
	}

	/*
	 * Gets/Sets
	 */
	public File getDirectory() 
	{
		return _appFile;
	}

	public void addPresetsListener(PresetsListener listener) 
	{
		_listeners.addElement(listener);
	}
	
	public void removePresetsListener(PresetsListener listener)
	{
		_listeners.removeElement(listener);
	}
	
	/*
	 * Fire Events!
	 */
	public void presetsChanged() 
	{
		Enumeration e = _listeners.elements();
		
		while (e.hasMoreElements())
		{
			PresetsListener listener = (PresetsListener)e.nextElement();
			// Listeners receive the live _docVector rather than a copy, so any change they make
			// shows up in this object's list.
			listener.presetsChanged(this, _docVector);
		}
	}
	
	public void presetAdded(SFDocument doc)
	{
		Enumeration e = _listeners.elements();
		
		while (e.hasMoreElements())
		{
			PresetsListener listener = (PresetsListener)e.nextElement();
			listener.presetAdded(this, doc);
		}
	}
}
