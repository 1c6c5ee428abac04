package com.galdetia.jsyn;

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

/** CPU-Usage Meter and parent panel which displays
 *  and controls it. See VUPanel for further documentation
 *
 */
public class UsagePanel extends JPanel {
  /** Java runtime instance.*/
	Runtime _rt = Runtime.getRuntime();

  /** The meter itself which draws levels onto itself. */
	MeterCanvas _cpuMeter;

  /** monitoring thread instance. */
	Monitor _mMonitor;

  boolean _activeState;
	
	public UsagePanel () {
		// Reads the cached font, but the result is not used here.
		Resources.getFont ("GUI.Font");
		Color c = Resources.getColor ("GUI.FColor");
		
		// With no layout manager, each child keeps the bounds it came with from the resources.
		setLayout (null);
		
		setToolTipText (Resources.getString("USAGE.PanelTip"));
		
		JPanel cpuPanel = Resources.getPanel ("USAGE.CPUPanel");
		if (cpuPanel != null) {
			cpuPanel.setBorder (new EtchedBorder ());
			_cpuMeter = new MeterCanvas (c);
			// The meter sits 1 px inside the bordered panel, so a 100x20 panel yields a 97x17
			// meter at (1,1).
			_cpuMeter.setBounds (1,1, cpuPanel.getSize().width-3,
				cpuPanel.getSize().height-3);
			cpuPanel.add (_cpuMeter);
			add (cpuPanel);
		}

    // Optional label for the CPU meter.
		JLabel cpuL = Resources.getLabel ("USAGE.CPULabel");
		if (cpuL != null) add (cpuL);
	
		// Start the monitoring thread
		_mMonitor = new Monitor ();
		// The default Monitor starts in the off state, so nothing is drawn until a click or
		// setState(true).
		_mMonitor.start ();
		
		MouseListener ml = new MouseAdapter () {
			public void mouseClicked (MouseEvent e) {
				boolean state = !_mMonitor.getActive();
				_mMonitor.setState (state);
				Debug.trace ("setting monitor to : "+state);
			}
		};
		addMouseListener (ml);
		_cpuMeter.addMouseListener (ml);	
	}
	
  /** Sets the active instance state; the meter is only
   *  updated while active.
   */
	public void setActive (boolean state) {
		_activeState = state;
	}
	
  /** Sets the state of the Monitor thread.
   */
	public void setState (boolean state) {
		_mMonitor.setState (state);			
	}
	
  /** Returns the monitor thread state flag. */
	public boolean getState () {
		return _mMonitor.getActive ();
	}

  /** returns the instance of the monitor within. */
	public Monitor getMonitor () {
		return _mMonitor;
	}

  /** Monitor thread class. */
	class Monitor extends Thread {
		boolean _do;
		int _time;
		
		Monitor () {
			this (false);
		}
		Monitor (boolean b) {
			_time = 1000;
			setState (b);
			// It never ends on its own, so it must not keep the program from exiting.
			setDaemon (true);
			// The no-arg constructor does not start the thread, which is why the panel calls start
			// itself; a second start would throw IllegalThreadStateException.
			if (b == true) start ();
		}
		public void setState (boolean b) {
			// Without a meter the flag is left unchanged, so getState keeps its previous value.
			if (_cpuMeter != null) {
				_cpuMeter.setState (b);
				_do = b;
			}
		}
		public boolean getActive () { return _do; }
		
		public void setTime (int ms) {
			_time = ms;	
		}
		
		public void run () {	
			try {
				while (_mMonitor != null) {
					// Both the monitor flag and the panel's active flag must be on; _activeState
					// starts false.
					if (_do && _activeState)
						_cpuMeter.setScale (Synth.getUsage(), 1.0);
        
      		// Sleeps on every pass, even when idle, so polling continues every _time ms (1000 by
      		// default).
      		sleep (_time);
      	}
			} catch (Exception err) {
				// Any exception, including interruption, ends the loop and the thread.
				Debug.trace (err.toString());
			}
		}			
	}
}
