/*
 * Starts a quick race and checks that holding left lowers the car's posX, holding right raises it,
 * and the lap index goes up within a minute of driving.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DriveTest {
    @Test
    public void carTurnsWithTheKeysAndCountsALap() {
        Phone.toMainMenu();
        Phone.choose(1);
        Phone.waitFor(45, 40000);
        Kart car = RaceCanvas.player;
        Phone.sleep(3000);
        int side = car.posX;
        RACE.game.keyPressed(Phone.LEFT);
        Phone.sleep(600);
        RACE.game.keyReleased(Phone.LEFT);
        assertTrue(car.posX < side);
        side = car.posX;
        RACE.game.keyPressed(Phone.RIGHT);
        Phone.sleep(600);
        RACE.game.keyReleased(Phone.RIGHT);
        assertTrue(car.posX > side);
        int lap = car.lapIndex;
        // Polls every 100 ms until the lap index changes or 60 seconds pass; the assertion then
        // tells which one ended the loop.
        for (long end = System.currentTimeMillis() + 60000; car.lapIndex == lap && System.currentTimeMillis() < end; ) {
            Phone.sleep(100);
        }
        assertTrue(car.lapIndex > lap);
    }
}
