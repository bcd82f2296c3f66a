/*
 * Chooses main menu item 1 and checks that the player's kart and track segments exist by state 48,
 * before the race reaches state 45.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickRaceTest {
    @Test
    public void quickRaceLoadsTheTrackAndStarts() {
        Phone.toMainMenu();
        Phone.choose(1);
        Phone.waitFor(48, 20000);
        assertNotNull(RaceCanvas.player);
        assertTrue(RaceCanvas.segmentCount > 0);
        Phone.waitFor(45, 20000);
    }
}
