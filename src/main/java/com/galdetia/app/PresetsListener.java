package com.galdetia.app;

import java.util.EventListener;
import java.util.Vector;

/**
 * Interface for listeners to the document list of an ApplicationSupport (presets, playlists).
 */
public interface PresetsListener extends EventListener {
	/** the document list was reloaded; docs holds SFDocuments */
	public void presetsChanged(Object src, Vector docs);
	/** a new document was created */
	public void presetAdded(Object src, SFDocument preset);
}
