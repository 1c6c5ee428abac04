// Stand-in for this class of the mmj MIDI library, so that Galdetia builds and runs here.
package de.humatic.mmj;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;

/** An opened Java Sound device with a receiver. */
public class MidiOutput {
	private MidiDevice _device;
	private Receiver _receiver;

	MidiOutput(MidiDevice device) throws MidiUnavailableException {
		_device = device;
		_device.open();
		_receiver = _device.getReceiver();
	}

	public void close() {
		_receiver.close();
		_device.close();
	}
}
