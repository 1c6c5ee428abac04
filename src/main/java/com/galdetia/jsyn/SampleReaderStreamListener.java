/*
 * Callbacks through which SampleReaderStream reports a stream starting, stopping after play-out,
 * or looping.
 */
package com.galdetia.jsyn;

import java.util.EventListener;

public interface SampleReaderStreamListener extends EventListener 
{  
  public void handleStreamStart(MixerEvent event);
  public void handleStreamStop(MixerEvent event);
  public void handleStreamLoop(MixerEvent event);
}
