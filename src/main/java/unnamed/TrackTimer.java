package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts the seconds a GPS track is recorded, on a java.util.Timer; its label ("hh:mm:ss") is shown
 * in the map's status line. A fix lost since the last label is reported once as "NO FIX".
 */
public final class TrackTimer extends TimerTask {
	private int seconds;
	private boolean running;
	private boolean lost;

	public TrackTimer(TrackPlotter plotter) {
	}

	public final void run() {
		if (running)
			seconds++;
	}

	public final void start() {
		running = true;
		new Timer().schedule(this, 1000, 1000);
	}

	public final void resume() {
		running = true;
	}

	public final void stop() {
		running = false;
	}

	public final void markNoFix() {
		lost = true;
	}

	public final String getLabel() {
		int s = seconds;
		String label = (lost ? "NO FIX " : "") + s / 3600 + ":" + two(s / 60 % 60) + ":" + two(s % 60);
		lost = false;
		return label;
	}

	private static String two(int n) {
		return (n < 10 ? "0" : "") + n;
	}
}
