/*
 * Feeds fixed XML text through XmlWriter.serialize with a path query and compares the returned
 * string. Whole trees come back with single-quoted attributes and with comments kept. Queries
 * select elements by attribute value or by index, and select attributes as their bare values. A
 * mismatched end tag gives the string "Error".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.junit.Test;

public class XmlWriterTest {
	static final String XML = "<?xml version=\"1.0\"?><info xmlns:m=\"urn:m\"><area name=\"Alta Badia\">"
			+ "<lift name=\"Col Alt\" type=\"chair\">Chairlift</lift><m:note/><lift name=\"Boe\" type=\"gondola\"/></area>"
			+ "<area name=\"Val Gardena\"><!-- lifts --><lift name=\"Dantercepies\" type=\"chair\"></lift></area></info>";

	static String serialize(String query) {
		return new XmlWriter().serialize(new InputStreamReader(new ByteArrayInputStream(XML.getBytes())), query);
	}

	@Test
	public void writesBackElementsAndAttributes() {
		// A self-closed element (Boe, m:note) comes back with nothing between its tags, while one
		// written as an empty start and end tag (Dantercepies) comes back holding a newline.
		assertEquals("<info xmlns:m='urn:m'><area name='Alta Badia'><lift name='Col Alt' type='chair'>Chairlift</lift>"
				+ "<m:note></m:note><lift name='Boe' type='gondola'></lift></area><area name='Val Gardena'><!-- lifts -->"
				+ "<lift name='Dantercepies' type='chair'>\n</lift></area></info>", serialize("/info"));
	}

	@Test
	public void querySelectsNodes() {
		assertEquals("<lift name='Col Alt' type='chair'>Chairlift</lift><lift name='Dantercepies' type='chair'>\n</lift>",
				serialize("//lift[@type=chair]"));
		// Values of the selected attributes are joined with no separator.
		assertEquals("Alta BadiaVal Gardena", serialize("/info/area/@name"));
		// Index 1 picks the second area, Val Gardena, so indexes count from zero.
		assertEquals("Val Gardena", serialize("/info/area[1]/@name"));
	}

	@Test
	public void attributesKeepTheirPrefixAndMarkupInValues() {
		// The apostrophe, ampersand and less-than in the value come back escaped but the
		// greater-than does not, and the query names note without its m: prefix.
		assertEquals("<m:note m:by='Col d&apos;Alt &amp; &lt;Boe>'>\n</m:note>", new XmlWriter().serialize(new InputStreamReader(
				new ByteArrayInputStream("<info xmlns:m=\"urn:m\"><m:note m:by=\"Col d'Alt &amp; &lt;Boe>\"></m:note></info>".getBytes())), "/info/note"));
	}

	@Test
	public void mismatchedEndTagIsAnError() {
		assertEquals("Error", new XmlWriter().serialize(new InputStreamReader(new ByteArrayInputStream("<a><b></a>".getBytes())), "/a"));
	}
}
