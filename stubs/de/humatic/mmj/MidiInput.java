// Stand-in for this class of the mmj MIDI library, so that Galdetia builds and runs here.
package de.humatic.mmj;

import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;

/** An opened Java Sound device with a transmitter; hands the bytes of each message to its listeners. */
public class MidiInput {
	private MidiDevice _device;
	private Transmitter _transmitter;
	private Vector<MidiListener> _listeners = new Vector<MidiListener>();

	MidiInput(MidiDevice device) throws MidiUnavailableException {
		_device = device;
		_device.open();
		_transmitter = _device.getTransmitter();
		_transmitter.setReceiver(new Receiver() {
			public void send(MidiMessage message, long timeStamp) {
				byte[] data = message.getMessage();
				for (MidiListener l : _listeners.toArray(new MidiListener[0])) {
					l.midiInput(data);
				}
			}

			public void close() { }
		});
	}

	public void addMidiListener(MidiListener l) {
		_listeners.add(l);
	}

	public void removeMidiListener(MidiListener l) {
		_listeners.remove(l);
	}

	public void close() {
		_transmitter.close();
		_device.close();
		MidiSystem.closed(this);
	}
}
