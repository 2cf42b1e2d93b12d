/*
 * Holds text split into lines, with a cursor index. setText appends lines from newline-separated
 * text, clear empties the list, and current, getLine and setIndex read and move through it.
 */
package unnamed;

import java.util.Vector;

public final class TextLines {
    public Vector lines = new Vector(20);
    public int index;

    private void addLine(String line) {
        // A whitespace-only line is stored as ""; any other line is kept untrimmed.
        lines.addElement(line.trim().equals("") ? "" : line);
    }

    public TextLines() {
        index = 0;
    }

    public final void clear() {
        lines = null;
        lines = new Vector(20);
        index = 0;
    }

    public final void setText(String text) {
        if (!text.trim().equals("")) {
            int pos;

            // All-blank input adds nothing, and blank text after the last newline is dropped, but
            // interior blank lines are kept: "a\n\nb" gives "a", "" and "b".
            while ((pos = text.indexOf('\n')) >= 0) {
                addLine(text.substring(0, pos));
                text = text.substring(pos + 1, text.length());
            }
            if (!text.trim().equals("")) {
                addLine(text);
            }
        }
    }

    public final void setIndex(int i) {
        // On an empty list this sets index to -1, after which current throws.
        if (i >= lines.size()) {
            i = lines.size() - 1;
        } else if (i < 0) {
            i = 0;
        }
        index = i;
    }

    public final int size() {
        return lines.size();
    }

    public final String current() {
        return (String) lines.elementAt(index);    
    }

    public final String getLine(int nIndex) {
        String ret = "";
        if (nIndex < 0 || nIndex >= lines.size())
            ret = "";
        else
            ret = (String)lines.elementAt(nIndex);

        return ret;
    }
}
