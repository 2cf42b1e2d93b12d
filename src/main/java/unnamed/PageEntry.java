package unnamed;

/** One link, text input or submit button of a page laid out by BrowserScreen. */
public final class PageEntry {
	public static final int LINK = 0, TEXT = 1, SUBMIT = 2;
	public int kind;
	/** A link's target, resolved against its page. */
	public String href;
	/** An input's name, its maximum length and its form. */
	public String name;
	public int size;
	public HtmlForm form;
	/** An input's text (edited in BrowserForm) or a submit button's label. */
	public String value;
}
