import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        Phone.toMainMenu();
        Phone.choose(5);
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(RACE.instance) != null; i++) {
            Phone.sleep(100);
        }
        assertNull(MIDletBridge.getMIDletContext(RACE.instance));
        assertEquals(-1, RaceCanvas.currentState);
    }
}
