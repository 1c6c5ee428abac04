/*
 * Feeds raw MIDI byte arrays to an InputHandler and uses a recording listener to check which
 * handler method each message reaches, and with what command and data bytes. Channel messages
 * become events whose command has the channel stripped. System, data-only and empty messages
 * produce neither an event nor an error.
 */
package com.galdetia.ca.midi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class InputHandlerTest {

	/** records each event as "kind command data1 data2" */
	static class Recorder implements MidiInputListener {
		final List<String> events = new ArrayList<>();
		private void add(String kind, MidiInputEvent e) { events.add(kind + " " + e.getCommand() + " " + e.getData1() + " " + e.getData2()); }
		public void handleNoteOn(MidiInputEvent e) { add("on", e); }
		public void handleNoteOff(MidiInputEvent e) { add("off", e); }
		public void handlePatchChange(MidiInputEvent e) { add("patch", e); }
		public void handlePitchBend(MidiInputEvent e) { add("bend", e); }
		public void handleChannelPressure(MidiInputEvent e) { add("pressure", e); }
		public void handleKeyPressure(MidiInputEvent e) { add("key", e); }
		public void handleControlChange(MidiInputEvent e) { add("cc", e); }
		/**
		 * Errors are logged without their text, so an empty list also shows that no error was
		 * reported.
		 */
		public void handleMidiError(String err) { events.add("error"); }
	}

	@Test
	void parsesChannelMessagesIntoEvents() {
		InputHandler handler = new InputHandler();
		Recorder rec = new Recorder();
		handler.addMidiInputListener(rec);
		handler.midiInput(new byte[] { (byte) 0x93, 60, 100 });
		handler.midiInput(new byte[] { (byte) 0x80, 60, 64 });
		handler.midiInput(new byte[] { (byte) 0xC0, 5 });
		handler.midiInput(new byte[] { (byte) 0xE1, 0, 127 });
		handler.midiInput(new byte[] { (byte) 0xD0, 90 });
		handler.midiInput(new byte[] { (byte) 0xB2, 7, 127 });
		// The channel bits are masked off, so 0x93 becomes 144. Data2 reads 0 for the two-byte
		// patch and pressure messages, and the note off's velocity of 64 reads 0.
		assertEquals(List.of("on 144 60 100", "off 128 60 0", "patch 192 5 0", "bend 224 0 127",
				"pressure 208 90 0", "cc 176 7 127"), rec.events);
	}

	@Test
	void dropsSystemAndMalformedMessages() {
		InputHandler handler = new InputHandler();
		Recorder rec = new Recorder();
		handler.addMidiInputListener(rec);
		handler.midiInput(new byte[] { (byte) 0xF8 });
		handler.midiInput(new byte[] { 0x40, 1, 2 });
		handler.midiInput(new byte[0]);
		assertTrue(rec.events.isEmpty());
	}
}
