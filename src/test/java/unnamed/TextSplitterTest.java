/*
 * Checks that an empty separator returns the whole text as one element; the 5 s timeout fails the
 * test if split never returns.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TextSplitterTest {
	@Test(timeout = 5000)
	public void emptySeparatorGivesTheWholeText() {
		assertArrayEquals(new String[] { "a,b" }, TextSplitter.split("a,b", ""));
	}
}
