/*
 * Enumerates the JSyn audio devices into lists of input and output AudioDeviceInfo entries. It
 * records which entries match the system default device ids, and keeps a separately selectable
 * default, the chosen device, for each direction. The constructor gathers the lists once, and
 * setInputDevice and setOutputDevice change the chosen entries by name. start opens and starts a
 * left and a right ChannelOut on the chosen output device, and stop stops them.
 */
package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.softsynth.jsyn.AudioDevice;
import com.softsynth.jsyn.ChannelOut;
import com.softsynth.jsyn.SynthException;
import com.galdetia.audio.AudioDeviceInfo;

import java.util.Vector;

public class JSynAudioDevice {

	Vector _outputs = new Vector();	
	Vector _inputs = new Vector();
	int _numDevices;
	
	/* current settings */
	AudioDeviceInfo _systemOutputDeviceInfo;
	AudioDeviceInfo _systemInputDeviceInfo;
	// note: default =/= system
	AudioDeviceInfo _defaultInputDeviceInfo;
	AudioDeviceInfo _defaultOutputDeviceInfo;
	ChannelOut _channelOut[] = new ChannelOut[2];
	int _maxInLimit = 16, _maxOutLimit = 16;
	boolean _deviceOn = false;
	
	/**
	 * Errors while gathering are printed and swallowed, so a new instance can have empty lists and
	 * null device entries.
	 */
	public JSynAudioDevice() { 
		try {
			gatherAudioDeviceInfo();
		} catch (Exception err) {
			err.printStackTrace();
		}
    }
	
	/**
	 * Index 0 is the left and 1 the right output created by start; both are null until start has
	 * run.
	 */
	public ChannelOut getChannelOut(int which) {
		return _channelOut[which];
	}
	
	/**
	 * Start the current default device output
	 * @throws SynthException
	 */
	public void start() throws SynthException {
		/* from the curently selected output item, fetch the left/right channel info */
		int left,right;
		
		// Requires a chosen output device: if gathering matched no system output id and none was
		// set, this dereferences null and throws NullPointerException.
		left = _defaultOutputDeviceInfo.getLeftChannelIndex();
		right = _defaultOutputDeviceInfo.getRightChannelIndex();
		
		Debug.trace("attempting to start " + _defaultOutputDeviceInfo.getName() + " " + left + "-" + right);
		// Each start makes new ChannelOut objects, replacing the references from any earlier
		// start.
		_channelOut[0] = new ChannelOut(left);
		_channelOut[1] = new ChannelOut(right);
		_channelOut[0].start();
		_channelOut[1].start();	
		_deviceOn = true;
	}
	
	public void stop() throws SynthException {
			_deviceOn = false;
			// The null checks let stop run before any start.
			if (_channelOut[0] != null) _channelOut[0].stop();
			if (_channelOut[1] != null) _channelOut[1].stop();
    }
	
	public boolean getDeviceState() { return _deviceOn; }
	
	/**
	 * get the default and system I/O devices and get them ready for the Preferences to use
	 *
	 */
	public void gatherAudioDeviceInfo() {
		boolean validIN=false, validOUT=false;
		_numDevices=AudioDevice.getNumDevices();
		int systemInputID = AudioDevice.getDefaultInputDeviceID();
		int systemOutputID = AudioDevice.getDefaultOutputDeviceID();
		Debug.trace("JSynAudioDevice.gatherAudioDeviceInfo() " + _numDevices + " devices, sys input id[" + systemInputID + "] sys output id [" + systemOutputID + "]");
		if (systemInputID >= 0) validIN = true;
		if (systemOutputID >= 0) validOUT = true;
				
		// TODO: this should happen in the prefs pane
		if (!_outputs.isEmpty()) _outputs.removeAllElements();
		// Both lists are emptied first so that a repeated gather does not add duplicate entries.
		if (!_inputs.isEmpty()) _inputs.removeAllElements();
		
		AudioDeviceInfo di;
		// A device with both input and output channels gets an entry in each list, as separate
		// AudioDeviceInfo objects. When a system id matches, the chosen default is reset to that
		// entry, overriding an earlier selection. With no match, as for a negative system id, the
		// earlier default and system entries stay.
		for(int id=0; id < _numDevices; id++) {
			int maxOut=AudioDevice.getMaxOutputChannels(id);
			int maxIn=AudioDevice.getMaxInputChannels(id);
			if(maxOut>0) {
					di = new AudioDeviceInfo(id,AudioDeviceInfo.OUTPUT_DEVICE,maxOut,AudioDevice.getName(id));
					_outputs.add(di);
					// default is also system if id matches
					if (id == systemOutputID) {
						_defaultOutputDeviceInfo = di;
						_systemOutputDeviceInfo = di;
					} 
			} 
			if(maxIn>0) {
					di = new AudioDeviceInfo(id,AudioDeviceInfo.INPUT_DEVICE,maxIn,AudioDevice.getName(id));
					_inputs.add(di);
					// default is also system if id matches
					if (id == systemInputID) {
						_defaultInputDeviceInfo = di;
						_systemInputDeviceInfo = di;
					} 
			} 
		}
	}

	public AudioDeviceInfo getInputDeviceInfo(String name) {
		AudioDeviceInfo out = null;
		// Returns the first entry whose name matches, in list order, or null; the loop index is a
		// list position, not a device id.
		for(int id=0; id < _inputs.size(); id++) {
		 	String cname = ((AudioDeviceInfo)_inputs.get(id)).getName();
			if (cname.equals(name)) {out = (AudioDeviceInfo) _inputs.get(id); break;}
		}
		return out;
	}

	public AudioDeviceInfo getOutputDeviceInfo(String name) {
		AudioDeviceInfo out = null;
		for(int id=0; id < _outputs.size(); id++) {
			String cname = ((AudioDeviceInfo)_outputs.get(id)).getName();
			if (cname.equals(name)) {out = (AudioDeviceInfo) _outputs.get(id); break;} 
		}
		return out;
	}

	/**
	 * An unknown name leaves the chosen input device unchanged.
	 */
	public void setInputDevice(String name) {
		AudioDeviceInfo di = getInputDeviceInfo(name);
		if (di != null) setDefaultInputDeviceInfo(di);
	}
	
	public void setOutputDevice(String name) {
		AudioDeviceInfo di = getOutputDeviceInfo(name);
		if (di != null) setDefaultOutputDeviceInfo(di);		
	}
	
	/*=====================================*/
	/* getters and setters					*/
	/*=====================================*/
	public Vector getOutputs() { return _outputs; }
	public Vector getInputs() { return _inputs; }
	public void setDefaultOutputDeviceInfo(AudioDeviceInfo di) { _defaultOutputDeviceInfo = di; }
	public void setDefaultInputDeviceInfo(AudioDeviceInfo di) { _defaultInputDeviceInfo = di; }
	public AudioDeviceInfo getDefaultOutputDeviceInfo() { return _defaultOutputDeviceInfo; }
	public AudioDeviceInfo getDefaultInputDeviceInfo() { return _defaultInputDeviceInfo; }
	public AudioDeviceInfo getSystemOutputDeviceInfo() { return _systemOutputDeviceInfo; }
	public AudioDeviceInfo getSystemInputDeviceInfo() { return _systemInputDeviceInfo; }
}
