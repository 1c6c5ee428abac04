// Stand-in for this class of the mmj MIDI library, so that Galdetia builds and runs here.
package de.humatic.mmj;

import javax.sound.midi.MidiDevice;

/** One MIDI device of Java Sound. */
public class CoreMidiDevice {
	final MidiDevice device;

	CoreMidiDevice(MidiDevice device) {
		this.device = device;
	}
}
