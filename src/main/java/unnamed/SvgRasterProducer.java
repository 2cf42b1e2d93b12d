/*
 * Connects a TinyLine SVGRaster to an SvgViewer by repainting only the raster's current clip
 * rectangle on the viewer whenever the raster sends pixels. The consumer is a public field that
 * must be set from outside.
 */
package unnamed;

import com.tinyline.svg.SVGImageProducer;
import com.tinyline.svg.SVGRaster;

/**
 * SVGImageProducer implementation.
 */
public final class SvgRasterProducer
  implements SVGImageProducer {


  private SVGRaster raster;

  public SvgViewer consumer;

  /**
   * Constructor.
   *
   * @param raster a SvgRaster instance
   */
  public SvgRasterProducer(final SVGRaster raster) {
    this.raster = raster;
  }



  // SVGImageProducer

  public boolean hasConsumer() {
    if (consumer != null) {
      return true;
    }
    return false;
  }

  public void sendPixels() {
    // Width and height come from the clip bounds, so xmin 10 and xmax 50 give a width of 40;
    // consumer must be non-null by the time this runs.
    consumer.repaintRegion(
    raster.clipRect.xmin,
    raster.clipRect.ymin,
    raster.clipRect.xmax - raster.clipRect.xmin,
    raster.clipRect.ymax - raster.clipRect.ymin);
  }

  public void imageComplete()
  {
  }

}
