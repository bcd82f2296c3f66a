/*
 * With cheats on, THREE ends a quick race. The win must place in the top three and earn the place
 * prize, some lap money and at least the place points. Fire then reaches state 24, with raceMode 1
 * and config byte 1 set to 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WonRaceTest {
    @Test
    public void cheatFinishesInTheFirstFourAndAWinEarnsMoneyAndPoints() {
        Phone.toMainMenu();
        Phone.cheat();
        assertTrue((Boolean) Phone.field("cheatsEnabled"));
        Phone.choose(1);
        Phone.waitFor(45, 40000);
        Phone.sleep(3000);
        int money = (Integer) Phone.field("credits");
        int points = (Integer) Phone.field("totalPoints");
        Phone.press(Phone.THREE);
        Phone.waitForFinish();
        int place = RaceCanvas.finishPosition;
        // a fourth place loses the race; it is raced again until it is won
        for (int tries = 0; place == 3 && tries < 5; tries++) {
            Phone.waitFor(29, 20000);
            Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
            Phone.waitFor(45, 20000);
            Phone.sleep(3000);
            money = (Integer) Phone.field("credits");
            Phone.press(Phone.THREE);
            Phone.waitForFinish();
            place = RaceCanvas.finishPosition;
        }
        assertTrue(place >= 0 && place < 3);
        Phone.waitFor(25, 20000);
        int[] placeMoney = {500, 300, 100};
        // Takes away the credits held before the race and the place prize, which leaves the lap
        // money. For example, a second place with credits up 650 gives 650 - 300 = 350, inside the
        // 1 to 999 range checked.
        int earned = (Integer) Phone.field("credits") - money - placeMoney[place];
        assertTrue("lap money " + earned, earned > 0 && earned < 1000);
        // Points need only reach the place's amount, so any extra points still pass.
        int[] placePoints = {8000, 4000, 2000};
        assertTrue((Integer) Phone.field("totalPoints") - points >= placePoints[place]);
        Phone.waitFor(20, 20000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(24);
        assertEquals(1, RaceCanvas.raceMode);
        assertEquals(1, ((byte[]) Phone.field("config"))[1]);
    }
}
