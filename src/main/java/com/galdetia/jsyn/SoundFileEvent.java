/*
 * Type codes for sound file events: SoundFile sends LOAD_START, then LOAD_STATUS with bytes read
 * and total length, then LOAD_COMPLETE, or sends ERROR with a message.
 */
package com.galdetia.jsyn;

import com.galdetia.util.SFEvent;

import java.util.Vector;

public class SoundFileEvent extends SFEvent 
{
  public static final int FILE_STARTED   = 1;
  public static final int FILE_STOPPED   = 0;
  public static final int LOAD_START     = 2;
  public static final int LOAD_STATUS    = 3;
  public static final int LOAD_COMPLETE  = 4;
  public static final int ERROR          = 10;

  public SoundFileEvent(Object src, int type, Vector params) 
  {
    super(src, type, params);
  }
}
