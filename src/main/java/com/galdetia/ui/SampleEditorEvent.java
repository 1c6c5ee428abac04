package com.galdetia.ui;

import com.galdetia.util.SFEvent;

import java.util.Vector;

/**
 * The SampleEditorEvent notifies listeners when a change has occurred
 * within the sample editor's state.
 */
public class SampleEditorEvent extends SFEvent
{
	/**
	 * The params Vector holds marker 1 and marker 2 x positions as Integers, in that order.
	 */
	public static final int LOOP_MARKER_CHANGE = 1;

	/**
	 * Constructor.
	 * @param src     - the event source
	 * @param evType  - the event type
	 * @param params  - a Vector of parameter objects
	 */
	public SampleEditorEvent(Object src, int evType, Vector params)
	{
		super(src, evType, params);
	}
}
