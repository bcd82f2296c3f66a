/*
 * Starts a quick race and steers the car back whenever it drifts more than 30 units from the
 * middle, then checks that the player ends ahead of finishPosition 3.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PassTest {
    @Test
    public void carKeptInTheMiddleOfTheRoadPassesTheRivals() {
        Phone.toMainMenu();
        Phone.choose(1);
        Phone.waitFor(45, 40000);
        Kart car = RaceCanvas.player;
        int held = 0;
        // Runs until the race is over or the place leaves index 3. Only a change of key is sent,
        // and the old key is released first, so at most one direction is held.
        while (!RaceCanvas.raceFinished && RaceCanvas.finishPosition == 3) {
            // posX 45 presses LEFT, posX -40 presses RIGHT, and posX 10 holds no key.
            int key = car.posX > 30 ? Phone.LEFT : car.posX < -30 ? Phone.RIGHT : 0;
            if (key != held) {
                if (held != 0) {
                    RACE.game.keyReleased(held);
                }
                if (key != 0) {
                    RACE.game.keyPressed(key);
                }
                held = key;
            }
            Phone.sleep(20);
        }
        assertTrue("place " + (RaceCanvas.finishPosition + 1), RaceCanvas.finishPosition < 3);
    }
}
