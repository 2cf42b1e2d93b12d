/*
 * Backs the emulator's record stores with one in-memory manager, which the proxy returns for every
 * call, then makes three AccessLoggers and expects login counts 1, 2 and 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class AccessLoggerTest {
	@Test
	public void countsLoginsAndLogsEachOne() throws Exception {
		final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {MicroEmulator.class}, (p, m, a) -> rms));
		for (int n = 1; n <= 3; n++) assertEquals(n, new AccessLogger().loginCount);
		String log = RecordStoreFile.open("DPDLFS").getEntry("/system/log/access.txt").readString();
		// The log needs a header, a dash rule and three tab-led lines of date, time and guest
		// user.
		assertTrue(log, log.matches("\tdate[^\n]*\n\t-+\n(\t\\d{4}/\\d\\d/\\d\\d    \\d\\d:\\d\\d    dsls_guest\n){3}"));
	}
}
