/*
 * Shows synth CPU usage on a meter in an absolutely positioned panel built from resource-defined
 * parts. The constructor starts a daemon Monitor thread that sets the meter from Synth.getUsage
 * every _time ms (1000 by default) while both the monitor's _do flag and the panel's _activeState
 * are true. Both start false, so the meter updates only after setActive(true) plus either
 * setState(true) or a click, which toggles _do.
 */
package com.galdetia.jsyn.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.jsyn.Synth;
import com.galdetia.ui.MeterCanvas;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class UsagePanel extends JPanel
{
	Runtime			_rt		= Runtime.getRuntime();
	MeterCanvas		_cpuMeter;
	Monitor			_mMonitor;
	boolean			_activeState;

	public UsagePanel()
	{
Resources.getFont("GUI.Font");
Color c = Resources.getColor("GUI.FColor");
        
		setLayout(null);
		setToolTipText(Resources.getString("USAGE.PanelTip"));

		JPanel cpuPanel = Resources.getPanel("USAGE.CPUPanel");
		if (cpuPanel != null)
		{
			cpuPanel.setBorder(new EtchedBorder());
			_cpuMeter = new MeterCanvas(c);
			// Inset by one pixel, with width and height reduced by 3, so the meter sits inside the
			// etched border.
			_cpuMeter.setBounds(1, 1, cpuPanel.getSize().width - 3, cpuPanel.getSize().height - 3);
			cpuPanel.add(_cpuMeter);
			add(cpuPanel);
		}

		JLabel cpuL = Resources.getLabel("USAGE.CPULabel");
		if (cpuL != null)
        {
            add(cpuL);
        }
		// start monitor
		_mMonitor = new Monitor();
		_mMonitor.start();

		MouseListener ml = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				boolean state = !_mMonitor.getActive();
				_mMonitor.setActive(state);
				Debug.trace("setting monitor to : " + state);
			}
		};
		addMouseListener(ml);		
		_cpuMeter.addMouseListener(ml);
	}

	public void setActive(boolean state)
	{
		_activeState = state;
	}

	public void setState(boolean state)
	{
		_mMonitor.setActive(state);
	}

	public boolean getState()
	{
		return _mMonitor.getActive();
	}

	public Monitor getMonitor()
	{
		return _mMonitor;
	}

	class Monitor extends Thread
	{
		boolean	_do;
		int		_time	= 1000;

		Monitor()
		{
			this(false);
		}

		Monitor(boolean state)
		{
			setActive(state);
			// It never ends on its own, so it must not keep the program from exiting.
			setDaemon(true);
			// The no-argument constructor passes false, so the enclosing constructor calls start
			// itself.
			if (state == true) start();
		}

		public void setActive(boolean state)
		{
			// Without a meter the flag is not recorded, so _do stays false and usage is never
			// polled.
			if (_cpuMeter != null)
			{
				_cpuMeter.setState(state);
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
						_cpuMeter.setScale(Synth.getUsage(), 1.0);
					}
					sleep(_time);
				}
			}
			catch (Exception err)
			{
				Debug.trace(err.toString());
			}
		}
	}
}
