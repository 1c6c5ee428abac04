package com.galdetia.jsyn;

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

/** VUMeter panel which displays levels over two meters for
 *  a stereo ouput.
 *  
 *  Levels are gathered thru the JSyn PeakFollower interface.
 *  The levels are not read while the monitoring is disabled.
 *  
 *
 */
public class VUPanel extends JPanel {
	
	/** Informational text label displayed with the meters. */
	JLabel _label;
	
	/** Initial label text, to reset the label.*/
	String _labelInitText;

	/** Meters instances to respective channels: 0 = left, 1 = right. */
	MeterCanvas _meterL, _meterR;
	
	/** Meters refresh Monitor thread */
	Monitor _mMonitor;
	
	// Meters color properties.
	Color _outputColor = Color.green;
	/**
	 * Only exposed through getInputColor; both meters are built with the output color.
	 */
	Color _inputColor = Color.red;
	
	/** Whether the meters are active. */
	boolean _activeState;
	
	/** Levels are read from the array of Peak Follower instances. */
	PeakFollower _signal[];
	
	/** Constructs the VU meter panel using properties defined
	 *  in the resources.
	 *  
	 *  @param signal	an array of the peak followers instances to use to
	 *  	 	 				get audio signal levels for left and right channels
	 *  	 	 				respectively (index 0 and 1).
	 */
	public VUPanel (PeakFollower signal[]) {
		// Held by reference and read on every refresh, so entries 0 and 1 must exist once
		// monitoring and active are both on.
		_signal = signal;
		Color c = Resources.getColor ("GUI.FColor");
		// Resource colors override the defaults only when they are defined.
		if (c != null) _outputColor = c;
		c = Resources.getColor ("VU.InputColor");
		if (c != null) _inputColor = c;

		setLayout (null);
		
		// Create the left meter.
		JPanel lPanel = Resources.getPanel ("VU.LPanel");
		if (lPanel != null) {
			lPanel.setBorder (new EtchedBorder ());
			_meterL = new MeterCanvas (_outputColor);
			// The meter is inset 1 px in the bordered panel, so a 30x120 panel yields a 27x117
			// meter.
			_meterL.setBounds (1,1, lPanel.getSize().width-3, lPanel.getSize().height-3);
			lPanel.add (_meterL);
			add (lPanel);
		}
		// Create the right meter.
		JPanel rPanel = Resources.getPanel ("VU.RPanel");	
		if (rPanel != null) {
			rPanel.setBorder (new EtchedBorder ());
			_meterR = new MeterCanvas (_outputColor);
			_meterR.setBounds (1,1, rPanel.getSize().width-3, rPanel.getSize().height-3);
			rPanel.add (_meterR);
			add (rPanel);
		}
		// Create the informational label of the levels.
		_label = Resources.getLabel ("VU.InfoLabel");
		if (_label != null) { 
			add (_label);
			// The first text is kept so callers can restore the label through getLabelInitText.
			_labelInitText = _label.getText ();
		}
		
		// Start the monitoring thread.
		_mMonitor = new Monitor ();
		// Starts in the off state; the meters stay idle until toggled on and setActive(true) is
		// called.
		_mMonitor.start ();
		
		// Add some mouse behavior, a click toggles the state of monitoring
		// (and levels refresh action).
		MouseListener ml = new MouseAdapter () {
			public void mouseClicked (MouseEvent e) {
				// A click on the panel or on either meter flips the current monitor flag.
				boolean state = !_mMonitor.getActive();
				_mMonitor.setState (state);
				Debug.trace ("setting VU monitor to : "+state);
			}
		};
		addMouseListener (ml);
		_meterL.addMouseListener (ml);	
		_meterR.addMouseListener (ml);
	}
	
	/** Sets the array of peak follower instances to
	 *  derive levels information from.
	 *  @param signal an array with size 2 containing the
	 *                peak followers of the stereo ouput
	 *                left and right respectively.
	 */
	public void setSignal (PeakFollower signal[]) {
		// Takes effect on the next refresh pass, because run reads _signal on every pass.
		_signal = signal;
	}
	
	/** Sets the color of both meters.
	 * @param c The color of the meter.
	 */
	public void setColor (Color c) {
		_meterL.setColor (c);
		_meterR.setColor (c);
	}
	
	/** Sets the active state of the meter instance.
	 */
	public void setActive (boolean state) {
		_activeState = state;
	}
	
	/** Sets the monitoring state of the meters. */
	public void setState (boolean state) {
		_mMonitor.setState (state);
	}
	
	/** Returns the thread monitor state.
	 *  @see #getMonitor
	 */
	public boolean getState () {
		return _mMonitor.getActive ();
	}
	
	/** Returns the monitor thread instance.
	 *  @see #getState
	 */
	public Monitor getMonitor () {
		return _mMonitor;
	}
	
	/** Returns the information label instance. */
	public JLabel getLabel () {
		return _label;	
	}
	
	/** Returns the initial text of the label. */
	public String getLabelInitText () {
		return _labelInitText;	
	}
	
	/** Returns the input color properties. */
	public Color getInputColor () {
		return _inputColor;
	}

	/** Returns the output color properties. */
	public Color getOutputColor () {
		return _outputColor;
	}

	/** Monitor Thread class which purpose is to refresh levels on the
	 *  parent meters.
	 *  Monitor will NOT do anything if the monitoring or active states
	 *  are false.
	 *  
	 *  @see #setActive
	 *  @see #setState
	 *  @see #setTime
	 *  @see #setSignal
	 */
	class Monitor extends Thread {
		boolean _do;
		int _time;
		
		/** Constructs the monitor in the off state. */
		Monitor () {
			this (false);
		}
		
		/** Constructs the monitor in the defined state. */
		Monitor (boolean b) {
			// A refresh every 100 ms gives ten meter updates a second unless setTime changes it.
			_time = 100;
			setState (b);
			// It never ends on its own, so it must not keep the program from exiting.
			setDaemon (true);
			if (b == true) start ();
		}
		
		/** Sets the state of refresh gathering. */
		public void setState (boolean b) {
			// The state changes only when both meters exist, so the two meters and _do always
			// agree.
			if (_meterL != null && _meterR != null) {
				_meterL.setState (b);
				_meterR.setState (b);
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
					if (_do && _activeState) {
						// Samples each follower's current output value at this moment, not a value
						// averaged over the interval.
						double l = _signal[0].current.getCurrent ();
						double r = _signal[1].current.getCurrent ();
						_meterL.setScale (l, 1.0);
						_meterR.setScale (r, 1.0);
					}
      		// Sleeps even when idle, so the thread keeps polling the flags at the refresh
      		// interval.
      		sleep (_time);
      	}
			} catch (Exception err) {
				// Any exception, such as interruption or a short signal array, is traced and stops
				// all further refreshes.
				Debug.trace (err.toString());
			}
		}			
	}
}
