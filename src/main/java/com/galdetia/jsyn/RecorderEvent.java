/*
 * Defines the type codes carried by recorder status events, and passes the source, type and
 * parameter list on to SFEvent.
 */
package com.galdetia.jsyn;

import com.galdetia.util.SFEvent;

import java.util.Vector;

/**
 *       Extends SFEvent to specify specific messages for use with the SFRecorder functions
 */
public class RecorderEvent extends SFEvent {
	public static final int SAVE = 1;
	public static final int START = 2;
	public static final int STOP  = 3;
	/**
	 * In SFInputRecorder this type carries the elapsed seconds at index 0 and the recording limit
	 * in seconds at index 1.
	 */
	public static final int TIME_REMAINING = 4;
	public static final int TIME_ELAPSED = 5;
	public static final int PREPARE = 6;
	public static final int LOAD = 7;
	public static final int GROUP_COMMAND = 8;
	public static final int GROUP_COMMAND_PLAY = 20;
	public static final int GROUP_COMMAND_CLEAR = 24;
	public static final int GROUP_COMMAND_GAIN = 21;
	public static final int GROUP_COMMAND_PAN = 22;
	public static final int GROUP_COMMAND_RATE = 23;
	
		
	public RecorderEvent(Object src,int type,Vector params) {
		super(src,type,params);
	}
}
