/*
 * With no money saved, starts the game from the first level's options and checks that config byte
 * 1 is 0 and the track is loaded before the race reaches state 45.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TravelRaceTest {
    @Test
    public void startGameFromTheOptionsRacesThatLevel() throws Exception {
        Phone.toOptions(0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(48, 20000);
        assertEquals(0, ((byte[]) Phone.field("config"))[1]);
        assertTrue(RaceCanvas.segmentCount > 0);
        Phone.waitFor(45, 20000);
    }
}
