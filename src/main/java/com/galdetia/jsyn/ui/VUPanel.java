/*
 * Shows left and right level meters for two PeakFollower signals, in an absolutely positioned
 * panel built from resource-defined parts and colors. The constructor starts a daemon Monitor
 * thread. Every _time ms (100 by default) it reads the current values of _signal[0] and _signal[1]
 * into the two meters, but only while both its _do flag and the panel's _activeState are true.
 * Both flags start false; setState, setActive and clicks on the panel or the meters switch them.
 */
package com.galdetia.jsyn.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.jsyn.PeakFollower;
import com.galdetia.ui.MeterCanvas;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class VUPanel extends JPanel
{
	JLabel				_label;
	String				_labelInitText;
	MeterCanvas		_meterL;
	MeterCanvas		_meterR;
	Monitor				_mMonitor;
	boolean				_activeState;
	/**
	 * Defaults, each replaced by the matching resource color when one is defined; the input and
	 * record colors are only stored and returned by getters.
	 */
	Color				_outputColor	= Color.green;
	Color				_inputColor		= Color.red;
	Color				_recordColor	= Color.red;

	PeakFollower[]		_signal;

	public VUPanel(PeakFollower[] signal)
	{
		_signal = signal;
		
Color c = Resources.getColor("GUI.FColor");
if (c != null) _outputColor = c;
c = Resources.getColor("VU.InputColor");
if (c != null) _inputColor = c;
c = Resources.getColor("VU.RecordColor");
if (c != null) _recordColor = c;
        
		setLayout(null);

		JPanel lPanel = Resources.getPanel("VU.LPanel");
		if (lPanel != null)
		{
			lPanel.setBorder(new EtchedBorder());
			_meterL = new MeterCanvas(_outputColor);
			_meterL.setBounds(1, 1, lPanel.getSize().width - 3, lPanel.getSize().height - 3);
			lPanel.add(_meterL);
			add(lPanel);
		}
		JPanel rPanel = Resources.getPanel("VU.RPanel");
		if (rPanel != null)
		{
			rPanel.setBorder(new EtchedBorder());
			_meterR = new MeterCanvas(_outputColor);
			_meterR.setBounds(1, 1, rPanel.getSize().width - 3, rPanel.getSize().height - 3);
			rPanel.add(_meterR);
			add(rPanel);
		}
		_label = Resources.getLabel("VU.InfoLabel");
		if (_label != null)
		{
			add(_label);
			// Kept so getLabelInitText can return the label's text as loaded from resources, even
			// after the label has been changed.
			_labelInitText = _label.getText();
		}

		// start monitor
		_mMonitor = new Monitor();
		_mMonitor.start();

		MouseListener ml = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				boolean state = !_mMonitor.getActive();
				_mMonitor.setState(state);
				Debug.trace("setting VU monitor to : " + state);
			}
		};

		addMouseListener(ml);
		_meterL.addMouseListener(ml);
		_meterR.addMouseListener(ml);
	}

	public void setSignal(PeakFollower[] signal)
	{
		// Takes effect on the monitor's next poll; the array needs at least two entries, since
		// index 0 drives the left meter and index 1 the right.
		_signal = signal;
	}

	public void setColor(Color c)
	{
		_meterL.setColor(c);
		_meterR.setColor(c);
	}

	public void setActive(boolean state)
	{
		_activeState = state;
	}

	public void setState(boolean state)
	{
		_mMonitor.setState(state);
	}

	public boolean getState()
	{
		return _mMonitor.getActive();
	}

	public Monitor getMonitor()
	{
		return _mMonitor;
	}

	public JLabel getLabel()
	{
		return _label;
	}

	public String getLabelInitText()
	{
		return _labelInitText;
	}

	public Color getInputColor()
	{
		return _inputColor;
	}

	public Color getRecordColor()
	{
		return _recordColor;
	}

	public Color getOutputColor()
	{
		return _outputColor;
	}

	class Monitor extends Thread
	{
		boolean	_do;
		int		_time	= 100;

		Monitor()
		{
			this(false);
		}

		Monitor(boolean state)
		{
			setState(state);
			// It never ends on its own, so it must not keep the program from exiting.
			setDaemon(true);
			if (state == true) start();
		}

		public void setState(boolean state)
		{
			// The flag is recorded only when both meters exist; otherwise _do stays false and no
			// levels are read.
			if (_meterL != null && _meterR != null)
			{
				_meterL.setState(state);
				_meterR.setState(state);
				_do = state;
			}
		}

		public boolean getActive()
		{
			return _do;
		}

		public void setTime(int ms)
		{
			_time = ms;
		}

		public void run()
		{
			try
			{
				while (_mMonitor != null)
				{
					if (_do == true && _activeState == true)
					{
						double l = _signal[0].current.getCurrent();
						double r = _signal[1].current.getCurrent();
						_meterL.setScale(l, 1.0);
						_meterR.setScale(r, 1.0);
					}
					sleep(_time);
				}
			}
			catch (Exception err)
			{
				// Any exception, such as a signal array shorter than two, ends polling for good
				// after this trace.
				Debug.trace(err.toString());
			}
		}
	}
}
