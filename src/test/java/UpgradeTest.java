/*
 * With 5000 credits, two raises of upgrade 0 leave it at level 2 and 3500 credits, and one step
 * down refunds 1000. So the first step costs 500 and the second 1000, and cancelling with the
 * right soft key restores all 5000.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UpgradeTest {
    @Test
    public void cancelledUpgradeGivesTheMoneyBack() throws Exception {
        Phone.toOptions(5000);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
        Phone.waitFor(50);
        byte[] levels = (byte[]) Phone.field("upgradeLevels");
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, levels[0]);
        assertEquals(3500, Phone.field("credits"));
        Phone.press(Phone.LEFT);
        assertEquals(1, levels[0]);
        assertEquals(4500, Phone.field("credits"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(54);
        assertEquals(5000, Phone.field("credits"));
    }
}
