package com.galdetia.jsyn;

import com.galdetia.util.SFEvent;

import java.util.Vector;

/**
 *       Extends SFEvent to specify mixer channel status messages
 */
public class MixerEvent extends SFEvent {
	
	/* channel status */
	public static final int CHANNEL_STOPPED 	= 0;
	public static final int CHANNEL_STARTED 	= 1;
	public static final int CHANNEL_LOOPED		= 2;
		
	/**
	 * type is expected to be one of the CHANNEL_ codes above. params is handed to SFEvent
	 * unchanged.
	 */
	public MixerEvent(Object src,int type,Vector params) {
		super(src,type,params);
	}


}
