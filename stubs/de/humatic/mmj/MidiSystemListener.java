// Stand-in for this interface of the mmj MIDI library, so that Galdetia builds and runs here.
package de.humatic.mmj;

/** Told when MIDI devices come or go (Java Sound reports no such change, so nothing tells it here). */
public interface MidiSystemListener {
	public void systemChanged();
}
