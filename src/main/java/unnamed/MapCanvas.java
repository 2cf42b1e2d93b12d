package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The gateway's tile map. World units are pixels at zoom 0; at zoom z a screen pixel spans 1 << z
 * units and a 256-pixel tile (x, y, z) starts at world (x << (8 + z), y << (8 + z)). Arrow keys pan
 * (moveSpeed1 pixels a step, moveSpeed2 once held past moveSpeedTimeout ms), 1 zooms in, 3 out.
 * Permanent pins are red, search results blue; labels show within mapPinTextRadius pixels.
 */
public final class MapCanvas extends Canvas implements CommandListener {
	private static final int MAX_ZOOM = 16;
	private final AppContext app;
	/** Bumped on every view change, so jobs queued for the old view are dropped. */
	public int generation;
	public int centerX, centerY, zoom = 8;
	private long pressed;

	public MapCanvas(AppContext app) {
		this.app = app;
		addCommand(new Command("Menu", Command.BACK, 1));
		// after a failed download the loader stays offline until this is chosen
		addCommand(new Command("Online", Command.SCREEN, 2));
		setCommandListener(this);
	}

	public void centerOn(int x, int y) {
		centerX = x;
		centerY = y;
		generation++;
		repaint();
	}

	protected void paint(Graphics g) {
		int w = getWidth(), h = getHeight(), s = 8 + zoom;
		int left = centerX - (w / 2 << zoom), top = centerY - (h / 2 << zoom);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		// every tile on screen keeps its decoded image
		app.tileCache.memTileLimit = ((w + 255) / 256 + 1) * ((h + 255) / 256 + 1);
		for (int ty = top >> s; ty <= top + (h << zoom) >> s; ty++) {
			for (int tx = left >> s; tx <= left + (w << zoom) >> s; tx++) {
				Image image = app.tileLoader.getTile(new TileKey(tx, ty, zoom)).image;
				int x = (tx << s) - left >> zoom, y = (ty << s) - top >> zoom;
				if (image != null) {
					g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
				} else {
					g.setColor(0xC0C0C0);
					g.drawRect(x, y, 255, 255);
				}
			}
		}
		int radius = app.preferences.getInt("mapPinTextRadius", 400);
		for (Enumeration e = app.pinStore.elements(); e.hasMoreElements();) {
			MapPin pin = (MapPin) e.nextElement();
			int x = pin.x - left >> zoom, y = pin.y - top >> zoom;
			g.setColor(pin.permanent ? 0xFF0000 : 0x0000FF);
			g.fillArc(x - 4, y - 4, 9, 9, 0, 360);
			if ((x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2) <= radius * radius) {
				g.drawString(pin.label, x + 6, y, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		pressed = System.currentTimeMillis();
		move(keyCode, app.preferences.getInt("moveSpeed1", 5));
	}

	protected void keyRepeated(int keyCode) {
		boolean fast = System.currentTimeMillis() - pressed > app.preferences.getInt("moveSpeedTimeout", 800);
		move(keyCode, fast ? app.preferences.getInt("moveSpeed2", 16) : app.preferences.getInt("moveSpeed1", 5));
	}

	private void move(int keyCode, int speed) {
		if (keyCode == KEY_NUM1 && zoom > 0) zoom--;
		else if (keyCode == KEY_NUM3 && zoom < MAX_ZOOM) zoom++;
		else {
			int action = getGameAction(keyCode);
			if (action == LEFT) centerX -= speed << zoom;
			else if (action == RIGHT) centerX += speed << zoom;
			else if (action == UP) centerY -= speed << zoom;
			else if (action == DOWN) centerY += speed << zoom;
			else return;
		}
		generation++;
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.BACK) {
			app.display.setCurrent(app.mainScreen);
		} else {
			app.online = true;
			repaint();
		}
	}
}
