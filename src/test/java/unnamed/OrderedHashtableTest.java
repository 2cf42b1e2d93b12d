/*
 * Checks OrderedHashtable's two orders. Putting "a" again moves it after "b" in keys(), while
 * elements() gives the newest value first: "3", then "2".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Enumeration;

import org.junit.Test;

public class OrderedHashtableTest {
	@Test
	public void keysGiveKeysInInsertionOrderAndElementsValuesInReverse() {
		OrderedHashtable table = new OrderedHashtable();
		table.put("a", "1");
		table.put("b", "2");
		table.put("a", "3");
		Enumeration keys = table.keys();
		assertEquals("b", keys.nextElement());
		assertEquals("a", keys.nextElement());
		Enumeration values = table.elements();
		assertEquals("3", values.nextElement());
		assertEquals("2", values.nextElement());
	}
}
