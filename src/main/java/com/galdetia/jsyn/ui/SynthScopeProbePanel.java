/*
 * Holds one wave trace and attaches it to, or detaches it from, a wave display; color changes go
 * straight into the shared trace object.
 */
package com.galdetia.jsyn.ui;

import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.view102.WaveTrace;

import java.awt.Color;

import javax.swing.JPanel;

public class SynthScopeProbePanel extends JPanel
{
	SFWaveDisplay	_display;
	WaveTrace		_trace;

	public SynthScopeProbePanel(WaveTrace trace, String name) throws SynthException
	{
		_trace = trace;
	}

	public void useDisplay(SFWaveDisplay display)
	{
		// Null detaches the trace from the display given last time.
		if (display == null)
		{
			_display.removeTrace(_trace);
		}
		else
		{
			display.addTrace(_trace);
		}
		_display = display;
	}

	public void setColor(Color color)
	{
		_trace.color = color;
	}

	public Color getColor()
	{
		return _trace.color;
	}

	public WaveTrace getTrace()
	{
		return _trace;
	}
}
