/*
 * Takes one quick race through the pause menu. Hiding and showing the canvas pauses it, and row 0
 * resumes. Row 2 toggles the music and stays in the menu, and the right soft key closes row 3's
 * screen. On row 1's prompt, the left soft key cancels and down then the left soft key reload the
 * race. Row 4, confirmed the same way, ends the race and leads on to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    /**
     * The left soft key during a race opens the pause menu, state 27.
     */
    private static void openPause() {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(27);
    }

    @Test
    public void rowsResumeRestartShowTheKeysAndGoBackToTheMenus() {
        Phone.toMainMenu();
        Phone.choose(1);
        Phone.waitFor(45, 40000);
        // hidden and shown again, the race pauses
        RACE.game.hideNotify();
        RACE.game.showNotify();
        Phone.waitFor(27);
        Phone.choose(0);
        Phone.waitFor(45);
        openPause();
        boolean music = (Boolean) Phone.field("musicOn");
        Phone.choose(2);
        assertEquals(!music, Phone.field("musicOn"));
        assertEquals(27, RaceCanvas.currentState);
        Phone.choose(3);
        Phone.waitFor(30);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(27);
        Phone.choose(1);
        Phone.waitFor(28);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(27);
        Phone.choose(1);
        Phone.waitFor(28);
        Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        Phone.waitFor(48);
        Phone.waitFor(45, 20000);
        openPause();
        Phone.choose(4);
        Phone.waitFor(28);
        Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        Phone.waitFor(20, 20000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(14);
    }
}
