/*
 * Captures periodic snapshots of synth signals and draws them as wave traces in a clickable panel.
 * createProbe gets a probe on an output port from the probe circuit, wraps the probe's data array
 * in a WaveTrace and hands it to the wave display through a probe panel. finish compiles the
 * circuit and turns capture on, which starts a daemon thread that calls capture every _autoPeriod
 * ms while both _state and _activeState are true. Clicking the display flips _state and its
 * background color.
 */
package com.galdetia.jsyn.ui;

import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthContext;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.view102.WaveTrace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class SFScope extends JPanel implements Runnable, MouseListener
{
	SynthProbeCircuit	_probeCircuit;
	SFWaveDisplay		_waveDisplay;

	Thread				_autoThread;
	/**
	 * _state is the click-controlled on/off switch, and _activeState is a second gate set by
	 * setActive; the capture thread needs both to be true.
	 */
	boolean				_state;
	boolean				_activeState	= true;
	int					_autoPeriod;
	int					_sampleSize;

	SynthContext		_synthContext;
	JPanel				_controlPanel;
	Color				_colorOn		= Color.white;
	Color				_colorOff		= new Color(247, 247, 247);

	public SFScope(int sampleSize)
	{
		this(Synth.getSharedContext(), sampleSize);
	}

	public SFScope(SynthContext synthContext, int sampleSize)
	{
		_sampleSize = sampleSize;
		_synthContext = synthContext;

		setLayout(new BorderLayout());
		// Sets the default period of one capture per second, so _autoPeriod is 1000 ms.
		setCaptureRate(1.0);

		_waveDisplay = new SFWaveDisplay();
		add(_waveDisplay, BorderLayout.CENTER);
		_waveDisplay.setForeground(new Color(200, 200, 200));
		_waveDisplay.setBackground(Color.white);
		_waveDisplay.addMouseListener(this);

		_controlPanel = new JPanel();
		_probeCircuit = new SynthProbeCircuit(_synthContext, _sampleSize);
	}

	/* Get ready to scope. */
	public void setState(boolean state)
	{
		if (state)
		{
			_state = true;
			_waveDisplay.setBackground(_colorOn);
			if (_autoThread == null)
			{
				// Only one capture thread is made at a time: turning state off leaves it running
				// but idle, and run clears _autoThread when it ends so a later setState(true) can
				// start another.
				_autoThread = new Thread(this);
				// It never ends on its own, so it must not keep the program from exiting.
				_autoThread.setDaemon(true);
				_autoThread.start();
			}
		}
		else
		{
			_state = false;
			_waveDisplay.setBackground(_colorOff);
		}
		_waveDisplay.repaint();
	}

	public boolean getState()
	{
		return _state;
	}

	public void setActive(boolean state)
	{
		_activeState = state;
	}

	public void finish(boolean autoEnabled)
	{
		_probeCircuit.compile();
		setState(autoEnabled);
	}

	public void finish()
	{
		finish(true);
	}

	public void run()
	{
		try
		{
			while (true)
			{
				if ((_state == true) && (_activeState == true)) capture();
				// The period is read again on every pass, so setCaptureRate takes effect after the
				// current sleep.
				Thread.sleep(_autoPeriod);
			}
		}
		catch (InterruptedException e)
		{}
		catch (SynthException e)
		{
			// Shown as off, as captures have stopped.
			setState(false);
		}
		// Reached only when an exception ends the loop; clearing the field lets setState(true)
		// start a fresh thread.
		_autoThread = null;
	}

	/* Respond to mouse click by toggling state. */
	public void mouseClicked(MouseEvent e)
	{
		Object src = e.getSource();
		if (src == _waveDisplay)
		{
			if (_state)
			{
				setState(false);
			}
			else
			{
				setState(true);
			}
		}
	}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}

	public void mousePressed(MouseEvent e)
	{}

	public void mouseReleased(MouseEvent e)
	{}

	public void setClickStateColors(Color off, Color on)
	{
		_colorOn = on;
		_colorOff = off;
	}

	public void setCaptureRate(double capturesPerSecond)
	{
		// Rates are capped at 30 per second: 30 gives 1000/30 = 33 ms, 2 gives 500 ms, and 0 gives
		// an infinite quotient that the int cast turns into Integer.MAX_VALUE.
		if (capturesPerSecond > 30) capturesPerSecond = 30;
		_autoPeriod = (int) (1000.0 / capturesPerSecond);
	}

	public double getCaptureRate()
	{
		// Derived from the truncated period, so a requested 30 reads back as 1000/33, about 30.3.
		return 1000.0 / _autoPeriod;
	}

	/* Capture a scope trace. */
	public synchronized void capture()
	{
		_probeCircuit.trigger();
		// Waits long enough for sampleSize frames to be recorded, with the +1 covering the
		// remainder of integer division: 1000 frames at 64 per tick gives 15 + 1 = 16 ticks, which
		// is 1024 frames.
		_synthContext.sleepForTicks((_sampleSize / _synthContext.getFramesPerTick()) + 1);
		_probeCircuit.readData();
		_waveDisplay.repaint();
	}

	public void addProbe(SynthScopeProbePanel probePanel) throws SynthException
	{
		probePanel.useDisplay(_waveDisplay);
		_controlPanel.add(probePanel);
		invalidate();
	}

	public void removeProbe(SynthScopeProbePanel probePanel) throws SynthException
	{
		probePanel.useDisplay(null);
		_controlPanel.remove(probePanel);
		invalidate();
	}

	public SynthScopeProbePanel createProbe(SynthOutput outPort, int partNum, String name, Color color, double scale)
	{
		SynthProbe probe = _probeCircuit.addProbe(outPort, partNum);
		WaveTrace trace = new WaveTrace(probe.data, color, scale);
		SynthScopeProbePanel probePanel = new SynthScopeProbePanel(trace, name);
		addProbe(probePanel);
		return probePanel;
	}

	public SynthScopeProbePanel createProbe(SynthOutput outPort, String name, Color color, double scale)
	{
		return createProbe(outPort, 0, name, color, scale);
	}

	public SynthScopeProbePanel createProbe(SynthOutput outPort, String name, Color color)
	{
		return createProbe(outPort, 0, name, color, 1.0);
	}

	public SFWaveDisplay getWaveDisplay()
	{
		return _waveDisplay;
	}

}
