/*
 * Loads translations from the classpath resource "/locale." plus a language code, and looks
 * strings up in translate. The constructor reads the resource line by line and fills a table of
 * key/value pairs. It decodes with CyrillicReader for "ru" and with the default charset otherwise.
 * translate returns its argument unchanged when no table was loaded or the key is absent.
 */
package unnamed;

import java.io.IOException;

public final class LocaleResources {
    private java.util.Hashtable table;    
    public String locale;

    /**
     * Returns null only when the stream ends before any character. Carriage returns and NUL
     * characters are dropped, so "a\r\n" gives "a", and a last line without a newline is still
     * returned.
     */
    private static String readLine(java.io.Reader in) throws IOException {
        int c;
        if ((c = in.read()) < 0) {
            return null;
        } else {
            StringBuffer s = new StringBuffer();
        DONE:
            while (true) {
                switch (c) {
                case '\n':
                    return s.toString();
                case '\r':
                case 0:
                    break;
                default:
                    s.append((char) c);
                }
                if ((c = in.read()) < 0) {
                    break DONE;
                }
            }
            return s.toString();
        }
    }

    public LocaleResources() {
        this(platformLanguage());
    }

    /** Without a platform locale of at least two characters, "" names no resource, so keys stay untranslated. */
    private static String platformLanguage() {
        String locale = System.getProperty("microedition.locale");
        return locale != null && locale.length() >= 2 ? locale.substring(0, 2) : "";
    }

    public LocaleResources(String local) {
        locale = local;
        // A missing resource leaves table null. An IOException part way through keeps the lines
        // already stored and is otherwise ignored.
        try {
            java.io.InputStream input = getClass().
                getResourceAsStream("/locale." + local);
            if (input != null) {
                java.io.Reader r;

                if (local.equals("ru")) {
                    System.out.println("Russian mode");
                    r = new unnamed.CyrillicReader(input);
                } else {
                    r = new java.io.InputStreamReader(input);
                }
                String line;
                table = new java.util.Hashtable();
                // each line has the form "key: value"; a line without a colon (a blank one too) is skipped
                while ((line = readLine(r)) != null) {
                    int colon = line.indexOf(':');
                    if (colon < 0)
                        continue;
                    String key = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    // A repeated key keeps the value from its later line, since put replaces the
                    // earlier one.
                    table.put(key, value);
                }
            }
        } catch (java.io.IOException e) {
        }
    }

    public final String translate(String s) {
        String localized;
        return (table == null ||
                (localized = (String) table.get(s)) == null)
            ? s : localized;
    }
}
