/*
 * Starts the game as a MIDlet. The first start creates one RaceCanvas and runs it on its own
 * thread, and later starts just show it again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class RACE extends MIDlet {
	static RACE instance;
	static RaceCanvas game = null;
	private static Display display = null;

	public RACE() {

		RACE.instance = this;
	}

	public final void startApp() {
		if (display == null) {
			display = Display.getDisplay(this);
		}
		// The null check stops a resume from creating a second canvas and thread.
		if (game == null) {
			game = new RaceCanvas();

			display.setCurrent(game);
			Thread t = new Thread(game);
			t.start();
		} else
			display.setCurrent(game);
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		if (game != null) {
			RaceCanvas.endSession();
		}
		notifyDestroyed();
	}

}
