package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The script interpreter behind ScriptRunner. It runs the buffer's lines, one statement a line:
 * "int x" and "string s" declarations (with an optional "= expr"), "x = expr", calls,
 * "if expr [then] ... [else ...] endif", "while expr ... endwhile",
 * "func f(int a, string b) ... endfunc" and "return [expr]". Values are Integer or String; "+"
 * joins text when either side is a String, and a condition is true when it is not 0 or "".
 * A call that no func defines goes to stack.resolveExternal(name, args).
 */
public final class ScriptInterpreter {
	public TextLines buffer;
	/** The declared variable names, in order. */
	public String[] names;

	private ScriptRunner stack;
	private Tokenizer tok;
	private Hashtable vars, funcs;
	/** The variables of the running func call; null outside a call. */
	private Hashtable locals;
	private Object result;
	private int lineNo;

	public ScriptInterpreter(ScriptRunner stack) {
		this.stack = stack;
		reset();
	}

	public void reset() {
		tok = new Tokenizer();
		vars = new Hashtable();
		funcs = new Hashtable();
		names = new String[0];
		locals = null;
	}

	/** Runs lines from..to (inclusive) and returns the value of a "return" among them, else null. */
	public Object run(int from, int to) throws ScriptException {
		for (int i = from; i <= to; i++) {
			if (first(i) == 9900 && tok.next() == 9600) {
				funcs.put(tok.value, new Integer(i));
			}
		}
		Object r = exec(from, to) ? result : null;
		buffer.index = to;
		return r;
	}

	/** Runs lines from..to; true when a "return" ended them, its value in result. */
	private boolean exec(int from, int to) throws ScriptException {
		for (int i = from; i <= to; i++) {
			int k = first(i);
			if (k == 9700) {
				boolean c = truth(condition(i));
				int end = match(i, to, 9700, 9800), alt = elseAt;
				if (c ? exec(i + 1, (alt < 0 ? end : alt) - 1) : alt >= 0 && exec(alt + 1, end - 1)) {
					return true;
				}
				i = end;
			} else if (k == 10100) {
				int end = match(i, to, 10100, 10200);
				while (truth(condition(i))) {
					if (exec(i + 1, end - 1)) {
						return true;
					}
				}
				i = end;
			} else if (k == 9900) {
				i = match(i, to, 9900, 10000);
			} else if (k == 10450) {
				result = null;
				if (tok.next() != 9300) {
					tok.pushBack();
					result = expr(0);
					end();
				}
				return true;
			} else if (k == 10300 || k == 10400) {
				if (tok.next() != 9000) {
					throw error();
				}
				String name = (String) tok.value;
				Object v = k == 10300 ? new Integer(0) : "";
				if (tok.next() == 11900) {
					v = expr(0);
				} else {
					tok.pushBack();
				}
				end();
				declare(name, v);
			} else if (k == 9000) {
				String name = (String) tok.value;
				if (tok.next() != 11900) {
					throw error();
				}
				Object v = expr(0);
				end();
				scope(name).put(name, v);
			} else if (k == 9600) {
				tok.pushBack();
				expr(0);
				end();
			} else if (k != 9300) {
				throw error();
			}
		}
		return false;
	}

	private int first(int line) {
		lineNo = line;
		tok.setSource(buffer.getLine(line));
		return tok.next();
	}

	private int elseAt;

	/** The line of the close that ends the block opened at line at; elseAt is its own "else" or -1. */
	private int match(int at, int to, int open, int close) throws ScriptException {
		int depth = 0;
		elseAt = -1;
		for (int i = at + 1; i <= to; i++) {
			int k = first(i);
			if (k == open) {
				depth++;
			} else if (k == close && depth-- == 0) {
				return i;
			} else if (k == 9850 && depth == 0 && elseAt < 0) {
				elseAt = i;
			}
		}
		throw new ScriptException("line " + (at + 1) + ": block not closed");
	}

	private Object condition(int line) throws ScriptException {
		first(line);
		Object v = expr(0);
		if (tok.next() != 9875) {
			tok.pushBack();
		}
		end();
		return v;
	}

	private void end() throws ScriptException {
		if (tok.next() != 9300) {
			throw error();
		}
	}

	private ScriptException error() {
		return new ScriptException("line " + (lineNo + 1) + ": unexpected " + tok);
	}

	private void declare(String name, Object v) {
		if (locals != null) {
			locals.put(name, v);
			return;
		}
		if (!vars.containsKey(name)) {
			String[] n = new String[names.length + 1];
			System.arraycopy(names, 0, n, 0, names.length);
			n[names.length] = name;
			names = n;
		}
		vars.put(name, v);
	}

	private Hashtable scope(Object name) throws ScriptException {
		Hashtable h = locals != null && locals.containsKey(name) ? locals : vars;
		if (!h.containsKey(name)) {
			throw new ScriptException("line " + (lineNo + 1) + ": undeclared " + name);
		}
		return h;
	}

	private static int level(int k) {
		switch (k) {
		case 11000: return 0;
		case 10900: return 1;
		case 11100: case 11200: return 2;
		case 11300: case 11500: case 11600: case 11700: return 3;
		case 10500: case 10600: return 4;
		case 10700: case 10800: case 10850: return 5;
		}
		return -1;
	}

	/** Binary operators from || (level 0) to * / % (level 5). */
	private Object expr(int level) throws ScriptException {
		if (level > 5) {
			return unary();
		}
		Object a = expr(level + 1);
		int k;
		while (level(k = tok.next()) == level) {
			a = apply(k, a, expr(level + 1));
		}
		tok.pushBack();
		return a;
	}

	private Object unary() throws ScriptException {
		int k = tok.next();
		Object v = tok.value;
		switch (k) {
		case 10600: return new Integer(-number(unary()));
		case 11800: return bool(!truth(unary()));
		case 9100: case 9500: return v;
		case 9000: return scope(v).get(v);
		case 9600: return call((String) v);
		case 40:
			v = expr(0);
			if (tok.next() == 41) {
				return v;
			}
		}
		throw error();
	}

	private Object call(String name) throws ScriptException {
		Vector args = new Vector();
		tok.next(); // (
		int k = tok.next();
		if (k != 41) {
			tok.pushBack();
			do {
				args.addElement(expr(0));
			} while ((k = tok.next()) == 44);
		}
		if (k != 41) {
			throw error();
		}
		Integer at = (Integer) funcs.get(name);
		Object r = at == null ? stack.resolveExternal(name, args) : invoke(at.intValue(), args);
		return r == null ? new Integer(0) : r;
	}

	/** Runs the func whose "func" line is at, its parameters bound to args. */
	private Object invoke(int at, Vector args) throws ScriptException {
		Tokenizer caller = tok;
		Hashtable outer = locals;
		tok = new Tokenizer();
		locals = new Hashtable();
		try {
			first(at);
			tok.next(); // name
			tok.next(); // (
			for (int n = 0; n < args.size(); n++) {
				tok.next(); // type
				if (tok.next() != 9000) {
					throw error();
				}
				locals.put(tok.value, args.elementAt(n));
				tok.next(); // , or )
			}
			return exec(at + 1, match(at, buffer.size() - 1, 9900, 10000) - 1) ? result : null;
		} finally {
			tok = caller;
			locals = outer;
		}
	}

	private static Object apply(int k, Object a, Object b) throws ScriptException {
		if (k == 10500 && (a instanceof String || b instanceof String)) {
			return "" + a + b;
		}
		switch (k) {
		case 11100: return bool(a.equals(b));
		case 11200: return bool(!a.equals(b));
		case 11000: return bool(truth(a) || truth(b));
		case 10900: return bool(truth(a) && truth(b));
		}
		int x = number(a), y = number(b);
		switch (k) {
		case 11300: return bool(x > y);
		case 11500: return bool(x < y);
		case 11600: return bool(x >= y);
		case 11700: return bool(x <= y);
		case 10500: return new Integer(x + y);
		case 10600: return new Integer(x - y);
		case 10700: return new Integer(x * y);
		case 10800: return new Integer(x / y);
		}
		return new Integer(x % y);
	}

	private static int number(Object v) throws ScriptException {
		if (v instanceof Integer) {
			return ((Integer) v).intValue();
		}
		throw new ScriptException("not a number: " + v);
	}

	private static boolean truth(Object v) {
		return v instanceof Integer ? ((Integer) v).intValue() != 0 : !"".equals(v);
	}

	private static Integer bool(boolean b) {
		return new Integer(b ? 1 : 0);
	}
}
