package unnamed;

import com.tinyline.svg.AnimationCallback;
import com.tinyline.svg.SVGDocument;
import com.tinyline.svg.SVGGroupElem;
import com.tinyline.svg.SVGNode;
import com.tinyline.svg.SVGRect;
import com.tinyline.svg.SVGSVGElem;
import com.tinyline.tiny2d.TinyNumber;
import com.tinyline.tiny2d.TinyPoint;
import com.tinyline.tiny2d.TinyRect;
import com.tinyline.tiny2d.TinyString;
import com.tinyline.tiny2d.TinyUtil;

/**
 * Dispatches viewer messages by numeric type. Cases that break post exactly one follow-up message
 * after the switch; cases that return post nothing more.
 */
public final class SmilEventHandler implements AnimationCallback {

	private int zoomLevel = 0;
	private boolean paused;
	private long startTime;
	private long pausedOffset;
	private long pauseStart;
	public SvgViewer viewer;

	private static int maxZoomLevel = 5;
	private static int minZoomLevel = -5;

	public SmilEventHandler(SvgViewer viewer) {
		this.viewer = viewer;
	}

	public final void handleEvent(Message message) {
		SVGDocument document;
		Message newMessage;
		SVGRect view;
		SVGRect origview;
		SVGGroupElem group;
		int scale;

		switch(message.type) {

		// animation tick
		case 0:
			document = viewer.raster.document;
			// Elapsed time is counted in 4 ms ticks and handed to the document, which returns the
			// device area to redraw.
			TinyRect animResult = document.animate(elapsedTicks());

			newMessage = new Message(19, animResult);

			viewer.postMessage(newMessage);

			// Post another tick message if there are still active
			// animations.
			if (document.nActiveAnimations > 0 && !paused) {
				newMessage = new Message(0, null);
			} else {
				return ;
			}
			break;

		// SMIL events
		case 1:
		case 3:
		case 16:
			// A resolved event may have started animations, so the tick chain is restarted.
			if (viewer.raster.document.resolveEventBased((TinyString)message.payload)) {
				newMessage = new Message(0, null);
			} else {
				return ;
			}
			break;

		// link hit at a point
		case 2: {

			TinyPoint pt = (TinyPoint)message.payload;
			System.out.println("Player: linkEvent: (" + pt.x + ", " + pt.y + ") ");

			document = viewer.raster.document;
			SVGNode node = document.root.nodeHitAt(viewer.raster, pt);
			if (node == null)
				return ;
			node = node.seekAElem();

			if (node == null)
				return ;
			handleHref(node);
		}
		return ;
		case 4:
			return ;

		// drop the current link selection
		case 5:
			document = viewer.raster.document;
			if (document.linkTargets.count == 0)
				return ;
			// When count is above zero, linkIndex is kept within 0..count-1, so this entry exists.
			group = (SVGGroupElem) document.linkTargets.data[document.linkIndex];
			if (group != null) {
				newMessage = new Message(8, group);
				viewer.postMessage(newMessage);
			}
			// The list is emptied by count alone; stale entries stay in data until links are
			// collected again.
			document.linkTargets.count = 0;
			document.linkIndex = 0;
			return ;

		// highlight a link
		case 6:
			group = (SVGGroupElem) message.payload;
			if (group != null) {
				group.showBounds = true;
				newMessage = new Message(19, group.getDevBounds(viewer.raster));
			} else {
				return ;
			}
			break;

		// next link
		case 7:
			document = viewer.raster.document;
			if (document.linkTargets.count == 0)
				return ;
			// At the last link nothing happens; the selection does not wrap.
			if (document.linkIndex + 1== document.linkTargets.count)
				return ;
			group = (SVGGroupElem) document.linkTargets.data[document.linkIndex];
			if (group != null) {
				newMessage = new Message(8, group);
				viewer.postMessage(newMessage);
			}
			// The old link is unhighlighted before the index moves, then message 6 highlights the
			// new one.
			document.linkIndex++;
			group = (SVGGroupElem) document.linkTargets.data[document.linkIndex];
			if (group != null) {
				newMessage = new Message(6, group);
			} else {
				return ;
			}
			break;

		// remove a link highlight
		case 8:
			group = (SVGGroupElem) message.payload;
			if (group != null) {
				group.showBounds = false;
				newMessage = new Message(19, group.getDevBounds(viewer.raster));
			} else {
				return ;
			}
			break;

		// follow the selected link
		case 9:
			document = viewer.raster.document;
			if (document.linkTargets.count == 0)
				return ;
			group = (SVGGroupElem) document.linkTargets.data[document.linkIndex];
			handleHref(group);
			return ;

		// previous link
		case 10:
			document = viewer.raster.document;
			if (document.linkTargets.count == 0)
				return ;
			// At the first link nothing happens; the selection does not wrap.
			if (document.linkIndex == 0)
				return ;
			group = (SVGGroupElem) document.linkTargets.data[document.linkIndex];
			if (group != null) {
				newMessage = new Message(8, group);
				viewer.postMessage(newMessage);
			}
			document.linkIndex--;
			group = (SVGGroupElem) document.linkTargets.data[document.linkIndex];
			if (group != null) {
				newMessage = new Message(6, group);
			} else {
				return ;
			}
			break;

		// collect all links
		case 11:
			document = viewer.raster.document;
			document.linkTargets.count = 0;
			document.linkIndex = 0;

			// Find groups with xlink:href attributes
			document.addLinks(document.root);
			if (document.linkTargets.count == 0)
				return ;
			group = (SVGGroupElem) document.linkTargets.data[document.linkIndex];
			if (group != null) {
				newMessage = new Message(6, group);
			} else {
				return ;
			}
			break;

		// load another document
		case 12:
			Message goodMessage;
			// Pending messages are dropped before loading, so none queued for the old document run
			// against the new one.
			viewer.messages.clear();
			String newURL = (String)message.payload;
			document = viewer.loadSvg(newURL);
			if (document != null){
				viewer.url = new String(newURL);
			} else {
				// If loading fails, the current document and url stay as they were.
				return ;
			}
			viewer.raster.setSVGDocument(document);
			view = viewer.raster.view;
			origview = viewer.raster.origview;
			view.x = origview.x;
			view.y = origview.y;
			view.width = origview.width;
			view.height = origview.height;
			viewer.raster.setCamera();
			// Animation state is cleared before addAnimations collects it afresh, and the timer
			// restarts from zero before the first tick is posted.
			document.nActiveAnimations = 0;
			document.animTargets.count = 0;
			document.addAnimations(document.root);
			document.acb = this;
			startTimer();
			goodMessage = new Message(0, null);
			viewer.postMessage(goodMessage);
			newMessage = new Message(19, viewer.raster.getDevClip());
			break;

		// reset the view
		case 13:
			view = viewer.raster.view;
			origview = viewer.raster.origview;
			view.x = origview.x;
			view.y = origview.y;
			view.width = origview.width;
			view.height = origview.height;
			viewer.raster.setCamera();
			newMessage = new Message(19, viewer.raster.getDevClip());
			break;

		// toggle pause
		case 14:
			if (paused) {
				resumeTimer();
				newMessage = new Message(0, null);
			} else {
				pauseTimer();
				return ;
			}
			break;

		// toggle antialiasing
		case 15:
			if (viewer.raster.isAntialiased())
				viewer.raster.setAntialiased(false);
			else
				viewer.raster.setAntialiased(true);
			viewer.raster.setCamera();
			newMessage = new Message(19, viewer.raster.getDevClip());
			break;

		// move the camera
		case 17: {
			document = viewer.raster.document;
			if (!document.isZoomAndPanAnable())
			{
				return ;
			}
			TinyPoint del = (TinyPoint) message.payload;

			SVGSVGElem root = (SVGSVGElem) document.root;
			scale = root.getCurrentScale();

			view = viewer.raster.view;
			// The device-pixel delta is shifted left 8 and divided by the current scale, so a drag
			// moves the view less at higher zoom.
			view.x += TinyUtil.div(del.x << 8, scale);
			view.y += TinyUtil.div(del.y << 8, scale);
			viewer.raster.setCamera();
			newMessage = new Message(19, viewer.raster.getDevClip());
		}
		break;
		case 18: return ;

		// display a frame
		case 19:
			viewer.raster.setDevClip((TinyRect) message.payload);
			viewer.raster.update();
			viewer.raster.sendPixels();
		return ;

		// zoom the camera
		case 20:
			document = viewer.raster.document;
			if (!document.isZoomAndPanAnable())
			{
				return ;
			}
			TinyNumber ti = (TinyNumber) message.payload;
			// A value of 0 halves the view and any other value doubles it. zoomLevel stays within
			// -5..5; past a limit it is clamped and the view is left unchanged.
			if(ti.val == 0 ){
				zoomLevel--;
				if(zoomLevel < minZoomLevel){
					zoomLevel = minZoomLevel;
					return ;
				}

			}else{
				zoomLevel++;
				if(zoomLevel > maxZoomLevel){
					zoomLevel = maxZoomLevel;
					return ;
				}
			}

			SVGRect tempview = new SVGRect();

			view = viewer.raster.view;
			// The centre is kept, e.g. x=0, width=100 gives cx=50; halving the width to 50 gives
			// x=25.
			int cx = view.x + view.width/2;
			int cy = view.y + view.height/2;
			if(ti.val == 0){
				tempview.width = view.width/2;
				tempview.height = view.height/2;
			}
			else {
				tempview.width = view.width *2;
				tempview.height = view.height *2;
			}
			tempview.x = cx - tempview.width/2;
			tempview.y = cy - tempview.height/2;

			// copy tempview to view
			view.x = tempview.x;
			view.y = tempview.y;
			view.width = tempview.width;
			view.height = tempview.height;
			viewer.raster.setCamera();
			newMessage = new Message(19, viewer.raster.getDevClip());
			break;

		default: return ;
		}

		viewer.postMessage(newMessage);
	}

	/*
	 * Get the elapsed time since the movie was started, or since it was
	 * last unpaused if it is currently paused.
	 */

	private int elapsedTicks() {
		// Ticks are 4 ms; pausedOffset shifts the result, and the difference is narrowed to int.
		long now = System.currentTimeMillis()/4; // timer ticks are 4 ms
		int ticks = (int)(now - startTime + pausedOffset);

		return ticks;
	}

	/*
	 * Set the time offset so the timer can have a nonzero start time.
	 * This is achieved by adding the difference between the offset time
	 * and the current time to the value returned from the timer.
	 */

	private void setTimeOffset(long now) {
		// now is a past tick, so the offset grows more negative, e.g. paused at tick 1000 and resumed
		// at 1250 takes 250 more off it.
		pausedOffset += now - System.currentTimeMillis()/4; // timer ticks are 4 ms
	}

	/*
	 * Start the timer with a zero time offset and clear the paused state.
	 */

	private void startTimer() {
		startTime = System.currentTimeMillis()/4; // timer ticks are 4 ms
		pausedOffset = 0;
		paused = false;
	}

	/* Pauses the timer. */

	private void pauseTimer() {
		pauseStart = System.currentTimeMillis()/4; // timer ticks are 4 ms
		paused = true;
	}

	private void resumeTimer() {
		// The offset is applied only when actually paused, so repeated resumes do not change it.
		if (paused)
			setTimeOffset(pauseStart);
		paused = false;
	}

	/**
	 * SMIL event types 0, 1 and 2 become messages 1, 3 and 16; any other type is ignored.
	 */
	public final void postSMILEvent(int type, TinyString match) {
		Message message;

		switch(type) {

		case 0:
			message = new Message(1, match);
			break;

		case 1:
			message = new Message(3, match);
			break;

		case 2:
			message = new Message(16, match);
			break;

		default:
			return ;
		}
		viewer.postMessage(message);
	}

	/**
	 * elem must be an SVGGroupElem. A '#' fragment is resolved inside the current document and
	 * restarts ticks; any other href is posted whole as a load (message 12).
	 */
	private void handleHref(SVGNode elem) {

		String url;

		// Follow the element's xlink:href, if any.
		TinyString href = ((SVGGroupElem) elem).xlink_href;

		if (href == null)
			return ;

		SVGDocument doc = viewer.raster.document;
		int i;
		// Look for a fragment.
		if ((i = href.indexOf('#', 0)) != -1) {

			// If in this document, reset the graphics and change the camera.
			if (doc.resolveLinkBased(href.substring(i + 1))) {
				Message message = new Message(0, null);
				viewer.postMessage(message);
			}
		} else {

			url = new String(href.data);
			Message message = new Message(12, url);

			viewer.postMessage(message);
		}
	}

}
