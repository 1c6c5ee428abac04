package com.galdetia.ca.midi;

import java.util.EventListener;

/**
 * Interface for listeners to the parsed MIDI input of an InputHandler.
 */
public interface MidiInputListener extends EventListener {
	public void handleNoteOn(MidiInputEvent e);
	public void handleNoteOff(MidiInputEvent e);
	public void handlePatchChange(MidiInputEvent e);
	public void handlePitchBend(MidiInputEvent e);
	public void handleChannelPressure(MidiInputEvent e);
	public void handleKeyPressure(MidiInputEvent e);
	public void handleControlChange(MidiInputEvent e);
	public void handleMidiError(String err);
}
