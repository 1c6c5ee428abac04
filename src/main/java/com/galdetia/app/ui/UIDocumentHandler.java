/*
 * Sends an opened file on by type. A file ending in .sf, in any letter case, is parsed as an
 * SFDocument and passed to the presets handler or the playlist handler by its document type, and
 * any other type is ignored. Every other file goes to the list handler.
 */
package com.galdetia.app.ui;

import com.galdetia.app.SFDocument;

import java.io.File;

public class UIDocumentHandler
{
  UI                      _ui;
  
  UIDocumentHandler( UI ui )
  {
    _ui = ui;
  }
  
  /*
    either filetype .sf, or a non-compiled asset like mp3
  */
  public void handleOpenFile( File file ) throws Exception
  {
    if( file.getName().toLowerCase().endsWith( ".sf" ))
    {
      SFDocument doc = new SFDocument( file );
      if( doc.getDocType().equals( "preset" ))
      {
        _ui.getPresetsHandler().presetAdded( this, doc );
      }
      else if( doc.getDocType().equals( "playlist" ))
      {
        _ui.getPlaylistHandler().handleOpenPList( file );
      }
    }
    else //assume mp3, wav, aif etc.
    {
      _ui.getListHandler().addItem( file );
    }
  }
}
