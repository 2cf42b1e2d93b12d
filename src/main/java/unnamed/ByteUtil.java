/*
 * Static helpers that pack and unpack 32-bit integers as four big-endian bytes in a byte array,
 * and turn strings and byte ranges into hexadecimal text.
 */
package unnamed;

public final class ByteUtil
{

   static
   {
      new Boolean(true);
      new Boolean(false);
   }

   private ByteUtil()
   {
   }

   /**
    * Reads four bytes from aPos to aPos+3, most significant first, so all four must lie within b.
    */
   public final static int readInt(final byte[] b, final int aPos)
   {
      // Masking each byte with 0xFF stops negative bytes from sign-extending into higher bits; the
      // bytes 00 00 01 02 give 258.
      return ((b[aPos + 0] & 0x00FF) << 24) | ((b[aPos + 1] & 0x00FF) << 16)
            | ((b[aPos + 2] & 0x00FF) << 8) | ((b[aPos + 3] & 0x00FF) << 0);
   }

   public static final void writeInt(final int i, final byte[] b, final int aPos)
   {
      // Writes the highest byte first, matching readInt, so a writeInt followed by a readInt at
      // the same position returns the value.
      b[aPos + 0] = (byte) (((i & 0xff000000) >> 24) & 0x00ff);
      b[aPos + 1] = (byte) (((i & 0x00ff0000) >> 16) & 0x00ff);
      b[aPos + 2] = (byte) (((i & 0x0000ff00) >> 8) & 0x00ff);
      b[aPos + 3] = (byte) (((i & 0x000000ff) >> 0) & 0x00ff);
   }

   public final static String urlEncode(final String aString)
   {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < aString.length(); i++)
      {
         char c = aString.charAt(i);

         // Letters and digits, as Character classifies them, pass through unchanged even above
         // 255. Other characters above 255 become '?', and the rest become % plus two uppercase
         // hex digits, so a space becomes %20.
         if (Character.isLowerCase(c) || Character.isUpperCase(c) || Character.isDigit(c))
            sb.append(c);
         else if (c < 0 || c > 255)
            sb.append('?');
         else
         {
            sb.append('%');
            sb.append("0123456789ABCDEF".charAt(0xf & (c >> 4)));
            sb.append("0123456789ABCDEF".charAt('\0' + (0xf & c)));
         }
      }
      return sb.toString();
   }

   public static String toHex(final byte[] bb, final int aOff, final int len)
   {
      StringBuffer sb = new StringBuffer();
      // Each byte becomes two uppercase hex digits, with single spaces between bytes and none at
      // either end; 0x0A, 0xFF gives "0A FF".
      for (int i = 0; i < len; i++)
      {
         if (i != 0)
            sb.append(' ');

         int b = bb[aOff + i] & 0xff;
         sb.append("0123456789ABCDEF".charAt(0xf & (b >> 4)));
         sb.append("0123456789ABCDEF".charAt('\0' + (0xf & b)));
      }
      return sb.toString();
   }
}
