/*
 * Checks the wave shapes WaveTable builds and the transforms it applies to 16-bit sample arrays.
 */
package com.galdetia.jsyn;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WaveTableTest {

	@Test
	void shapesHaveAGuardPointAndTheirForm() {
		short[] sine = WaveTable.getSine(4);
		// A table of 4 samples has 5 entries, and the last repeats the first as a guard point.
		assertArrayEquals(new short[] { 0, 32767, 0, -32767, 0 }, sine);
		assertArrayEquals(new short[] { 0, 32767, 0, -32767, 0 }, WaveTable.getTriangle(4));
		assertArrayEquals(new short[] { 32767, 32767, -32768, -32768, 32767 }, WaveTable.getSquare(4));
	}

	@Test
	void reverseScrambleAndNormalize() throws Exception {
		short[] data = { 1, 2, 3, 4, 5 };
		assertArrayEquals(new short[] { 5, 4, 3, 2, 1 }, WaveTable.reverse(data));
		short[] scrambled = WaveTable.scramble(data, 2);
		assertEquals(data.length, scrambled.length);
		for (short s : scrambled) {
			assertTrue(s >= 0 && s <= 4, "only samples before the guard point");
		}
		assertThrows(ArithmeticException.class, () -> WaveTable.scramble(data, 0));
		short[] quiet = { 100, -200, 50 };
		// The peak magnitude 200 maps to 32767, so 100 becomes 16383 and 50 becomes 8191, with the
		// fractions dropped.
		assertArrayEquals(new short[] { 16383, -32767, 8191 }, WaveTable.normalize(quiet));
	}
}
