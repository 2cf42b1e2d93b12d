/*
 * IOException for parse failures that records a line:column position and an optional underlying
 * exception.
 */
package unnamed;

import java.io.IOException;

public class ParseException extends IOException
{

   public Exception cause;

   public ParseException(String s, Exception cause, int line, int col)
   {
      // A null message becomes "ParseException", giving text such as "ParseException @3:7".
      super((s == null ? "ParseException" : s) + " @" + line + ":" + col);
      this.cause = cause;
   }

   public void printStackTrace()
   {
      super.printStackTrace();
      if (cause != null)
         cause.printStackTrace();
   }
} // end ParseException class
