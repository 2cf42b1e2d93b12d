/*
 * Checks NmeaParser's shared fix. GGA alone gives null until a valid RMC arrives, and after that
 * GGA returns the same Place with satellites and altitude filled in. South and west give negative
 * values. A V-status RMC and a GGA without a fix return null but leave the earlier fix unchanged.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class NmeaParserTest {
	static final String GGA = "$GPGGA,122159.25,4633.2645,N,01151.1996,E,1,08,0.9,1550.0,M,47.0,M,,*47";

	@Test
	public void rmcAndGgaGiveOneFix() {
		// No valid RMC has been parsed yet in this test, so GGA has no fix to add to.
		assertNull("GGA before a valid RMC", NmeaParser.parseSentence(GGA));
		Place rmc = NmeaParser.parseSentence("$GPRMC,122159.25,A,4633.2645,N,01151.1996,E,10.00,0.00,010407,,,A*5");
		Place fix = NmeaParser.parseSentence(GGA);
		assertSame(rmc, fix);
		assertEquals("11.8533", fix.latitudeText()); // Place.latitude holds the NMEA longitude
		// 4633.2645 is 46 degrees plus 33.2645 / 60, which is 46.5544; 01151.1996 works out to
		// 11.8533 the same way.
		assertEquals("46.5544", fix.longitudeText());
		// The time is the hhmmss part of 122159.25, with the fraction dropped.
		assertEquals(122159, new Place(fix).time);
		assertEquals("18.8", fix.speedText()); // 10 knots in km/h
		assertEquals(8, fix.satellites);
		assertEquals("1550.0", fix.altitude);
	}

	@Test
	public void southAndWestAreNegativeAndStatusVKeepsTheFix() {
		Place fix = NmeaParser.parseSentence("$GPRMC,000001,A,4633.2645,S,01151.1996,W,0,0,010407,,,A*5");
		assertEquals("-11.8533", fix.latitudeText());
		assertEquals("-46.5544", fix.longitudeText());
		assertNull(NmeaParser.parseSentence("$GPRMC,000002,V,,,,,,,010407,,,N*5"));
		// After the V sentence, GGA still fills the earlier fix.
		assertSame(fix, NmeaParser.parseSentence(GGA));
		assertNull("GGA without a fix", NmeaParser.parseSentence("$GPGGA,000003,,,,,0,00,99.9,,M,,M,,*48"));
		// The fixless GGA left the satellite count and altitude set by the earlier GGA.
		assertEquals(8, fix.satellites);
		assertEquals("1550.0", fix.altitude);
	}
}
