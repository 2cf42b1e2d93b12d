package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * The characters of an XML text, with one of lookahead.
 */
public final class XmlReader {

	private Reader in;
	private int next = -2;

	public XmlReader(Reader in) {
		this.in = in;
	}

	public int peek() throws IOException {
		if (next == -2) {
			next = in.read();
		}
		return next;
	}

	public int read() throws IOException {
		int c = peek();
		next = -2;
		return c;
	}

	public void skipSpace() throws IOException {
		while (peek() != -1 && peek() <= ' ') {
			read();
		}
	}

	/**
	 * The text up to the first of the stop chars or the end, which stays unread.
	 */
	public String readTo(String stops) throws IOException {
		StringBuffer text = new StringBuffer();
		while (peek() != -1 && stops.indexOf(peek()) == -1) {
			text.append((char) read());
		}
		return text.toString();
	}

	/**
	 * The text up to end, which is read too; the input must hold end.
	 */
	public String readPast(String end) throws IOException {
		StringBuffer text = new StringBuffer();
		int last = end.charAt(end.length() - 1);
		while (true) {
			int c = read();
			if (c == -1) {
				throw new ParseException("missing " + end, null, -1, -1);
			}
			text.append((char) c);
			if (c == last && text.toString().endsWith(end)) {
				return text.toString().substring(0, text.length() - end.length());
			}
		}
	}
}
