// Stand-in for this interface of the mmj MIDI library, so that Galdetia builds and runs here.
package de.humatic.mmj;

/** Receives the bytes of each message that arrives at an opened MidiInput. */
public interface MidiListener {
	public void midiInput(byte[] data);
}
