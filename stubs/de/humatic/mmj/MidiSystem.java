// Stand-in for this class of the mmj MIDI library, so that Galdetia builds and runs here.
// It hands on to Java Sound (javax.sound.midi).
package de.humatic.mmj;

import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;

/**
 * The MIDI devices of Java Sound: inputs are those with transmitters, outputs those with receivers.
 * Java Sound makes no virtual endpoints and reports no devices coming or going.
 */
public class MidiSystem {
	private static Vector<MidiDevice> _devices = new Vector<MidiDevice>();
	private static Vector<MidiDevice> _inputs = new Vector<MidiDevice>();
	private static Vector<MidiDevice> _outputs = new Vector<MidiDevice>();
	private static Vector<MidiSystemListener> _systemListeners = new Vector<MidiSystemListener>();
	private static Vector<MidiInput> _openInputs = new Vector<MidiInput>();
	private static Vector<MidiOutput> _openOutputs = new Vector<MidiOutput>();

	/** Lists the devices. The names of the virtual source and destination are not used here. */
	public static synchronized void initMidiSystem(String virtualSource, String virtualDestination) {
		_devices.clear();
		_inputs.clear();
		_outputs.clear();
		for (MidiDevice.Info info : javax.sound.midi.MidiSystem.getMidiDeviceInfo()) {
			try {
				MidiDevice device = javax.sound.midi.MidiSystem.getMidiDevice(info);
				_devices.add(device);
				if (device.getMaxTransmitters() != 0) {
					_inputs.add(device);
				}
				if (device.getMaxReceivers() != 0) {
					_outputs.add(device);
				}
			} catch (MidiUnavailableException err) {
				// a device that cannot be had is left out
			}
		}
	}

	public static synchronized void closeMidiSystem() {
		for (MidiInput in : _openInputs.toArray(new MidiInput[0])) {
			in.close();
		}
		for (MidiOutput out : _openOutputs) {
			out.close();
		}
		_openOutputs.clear();
	}

	static synchronized void closed(MidiInput in) {
		_openInputs.remove(in);
	}

	public static void addSystemListener(MidiSystemListener l) {
		_systemListeners.add(l);
	}

	public static String getJarVersion() {
		return "stand-in (Java Sound)";
	}

	public static String getLibraryVersion() {
		return "stand-in: " + System.getProperty("java.vm.name") + " " + System.getProperty("java.version");
	}

	public static synchronized CoreMidiDevice[] getDevices() {
		CoreMidiDevice[] out = new CoreMidiDevice[_devices.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = new CoreMidiDevice(_devices.get(i));
		}
		return out;
	}

	public static synchronized String[] getInputs() {
		return names(_inputs);
	}

	public static synchronized String[] getOutputs() {
		return names(_outputs);
	}

	public static synchronized int getNumberOfInputs() {
		return _inputs.size();
	}

	public static synchronized int getNumberOfOutputs() {
		return _outputs.size();
	}

	public static synchronized MidiInput openMidiInput(int index) throws MidiUnavailableException {
		MidiInput in = new MidiInput(_inputs.get(index));
		_openInputs.add(in);
		return in;
	}

	public static synchronized MidiOutput openMidiOutput(int index) throws MidiUnavailableException {
		MidiOutput out = new MidiOutput(_outputs.get(index));
		_openOutputs.add(out);
		return out;
	}

	private static String[] names(Vector<MidiDevice> devices) {
		String[] out = new String[devices.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = devices.get(i).getDeviceInfo().getName();
		}
		return out;
	}
}
