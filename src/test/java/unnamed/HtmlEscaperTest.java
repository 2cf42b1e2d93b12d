/*
 * Checks that one surrogate pair becomes a single entity of its code point 128512, next to é as
 * &#233; and < as &lt;.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlEscaperTest {
	@Test
	public void characterOutsideTheBasicPlaneBecomesOneEntity() {
		assertEquals("&#128512; &#233; &lt;", HtmlEscaper.escape("\uD83D\uDE00 \u00E9 <", HtmlEscaper.nonAsciiFlag));
	}
}
