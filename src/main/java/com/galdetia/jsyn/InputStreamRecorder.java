package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.softsynth.jsyn.ChannelIn;
import com.softsynth.jsyn.PeakFollower;
import com.softsynth.jsyn.SynthMixer;
import com.softsynth.jsyn.SynthSample;
import com.galdetia.jsyn.units.Modulator;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Controls recording of live jsyn input to disk.
 * This is a fairly low level implementation of streaming input and relies on an
 * associated SFStreamRecorder for monitoring and controlling the recording. 
 */
public class InputStreamRecorder {
	SynthSample _sample; // Store the sound here.
	SFStreamRecorder _recorder;
	Monitor _monitor;
	Vector _listeners;
	short[] _sdata;
	Modulator _mod;
	private SynthMixer _mixer;

	private PeakFollower _inputMonitor[] = new PeakFollower[2];
	private ChannelIn _channelIn[] = new ChannelIn[2];
	JSyn _jsyn;
	int _framesPerBuffer;
	int _numBuffers;
	int _numChannels;
	boolean _active = false;
	
	/**
	 * Default initialization creates a mono stream of 2 buffers of 2048 frames from input channel 0
	 */
	public InputStreamRecorder() {
		// Defaults are 2048 frames per buffer, 2 buffers, mono, and left input channel 0. A right
		// channel of -1 means no right ChannelIn is created.
		this(2048,2,1,0,-1);
	}
	
	/**
	 * Creates streaming input of the indicated buffer size, number of buffers and channels per frame
	 * from the two specified active channels. 
	 * @param framesPerBuffer
	 * @param numBuffers
	 * @param channelsPerFrame
	 * @param chanL
	 * @param chanR
	 */
	public InputStreamRecorder(int framesPerBuffer,int numBuffers,int channelsPerFrame,int chanL,int chanR) {
		_listeners = new Vector();
		_framesPerBuffer = framesPerBuffer;
		_numBuffers = numBuffers;
		_numChannels = channelsPerFrame;
		// Must run before the mixer wiring below, which reads _channelIn[0].output. A chanL of -1
		// leaves that slot null, and the first connectInput then throws a NullPointerException.
		setActiveChannels(chanL,chanR);
		// Mixer outputs 0 and 1 feed the recorder, and outputs 2 and 3 feed the two peak
		// followers.
		_mixer = new SynthMixer(2, 4); // TODO: Investigate if there is rate mismatch?
		_inputMonitor[0] = new PeakFollower();
		_inputMonitor[1] = new PeakFollower();
		_recorder = new SFStreamRecorder(_framesPerBuffer, _numBuffers, _numChannels);
		_mixer.connectInput(0, _channelIn[0].output, 0);
		_mixer.connectOutput(0, _recorder.input, 0);
		// In mono, input 1 also carries channel 0 so the second peak follower sees signal. Only
		// output 0 reaches the recorder.
		if (_numChannels == 1) {
			_mixer.connectInput(1, _channelIn[0].output, 0);
		} else if (_numChannels == 2) {
			_mixer.connectInput(1, _channelIn[1].output, 0);
			_mixer.connectOutput(1, _recorder.input, 1);
		}
		// The meter outputs are wired in every mode, so the level average always has two inputs.
		_mixer.connectOutput(2, _inputMonitor[0].input, 0);
		_mixer.connectOutput(3, _inputMonitor[1].input, 0);
		setInputLevel(1.0);
     }

	/**
	 * Returns the internal recorder instance so the recording can be controlled and monitored.
	 * See the SFStreamRecorder class for details. 
	 * @return the internal stream recorder
	 */
	public SFStreamRecorder getRecorder() {
		return _recorder;
	}

	
	/**
	 * Sets the input level of the active inputs
	 * @param v
	 */
	public void setInputLevel(double v) {
		// setGain(input, output): each input drives both its recorder output and its meter output,
		// so the level scales the recording and the meter alike.
		_mixer.setGain(0, 0, v);
		_mixer.setGain(1, 1, v);
		_mixer.setGain(0, 2, v);
		_mixer.setGain(1, 3, v);
    }

	/**
	 * Stops without sending STOP. Any exception aborts the remaining deletes and is swallowed.
	 */
	public void term() {
		try {
			stop(false);
			_mixer.delete();
			_channelIn[0].delete();
			if (_channelIn[1] != null) {
				_channelIn[1].delete();
			}
			_inputMonitor[0].delete();
			_inputMonitor[1].delete();
			_recorder = null;
		} catch (Exception err) {
		}
	}
	
	/**
	 * sets the active channels of the jsyn hardware device to listen to. 
	 * @param left
	 * @param right
	 */
	public void setActiveChannels(int left, int right) {
		// -1 leaves that slot as it was; a new input deletes the one it replaces.
		if (left != -1) {
			if (_channelIn[0] != null) _channelIn[0].delete();
			_channelIn[0] = new ChannelIn(left);
		}
		if (right != -1) {
			if (_channelIn[1] != null) _channelIn[1].delete();
			_channelIn[1] = new ChannelIn(right);
		}
		// After construction the new inputs take the old ones' places at the mixer, as the
		// constructor wires them, and run at once while streaming.
		if (_mixer != null) {
			_mixer.connectInput(0, _channelIn[0].output, 0);
			_mixer.connectInput(1, _channelIn[_numChannels - 1].output, 0);
			if (_active) {
				_channelIn[0].start();
				_channelIn[_numChannels - 1].start();
			}
		}
    }

	public void start(int which) throws Exception {
		Debug.trace("InputStreamRecorder.start()");
		_active = true;
		// A fresh Monitor is created each start. It loops while _monitor holds it, so stop ends it by
		// clearing the field, and a new start by replacing it.
		_monitor = new Monitor();
		_mixer.start();
		_inputMonitor[0].start();
		_inputMonitor[1].start();
		_channelIn[0].start();
		// The right input is started only in stereo. In mono its signal is never routed.
		if (_channelIn[1] != null && _numChannels == 2) {
			_channelIn[1].start();
		}
		_recorder.start(which);
		_monitor.start();
		notifyStreamRecorderListeners(InputStreamRecorderListener.START); 
	}
	
	public void stop() throws Exception {
		stop(true);
	}
	
	public void stop(boolean notify) throws Exception {
		// Does nothing when not active, so repeated stop calls and term after stop send no second
		// STOP.
		if (_active) {
			_active = false;
			_recorder.stop();
			_channelIn[0].stop();
			if (_channelIn[1] != null && _numChannels == 2) {
				_channelIn[1].stop();
			}
			_mixer.stop();
			_inputMonitor[0].stop();
			_inputMonitor[1].stop();
			_monitor = null;
			if (notify) notifyStreamRecorderListeners(InputStreamRecorderListener.STOP);
		}
	}

	/**
	 * Monitors the input level and notifies all registered 
	 * listeners. Thread runs as long as _monitor holds it.
	 */
	class Monitor extends Thread {
		int _time = 100; // ms to sample
		
		/**
		 * Sets monitor resolution in milliseconds
		 * @param ms
		 */
		public void setTime(int ms) {
			_time = ms;
		}
		     
		public void run() {
			try {
				while (_monitor == this) { 
					// average the current peaks of both inputs
					double g1 = _inputMonitor[0].current.getCurrent();
					double g2 = _inputMonitor[1].current.getCurrent();
					double avg = ((g1+g2)/2.0);
					updateStreamRecorderListeners(avg);
					// The loop ends within one period after stop clears or start replaces _monitor.
					sleep(_time);
				}
			} catch (Exception err) {
				Debug.trace(err.toString());
			}
		}
	}
	
	
	/*===============================================================*/
	/* Event handling functions									*/
	/*===============================================================*/
	
	/**
     * @param listener 
     */
	public void addStreamRecorderListener(InputStreamRecorderListener listener) {
	   if (listener != null) _listeners.addElement(listener);
	}
	
	/**
     * @param listener 
     */
    public void removeStreamRecorderListener(InputStreamRecorderListener listener) {
		if (listener != null) _listeners.removeElement(listener);
	}

	/**
	 * Listeners run on the calling thread. Level updates come from the Monitor thread, START and
	 * STOP from the caller of start or stop.
	 */
	private void notifyStreamRecorderListeners(int mode) {
		Enumeration e = _listeners.elements(); 
		while (e.hasMoreElements()) {
			InputStreamRecorderListener listener = (InputStreamRecorderListener)e.nextElement();
			listener.handleStreamRecorderInputNotify(mode);
		}
	}
	
	private void updateStreamRecorderListeners(double g) { 
		Enumeration e = _listeners.elements();
		while (e.hasMoreElements()) {
			InputStreamRecorderListener listener = (InputStreamRecorderListener)e.nextElement();
			listener.handleStreamRecorderInputLevel(g); 
	 	}
	}


}
