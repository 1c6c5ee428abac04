/*
 * An .sf file on disk whose text is parsed into a key map at construction, with the document type
 * taken from the DKEY_DOCTYPE entry. The class also holds the shared .sf file filter and a static
 * method that writes document text to a file.
 */
package com.galdetia.app;

import com.alletro.util.Debug;
import com.galdetia.util.SFFileFilter;
import com.galdetia.util.SFUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class SFDocument extends File {
	public static final String EXT = "sf";

	public static final String DKEY_DATE = "DKEY_DATE";
	public static final String DKEY_DOCTYPE = "DKEY_DOCTYPE";
	public static final String DKEY_PLAYLIST_COUNT = "DKEY_PLAYLIST_COUNT";
	public static final String DKEY_NAME = "DKEY_NAME";
	public static final String DKEY_VERSION = "DKEY_VERSION";
	
	public static final String PREFERENCES_DOCTYPE = "preferences";
	public static final String PRESET_DOCTYPE = "preset";
	public static final String MIDIFORK_PRESET_DOCTYPE = "midifork preset";
	public static final String PLAYLIST_DOCTYPE = "playlist";
	
	/**
	 * Assigned by every SFDocument constructor, so getFileFilter returns null until the first
	 * document has been built.
	 */
	private static SFFileFilter _fileFilter;

	private File _file;
	private Map _map;
	private String _docType;
	
	public static final String[] EXTS = { SFDocument.EXT };
	
	public SFDocument(File file) throws Exception
	{
		this(file.toString());
	}
	
	public SFDocument(String file) throws Exception 
	{
		super(file);
		
		// The map is read only once, here; later edits to the file are seen only by a newly
		// constructed SFDocument.
		_map = SFUtilities.getMapFromResourceFile(this);
		_docType = getDocTypeFromMap();
		_fileFilter = new SFFileFilter(EXTS);
	}
	
	/* Gets/Sets */
	public Map getMap()
	{
		return _map;
	}
	
	public String getDocType()
	{
		return _docType;
	}
	
	/**
	 * Returns null when the map is null or has no DKEY_DOCTYPE entry.
	 */
	private String getDocTypeFromMap()
	{
		String type = null;
		
		if (_map != null)
		{
			Object key = DKEY_DOCTYPE;
			
			if (_map.containsKey(key))
			{
				type = (String)_map.get(key);
			}
		}
		
		return type;
	}
	
	public static SFFileFilter getFileFilter()
	{
		return _fileFilter;
	}
	
	/**
	 * Writes a file to disk from provided data.
	 * @param file
	 * @param data
	 * @throws IOException
	 */
	public static void writeFile(File file, String data) throws IOException
	{
		Debug.trace("SFDocument.writeFile: "+file.getName());
		
		// FileWriter replaces any existing content and uses the platform's default charset, and
		// the finally block closes it even when write throws.
		FileWriter writer = new FileWriter(file);
		try
		{
			writer.write(data, 0, data.length());
		}
		finally
		{
			writer.close();
		}
	}
}
