package unnamed;

/**
 * The context an XPath step is evaluated in; the steps keep it but need nothing from it yet.
 */
public final class XPathContext {
}
