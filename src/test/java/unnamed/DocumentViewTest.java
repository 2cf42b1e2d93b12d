/*
 * Parses a document mixing a declaration, a comment, entities, attributes, text and a self-closing
 * element through DocumentView and checks the Element tree it builds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;

public class DocumentViewTest {
	@Test
	public void readsElementsAttributesAndText() {
		Element root = new DocumentView(new StringReader("<?xml version=\"1.0\"?><!-- list --><info name='A &amp; B'>"
				+ "<lift name=\"Col Alt\" length=\"1200 m\">Chair &lt;4&gt;</lift><empty/></info>")).parse();
		// The root's name is its decoded name attribute; the self-closing element, which has none,
		// reports its tag.
		assertEquals("A & B", root.getName());
		assertNull(root.content);
		Element lift = (Element) root.children.elementAt(0);
		assertEquals("1200 m", lift.getAttribute("length").value);
		assertEquals("Chair <4>", lift.content);
		assertNull(lift.children);
		Element empty = (Element) root.children.elementAt(1);
		// no attributes: null, not an empty list (XMLBrowser.showNode lists such a node)
		assertNull(empty.attributes);
		assertEquals("empty", empty.getName());
	}
}
