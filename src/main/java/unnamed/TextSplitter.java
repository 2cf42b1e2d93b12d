package unnamed;

public abstract class TextSplitter {

  /**
   * Returns null if either argument is null. A first pass counts the separators to size the array:
   * n separators give n+1 pieces, so "a,,b" on "," gives {"a", "", "b"}. An empty separator gives
   * the whole string as one piece.
   */
  public static String[] split(String str, String dlm) {

    if ((str == null) || (dlm == null)) {
      return null;
    }
    final int len = str.length();
    final int dlen = dlm.length();
    if (dlen == 0) {
      return new String[] { str };
    }
    int ntok = 0;
    int idx = 0;
    idx = str.indexOf(dlm, idx);
    while (idx >= 0) {
      ++ntok;
      idx += dlen;
      idx = str.indexOf(dlm, idx);
    }// while

    final String ret[] = new String[ntok + 1];
    ntok = 0;
    idx = 0;
    // Starting at -dlen makes the first piece begin at index 0.
    int cidx = -dlen;
    idx = str.indexOf(dlm, idx);
    while (idx >= 0) {
      ret[ntok++] = str.substring(cidx + dlen, idx);
      cidx = idx;
      idx += dlen;
      idx = str.indexOf(dlm, idx);
    }// while
    // The text after the last separator, possibly empty.
    ret[ntok] = str.substring(cidx + dlen, len);
    return ret;
  }// end split

  public static String[] split(String inString, char delim) {

    return split(inString, String.valueOf(delim));
  }// end split
}
