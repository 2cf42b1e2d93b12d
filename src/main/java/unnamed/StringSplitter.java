package unnamed;

import java.util.Vector;

/**
 * Splits a string on a literal separator and keeps empty pieces.
 */
public final class StringSplitter {

  private StringSplitter() {
  }

  // function that returns an array of strings by tokenizing the original one using
  // the token specified
  public static String[] splitString(String wholeString, String divide) {

    // The result always has at least one element, and a string with no separator is returned
    // whole. "a//b" split on "/" gives {"a", "", "b"}, and a trailing separator adds a final "".
    String theString = wholeString;
    String subString;
    // to store the substrings
    Vector subStrings = new Vector();
    // position of first divide occurrence
    int position;
    // get first occurrence
    position = theString.indexOf(divide);

    // repeat while divides are found
    while (position >= 0) {
      // extract the substring until the occurrence of the divide
      subString = theString.substring(0, position);

      // add the substring to the vector
      subStrings.addElement(subString);
      // process the remainder of the string
      theString = theString.substring(position + divide.length());
      // get the next occurrence from the current one
      position = theString.indexOf(divide);
    }
    // out of the loop we still have the last substring
    subStrings.addElement(theString);

    // to return the resulting string array
    String[] result = new String[subStrings.size()];
    // Always true, because the last piece is added after the loop.
    if (subStrings.size() > 0) {
      // convert the vector content into an array
      for (int i = 0; i < subStrings.size(); i++) {
        result[i] = (String) subStrings.elementAt(i);
      }
    }
    // return the string array after the string has been tokenized
    return result;
  }
}
