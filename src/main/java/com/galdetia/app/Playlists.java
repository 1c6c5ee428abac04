/*
 * Playlist documents stored in the Galdetia Playlists folder; save writes a list of files as a
 * numbered playlist document and adds it to the folder's list.
 */
package com.galdetia.app;

import com.alletro.util.Resources;
import com.galdetia.util.SFUtilities;

import java.io.File;
import java.util.Vector;

public class Playlists extends ApplicationSupport {
	public static final String FOLDER_NAME = "Playlists";

	public Playlists() 
	{
		super("Galdetia", FOLDER_NAME, SFDocument.PLAYLIST_DOCTYPE);
	}

	/**
	 * An empty list writes nothing and shows no prompt. For files /a.wav and /b.wav the body holds
	 * "0 = /a.wav", "1 = /b.wav" and a count line of 2.
	 */
	public void save(Vector listData) throws Exception 
	{
		if (!listData.isEmpty())
		{
			String fileData = "# "+Resources.getString("APP.VERSION")+"\n";
			fileData+=SFDocument.DKEY_DOCTYPE+" = "+SFDocument.PLAYLIST_DOCTYPE+"\n";
			int i=0;
			
			for (;i<listData.size();i++)
			{
				File file = (File)listData.get(i);
				fileData+=i+" = "+file.getAbsolutePath()+"\n";
			}
			
			fileData+=SFDocument.DKEY_PLAYLIST_COUNT+" = "+i+"\n";
			
			String name = Resources.getString("APP.PlaylistDefaultFileName");
			File file = SFUtilities.putFile(Resources.getString("APP.PlaylistSaveDialogText"), 
					SFDocument.getFileFilter(), name, getDirectory().getAbsolutePath());
			
			if (file!=null) 
			{
				// Unlike the inherited save, the file goes to the chosen path rather than always
				// into the folder, and no DKEY_NAME line is added.
				if (!file.getName().toLowerCase().endsWith("."+SFDocument.EXT))
					file = new File(file.getAbsolutePath()+"."+SFDocument.EXT);
				
				SFDocument.writeFile(file, fileData);
				
				appendPreset(file, true);
			}
		}
	}
}
