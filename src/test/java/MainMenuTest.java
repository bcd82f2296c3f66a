/*
 * Tests the settings, help and about screens from a main menu opened once for the class, reading
 * the game's private fields by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
    @BeforeClass
    public static void start() {
        Phone.toMainMenu();
    }

    /**
     * Looks up the Audio player at a tune index and treats the tune as playing only when that
     * player exists and is STARTED.
     */
    private static boolean tunePlaying(int tune) {
        Player player = ((Player[]) Phone.field(Audio.class, "players"))[tune];
        return player != null && player.getState() == Player.STARTED;
    }

    @Test
    public void settingsSwitchTheMusicAndKeepTheChoice() {
        Phone.choose(2);
        Phone.waitFor(16);
        assertTrue((Boolean) Phone.field("musicOn"));
        assertTrue(tunePlaying(0));
        // Left turns the music off and right turns it back on, and each press changes both musicOn
        // and tune 0 at once.
        Phone.press(Phone.LEFT);
        assertFalse((Boolean) Phone.field("musicOn"));
        assertFalse(tunePlaying(0));
        Phone.press(Phone.RIGHT);
        assertTrue((Boolean) Phone.field("musicOn"));
        assertTrue(tunePlaying(0));
        // Leaving with the right soft key after turning the music off returns to the main menu,
        // state 14, with the off choice kept.
        Phone.press(Phone.LEFT, Phone.RIGHT_SOFT);
        Phone.waitFor(14);
        assertFalse((Boolean) Phone.field("musicOn"));
    }

    @Test
    public void helpAndAboutGoBackToTheMainMenu() {
        Phone.choose(3);
        Phone.waitFor(17);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(14);
        Phone.choose(4);
        Phone.waitFor(18);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(14);
        // menuDepth 0 shows that both screens led back to the top menu.
        assertEquals(0, Phone.field("menuDepth"));
    }
}
