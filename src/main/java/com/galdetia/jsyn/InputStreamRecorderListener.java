package com.galdetia.jsyn;

import java.util.EventListener;

/**
 * Children of the InputStreamRecorderListener interface can listen to status events generated
 * by the InputStreamRecorder.
 */
public interface InputStreamRecorderListener extends EventListener {
	/**
	 * Mode codes passed to handleStreamRecorderInputNotify by start and stop.
	 */
	public static final int START		= 1;
	public static final int STOP		= 2;
	public void handleStreamRecorderInputLevel(double level);
	public void handleStreamRecorderInputNotify(int msg);
}
