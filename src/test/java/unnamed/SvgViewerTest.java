package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tinyline.svg.SVGNode;
import com.tinyline.svg.SVGRect;
import com.tinyline.svg.SVGSVGElem;
import com.tinyline.tiny2d.TinyRect;
import com.tinyline.tiny2d.TinyString;
import com.tinyline.tiny2d.TinyUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SVG map canvas over the TinyLine stand-in: load, zoom and pan keys, link taps. */
public class SvgViewerTest {
	private static Display display;
	private SvgViewer viewer;

	@BeforeClass
	public static void startHost() throws Exception {
		display = Display.getDisplay(Emulator.start(TestHost.class.getName()));
	}

	@Before
	public void loadMap() {
		viewer = new SvgViewer(display);
		viewer.loadDocument("/svg/AltaBadiaGps.svg");
	}

	private static TinyString id(String s) {
		return new TinyString(s.toCharArray());
	}

	@Test
	public void mapCanvasLoadsTheDefaultMapWithItsAccessPoint() {
		SVGNode root = viewer.raster.getSVGDocument().root;
		assertNotNull(SVGNode.getNodeById(root, id("accesspoint")));
		TinyRect link = SVGNode.getNodeById(root, id("link")).getDevBounds(viewer.raster);
		int[] pixels = viewer.raster.getPixelBuffer().pixels32;
		assertEquals(0xff000080, pixels[(link.ymin + link.ymax) / 2 * viewer.raster.getPixelBuffer().width + link.xmin + 3]);
	}

	@Test
	public void zoomAndPanKeysMoveTheCamera() {
		SVGRect view = viewer.raster.view, before = new SVGRect(view);
		viewer.mode = 3;
		viewer.keyPressed(viewer.getKeyCode(Canvas.UP));
		assertEquals(before.width - 2000, view.width);
		assertEquals(before.x + 1000, view.x);
		viewer.keyPressed(viewer.getKeyCode(Canvas.DOWN));
		viewer.keyPressed(viewer.getKeyCode(Canvas.DOWN));
		assertEquals(before.height + 2000, view.height);
		assertEquals(before.y - 1000, view.y);

		viewer.mode = 1;
		before = new SVGRect(view);
		int step = TinyUtil.div(24 << 8, ((SVGSVGElem) viewer.raster.getSVGDocument().root).getCurrentScale());
		viewer.keyPressed(viewer.getKeyCode(Canvas.RIGHT));
		viewer.keyPressed(viewer.getKeyCode(Canvas.UP));
		assertEquals(before.x + step, view.x);
		assertEquals(before.y - step, view.y);
		assertEquals(before.width, view.width);
	}

	@Test
	public void tapOnALinkInLinkModeFollowsIt() throws Exception {
		viewer.addListener(new SmilEventHandler(viewer));
		viewer.mode = 0;
		TinyRect link = SVGNode.getNodeById(viewer.raster.getSVGDocument().root, id("link")).getDevBounds(viewer.raster);
		viewer.pointerPressed((link.xmin + link.xmax) / 2, (link.ymin + link.ymax) / 2);
		viewer.pointerReleased((link.xmin + link.xmax) / 2, (link.ymin + link.ymax) / 2);
		for (int i = 0; i < 100 && !viewer.url.equals("/svg/SellarondaGps.svg"); i++)
			Thread.sleep(50);
		assertEquals("/svg/SellarondaGps.svg", viewer.url);
	}

	@Test
	public void queuedFrameMessagesMergeTheirAreas() throws Exception {
		MessageQueue queue = new MessageQueue();
		queue.enqueue(new Message(19, new TinyRect(0, 0, 10, 10)));
		queue.enqueue(new Message(0, null));
		queue.enqueue(new Message(19, new TinyRect(5, 20, 30, 25)));
		TinyRect area = (TinyRect) queue.take().payload;
		assertEquals(30, area.xmax);
		assertEquals(25, area.ymax);
		assertEquals(0, queue.take().type);
	}
}
