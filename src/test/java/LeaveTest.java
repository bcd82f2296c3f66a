/*
 * Opens the pause menu during a race and chooses item 5; down then the left soft key on the
 * prompt, state 28, must destroy the MIDlet.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeaveTest {
    @Test
    public void leaveTheGameFromThePauseMenuEndsTheMidlet() {
        Phone.toMainMenu();
        Phone.choose(1);
        Phone.waitFor(45, 40000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(27);
        Phone.choose(5);
        Phone.waitFor(28);
        Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        assertTrue(Phone.destroyed());
    }
}
