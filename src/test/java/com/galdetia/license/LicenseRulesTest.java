/*
 * Checks that Serial rejects absent, empty, short and non-matching numbers under each validation
 * version. Also checks that Expiration compares dates in a given pattern with today.
 */
package com.galdetia.license;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LicenseRulesTest {

	private final Serial serial = new Serial("RFNCDNTCAKH", "xxxx-xxxxx-xxxxx-xxxxx-xxxx");

	@Test
	void serialRefusesNumbersThatFailTheCheck() {
		assertFalse(serial.validate(null, 3));
		assertFalse(serial.validate("", 3));
		// Groups of 4, 5, 5, 5 and 3 characters, one fewer than the pattern.
		assertFalse(serial.validate("1234-12345-12345-12345-123", 3), "one character short");
		assertFalse(serial.validate("0000-00000-00000-00000-0000", 3), "pieces match no seed byte");
		assertFalse(serial.validate("0000-00000-00000-00000-0000", 2));
		assertFalse(serial.validate("0000-00000-00000-00000-0000", 1), "unknown validation version");
	}

	@Test
	void expirationComparesWithToday() {
		assertTrue(new Expiration("01.01.2000", "MM.dd.yyyy").expired());
		Expiration future = new Expiration("12.31.2999", "MM.dd.yyyy");
		assertFalse(future.expired());
		// The date text is returned as given.
		assertEquals("12.31.2999", future.getExpirationString());
	}
}
