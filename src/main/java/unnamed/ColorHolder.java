/*
 * Holds a TinyColor; the plotter and scale arguments are ignored.
 */
package unnamed;

import com.tinyline.tiny2d.TinyColor;

public final class ColorHolder
{

   public TinyColor color;

   public ColorHolder(TrackPlotter plotter, TinyColor color, int scale)
   {
      this.color = color;
   }
} // end ColorHolder
