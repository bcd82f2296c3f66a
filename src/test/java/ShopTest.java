/*
 * With 12000 credits saved, the test opens the shop from the level options and buys car 1, leaving
 * 2000, so that car costs 10000. Requesting car 2 with 2000 left keeps it unowned, shows a notice
 * with requestedCar 2 and spends nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
    @Test
    public void shopBuysACarWithEnoughMoneyAndSaysWhatIsMissing() throws Exception {
        Phone.toOptions(12000);
        Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        Phone.waitFor(55);
        boolean[] owned = (boolean[]) Phone.field("carsOwned");
        assertFalse(owned[1]);
        Phone.press(Phone.RIGHT, Phone.LEFT_SOFT);
        assertTrue(owned[1]);
        assertEquals(2000, Phone.field("credits"));
        Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT_SOFT);
        assertFalse(owned[2]);
        assertTrue((Boolean) Phone.field("shopNoticeShown"));
        assertEquals(2, Phone.field("requestedCar"));
        assertEquals(2000, Phone.field("credits"));
        // The right soft key closes the notice but stays in the shop, state 55, with carSlot back
        // at 0.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(55, RaceCanvas.currentState);
        assertEquals(0, Phone.field("carSlot"));
    }
}
