/*
 * Starts the game and answers the music question with down then fire. It checks that the main menu
 * has the music on, has registered a key press, and moves its highlight down from item 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsAndReachesTheMainMenu() {
        Phone.start();
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(14);
        assertTrue((Boolean) Phone.field("musicOn"));
        // the keys that answered the question have passed the title
        assertTrue((Boolean) Phone.field("anyKeyPressed"));
        int[] selection = (int[]) Phone.field("menuSelection");
        assertEquals(0, selection[0]);
        Phone.press(Phone.DOWN);
        assertEquals(1, selection[0]);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(5, selection[0]);
        // Down from item 5, the last one, wraps to 0, and up from 0 wraps back to 5.
        Phone.press(Phone.DOWN);
        assertEquals(0, selection[0]);
        Phone.press(Phone.UP);
        assertEquals(5, selection[0]);
        assertEquals(14, RaceCanvas.currentState);
    }
}
