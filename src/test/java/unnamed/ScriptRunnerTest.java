/*
 * Runs scripts through a ScriptRunner whose resolveExternal records each call to "report" and
 * returns its argument count, passing other names to the base class. Checks results, variable
 * names, error messages with their line, and the Tokenizer and TextLines helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

public class ScriptRunnerTest {
	private Vector calls = new Vector();
	private ScriptRunner script = new ScriptRunner() {
		public Object resolveExternal(String name, Vector args) throws ScriptException {
			if (!name.equals("report")) {
				return super.resolveExternal(name, args);
			}
			calls.addElement(args);
			return new Integer(args.size());
		}
	};

	private Object run(String text) throws ScriptException {
		// Each run clears the runner first, so no variables carry over from an earlier script.
		script.clear();
		script.setText(text);
		return script.runAll();
	}

	@Test
	public void runsDeclarationsArithmeticLoopFunctionAndExternalCall() throws Exception {
		// Trace: with n = 5, odd i subtract 1 three times and even i add 4 + 16, so sum is 17. s
		// is "n=5:" plus (34 - 3) / 4 = 7. The third argument is 1 and the fourth is -6, since i
		// ends at 6. report returns its 4 arguments, so the result is 17 + 4 = 21.
		Object r = run("# a test\nint n = 5\nint sum\nstring s = \"n=\"\nfunc square(int x)\n  return x * x\nendfunc\n"
				+ "int i = 1\nwhile i <= n\n  if i % 2 == 0 then\n    sum = sum + square(i)\n  else\n    sum = sum - 1\n  endif\n"
				+ "  i = i + 1\nendwhile\ns = s + n + \":\" + (sum * 2 - 3) / 4\n"
				+ "int k = report(s, sum, !(sum > 100) && n != 4 || 0, -i)\nreturn sum + k");
		Vector args = (Vector) calls.elementAt(0);
		assertEquals("n=5:7", args.elementAt(0));
		assertEquals(new Integer(17), args.elementAt(1));
		assertEquals(new Integer(1), args.elementAt(2));
		assertEquals(new Integer(-6), args.elementAt(3));
		assertEquals(new Integer(21), r);
		// Variables are listed in declaration order; the function's parameter x is not among them.
		assertEquals("n sum s i k", String.join(" ", script.getVariableNames()));
	}

	@Test
	public void reportsFaultsWithTheirLine() {
		String[] bad = {"int a\nb = 1", "int a\nwhile a < 1\na = 1", "x = nothing(1)", "int a = (1 + 2"};
		String[] said = {"line 2: undeclared b", "line 2: block not closed", "Unrecognized External: nothing", "line 1: unexpected"};
		for (int i = 0; i < bad.length; i++) {
			try {
				run(bad[i]);
				fail(bad[i]);
			} catch (ScriptException e) {
				// Only the prefix is compared, so any text after the expected message is allowed.
				assertEquals(said[i], e.getMessage().substring(0, said[i].length()));
			}
		}
	}

	@Test
	public void commentEndsAtItsLineAndTheLastLineCanBeCurrent() {
		Tokenizer tok = new Tokenizer("# a note\nint x");
		// The comment stops at its newline, so the next two tokens come from "int x", the second
		// carrying value "x".
		assertEquals(10300, tok.next());
		assertEquals(9000, tok.next());
		assertEquals("x", tok.value);
		TextLines lines = new TextLines();
		lines.setText("int a\na = 1");
		// With index 2 on a two-line text, current() returns the last line.
		lines.setIndex(2);
		assertEquals("a = 1", lines.current());
	}
}
