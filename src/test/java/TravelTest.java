/*
 * Up from level 0 wraps the cursor to 5, and three downs bring it to 2, so the options store 2 in
 * config byte 1. Each right soft key then steps back one screen to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TravelTest {
    @Test
    public void levelListOpensTheOptionsAndGoesBack() {
        Phone.toMainMenu();
        Phone.choose(0);
        Phone.waitFor(52);
        Phone.press(Phone.UP);
        assertEquals(5, Phone.field("levelCursor"));
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
        Phone.waitFor(54);
        assertEquals(2, ((byte[]) Phone.field("config"))[1]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(52);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(14);
    }
}
