/*
 * Selects elements of a Vector by a small expression and stores the result in items. A null or
 * empty expression keeps the given vector itself, and a number picks that single element.
 * Otherwise the first "=", else "<", else ">" splits the expression into two KeyExtractor sides
 * that are compared for each node.
 */
package unnamed;

public final class VectorFilter {
    public java.util.Vector items;

    public VectorFilter(java.util.Vector vector, String expr) {
        if (expr == null || expr.length() <= 0) {
            items = vector;
        } else {
            items = new java.util.Vector();
            int index = -1;
            try {
                // "-1" parses to the sentinel and falls through to the operator search, while
                // another negative or out-of-range number makes elementAt throw.
                index = Integer.parseInt(expr);
            } catch (NumberFormatException e) {}
            if (index != -1) {
                items.addElement(vector.elementAt(index));
                return;
            }
            int i;
            String op;
            if ((i = expr.indexOf("=")) != -1) {
                op = "=";
            } else if ((i = expr.indexOf("<")) != -1) {
                op = "<";
            } else if ((i = expr.indexOf(">")) != -1) {
                op = ">";
            } else {
                // Without an operator, items stays empty.
                return;
            }            

            KeyExtractor left = new KeyExtractor(this,
                new String(expr.toCharArray(), 0, i));
            KeyExtractor right = new KeyExtractor(this,
                new String(expr.toCharArray(), i + 1, expr.length() - i - 1));

            java.util.Enumeration nodes = vector.elements();
            while (nodes.hasMoreElements()) {
                Object node = nodes.nextElement();
                if (op.equals("=")) {
                    if (!left.extract(node).equals(right.extract(node))) {
                        continue;
                    }
                } else {
                    // Comparison is by String.compareTo, so ">" keeps nodes where left is at least
                    // right, and "<" keeps those where left is at most right; "@n<9" keeps n =
                    // "10".
                    if (op.equals(">")) {
                        if (left.extract(node).compareTo(right.extract(node)) < 0) {
                            continue;
                        }
                    } else {
                        if (left.extract(node).compareTo(right.extract(node)) > 0) {
                            continue;
                        }
                    }
                }

                items.addElement(node);
            }
        }            
    }
}
