/*
 * Keeps the library list and the playlist combo box in step with a set of saved playlist
 * documents. A Playlists object reports its documents through presetsChanged, which stores them
 * and refills the combo box. Choosing a name there stops all list playback and later, on the Swing
 * event thread, loads that document into the list. Opening a playlist file fills the list from its
 * numbered entries, then adds and selects its name through presetAdded. The save button writes the
 * current list data through Playlists.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.galdetia.app.Playlists;
import com.galdetia.app.PresetsListener;
import com.galdetia.app.SFDocument;
import com.galdetia.util.SFUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class UIPlaylistHandler implements ItemListener,PresetsListener,ActionListener
{
	private UI _ui;
	protected Vector _docs;
	protected Playlists _playlists;
	protected String _currentPreset;
	protected String _titleItem;
	
	public UIPlaylistHandler(UI ui)
	{
		_ui = ui;
		_playlists = new Playlists();
		_playlists.addPresetsListener(this);
		_titleItem = Resources.getString("GUI.ListPlaylistComboBItem0Text");
	}
	
	public Playlists getPlaylists()
	{
		return _playlists;
	}

	public void handleSavePList()
	{
		try 
		{
			Vector listData = _ui._list.getListData();
			_playlists.save(listData);
		}
		catch(Exception err)
		{
			Debug.trace(err.toString());
			_ui._sf.getMessageFrame().setInfo(Resources.getString("APP.PlaylistSaveErrorMessage")+"\n("+err+")");
			_ui._sf.getMessageFrame().setVisible(true);
		}
	}
	
	public void handleOpenPList()
	{
		try 
		{
			String dText = Resources.getString("APP.PlaylistOpenDialogText");
			File file = SFUtilities.getFile(dText, SFDocument.getFileFilter());
			
			if(file != null) 
			{
				handleOpenPList(file);
			}
		}
		catch(Exception err)
		{
			Debug.trace(err.toString());
			_ui._sf.getMessageFrame().setInfo(Resources.getString("APP.PlaylistOpenErrorMessage")+"\n("+err+")");
			_ui._sf.getMessageFrame().setVisible(true);
		}
	}
	
	// load a playlist document; entries are looked up relative to the current working directory

	public void handleOpenPList(File file) throws Exception
	{
		Debug.trace("handleOpenPList: " + file.getName());
			
		SFDocument doc = new SFDocument(file);
		String docType = doc.getDocType();
		Map map = doc.getMap();

		// Documents of any other type are only traced, and the list is left as it is.
		if(docType.equals("playlist")) // the doc is really a playlist
		{
			int count = 0; // default value
			Object key = "DKEY_PLAYLIST_COUNT"; // items are numbered according to count
			
			if(map.containsKey(key))
			{
				// A non-numeric count throws NumberFormatException, which reaches the caller.
				count = Integer.parseInt((String)map.get(key));
			}

			// The list is cleared only when count is positive, so a playlist with no count keeps
			// the current entries. Entries use the keys "0" to count-1; missing keys and files
			// that no longer exist are skipped.
			if(count > 0) // assume count > 0 implies valid playlist
			{
				_ui._list.removeAll();
					
				for(int i = 0; i < count; i++)
				{
					key = "" + i;
							
					if(map.containsKey(key)) // each filename , by index number
					{
						File entry = SFUtilities.findFileFromCWD((String)map.get(key));
						
						if(entry.exists()) // only recover files that exist, still
						{
							_ui.getListHandler().addItem(entry);
						}
					}
				}
					
				// The loaded document itself is added to the combo box as if Playlists had
				// reported it.
				presetAdded(this,doc);
			}			
		}
		else
		{
			Debug.trace("handleOpenPList: not a playlist file, type is " + docType);
		}
	}

	public void presetAdded(Object src,  SFDocument preset)
	{
		String name = preset.getName();
		
		// check if a doc of this same name was found already
		JComboBox box = _ui._listPlaylistCB;

		boolean itemInPresets = false; 
		 
		// The scan keeps going after a match. A name already present is not added again, but it is
		// selected either way.
		for(int i = 0; i < box.getItemCount(); i++)
		{
			if(name.equals(box.getItemAt(i)))
			{
				Debug.trace(name + " is already in presets...");
				itemInPresets = true;
			}
		}
		
		if(!itemInPresets)
		{
			box.addItem(name);
		}

		box.setSelectedItem(name);
	}

	public void presetsChanged(Object src,  Vector docs)
	{
		// A null vector is ignored, and the documents stored before are kept.
		if(docs != null) // actually got some...
		{
			_docs = docs;
			
			if(_ui._listPlaylistCB != null)
			{
				_ui._listPlaylistCB.removeAllItems(); 

				for(int i = 0; i < docs.size(); i++)
				{
					SFDocument preset = (SFDocument)docs.get(i);
					String name = preset.getName();
				
					_ui._listPlaylistCB.addItem(name);
				}
			}
		}
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		Object src = e.getSource();
		
		if((_ui._listPlaylistCB != null) && (src == _ui._listPlaylistCB))
		{
			if(e.getStateChange() == ItemEvent.SELECTED)
			{
				String name = (String)_ui._listPlaylistCB.getSelectedItem();
				
				Debug.trace("UIPlaylistsHandler.itemStateChanged : " + name);
				
				// selectPreset sets _currentPreset before loading, so if the load's presetAdded
				// selects that same name again, this check skips it instead of loading it twice.
				if((name != null) && (!name.equals(_currentPreset)))
				{
					_ui.getListHandler().stopAll(); // stop the oscillators for lists			
					selectPreset(name);
				}				
			}
		}
		
		// Focus returns to the oscillator play toggle after every item event, whatever its source.
		_ui._oscPlayTB.requestFocus();
	}

	

	public void selectPreset(final String pName)
	{
		if(_docs != null)
		{
			SwingUtilities.invokeLater( 
				new Runnable() 
				{
					public void run()
					{
						for(int i = 0; i < _docs.size(); i++)
						{
							SFDocument preset = (SFDocument)_docs.get(i);
							
							if((preset != null) && (pName.equals(preset.getName())))
							{
								_currentPreset = pName;
								Debug.trace("UI.PlaylistHandler.selectPreset: " + pName);
								
								try 
								{
									// The stored SFDocument goes to the File overload, which
									// builds a fresh SFDocument from it.
									handleOpenPList(preset);
								}
								catch (Exception err)
								{
									Debug.trace(err.toString());
								}
								break;
							}
						}
					}
				}
			);
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		 
		if(src.equals(_ui._listSaveB))
		{
			handleSavePList();
		}
	}
}
