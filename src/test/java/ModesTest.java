import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModesTest {
    // Races the level chosen in the level list to its end with the cheat.
    private static void finishLevel() {
        Phone.waitFor(45, 40000);
        Phone.sleep(1500);
        Phone.press(Phone.THREE);
        Phone.waitForFinish();
    }

    @Test
    public void timeDistanceAndFirstRulesDecideTheWinner() {
        Phone.toMainMenu();
        Phone.cheat();
        // On the level list DOWN moves to level 1, and LEFT_SOFT twice opens its options and
        // starts it.
        Phone.choose(0);
        Phone.waitFor(52);
        Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        Phone.waitFor(54);
        Phone.press(Phone.LEFT_SOFT);
        finishLevel();
        assertEquals(1, RaceCanvas.raceMode);
        assertTrue((Boolean) Phone.field("isWinner"));
        // FIRE in state 20 goes on to the next level, whose rule is mode 2.
        Phone.waitFor(20, 30000);
        Phone.press(Phone.FIRE);
        finishLevel();
        // a distance race ended after a lap earns no place
        assertEquals(2, RaceCanvas.raceMode);
        Phone.waitFor(29, 20000);
        assertFalse((Boolean) Phone.field("isWinner"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(20, 20000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(14);
        Phone.choose(0);
        Phone.waitFor(52);
        // The cursor wraps, so DOWN always reaches level 4.
        while ((Integer) Phone.field("levelCursor") != 4) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(54);
        Phone.press(Phone.LEFT_SOFT);
        finishLevel();
        // the first rule wants first place, and the rivals start ahead
        assertEquals(4, RaceCanvas.raceMode);
        assertTrue(RaceCanvas.finishPosition > 0);
        Phone.waitFor(29, 20000);
        assertFalse((Boolean) Phone.field("isWinner"));
    }
}
