/*
 * Checks note names from frequencies, with a signed cent offset between notes, and from MIDI pitch
 * numbers.
 */
package com.galdetia.audio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NoteUtilsTest {

	@Test
	void namesPitchesAndCents() {
		assertEquals("A3", NoteUtils.getPitchFromFrequency(440.0));
		assertEquals("C0", NoteUtils.getPitchFromFrequency(NoteUtils.BASE_FREQ));
		assertEquals("A3 +49", NoteUtils.getPitchFromFrequency(440.0 * Math.pow(2, 0.5 / 12)));
		assertEquals("A3", NoteUtils.getPitchFromFrequency(439.99), "rounds up into the next note");
		assertEquals("C4", NoteUtils.pitchToString(60));
		// MIDI 69 is 440 Hz, named A4 here but A3 by getPitchFromFrequency.
		assertEquals("A4", NoteUtils.pitchToString(69));
	}
}
