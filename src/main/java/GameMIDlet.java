/*
 * Shows a fresh RaceCanvas on this MIDlet's display each time startApp runs; pause and destroy do
 * nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	private static RaceCanvas game;

	protected void pauseApp() {
	}

	protected void startApp() {

		game = new RaceCanvas();

		Display d = Display.getDisplay(this);

		d.setCurrent(game);

	}

	protected void destroyApp(boolean unconditional) {
	}

}
