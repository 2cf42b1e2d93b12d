/*
 * Keeps name/value bindings as a chain of nodes linked through parent, searched from the receiver
 * toward the root. getValue returns the nearest match, so a later binding shadows an earlier one
 * of the same name, and findName does the reverse lookup.
 */
package unnamed;

public final class Bindings {
    public String name;
    public String value;
    public Bindings parent;

    public static final Bindings EMPTY = new Bindings(null, "", "");

    public Bindings(Bindings parent, String name, String value) {
        this.parent = parent;
        this.name = name;
        this.value = value;
    }

    public final String getValue(String name) {
        Bindings b = this;
        do {
           if (name.equals(b.name)) {
               return b.value;
           }
        } while ((b = b.parent) != null);
        return null;
    }

    public final String findName(String value) {
        Bindings b = this;
        do {
            // Skips a binding whose name is shadowed by a nearer binding holding a different
            // value.
            if (value.equals(b.value) && value.equals(getValue(b.name))) {
                return b.name;
            }
        } while ((b = b.parent) != null);
        return null;
    }
}
