package unnamed;

import java.util.Vector;

/**
 * The nodes (or attribute values and texts) that an XPath query selects from the parser's tree:
 * "/a/b", "//b" (any depth), "b[@k=v]", "b[0]", "@k", "text()".
 */
public final class TreeWalker {

	public Vector nodes = new Vector();

	public TreeWalker(XmlParser parser, String query) {
		nodes.addElement(parser.root);
		XPathContext context = new XPathContext();
		String axis = "";
		for (int start = 0, end; start <= query.length(); start = end + 1) {
			end = query.indexOf('/', start);
			if (end < 0) {
				end = query.length();
			}
			String step = query.substring(start, end);
			if (step.length() == 0) {
				// an empty step inside the query ("a//b") reaches any depth
				axis = start > 0 ? "descendant::" : "";
			} else {
				nodes = new XPathStep(axis + step, context).select(nodes);
				axis = "";
			}
		}
	}
}
