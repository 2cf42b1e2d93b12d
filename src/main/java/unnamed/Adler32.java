/*
 * Computes the standard Adler-32 checksum incrementally. update folds len bytes of b, starting at
 * off, into a running value whose low 16 bits hold the byte sum s1 and whose high 16 bits hold the
 * running total s2, both kept modulo BASE.
 */
package unnamed;

public final class Adler32 
{
  static final int BASE = 65521; // largest prime number smaller than 65536
  /**
   * At most NMAX bytes are summed between reductions. 5552 is the standard bound that keeps s2
   * within 32 bits, and the long sums here have further headroom.
   */
  static final int NMAX = 5552;

  public static long update(long adler, byte[] b, int off, int len)
  {
    long s1 = adler & 0xffff;
    long s2 = (adler >> 16) & 0xffff;
    int k, i;

    if (b == null)
    {
      // A null buffer returns 1, the Adler-32 start value, whatever adler was passed.
      return 1L;
    }

    while (len > 0)
    {
      k = len < NMAX ? len : NMAX;
      len -= k;
      while (k >= 16)
      {
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        s1 += (b[off++] & 0xff);
        s2 += s1;
        k -= 16;
      }
      if (k != 0)
      {
        do
        {
          s1 += (b[off++] & 0xff);
          s2 += s1;
        }
        while (--k != 0);
      }
      s1 %= BASE;
      s2 %= BASE;
    }
    return (s2 << 16) | s1;
  }

}
