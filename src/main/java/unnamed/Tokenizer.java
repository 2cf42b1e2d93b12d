/*
 * Turns a source string into numeric token kinds, storing a value for strings, identifiers and
 * numbers. Spaces, tabs, line breaks and '#' comments are skipped. The scanner then reads quoted
 * strings with escapes, identifiers and keywords, unsigned decimal integers, and one- or
 * two-character operators. current holds one character of lookahead, with 0 meaning none has been
 * read yet. next() scans a token unless pushBack() was called, in which case it hands back the
 * previous kind without scanning.
 */
package unnamed;

public final class Tokenizer
{
	public int kind;		   // kind of token
	public Object value;	  // the value of literal tokens

	private boolean pushedBack;
	private static String identStartChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static String identChars = identStartChars + "1234567890._";

	/**
	 * A shared scratch buffer for the text of the token being scanned, with room for 1024
	 * characters.
	 */
	private char[] buf;		   // for reading and scanning the string
	private char[] source;
	private int current = 0;
	/**
	 * -1 cannot collide with any char value, which is why the scanner works in int.
	 */
	private static int EOF = -1;
	private int pos = 0;

	public final String toString() {
		return value + ":" + kind;
	}

	public Tokenizer() {
		buf = new char[1024];
	}

	public Tokenizer(String source) {
		buf = new char[1024];
		setSource(source);
	}

	public final void setSource(String source) {
		this.source = source.toCharArray();
		pos = 0;
		// Resetting current to 0 makes the next scan read the first character of the new source.
		current = 0;
	}

	private int nextChar() {
		return pos < source.length ? source[pos++] : EOF;
	}

	private int peekChar(int n) {
		// pos already points past current, so peekChar(1) is the character right after it; with
		// source "ab" and current 'a', pos is 1 and peekChar(1) returns 'b'.
		n += pos - 1;
		return (n >= (source.length)) ? EOF : source[n];
	}

	private int scan() {
		int p = 0;
		// A current of 0 means no lookahead is held yet, which is true right after setSource.
		if (current == 0) {
			current = nextChar();
		}
		value = null; // assume not needed

		// WHITE SPACE
		while (current == ' ' || current == '\t' || current == '\n'
			|| current == '\r') {
			current = nextChar();
		}

		// EOF
		if (current == EOF) {
			kind = 9300;
		} else 

		// COMMENTS
		if (current == '#') {
			while (current != EOF && current != '\n') {
				current = nextChar();
			}
			// The recursive call sets kind and value for the token after the comment, and the
			// return below passes that kind on.
			scan();
		} else 
		
		// STRINGS
		if (current == '"') {
			for (current = nextChar(); 
				current != EOF
				&& current != '"';
				current = nextChar()) {
				// For a known escape the translated character is stored and nextChar() consumes
				// the escaped one. For any other character after a backslash the backslash is
				// dropped and that character is stored on the next pass.
				if (current == '\\') {
					switch (peekChar(1)) {
						case '\\':
							buf[p++] = '\\';
							nextChar();
							break;
						case '"':
							buf[p++] = '"';
							nextChar();
							break;
						case 'n':
							buf[p++] = '\n';
							nextChar();
							break;
						case 'r':
							buf[p++] = '\r';
							nextChar();
							break;
						case 't':
							buf[p++] = '\t';
							nextChar();
							break;
					}
				} else {
					buf[p++] = (char) current;
				}
			}
			value = new String(buf, 0, p);
			// This skips the closing quote; an unterminated string ends at EOF with the text read
			// so far.
			current = nextChar();
			kind = 9500;
		} else 

		// IDENTIFIERS
		if (identStartChars.indexOf(current) >= 0) {
			for (;
				identChars.indexOf(current) >= 0;
				current = nextChar()) {
				buf[p++] = (char) current;
			}
			value = new String(buf, 0, p);
			// Keywords get fixed kinds. For other names the unconsumed next character decides the
			// kind: '(' gives a function call, '[' gives an array access, and anything else gives
			// a variable.
			if(value.equals("if")){ kind=9700;
			}else if(value.equals("then")){ kind=9875;
			}else if( value.equals("endif")){ kind=9800;
			}else if( value.equals("else")){ kind=9850;
			}else if( value.equals("while")){ kind=10100;
			}else if( value.equals("endwhile")){ kind=10200;
			}else if( value.equals("func")){ kind=9900;
			}else if( value.equals("endfunc")){ kind=10000;
			}else if( value.equals("return")){ kind=10450;

			}else if( value.equals("int")){ kind=10300;
			}else if( value.equals("string")){ kind=10400;

			}else if( current == '('){ kind=9600; // function call
			}else if( current == '['){ kind=9650; // array access
			}else{ kind = 9000; // variable
			}

		} else 

		// NUMBERS
		if (current >= '0' && current <= '9') {
			// Only digits are read, so "-5" scans as the '-' operator followed by the number 5.
			for (; current >= '0' && current <= '9'; current = nextChar()) {
				buf[p++] = (char) current;
			}
			String s = new String(buf, 0, p);
			kind = 9100;
			value = new Integer(Integer.parseInt(s));
		} else 

		// OPERATORS
		{
			if (current == '+') {
				kind = 10500;
			} else if (current == '-') {
				kind = 10600;
			} else if (current == '*') {
				kind = 10700;
			} else if (current == '/') {
				kind = 10800;
			} else if (current == '%') {
				kind = 10850;
			} else if (current == '>') {
				// For two-character operators, peekChar checks the following character and
				// nextChar consumes it, leaving the shared nextChar below to step past it.
				if (peekChar(1) == '=') {
					nextChar(); // consume it
					kind = 11600;
				} else {
					kind = 11300;
				}
			} else if (current == '<') {
				if (peekChar(1) == '=') {
					nextChar(); // consume it
					kind = 11700;
				} else {
					kind = 11500;
				}
			} else if (current == '=') {
				if (peekChar(1) == '=') {
					nextChar(); // consume it
					kind = 11100;
				} else {
					kind = 11900;
				}
			} else if (current == '!') {
				if (peekChar(1) == '=') {
					nextChar(); // consume it
					kind = 11200;
				} else {
					kind = 11800;
				}
			} else if (current == '|' && peekChar(1) == '|') {
				nextChar(); // consume it
				kind = 11000;
			} else if (current == '&' && peekChar(1) == '&') {
				nextChar(); // consume it
				kind = 10900;
			} else {
				// Any other character becomes its own kind, so '(' gives 40; a lone '|' or '&'
				// also lands here.
				kind = current; // must be a simple token
			}
			// Moves past the operator's last character so current holds the start of the next
			// token.
			current = nextChar(); // consume it
		}
		return kind;
	}

	public final int next() {
		if (!pushedBack) {
			return scan();
		}
		// Nothing is rescanned, so both kind and value still describe the pushed-back token.
		pushedBack = false;
		return kind;
	}

	public final void pushBack() {
		pushedBack = true;
	}
}
