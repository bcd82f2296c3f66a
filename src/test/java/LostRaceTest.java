/*
 * With cheats on, NINE sets the player's car spinning and ONE ends the race at finishPosition 4,
 * fifth place. The result screen then shows a loss with points unchanged, and the left soft key
 * followed by fire returns to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LostRaceTest {
    @Test
    public void fifthPlaceLosesAndNoGoesBackToTheMenu() {
        Phone.toMainMenu();
        Phone.cheat();
        Phone.choose(1);
        Phone.waitFor(45, 40000);
        Phone.sleep(1500);
        Phone.press(Phone.NINE);
        assertTrue(RaceCanvas.player.spinning);
        // Points are read before the race ends, so the later equality shows that the loss adds
        // none.
        int points = (Integer) Phone.field("totalPoints");
        Phone.press(Phone.ONE);
        Phone.waitForFinish();
        assertEquals(4, RaceCanvas.finishPosition);
        Phone.waitFor(29, 20000);
        assertFalse((Boolean) Phone.field("isWinner"));
        assertEquals(points, Phone.field("totalPoints"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(20, 20000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(14);
    }
}
