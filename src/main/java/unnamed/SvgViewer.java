/*
 * Shows an SVG map on a MIDP canvas through a TinyLine SVGRaster. loadSvg reads a document from a
 * JAR resource or an http address, and the raster renders it into a pixel buffer. paint copies
 * that buffer to the screen and adds a footer of trip text, GPS status, an altitude bar chart, a
 * satellite count and the crosshair. Keys and pointer events pan or zoom by editing raster.view in
 * place and then calling setCamera, update and sendPixels. A low-priority thread takes posted
 * Messages from the queue and hands them to MessageQueue.dispatch, while the loading flag blocks
 * input and swaps paint to a wait screen.
 */
package unnamed;

import com.tinyline.svg.ImageLoader;
import com.tinyline.svg.SVGAttr;
import com.tinyline.svg.SVGDocument;
import com.tinyline.svg.SVGImageElem;
import com.tinyline.svg.SVGLineElem;
import com.tinyline.svg.SVGNode;
import com.tinyline.svg.SVGParser;
import com.tinyline.svg.SVGRaster;
import com.tinyline.svg.SVGRect;
import com.tinyline.svg.SVGSVGElem;
import com.tinyline.tiny2d.TinyBitmap;
import com.tinyline.tiny2d.TinyColor;
import com.tinyline.tiny2d.TinyPixbuf;
import com.tinyline.tiny2d.TinyPoint;
import com.tinyline.tiny2d.TinyString;
import com.tinyline.tiny2d.TinyUtil;
import com.tinyline.tiny2d.TinyVector;
import com.tinyline.util.GZIPInputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SvgViewer extends Canvas implements ImageLoader, Runnable
{
  /**
   * Address last given to loadDocument. clear reloads from it, and createTinyBitmap resolves hrefs
   * that start with ".." against it.
   */
  public String url = "";
  public int width;
  public int height;
  public Display display;
  public MessageQueue messages;
  public TinyVector listeners;
  public SVGRaster raster;
  public SvgRasterProducer producer;
  /**
   * True from construction until the first loadSvg ends. While it is set, paint shows the wait
   * screen and the key and pointer handlers return at once.
   */
  public boolean loading;
  /**
   * Input mode. 1 makes arrows and pointer drags pan, 3 makes up and down zoom, and 0 makes a tap
   * post message 2. Any other value leaves both arrows and taps inert.
   */
  public int mode = 3;
  /**
   * Pointer position at the last press in mode 1, compared with the release point to decide how
   * far to pan.
   */
  public int lastX;
  public int lastY;


  /**
   * loadSvg sets this false and setInfoText sets it true, but paint sets it true just before
   * testing it, so the footer is drawn on every paint.
   */
  private boolean needsRedraw;
  private Image waitImage;
  private Thread animationThread;
  private boolean busy = false;
  /**
   * While lock.busy is true, keyPressed ignores every key. Pointer events are not blocked.
   */
  private final BusyFlag lock = new BusyFlag();
  public Crosshair crosshair = null;

  /**
   * zoomLevel counts zoom steps from the loaded view and stays within minZoom..maxZoom, that is
   * -100 to 100. Each step shrinks or grows the view width and height by zoomStep units.
   */
  private static int maxZoom = 100;
  private static int minZoom = -(maxZoom);
  private static int zoomStep = 2000;
  public int zoomLevel = 0;

  private String infoText = "(Km/h)  0.0  (Km) 0.0  (Avg km/h) 0.0";
//GPS Status
  private String gpsStatus  = "Off";
//GPS Altitude
  private String altitudeText = "0";
//GPS Altitude as last reported
  private String altitudeReported = "0";
  /**
   * Altitudes stored as whole-metre strings, one for each changed value reported to setAltitude.
   * drawAltitudeChart plots the newest 90.
   */
  private Vector altitudeHistory = new Vector();
  public int satellites = 0;
  /**
   * Extra size, in map units, of the markers and the position dot that GpsTracer and TrackPlotter draw.
   */
  public int markerPadding;


  /**
   * The pixel buffer is sized once here from the canvas size and is never resized. The producer
   * gets this canvas as consumer before the raster is told to use it. SVGImageElem.setImageLoader
   * is static, so image hrefs in any document are served by the most recently built viewer.
   * loading starts true, so paint shows the wait screen until a document has loaded.
   */
  public SvgViewer(Display display_)
  {
    loading = true;
    needsRedraw = true;

    TinyPixbuf pb;

    display = display_;
    width = getWidth();
    height = getHeight();
    messages = new MessageQueue();
    listeners = new TinyVector(4);

    pb = new TinyPixbuf(width, height);
    raster = new SVGRaster(pb);
    producer = new SvgRasterProducer(raster);
    producer.consumer = this;
    raster.setSVGImageProducer(producer);
    SVGImageElem.setImageLoader(this);
    raster.setAntialiased(true);

    crosshair = new Crosshair(this);
  }

  /**
   * Blocks or releases key input, since keyPressed checks isLocked before acting.
   */
  public final synchronized void setLocked(boolean value)
  {
    synchronized(lock)
    {
      lock.busy = value;
    }
  }

  public final synchronized boolean isLocked()
  {
    synchronized(lock)
    {
      return lock.busy;
    }
  }


  public final void showCanvas()
  {
    display.setCurrent(this);
  }

  /**
   * Removes every drawing made on the map since it was loaded: the document is read again from
   * url, and the camera stays where it is.
   */
  public final void clear()
  {
    // raster.view is the object that zoom and pan edit in place, so assigning it back after
    // setSVGDocument restores the camera. A null document from a failed read leaves the current
    // map as it is. A url with an unknown scheme yields an empty document, which does replace the
    // map.
    SVGRect view = raster.view;
    SVGDocument document = loadSvg(url);
    if (document == null)
      return;
    raster.setSVGDocument(document);
    raster.view = view;
    raster.setCamera();
    raster.update();
    raster.sendPixels();
  }

  /**
   * Draws SVG path data in the map's coordinates (absolute M and L, such as "M 120 80 L 160 40") as
   * lines after the "accesspoint" anchor, in the colour and width of GpsTracer's lift runs.
   */
  public final void drawPath(String strokes)
  {
    SVGDocument document = raster.getSVGDocument();
    SVGNode anchor = SVGNode.getNodeById(document.root, new TinyString("accesspoint".toCharArray()));
    if (anchor == null)
      return;
    // New lines go right after the anchor among its siblings. at++ keeps them in path order, so
    // each segment follows the one before it.
    int at = anchor.parent.children.indexOf(anchor, 0) + 1;
    PathTokenizer tokens = new PathTokenizer(strokes, "ML ,", true);
    int[] point = new int[2];
    int n = 0, x = 0, y = 0;
    boolean move = true;
    // The tokenizer also returns the delimiters. M or L switches the mode, and spaces and commas
    // are skipped. Every other token is parsed as a number, so a relative command such as a
    // lowercase l reaches Double.parseDouble and throws NumberFormatException.
    while (tokens.hasMoreElements())
    {
      String t = tokens.nextToken();
      if (t.equals("M") || t.equals("L"))
        move = t.equals("M");
      else if (!t.equals(" ") && !t.equals(","))
      {
        // Numbers alternate x and y and are scaled by 256. For "M 120 80 L 160 40", 120 and 80
        // become 30720 and 20480 and only set the pen, because move is true. Then 160 and 40
        // become 40960 and 10240, giving one line from (30720, 20480) to (40960, 10240).
        point[n++ % 2] = (int) (Double.parseDouble(t) * 256);
        if (n % 2 != 0)
          continue;
        if (!move)
        {
          SVGLineElem line = (SVGLineElem) document.createElement(18);
          line.x1 = x;
          line.y1 = y;
          line.x2 = point[0];
          line.y2 = point[1];
          line.fill = line.stroke = new TinyColor(0xfff87924);
          // 3 << 8 is a width of 3 in the same ×256 scale as the coordinates.
          line.strokeWidth = 3 << 8;
          line.createOutline();
          anchor.parent.addChild(line, at++);
        }
        // further pairs after an M are lines, as in SVG
        x = point[0];
        y = point[1];
        move = false;
      }
    }
    // The document was edited in place, so the raster must render again before the new lines show.
    raster.setCamera();
    raster.update();
    raster.sendPixels();
  }

  /**
   * If the image cannot be read, an error alert appears and waitImage stays null, so the wait
   * screen is drawn without it.
   */
  public final void loadWaitImage()
  {
    try
    {
      waitImage = Image.createImage("/images/wait.png");
//we would like to repaint waitImage immediately
      repaint();
    }
    catch (Exception e)
    {
      showError("Resources (helvetica.svg and/or icons) could not be loaded!");
    }
  }

  /**
   * serviceRepaints blocks until the queued repaint of the region has been painted.
   */
  public final void repaintRegion(int x, int y, int w, int h)
  {
    repaint(x, y, w, h);
    serviceRepaints();
  }

  /**
   * Called by TinyLine for image elements. Only hrefs starting with ".." are rewritten: the
   * document url up to its last slash is put in front, without normalising, so url "/maps/m.svg"
   * and href "../icons/a.png" give "/maps/../icons/a.png". A url with no slash, an unsupported
   * href or any error while loading returns null instead of a bitmap.
   */
  public final TinyBitmap createTinyBitmap(TinyString _href)
  {
    TinyBitmap im;
    String href;

    href = new String(_href.data);
    im = new TinyBitmap();
    try
    {
      // relative references are resolved against the current document url
      if (href.startsWith("..") == true)
      {
        int index;
        StringBuffer refBuffer;

        index = url.lastIndexOf('/');
        if (index == -1)
          return null;

        refBuffer = new StringBuffer(url.substring(0, index));
        refBuffer.append('/');
        refBuffer.append(href);
        href = refBuffer.toString();
      }

      Image htmlImage = loadImage(href);

      im.width = htmlImage.getWidth();
      im.height = htmlImage.getHeight();
      // Pixels are copied as ARGB ints, row by row, with the scan length equal to the width.
      im.pixels32 = new int[im.width*im.height];
      htmlImage.getRGB(im.pixels32, 0, im.width, 0, 0, im.width, im.height);
      im.loaded = true;
    }
    catch(Throwable ex)
    {
      return null;
    }
    return im;
  }

  /**
   * Decodes image bytes already held in memory. Any failure, including a format the platform
   * cannot decode, returns null.
   */
  public final TinyBitmap createTinyBitmap(byte[] data, int offset, int length)
  {
    TinyBitmap im;

    im = new TinyBitmap();
    try
    {
      Image htmlImage = Image.createImage(data, offset, length);
      im.width = htmlImage.getWidth();
      im.height = htmlImage.getHeight();
      im.pixels32 = new int[im.width*im.height];
      htmlImage.getRGB(im.pixels32, 0, im.width, 0, 0, im.width, im.height);
    }
    catch(Throwable ex)
    {
      return null;
    }
    return im;
  }

  //Animation thread management
  public final synchronized void startAnimation()
  {
    // Each call creates a new thread and makes it the current one. An older loop stops after its
    // next message, because its thread no longer matches animationThread.
    animationThread = new Thread(this);
    animationThread.setPriority(Thread.MIN_PRIORITY);
    animationThread.start();
    System.out.println("Animation Threads started..");
  }

  public final synchronized void stopAnimation()
  {
    // Clearing animationThread ends the loop. The posted message lets a take() waiting on an empty
    // queue return, so the loop can see the change.
    animationThread = null;
    postMessage(new Message(18, null));
    System.out.println("Animation Threads stopped..");
  }

//Animation thread implementation
  public final void run()
  {
    Thread thisThread = Thread.currentThread();

    System.out.println("running...");
    try
    {
      // Messages are handled one at a time on this thread. An InterruptedException ends it
      // quietly; any other Throwable is printed and also ends it, leaving later messages in the
      // queue.
      while (thisThread == animationThread)
      {
        MessageQueue.dispatch(messages.take());

        System.out.print(".");
      }
    }
    catch(InterruptedException ignoreMe) { }
    catch(Throwable t)
    {
      t.printStackTrace();
    }
  }

  /**
   * Callable from any thread. The message takes effect only once the message thread takes it from
   * the queue.
   */
  public final synchronized void postMessage(Message message)
  {
    message.target = this;
    messages.enqueue(message);
  }


  public final void addListener(SmilEventHandler listener)
  {
    listeners.addElement(listener);
  }

  /**
   * Calls handleEvent on each registered listener in the order added, skipping null slots, and
   * always returns true.
   */
  public final boolean dispatchMessage(Message message)
  {
    int i;
    SmilEventHandler listener;

    for (i = 0; i < listeners.count; ++i)
    {
      listener = (SmilEventHandler)listeners.data[i];
      if (listener != null)
        listener.handleEvent(message);
    }
    return true;
  }

  /**
   * Loads and renders on the calling thread. url is set first, so clear and relative image hrefs
   * use the new address even when the load fails.
   */
  public final void loadDocument(String _url)
  {
    SVGDocument document;

    url = _url;
    document = loadSvg(url);

//Set the document
    raster.setSVGDocument(document);
    raster.setCamera();
    raster.update();
    raster.sendPixels();
  }

  /**
   * requestDocument and requestRefresh only queue messages 12 and 14. Nothing happens until the
   * thread started by startAnimation takes them.
   */
  public final synchronized void requestDocument(String _url)
  {
    postMessage(new Message(12, _url));
  }

  public final void requestRefresh()
  {
    postMessage(new Message(14, null));
  }

  /**
   * Returns a parsed document. It returns an empty one when the url is neither a "/" resource path
   * nor an http: address, and null when reading or parsing throws. Each failure shows an error
   * alert, and loading is false again on every return.
   */
  public final SVGDocument loadSvg(String _url)
  {
    InputStream istream = null;
    ContentConnection hconn = null;
    SVGParser parser;
    SVGDocument document = null;
    SVGAttr svgAttr;
    TinyPixbuf commonPixelBuffer;
    boolean gzipped = false;

    System.out.println("" + _url);
    needsRedraw = false;
    loading = true;

    repaint(0, height, getWidth(), 18);

    // The document is created before any stream is opened, so the unknown-scheme path has a
    // document to return.
    document = raster.createSVGDocument();

    // Requests a garbage collection before parsing, when memory is needed most.
    Runtime.getRuntime().gc();

    try
    {

      if (_url.startsWith("/") == true) //we should open resource
      {
        istream = getClass().getResourceAsStream(_url);
        System.out.println("InputStream opened()");
      }
      else if (_url.startsWith("http:") == true) //we should open connection
      {
        hconn = (ContentConnection) Connector.open(_url);
        istream = hconn.openInputStream();
        // Only http documents whose address ends in svgz are gunzipped. Resources are always read
        // as plain SVG.
        gzipped = _url.endsWith("svgz");
        if (gzipped)
          istream = new GZIPInputStream(istream);
      }
      else
      {
        showError("Wrong URL " + _url);
        System.out.println("wrong URL");

        loading = false;
        return document;
      }
      commonPixelBuffer = raster.getPixelBuffer();
      // The parser gets the pixel buffer size, which is the canvas size taken at construction.
      svgAttr = new SVGAttr(commonPixelBuffer.width, commonPixelBuffer.height);
      parser = new SVGParser(svgAttr);
      parser.load(document, istream);
      loading = true;
      System.out.println("loaded..");
    }
    catch(IOException ex)
    {
      document = null;
      showError(ex.getMessage());
    }
    catch(OutOfMemoryError ex)
    {
      document = null;
      showError("Not enought memory");

      // Collects again after the failed parse, so memory held by the partial document can be
      // reclaimed.
      Runtime.getRuntime().gc();
    }
    catch(Throwable t)
    {
      document = null;
      showError("Not in SVGT format");
    }
    finally
    {
      // The stream and the connection are closed on every path, and errors while closing are
      // ignored.
      try
      {
        if (istream != null)
        {
          istream.close();
        }
        if (hconn != null)
        {
          hconn.close();
        }
      }
      catch (IOException ex) { }
    }
    loading = false;
    return document;
  }

  /**
   * Adds a leading space. The text appears on the next paint, which this method does not request.
   */
  public final void setInfoText(String _infoText)
  {
       infoText = " " + _infoText;
    needsRedraw = true; 
  } 
    
  public final void setGpsStatus(String _gpsStatus)
  {
    synchronized(gpsStatus)
    {
      gpsStatus = _gpsStatus;
    }
  }  
    
  private String getGpsStatus()
  {
    synchronized (gpsStatus)
    {
      return new String(gpsStatus);
    }
  }  
    
  /**
   * Only a value that differs from the last reported string is recorded. It is converted to whole
   * metres through Decimal. If that throws, the raw string is kept, and it later shows as 0
   * wherever it does not parse as an int.
   */
  public final void setAltitude(String _altitude)
  {
    if (!altitudeReported.equals(_altitude))
    {
      altitudeReported = _altitude;

      try
      {
        int altitudeInMeters = Decimal.toInt(Decimal.parse(_altitude));
        _altitude = new Integer(altitudeInMeters).toString();

      }
      catch (Exception e)
      {
        System.out.println("error in decoding altitude double");
      }

      // Each time the list reaches 91 entries it is cut to every third entry, turning 91 into 31.
      // It therefore never holds more than 91, and older readings grow sparser.
      altitudeHistory.addElement(_altitude);
      //thin out the history list every 91 entries
      if ((altitudeHistory.size() % 91) == 0)
        altitudeHistory = subsample(altitudeHistory);

      altitudeText = _altitude;  
    }
  }

    
//take each third element of vector and output new vec    
  private static Vector subsample(Vector vec) {
      // Keeps indices 0, 3, 6 and so on, so n entries become (n + 2) / 3. An empty vector stays
      // empty.
      Vector result = new Vector();
      for(int i = 0; i < vec.size(); i++) {
          
          if (i % 3 == 0)
              result.addElement(vec.elementAt(i));
      }
      return result;
  }    
    
  public final void paint(Graphics g)
  {
    TinyPixbuf pbPaint;

    if (!loading)
    {
      pbPaint = raster.getPixelBuffer();
      // The buffer is drawn at the origin without alpha, at the canvas size captured in the
      // constructor.
      g.drawRGB(pbPaint.pixels32, 0, pbPaint.width, 0, 0, pbPaint.width, pbPaint.height, false);

      needsRedraw = true;
      if(needsRedraw)
      {
        //info on footer text 
        g.setColor(0xffffff);
        // A 13-pixel white band at the bottom holds the info text. The chart's baseline sits just
        // above it.
        g.fillRect(0, height-13, width, 13);
        g.setColor(0x000000);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(f);
        g.drawString(infoText, 0, height, Graphics.LEFT | Graphics.BOTTOM);
        drawAltitude(g);
        drawAltitudeChart(g);
      }

      //draw crosshair
      crosshair.update();
      crosshair.drawCrosshair(g);

      return;
    }
    else
    {
      g.setColor(0xffffff);
      g.fillRect(0, 0, width, height);
      g.setColor(0x000000);
      Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      g.setFont(f);
      g.drawString("DSLS System is loading...", 10, height/2, Graphics.LEFT | Graphics.TOP);
      if (waitImage != null)
      {
        g.drawImage(waitImage, 0, height-18, Graphics.LEFT | Graphics.TOP);
      }
      return;
    }
  }

  
  private void drawAltitude(Graphics g) {
      
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    
      g.setColor(0, 0, 0);
      int altInteger = 0;
      try {
          // An altitude string that is not an int shows as 0 m.
          altInteger = Integer.parseInt(altitudeText.trim());
      } catch (Exception ex) {
          System.out.println("error in parsing altitude");
      }
      // Before any status change this reads " Off  Altitude: 0 m". A status other than Off is read
      // through getGpsStatus.
      g.drawString((gpsStatus.equals("Off")? " " + gpsStatus : "" + getGpsStatus()) + "  Altitude: " + altInteger + " m", 10, 2, Graphics.LEFT|Graphics.TOP);

      
  }
  
  
  /**
   * Draws one-pixel-wide bars, one per history entry, starting at x = 10 and moving right. They
   * grow upward from a baseline 15 pixels above the bottom.
   */
  private void drawAltitudeChart(Graphics g) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      g.setColor(0, 0, 255);
      // setAltitude replaces altitudeHistory with a new vector when thinning, so the reference is
      // read once and the loop works on a single list throughout.
      Vector history = altitudeHistory;
      int altInteger;
      int altValue;
      String altitude;
      int offset = 10;
      int baseLine = height - 15;
      final int verticalScaler = 50;
      // At most the newest 90 entries are drawn.
      int start = (history.size() > 90 ? history.size() - 90 : 0);
      for (int i = start; i < history.size(); i++) { //takes 90 items from the end
          altitude = (String)history.elementAt(i);  
          altInteger = offset;
          // Bar height is altitude / 50 / 3 pixels, using integer division, with a floor of 1.
          // 1250 m gives 25 and then 8 pixels; 100 m gives 2 and then 0, which is raised to 1.
          // -300 m gives -2, drawn below the baseline. An entry that fails to parse keeps its x
          // offset as its height and is labelled 0.
          try {
              altValue = altInteger = Integer.parseInt(altitude);
              altInteger = altInteger / verticalScaler;
              if ((altInteger = altInteger / 3) == 0) altInteger = 1;  //no zero allowed
          } catch (Exception e) {
              System.out.println("error in parsing altitude vector");
              altValue = 0;
          }
          //set color
          if ((i == (history.size() - 1) || i == (history.size() - 2))) g.setColor(255, 0, 0);
          else g.setColor(0, 0, 255);
          
          // Bars for the two newest entries are red and the rest are blue, using the colour chosen
          // just above.
          g.drawLine(offset, baseLine, offset, baseLine - altInteger);
          
          boolean seg = (i < (history.size() - 90)? true : false);
          //draw text every now and then
          if ((i % 30) == 0) {
              // Labels fall on entries whose absolute index is a multiple of 30 and are drawn in
              // black at the top of the bar.
              if (!seg) g.setColor(0, 0, 0);
              g.drawString("" + altValue, offset, baseLine - altInteger, Graphics.LEFT | Graphics.BOTTOM);
              g.setColor(0, 0, 255);
          }

          offset++;
      }

      
    
      //draw number of satellites
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.setColor(0, 0, 0);
      // The satellite count sits at a fixed x of 130 on the chart baseline.
      g.drawString("Sat: " + satellites, 130, baseLine, Graphics.LEFT | Graphics.BOTTOM);
      g.setColor(0, 0, 255);

    
  }

  /**
   * Resource paths must end in a png, jpg, jpeg or gif extension, all lower or all upper case.
   * http addresses must answer 200 with content type image/png or image/jpeg and a positive
   * Content-Length, and the whole body is read before decoding. Any other address, or any failed
   * check, throws IOException.
   */
  private static Image loadImage(String url) throws IOException
  {
      if (url.startsWith("/") == true) //we should open resource
      {
          if (url.endsWith(".png") || url.endsWith(".PNG"))
            return Image.createImage(url);
          else if (url.endsWith(".jpg") || url.endsWith(".JPG") || url.endsWith(".jpeg") || url.endsWith(".JPEG"))
            return Image.createImage(url);
          else if (url.endsWith(".gif") || url.endsWith(".GIF"))
            return Image.createImage(url);
          else
            throw new IOException("Image format not supported..");
      }
      else if (url.startsWith("http:") == true) //we should open connection
      {
          HttpConnection c = null;
          DataInputStream is = null;
          try {
              String type;
              c = (HttpConnection) Connector.open(url);
              int rc = c.getResponseCode();
              if (rc != HttpConnection.HTTP_OK)
                  throw new IOException("HTTP Response Code = " + rc);
              int len = (int) c.getLength();
              
              if ((type = c.getType()).equals("image/png") ||
                  type.equals("image/jpeg"))
              { 
                  if (len > 0) 
                  {
                      is = c.openDataInputStream();

                      // Read the image data
                      byte[] data = new byte[len];
                      is.readFully(data);

                      // Create the image from the byte array
                      return Image.createImage(data, 0, len);
                  } 
                  else 
                  {
                      throw new IOException("Content length is missing");
                  }
              }

              throw new IOException("Expecting image, received " + type);

          }
          finally 
          {
              if (is != null) 
              {
                  is.close();
              }
              if (c != null) 
              {
                  c.close();
              }
          }
      }
      else
      {
          throw new IOException("Unsupported media");
      }
  }

  /**
   * While an alert is already showing, the new error is dropped. Otherwise the alert stays until
   * it is dismissed, then returns to the screen that was showing before.
   */
  private void showError(String error)
  {
    Displayable d;
    Alert alert = new Alert("Error", error, null, AlertType.ERROR);

    if ((d = display.getCurrent()) instanceof Alert)
    {
      // Already showing an alert, don't do anything
    }
    else
    {
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert, d);
    }
  }

//Events handling

  public final void keyRepeated(int keyCode)
  {
    // Held keys act like repeated presses, so panning and zooming continue while a key is down.
    keyPressed(keyCode);
  }

  public final void keyPressed(int keyCode)
  {
    // Keys do nothing while a document loads or while setLocked(true) is in force.
    if (loading)
      return;

    if (isLocked())
      return;

    int action = getGameAction(keyCode);
    System.out.println("key code: " + action);
    // The arrow cases return without calling repaint, because pan and zoom re-render the raster
    // themselves; only the crosshair cases reach repaint. In mode 3, up zooms in (direction 0
    // shrinks the view) and down zooms out, while left and right do nothing.
    switch (action)
    {
      case Canvas.UP:
        if (mode == 1)
          pan(0, -24);
        else if (mode == 3)
          zoom(0);
        return;
      case Canvas.DOWN:
        if (mode == 1)
          pan(0, 24);
        else if (mode == 3)
          zoom(1);
        return;
      case Canvas.LEFT:
        if (mode == 1)
          pan(-24, 0);
        return;
      case Canvas.RIGHT:
        if (mode == 1)
          pan(24, 0);
        return;

     case Canvas.GAME_A:
        // Each game key sets one crosshair direction and clears the other three.
        crosshair.movingUp = true;
        crosshair.movingDown = crosshair.movingRight = crosshair.movingLeft = false;
        break;
          
     case Canvas.GAME_B:
        crosshair.movingRight = true;
        crosshair.movingLeft = crosshair.movingUp = crosshair.movingDown = false;
        break;

     case Canvas.GAME_C:
        crosshair.movingLeft = true;
        crosshair.movingRight = crosshair.movingUp = crosshair.movingDown = false;
        break;

     case Canvas.GAME_D:
        crosshair.movingDown = true;
        crosshair.movingUp = crosshair.movingRight = crosshair.movingLeft = false;
        break;

     default:
        return;
    }

    repaint();    
  }

  /**
   * In mode 1 the view pans by the press point minus the release point. A 30-pixel drag to the
   * right gives dx = -30, which moves the view left so the map follows the finger. setLocked does
   * not block pointer events.
   */
  public final void pointerReleased(int x, int y)
  {
    if (loading)
      return;

    if (mode == 0)
    {
      // The link under the tap is followed by the message thread (message 2), started if it is not running.
      if (animationThread == null)
        startAnimation();
      postMessage(new Message(2, new TinyPoint(x, y)));
    }
    else if (mode == 1)
      pan(lastX - x, lastY - y);
  }

  public final void pointerPressed(int x, int y)
  {
    if (loading)
      return;

    if (mode == 1)
    {
      lastX = x;                                    
      lastY = y;
    }
  }

  public final void pointerDragged(int x, int y)
  {
    if (loading)
      return;
  }

//Camera management

  public final void zoomWithStep(int direction, int persistentZoomStep)
  {
    // zoomStep is static, so the given step applies to exactly one zoom call, and the previous
    // step is put back afterwards.
    int originalZoomStep;

    originalZoomStep = zoomStep;
    zoomStep = persistentZoomStep;
    zoom(direction);
    zoomStep = originalZoomStep;
  }

  /**
   * Direction 0 zooms in by shrinking the view; any other value zooms out. At a level limit the
   * level is clamped and false is returned, with the view unchanged. The view is edited in place
   * around its centre: a 20000 by 16000 view at (0, 0), zoomed in, becomes 18000 by 14000 at
   * (1000, 1000). Width and height change by the same amount, so the width-to-height ratio changes
   * with each step.
   */
  public final boolean zoom(int direction)
  {
    SVGRect small;
    SVGRect big;
    int centerX, centerY;

    if (direction == 0)
    {
      --zoomLevel;
      if (zoomLevel < minZoom)
      {
        zoomLevel = minZoom;
        return false;
      }
    }
    else
    {
      ++zoomLevel;
      if (zoomLevel > maxZoom)
      {
        zoomLevel = maxZoom;
        return false;
      }
    }
    small = new SVGRect();
    big = raster.view;
    centerX = big.x + (big.width/2);
    centerY = big.y + (big.height/2);

    if (direction == 0)
    {
      small.width = big.width - zoomStep;
      small.height = big.height - zoomStep;
    }
    else
    {
      small.width = big.width + zoomStep;
      small.height = big.height + zoomStep;
    }
    small.x = centerX - (small.width/2);
    small.y = centerY - (small.height/2);
    big.x = small.x;
    big.y = small.y;
    big.width = small.width;
    big.height = small.height;
    raster.setCamera();
    raster.update();
    raster.sendPixels();
    return true;
  }

  public final void resetView()
  {
    zoomLevel = 0;
    // origview is copied, so later in-place edits of view leave it intact. zoomLevel returns to 0
    // to match.
    raster.view = new SVGRect(raster.origview);
    raster.setCamera();
    raster.update();
    raster.sendPixels();
  }

  /**
   * Converts screen pixels to view units and adds them to the view origin in place. The pixel
   * count is shifted left 8 bits, the ×256 scale that drawPath uses, then divided by the root's
   * current scale with TinyUtil.div.
   */
  public final void pan(int i32_dx, int i32_dy)
  {
    SVGDocument document;
    SVGSVGElem root;
    int scale;
    SVGRect view = raster.view;

    document = raster.getSVGDocument();
    root = (SVGSVGElem)document.root;
    scale = root.getCurrentScale();

    view.x += TinyUtil.div(i32_dx << 8, scale);
    view.y += TinyUtil.div(i32_dy << 8, scale);

    raster.setCamera();
    raster.update();
    raster.sendPixels();
  }

  public final void panSmooth(int i32_dx, int i32_dy)
  {
    SVGDocument document;
    SVGSVGElem root;
    int scale;
    SVGRect view = raster.view;

    document = raster.getSVGDocument();
    root = (SVGSVGElem)document.root;
    scale = root.getCurrentScale();
    // Doubling the scale halves the distance, so panSmooth moves half as far as pan for the same
    // input.
    scale *= 2;

    view.x += TinyUtil.div(i32_dx << 8, scale);
    view.y += TinyUtil.div(i32_dy << 8, scale);

    raster.setCamera();
    raster.update();
    raster.sendPixels();
  }

  /**
   * Its busy field starts as the outer busy value, false, copied once when the initialiser runs.
   * After that only lock.busy is read and written.
   */
  private class BusyFlag
  {
    public boolean busy = SvgViewer.this.busy;
  }
}
