package com.galdetia.jsyn;

import java.util.EventListener;

/**
 * Interface for listeners to mixer channel start and stop events
 */
public interface MixerListener extends EventListener {
	/**
	 * Start and stop arrive as separate callbacks, each with a MixerEvent.
	 */
	void handleChannelStart(MixerEvent event);
	void handleChannelStop(MixerEvent event);
}
