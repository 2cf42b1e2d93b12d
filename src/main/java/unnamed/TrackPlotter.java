package unnamed;

import com.tinyline.svg.SVGDocument;
import com.tinyline.svg.SVGImageElem;
import com.tinyline.svg.SVGLineElem;
import com.tinyline.svg.SVGNode;
import com.tinyline.svg.SVGRaster;
import com.tinyline.svg.SVGRectElem;
import com.tinyline.svg.SVGSVGElem;
import com.tinyline.svg.SVGTextElem;
import com.tinyline.tiny2d.TinyColor;
import com.tinyline.tiny2d.TinyRect;
import com.tinyline.tiny2d.TinyString;
import com.tinyline.tiny2d.TinyTransform;

import dsls.Viewer;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Polls the track source on its own thread every two seconds and draws the trace, a position dot
 * and waypoints into the SVG document of the viewer's map canvas.
 */
final public class TrackPlotter extends CalibrationStore implements Runnable
{
   /**
    * When true, the first fix is parsed from referenceGpsSentence instead of being taken from the
    * first reported fix.
    */
   private boolean useStoredFix = false;
   // the gps info source
   private DeviceScanner trackSource;
   // keep the first fix obtained from gps.
   private Place firstFix;
   // contains the list of current fixes
   private Vector traceHistory;
   // last reported fix
   public Place lastFix = null;
   // fix the next trace line is drawn from
   private Place anchorFix = null;
   private Viewer viewer = null;
   // runs the map drawing loop
   private Thread worker;
   // number of loop cycles since tracking started
   private int tickCount;
   // true while run() stays in its loop
   private boolean running;

   // when set, waypoints are not redrawn
   private boolean waypointsDrawn = false;
   private boolean hasChartWidget = false; // true to display chart.
   private GpsRecorder gpsLogger = null;
   private int chartSize = 3;

   // true while tracking
   public boolean active = false;

   // true if drawing timer is ever started
   private boolean started = false;

   // true while tracking is stopped
   private boolean suspended = false;

   private TrackTimer timer = null;
   // map coordinate origin
   public int originX = 0;
   // map coordinate origin
   public int originY = 0;
   // current rotation angle
   public int rotationAngle = 125;
   // last drawn gps fix coordinate (-9999 indicates not set yet)
   public int lastX = -9999;
   // last drawn gps fix coordinate (-9999 indicates not set yet)
   public int lastY = -9999;
   /**
    * Must not be zero, or the modulo in run throws on every tick and is only logged, so nothing is
    * ever redrawn.
    */
   public int refreshInterval = 3; // redraw map and trail after N location readings

   public TinyColor dotColor = new TinyColor(0xffff0000);

   public TinyColor traceColor;

   public TinyColor textColor;

   public int scale;

   // constructor
   public TrackPlotter(Viewer aViewer, DeviceScanner aTracker, Display aDisplay, GpsReceiver aGpsR)
   {
      // palette colours that are created but not kept
      new TinyColor(0xff0000ff);
      new TinyColor(0xffffff00);
      new TinyColor(0xff000080);
      new TinyColor(0xff1d7519);
      traceColor = new TinyColor(0xff000000);
      new TinyColor(0xfff8bf24);
      textColor = new TinyColor(0xffff0000);
      scale = 1;
      viewer = aViewer;

      traceHistory = new Vector();
      running = true;

      trackSource = aTracker;
      // The origin comes from calibration at construction, but rotationAngle keeps 125 until
      // resetView is called.
      originX = mapOriginX;
      originY = mapOriginY;
      SafeImageLoader.loadImage("/images/DSLSGps.png");

      if (hasChartWidget)
         gpsLogger = new GpsRecorder(trackSource, chartSize);
      // firstFix is still null here, so computeOffset returns null for every waypoint and nothing
      // is drawn yet.
      drawWaypoints();
   } // end constructor

   // restore the calibrated origin and rotation
   public final void resetView()
   {
      originX = mapOriginX;
      originY = mapOriginY;
      rotationAngle = mapRotation;
   }

   public final void start()
   {
      // Only the first call creates the worker thread; later calls just resume tracking, so a
      // single run loop exists.
      if (!started)
      {
         waypointsDrawn = false;
         tickCount = 0;
         active = true;
         running = true;
         suspended = false;
         worker = new Thread(this);
         worker.start();

         if (timer == null)
         {
            timer = new TrackTimer(this);
            // a) create timer
            timer.start();
            // b) start it
         } else
         {
            timer.resume();
         }
         started = true;
      } else
         restartTracking();
   }

   /**
    * running stays true, so the worker keeps looping and only sleeps while suspended.
    */
   public final void stop()
   {
      waypointsDrawn = false;
      // stop drawing waypoints
      suspended = true;
      active = false;
      // stop tracking        
      tickCount = 0;
      if (timer != null)
         timer.stop();
   }

   private void restartTracking()
   {
      waypointsDrawn = false;
      // stop drawing waypoints
      tickCount = 0;
      active = true;
      running = true;
      suspended = false;
      if (timer == null)
      {
         timer = new TrackTimer(this);
         // a) create timer
         timer.start();
         // b) start it
      } else
      {
         timer.resume();
      }
   }

   public final Canvas getCanvas()
   {
      return viewer.mapCanvas;
   }

   private int canvasWidth()
   {
      return viewer.mapCanvas.getWidth();
   }

   private int canvasHeight()
   {
      return viewer.mapCanvas.getHeight();
   }

   // colour used for the trace line
   private ColorHolder createColorHolder()
   {
      return new ColorHolder(this, textColor, scale);
   }

   // draw the trace from the previous fix to the new one and scroll the map
   private void drawFix(Place aFix)
   {
      int canvasHeight = canvasHeight();
      int canvasWidth = canvasWidth();
      // With no previous fix the anchor is the fix itself, so the first trace line has zero
      // length.
      if (lastX == -9999)
         anchorFix = aFix;
      // Relies on firstFix being set, otherwise both offsets are null.
      Offset cp = computeOffset(aFix.longitude, aFix.latitude);
      Offset ca = computeOffset(anchorFix.longitude, anchorFix.latitude);
      String label;
      // The string "null" marks "no label" here and in updateMessage.
      if (!(label = timer.getLabel()).equals("null"))
         viewer.mapCanvas.setGpsStatus(label);
      // Only jumps under 30 map units in x get a trace line; larger jumps still move the anchor
      // and scroll the map.
      if (Math.abs(cp.x - ca.x) < 30)
         drawTraceLine(cp.x, cp.y, ca.x, ca.y, true);
      anchorFix = aFix;
      int newxx = cp.x;
      int newyy = cp.y; // setup for next redraw cycle
      if (newxx != lastX || newyy != lastY) // trigger scroll when new point
      {
         int deltax2 = newxx - lastX;
         // The y delta is reversed and the arguments are passed as (y, x): moving from (100,200)
         // to (110,195) gives pan(5, 10).
         int deltay2 = lastY - newyy;
         if (lastX != -9999)
            // For the first fix, scroll would cause a 0 tx ty
            viewer.mapCanvas.pan(deltay2, deltax2);
         lastX = newxx;
         lastY = newyy;
      }
      updateMessage();
      drawWaypoints();
   } // end drawFix

   /**
    * Replaces the previous dot, heading and image, then adds a new dot and trace line just after
    * the "accesspoint" node. Without that node the new elements are built but never attached.
    */
   private void drawTraceLine(int aX1, int aY1, int aX2, int aY2, boolean bMoveDot)
   {
      SVGRaster raster = viewer.mapCanvas.raster;
      SVGDocument svgDoc = raster.getSVGDocument();
      SVGSVGElem root = (SVGSVGElem) svgDoc.root;
      SVGLineElem lineObj = null;
      SVGRectElem rectObj = null;
      SVGNode node;
      // remove the old dot
      if (bMoveDot && ((node = SVGNode.getNodeById(root, new TinyString("RedDot".toCharArray()))) != null))
      {
         SVGNode parent = node.parent;
         int idx = parent.children.indexOf(node, 0);
         parent.removeChild(idx);
         TinyRect rect = node.getDevBounds(raster);
         raster.setDevClip(rect);
      }
      // remove the old heading
      if ((node = SVGNode.getNodeById(root, new TinyString("Info".toCharArray()))) != null)
      {
         SVGNode parent = node.parent;
         int idx = parent.children.indexOf(node, 0);
         parent.removeChild(idx);
         TinyRect rect = node.getDevBounds(raster);
         raster.setDevClip(rect);
      }
      // remove the old img
      if ((node = SVGNode.getNodeById(root, new TinyString("ImgMan".toCharArray()))) != null)
      {
         SVGNode parent = node.parent;
         int idx = parent.children.indexOf(node, 0);
         parent.removeChild(idx);
         TinyRect rect = node.getDevBounds(raster);
         raster.setDevClip(rect);
      }
      lineObj = (SVGLineElem) svgDoc.createElement(18); // line element
      rectObj = (SVGRectElem) svgDoc.createElement(27); // rect element
      if ((node = SVGNode.getNodeById(root, new TinyString("accesspoint".toCharArray()))) != null)
      {
         SVGNode parent = node.parent;
         int idx = parent.children.indexOf(node, 0);
         // The line goes after the dot, so it paints over it.
         parent.addChild(rectObj, idx + 1);
         parent.addChild(lineObj, idx + 2);

      }
      ColorHolder cc = createColorHolder();

      SVGLineElem line = lineObj;
      // the trace line
      {
         line.id = new TinyString("lastTrace".toCharArray());
         // Coordinates are stored as fixed point with 8 fraction bits: 5 becomes 1280.
         line.x1 = aX1 << 8;
         line.y1 = aY1 << 8;
         line.x2 = aX2 << 8;
         line.y2 = aY2 << 8;
         line.fill = cc.color;
         line.stroke = cc.color;
         line.strokeWidth = 1 << 8;
         TinyTransform tf = line.transform;

         // Dot, line, images and labels all rotate by the same angle about the map origin, so they
         // stay aligned.
         tf.setRotate(rotationAngle << 8, originX << 8, originY << 8);

         // set size of element within the SVG canvas
         line.createOutline();
         TinyRect rect = line.getDevBounds(raster);
         raster.setDevClip(rect);
      }

      // add a red dot to identify current location
      int dotSize = 4;
      int dotSize2 = 4;

		// The dot grows with the marker padding, and anything over 30 is cut back to 20: a padding of
		// 26 gives 30, a padding of 27 gives 31, which becomes 20.
		int labelExt = viewer.mapCanvas.markerPadding;
		if (labelExt > 0)
		   {
			   dotSize = dotSize + labelExt;
			   dotSize2 = dotSize2 + labelExt;
			   if (dotSize > 30)
				{
					dotSize = 20;
					dotSize2 = 20;
				}
		   }

      SVGRectElem rect = rectObj;
      rect.id = new TinyString("RedDot".toCharArray());
      rect.x = aX1 << 8;
      rect.y = aY1 << 8;
      rect.width = dotSize << 8;
      rect.height = dotSize2 << 8;
      rect.fill = dotColor;
      rect.stroke = dotColor;
      rect.strokeWidth = 1 << 8;
      TinyTransform tf = rect.transform;

      tf.setRotate(rotationAngle << 8, originX << 8, originY << 8);

      rect.createOutline();
      TinyRect outRect = rect.getDevBounds(raster);
      raster.setDevClip(outRect);

      // Repaints the clipped areas and pushes them to the screen.
      raster.update();
      raster.sendPixels(); // force a complete raster redraw
   } // end drawTraceLine

   /**
    * Each waypoint is shown as a copy of the image node with the waypoint's name if one exists,
    * and otherwise as a text label.
    */
   private void drawWaypoints()
   {		
	  if (waypointsDrawn)
         return;
      Vector vecWp;
      if ((vecWp = trackSource.waypoints) == null)
         return;
      int nbElem = vecWp.size();
      for (int i = 0; i < nbElem; i++)
      {
         Waypoint wp = (Waypoint) vecWp.elementAt(i);
         // compute the map position of the waypoint
         Offset cw = computeOffset(wp.longitude, wp.latitude);
         // position the node and display it
         if (cw != null)
         {
            // For example, index 2 with name "A" gives the id "waypoint2A".
            String label = new StringBuffer().append("waypoint").append(i).append(wp.name).toString();
            boolean imgPushed = drawCopiedImage(wp.name, cw.x, cw.y, false, true);
				if (!imgPushed)
				{
					// did not push image
					this.drawTextLabel(label, wp.name, cw.x, cw.y, this.traceColor, true,this.rotationAngle);					
				}
         }
      }
   } // end drawWayPoints

   // converts a longitude/latitude pair into map coordinates relative to the first fix
   private Offset computeOffset(long lon, long lat)
   {
      final Place oFix;
      if ((oFix = firstFix) == null)
         return null;
      final long longitude = oFix.longitude;
      final long latitude = oFix.latitude;
      long deltaLong = Decimal.subtract(lon, longitude);
      Decimal scale0 = new Decimal((new Integer(longitudeScale)).toString());
      long xDelta = Decimal.multiply(deltaLong, scale0.value);
      final int mapY = originY - Decimal.toInt(xDelta);
      long deltaLat = Decimal.subtract(lat, latitude);
      Decimal scale1 = new Decimal((new Integer(latitudeScale)).toString());
      long yDelta = Decimal.multiply(deltaLat, scale1.value);
      final int mapX = Decimal.toInt(yDelta) + originX;
      Offset c = new Offset()
      {
         {
            this.x = mapX;
            this.y = mapY;
         }
      };
      return c;
   }

   // found new fix; update message screen if required
   private void updateMessage()
   {
      viewer.mapCanvas.setInfoText(trackSource.getTrack());
      if (lastFix == null) return;
      String label = lastFix.altitude;
      int satellites = lastFix.satellites;
      if (!label.equals("null"))
      {
         viewer.mapCanvas.setAltitude(label);
         viewer.mapCanvas.satellites = satellites;
      }
   } // end updateMessage  

   // TrackPlotter thread run() method
   public final void run()
   {
      Place lastFixValid = null;
      int noFixCount = 0;
      String lastDecodeError = null;
      while (running)
      {
         try
         {
            Thread.sleep(2000);
            if (!suspended)
            {
               tickCount++;
               Place currFix;
               if ((currFix = trackSource.readPlace()) != null)
               {
                  boolean sameFixAsLast = false;
                  String tail = currFix.toString();
                  if (lastFixValid != null)
                     sameFixAsLast = currFix.sameNameAndType(lastFixValid);
                  // The first fix becomes the fixed origin for all map offsets and is never
                  // replaced.
                  if (firstFix == null)
                  {
                     if (useStoredFix)
                     {
                        firstFix = NmeaParser.parseSentence(referenceGpsSentence);
                     } else
                     {
                        firstFix = currFix;
                     }
                  }
                  lastFixValid = currFix; // last valid fix encountered
                  if (!sameFixAsLast)
                  {
                     // lastFix becomes the previous anchor, not currFix.
                     lastFix = anchorFix;
                     noFixCount = 0;
                  } else if (++noFixCount > 3)
                  {
                     lastFix = null; // make sure we don't repeat data
                     timer.markNoFix();
                  }
                  // The first tick draws at once, whatever the interval.
                  if (tickCount == 1) // first time marker
                  {
                     drawFix(currFix);
                     anchorFix = currFix;
                  }
                  // With interval 3 and 2 s sleeps, this draws on ticks 3, 6, 9, about every 6 s.
                  if (tickCount % refreshInterval == 0)
                  {
                     if (sameFixAsLast)
                     {
                     } else
                     {
                        // A draw is skipped while the viewer is busy, but the anchor still moves,
                        // so that segment is never drawn.
                        if (!viewer.busy)
                        {
                           viewer.busy = true;
                           drawFix(currFix);
                           viewer.busy = false;
                        }
                        anchorFix = currFix;
                        waypointsDrawn = true;
                        // Keeps at most 50 entries, dropping the oldest.
                        while (traceHistory.size() > 50)
                        {
                           traceHistory.removeElement(traceHistory.firstElement());
                        }
                     }
                  }
               } else
               { // we have no fix to process
                  // noFixCount is never negative, so every poll without a fix clears lastFix.
                  if (++noFixCount > 0 // when 0, say that file finished, no more pos available for now
                  )
                  {
                     lastFix = null; // make sure we don't repeat data
                     timer.markNoFix();
                  }
               }
            }
            // if not suspended
            else
            {
               Thread.sleep(1000);
            }
         } catch (Exception e)
         {
            System.err.println("Error in SVGCanvas->run(): " + e.toString());
            // report the error and keep running
         }
      }
   } // end run()

   public final void refreshSource()
   {
      trackSource.refresh();
   }

   public final void pause()
   {
      trackSource.pause();
      if (gpsLogger != null)
         gpsLogger.toggle();
   }

   /**
    * Sends empty strings when there is no fix, and allows waypoints to be redrawn again.
    */
   public final void sendPosition()
   {
      String lon;
      String lat;
      lon = lat = "";
      Place ff;
      if ((ff = this.lastFix) != null)
      {
         lon = ff.longitudeText();
         lat = ff.latitudeText();
      }
      trackSource.setPosition(lon, lat);
      waypointsDrawn = false;
   }

   public final void clearSource()
   {
      trackSource.clear();
   }

   static class Offset
   {
      public int x;
      public int y;
   }

   /**
    * With bReplace, a node with the same id is removed and repainted first. The new text goes
    * right after "RedDot" and stays detached if that node is absent. Rotation is applied only for
    * a non-zero bearing.
    */
   private void drawTextLabel(String anId, String aText, int anX, int anY, TinyColor Color, boolean bReplace, int bearing)
   {
      SVGRaster raster = viewer.mapCanvas.raster;
      SVGDocument svgDoc = raster.getSVGDocument();
      SVGSVGElem root = (SVGSVGElem) svgDoc.root;
      // retrieve the node
      SVGNode node;
      if (bReplace && ((node = SVGNode.getNodeById(root, new TinyString(anId.toCharArray()))) != null))
      {
         SVGNode parent = node.parent;
         int idx = parent.children.indexOf(node, 0);
         parent.removeChild(idx);
         TinyRect rect = node.getDevBounds(raster);
         raster.setDevClip(rect);
         raster.update();
         raster.sendPixels(); // force a complete raster redraw
      }
      // Create a new text element
      SVGTextElem elem = (SVGTextElem) svgDoc.createElement(32);
      // insert it after the red dot
      if ((node = SVGNode.getNodeById(root, new TinyString("RedDot".toCharArray()))) != null)
      {
         SVGNode parent = node.parent;
         int idx = parent.children.indexOf(node, 0);
         parent.addChild(elem, idx + 1);
      }
      // set the relevant info
      elem.id = new TinyString(anId.toCharArray());
      elem.str = new TinyString(aText.toCharArray());
      elem.x = anX << 8;
      elem.y = anY << 8;
      elem.fill = Color;
      elem.stroke = Color;
      elem.strokeWidth = 1 << 8;
      if (bearing != 0)
      {
         TinyTransform tf = elem.transform;
         tf.setRotate(bearing << 8, originX << 8, originY << 8);
      }
      // set size of element within the SVG canvas
      elem.createOutline();
      TinyRect rect = elem.getDevBounds(raster);
      raster.setDevClip(rect);
      raster.update();
      raster.sendPixels(); // force a complete raster redraw
   }

   /**
    * Returns false when no node has id anId. Otherwise a copy with id anId+"copy" is inserted
    * after "accesspoint".
    */
   private boolean drawCopiedImage(String anId, int anX, int anY, boolean bReplace,boolean bNotDelay)
   {
      boolean bRet = false;
      SVGRaster raster = viewer.mapCanvas.raster;
      final SVGDocument svgDoc = raster.getSVGDocument();
      final SVGSVGElem root = (SVGSVGElem) svgDoc.root;
      SVGNode node;
      if ((node = SVGNode.getNodeById(root, new TinyString(anId.toCharArray()))) != null)
      {
         SVGImageElem elem = (SVGImageElem) node.copyNode();
         if ((node = SVGNode.getNodeById(root, new TinyString("accesspoint".toCharArray()))) != null)
         {
            SVGNode parent = node.parent;
            int idx = parent.children.indexOf(node, 0);
            parent.addChild(elem, idx + 1);
         }
         String copyId = new StringBuffer().append(anId).append("copy").toString();
         // The new copy still has the original id at this point, so this finds an earlier copy.
         // With bReplace false, earlier copies stay in the tree.
         if (bReplace && ((node = SVGNode.getNodeById(root, new TinyString(copyId.toCharArray()))) != null))
         {
            SVGNode parent = node.parent;
            int idx = parent.children.indexOf(node, 0);
            parent.removeChild(idx);
            TinyRect rect = node.getDevBounds(raster);
            raster.setDevClip(rect);
            raster.update();
            raster.sendPixels(); // force a complete raster redraw

         }
         elem.id = new TinyString(copyId.toCharArray());
         elem.x = anX << 8;
         elem.y = anY << 8;
			TinyTransform tf = elem.transform;					
		   tf.setRotate(rotationAngle << 8, originX << 8, originY << 8);		           				           					      		         
         elem.createOutline();
         TinyRect rect = elem.getDevBounds(raster);
         raster.setDevClip(rect);
         // When false, only the clip is set and the repaint waits for the next update.
         if (bNotDelay)
         {
            raster.update();
            raster.sendPixels();
         }
         bRet = true;
      }
      return bRet;
   }

} // end TrackPlotter class
