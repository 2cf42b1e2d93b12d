/*
 * Four ASCII bytes and six high bytes go through CyrillicReader in one read; the ASCII ones must
 * pass unchanged, each high byte must become the expected character, and the next read must return
 * -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class CyrillicReaderTest {
	@Test
	public void decodesWindows1251() throws Exception {
		byte[] bytes = {'S', 'k', 'i', ' ', (byte) 0xC0, (byte) 0xDF, (byte) 0xE0, (byte) 0xFF, (byte) 0xA8, (byte) 0xB8};
		CyrillicReader reader = new CyrillicReader(new ByteArrayInputStream(bytes));
		char[] chars = new char[20];
		int n = reader.read(chars, 0, chars.length);
		assertEquals("Ski \u0410\u042F\u0430\u044F\u0401\u0451", new String(chars, 0, n));
		assertEquals(-1, reader.read(chars, 0, chars.length));
	}
}
