/*
 * Looks up a value by linear search over the first size entries of the parallel keys and values
 * arrays, returning defaultValue when no key matches.
 */
package unnamed;

public final class NameValueMap {
    public String keys[];
    public Object values[];
    public int size;
    public Object defaultValue;

    public final Object get(String key) {
        // 500 marks a key that was not found
        int at = 500;
        for (int i = 0; i < size; i++) {
            if (keys[i].equals(key)) {
                at = i;
                break;
            }
        }
        return (at == 500) ? defaultValue : values[at];
    }
}
