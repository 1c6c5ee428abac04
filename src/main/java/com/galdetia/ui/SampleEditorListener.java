package com.galdetia.ui;

import java.util.EventListener;

/**
 * The SampleEditorListener interface provides methods that receive
 * sample editor events.
 */
public interface SampleEditorListener extends EventListener
{
		/**
		 * Handles a sample editor event.
		 * @param  ev  - the event to handle
		 */
		public void handleSampleEdit(SampleEditorEvent ev);
}
