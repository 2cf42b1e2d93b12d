/*
 * Loading a page runs read, then parse, then layout: parse turns the HTML into the atoms list and
 * the entries focus order, and layout places pooled copies of the atoms into lines. Paint draws
 * those lines shifted up by scroll, and keys move the focus or the scroll. Each followed link or
 * submit pushes the current URL onto history so that Back can reload it. Atoms and line items come
 * from PoolItem and VectorPool and go back there before being rebuilt.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import talmenix.cHtml.DSLSBrowser;

/**
 * The cHTML page screen. It loads resource:// pages (other URLs through Connector), lays out words, links, images and
 * text inputs in lines, moves the focus between links and inputs (UP/DOWN) and follows, edits or submits it (FIRE).
 */
public final class BrowserScreen extends Canvas implements CommandListener {
	public static final String HOME = "resource://DolomitiSuperskiData/index.html";
	public String home = HOME, url;
	/** Laid-out lines: VectorPool of PoolItem, its count the line height. */
	public Vector lines = new Vector();
	/** The page in order: words (text), images (icon), inputs (owner), breaks (no text, no icon). */
	private Vector atoms = new Vector();
	/** The page's links and inputs in order; focus indexes it. */
	public Vector entries = new Vector();
	/**
	 * An index into entries. When entries is empty, no item is highlighted and UP/DOWN scroll
	 * instead.
	 */
	public int focus;
	/**
	 * The vertical pixel offset subtracted from every item's y when painting.
	 */
	private int scroll;
	/**
	 * The URLs left by go, most recent last. Back pops them and home's init clears them.
	 */
	private Vector history = new Vector();
	private DSLSBrowser midlet;
	private MenuScreen menu;
	private Display display;
	private Displayable map;
	private Font font = Font.getDefaultFont();
	private Font linkFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command homeCommand = new Command("Home", Command.SCREEN, 2);
	private Command exitCommand = new Command("Exit", Command.EXIT, 3);

	public BrowserScreen(DSLSBrowser midlet) {
		// Having no menu and no map, this screen gets Exit, and Back on an empty history does
		// nothing.
		this(midlet, null, midlet.display, null);
	}

	/** With a menu (and no midlet): no Exit, and Back on an empty history shows the map. */
	public BrowserScreen(DSLSBrowser midlet, MenuScreen menu, Display display, Displayable map) {
		this.midlet = midlet;
		this.menu = menu;
		this.display = display;
		this.map = map;
		addCommand(backCommand);
		addCommand(homeCommand);
		if (midlet != null)
			addCommand(exitCommand);
		setCommandListener(this);
	}

	public void init() {
		history.removeAllElements();
		load(home);
	}

	private void go(String u) {
		history.addElement(url);
		load(u);
	}

	public void load(String u) {
		// All per-page state is reset before parsing, so pooled atoms from the previous page are
		// recycled rather than leaked.
		url = u;
		for (int i = 0; i < atoms.size(); i++)
			PoolItem.recycle((PoolItem) atoms.elementAt(i));
		atoms.removeAllElements();
		entries.removeAllElements();
		focus = scroll = 0;
		setTitle(null);
		try {
			parse(new String(read(u), "UTF-8"));
		} catch (Exception e) {
			// A failed read or parse becomes page text, so the user sees the URL and the exception
			// instead of a blank screen.
			parse(u + ": " + e);
		}
		layout();
		repaint();
	}

	private byte[] read(String u) throws IOException {
		InputStream in;
		if (u.startsWith("resource://")) {
			int q = u.indexOf('?');
			in = getClass().getResourceAsStream(u.substring(10, q < 0 ? u.length() : q));
			if (in == null)
				throw new IOException("not found");
		} else
			in = Connector.openInputStream(u);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[512];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	private void parse(String html) {
		PageEntry link = null;
		HtmlForm form = null;
		boolean title = false;
		int i = 0, n = html.length();
		while (i < n) {
			int lt = html.indexOf('<', i);
			if (lt < 0)
				lt = n;
			String text = html.substring(i, lt);
			// Text between title and /title only sets the screen title and adds nothing to the
			// page.
			if (title)
				setTitle(text.trim());
			else
				for (PathTokenizer t = new PathTokenizer(text); t.hasMoreElements();)
					add(DocumentView.decode(t.nextToken()), null, link);
			int gt = html.indexOf('>', lt);
			if (lt == n)
				break;
			i = (gt < 0 ? n : gt) + 1;
			// Tabs and line breaks become spaces so that attr, which looks for " name=", finds
			// attributes on wrapped tag lines.
			String tag = html.substring(lt + 1, i - 1).replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');
			String name = (tag.indexOf(' ') < 0 ? tag : tag.substring(0, tag.indexOf(' '))).toLowerCase();
			if (name.endsWith("/"))
				name = name.substring(0, name.length() - 1);
			// Each of these tags adds a break atom, which has no text and no icon.
			if (" br p /p div /div li h1 /h1 h2 /h2 h3 /h3 tr /tr ".indexOf(" " + name + " ") >= 0)
				add(null, null, null);
			else if (name.equals("title") || name.equals("/title"))
				title = name.equals("title");
			else if (name.equals("a")) {
				link = new PageEntry();
				link.href = resolve(attr(tag, "href", ""));
			} else if (name.equals("/a"))
				link = null;
			else if (name.equals("form")) {
				form = new HtmlForm();
				// Without an action attribute, the form submits to the page's own URL.
				form.action = resolve(attr(tag, "action", url));
			} else if (name.equals("/form"))
				form = null;
			else if (name.equals("img")) {
				Image im = null;
				try {
					byte[] b = read(resolve(attr(tag, "src", "")));
					im = Image.createImage(b, 0, b.length);
				} catch (Exception e) {
				}
				// An image that cannot be read or decoded is shown as its alt text, or "[img]".
				add(im == null ? attr(tag, "alt", "[img]") : null, im, link);
			} else if (name.equals("input")) {
				PageEntry e = new PageEntry();
				e.kind = attr(tag, "type", "text").toLowerCase().equals("submit") ? PageEntry.SUBMIT : PageEntry.TEXT;
				e.name = attr(tag, "name", "");
				e.value = attr(tag, "value", e.kind == PageEntry.SUBMIT ? "Submit" : "");
				e.size = Integer.parseInt(attr(tag, "maxlength", "100"));
				e.form = form;
				// Only text inputs are collected into the form, so a submit button's own name and
				// value are never sent.
				if (form != null && e.kind == PageEntry.TEXT)
					form.add(e);
				add("", null, e);
			}
		}
	}

	private static String attr(String tag, String name, String def) {
		// The search is case-insensitive and needs a leading space. For `a href="x.html"` it finds
		// index 1, skips to 7, sees a quote, and returns "x.html". An unquoted value ends at the
		// next space.
		int i = tag.toLowerCase().indexOf(" " + name + "=");
		if (i < 0)
			return def;
		i += name.length() + 2;
		char q = i < tag.length() ? tag.charAt(i) : ' ';
		if (q == '"' || q == '\'')
			i++;
		else
			q = ' ';
		int e = tag.indexOf(q, i);
		return tag.substring(i, e < 0 ? tag.length() : e);
	}

	private String resolve(String href) {
		// A relative href replaces the last path segment of the current URL. For example,
		// "lifts.html" on ".../DolomitiSuperskiData/index.html" gives
		// ".../DolomitiSuperskiData/lifts.html".
		return href.indexOf("://") >= 0 ? href : url.substring(0, url.lastIndexOf('/') + 1) + href;
	}

	private void add(String text, Image icon, PageEntry owner) {
		PoolItem a = PoolItem.obtain(0, 0, 0, 0, owner != null && owner.kind == PageEntry.LINK ? linkFont : font, null);
		a.text = text;
		a.icon = icon;
		a.owner = owner;
		atoms.addElement(a);
		// A link spanning several words is added to entries only once, so each link takes one
		// focus step.
		if (owner != null && !entries.contains(owner))
			entries.addElement(owner);
	}

	/** Lays the page out again, inputs from their current value. */
	private void layout() {
		for (int i = 0; i < lines.size(); i++) {
			VectorPool l = (VectorPool) lines.elementAt(i);
			for (int j = 0; j < l.size(); j++)
				PoolItem.recycle((PoolItem) l.get(j));
			VectorPool.release(l);
		}
		lines.removeAllElements();
		VectorPool line = null;
		int x = 0, y = 0;
		for (int i = 0; i < atoms.size(); i++) {
			PoolItem a = (PoolItem) atoms.elementAt(i);
			// Inputs are shown as their current value in brackets, which is why layout reruns
			// whenever the screen is shown again after editing.
			String t = a.owner == null || a.owner.kind == PageEntry.LINK ? a.text : "[" + a.owner.value + "]";
			if (t == null && a.icon == null) {
				// A break on an empty line still advances by one font height, so consecutive
				// breaks leave blank lines.
				y += line == null ? font.getHeight() : line.count;
				line = null;
				continue;
			}
			int w = a.icon != null ? a.icon.getWidth() : a.font.stringWidth(t);
			// A word wraps only when the line already holds something, so a word wider than the
			// screen sits alone on its own line. For example, with a width of 176, a word at x=104
			// and 90 wide wraps to the next line.
			if (line != null && x + w > getWidth()) {
				y += line.count;
				line = null;
			}
			if (line == null) {
				line = VectorPool.obtain(0);
				// A line's height starts at the font height and grows to its tallest image.
				line.count = font.getHeight();
				lines.addElement(line);
				x = 0;
			}
			PoolItem p = PoolItem.obtain(x, 0, y, w, a.font, line);
			p.text = t;
			p.icon = a.icon;
			p.owner = a.owner;
			line.addItem(p);
			if (a.icon != null && a.icon.getHeight() > line.count)
				line.count = a.icon.getHeight();
			// The next word starts one space-width further along, so the space is counted even
			// when the word wraps.
			x += w + font.charWidth(' ');
		}
	}

	protected void showNotify() {
		layout();
	}

	protected void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		Object f = focus < entries.size() ? entries.elementAt(focus) : null;
		for (int i = 0; i < lines.size(); i++) {
			VectorPool l = (VectorPool) lines.elementAt(i);
			for (int j = 0; j < l.size(); j++) {
				PoolItem p = (PoolItem) l.get(j);
				// Every word of the focused entry gets the highlight, covering the full height of
				// its line.
				if (f != null && p.owner == f) {
					g.setColor(0xc0d0ff);
					g.fillRect(p.x, p.y - scroll, p.width, l.count);
				}
				g.setColor(p.owner == null ? 0 : 0x0000c0);
				if (p.icon != null)
					g.drawImage(p.icon, p.x, p.y - scroll, Graphics.TOP | Graphics.LEFT);
				else {
					g.setFont(p.font);
					g.drawString(p.text, p.x, p.y - scroll, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	protected void keyPressed(int key) {
		// UP gives -1, DOWN gives +1, and any other key gives 0.
		int a = getGameAction(key), d = a == UP ? -1 : a == DOWN ? 1 : 0;
		if (a == FIRE && focus < entries.size())
			open((PageEntry) entries.elementAt(focus));
		else if (focus + d >= 0 && focus + d < entries.size()) {
			focus += d;
			reveal();
		} else
			scroll = Math.max(0, scroll + d * font.getHeight());
		repaint();
	}

	/** Scrolls the focused link or input into view. */
	private void reveal() {
		for (int i = 0; i < lines.size(); i++) {
			VectorPool l = (VectorPool) lines.elementAt(i);
			for (int j = 0; j < l.size(); j++) {
				PoolItem p = (PoolItem) l.get(j);
				// Only the entry's first laid-out item is checked. The scroll moves just enough to
				// bring that item's line fully on screen.
				if (p.owner == entries.elementAt(focus)) {
					if (p.y < scroll)
						scroll = p.y;
					else if (p.y + l.count > scroll + getHeight())
						scroll = p.y + l.count - getHeight();
					return;
				}
			}
		}
	}

	/** Follows a link, edits a text input in BrowserForm, or submits the input's form as action?name=value&... */
	private void open(PageEntry e) {
		if (e.kind == PageEntry.LINK)
			go(e.href);
		else if (e.kind == PageEntry.TEXT) {
			// The edit form is built with whichever owner this screen has, the midlet or the menu.
			BrowserForm f = midlet != null ? new BrowserForm(e.name, midlet, display) : new BrowserForm(e.name, menu, display);
			f.bindItem(e, e.size, TextField.ANY);
			display.setCurrent(f);
		} else {
			StringBuffer q = new StringBuffer(e.form.action);
			for (int i = 0; i < e.form.size(); i++)
				q.append(i == 0 ? '?' : '&').append(e.form.get(i).name).append('=').append(ByteUtil.urlEncode(e.form.get(i).value));
			go(q.toString());
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand)
			midlet.destroyApp(true);
		else if (c == homeCommand) {
			// Home with a midlet goes through its reset. Without one, it reloads home and clears
			// history.
			if (midlet != null)
				midlet.reset();
			else
				init();
		} else if (!history.isEmpty()) {
			String u = (String) history.lastElement();
			history.removeElementAt(history.size() - 1);
			load(u);
		} else if (map != null)
			display.setCurrent(map);
	}
}
