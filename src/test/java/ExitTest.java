/*
 * Chooses main menu item 5 and checks that the emulator destroys the MIDlet and that the canvas
 * state is -1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        Phone.toMainMenu();
        Phone.choose(5);
        assertTrue(Phone.destroyed());
        assertEquals(-1, RaceCanvas.currentState);
    }
}
