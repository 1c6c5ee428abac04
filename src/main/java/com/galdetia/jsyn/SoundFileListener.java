/*
 * Receives every SoundFile load event: start, progress, completion and errors.
 */
package com.galdetia.jsyn;

import java.util.EventListener;

public interface SoundFileListener extends EventListener 
{
  public void handleSoundFileLoadStatus(SoundFileEvent event);
}
