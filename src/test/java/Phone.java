import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts RACE in MicroEmulator's headless runner and presses keys on its canvas as the phone does.
 */
class Phone {
    /**
     * Arrows and fire are the keypad digits '2', '8', '4', '6' and '5' as character codes; the
     * soft keys are negative.
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int ONE = 49, THREE = 51, NINE = 57;

    static void start() {
        // The memory record store starts empty on every start, so no money or settings carry over.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "RACE"});
        waitFor(12);
    }

    // Starts the game as Headless does, with the money saved in the phone's record store beforehand.
    static void start(int money) throws Exception {
        // Headless's own emulator is reused so the record can be written before the MIDlet starts.
        Common emulator = (Common) field(Headless.class, new Headless(), "emulator");
        emulator.initParams(new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "RACE")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeInt stores the amount as four big-endian bytes, 12000 as 00 00 2E E0.
        new DataOutputStream(bytes).writeInt(money);
        RecordStore store = RecordStore.openRecordStore("Money", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        // The MIDlet starts only after the record exists, so it finds the money when it loads.
        emulator.initMIDlet(true);
        waitFor(12);
    }

    // Starts the game, answers the music question and stops on the main menu.
    static void toMainMenu() {
        start();
        // DOWN then FIRE answers the question; StartTest shows the music ends up on.
        press(DOWN, FIRE);
        waitFor(14);
    }

    // Turns the game's cheats on with its key sequence on the main menu.
    static void cheat() {
        press(UP, ONE, RIGHT, DOWN);
    }

    // Waits until the player's race is over.
    static void waitForFinish() {
        // Fails after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; !RaceCanvas.raceFinished; sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the race goes on");
            }
        }
        // Lets the game leave the race before the caller checks its state.
        sleep(300);
    }

    // Starts the game with the money saved and opens the options of the first level.
    static void toOptions(int money) throws Exception {
        start(money);
        press(DOWN, FIRE);
        waitFor(14);
        choose(0);
        waitFor(52);
        press(LEFT_SOFT);
        waitFor(54);
    }

    // Waits until MicroEmulator has destroyed the MIDlet.
    static boolean destroyed() {
        // Polls for up to five seconds, 50 times 100 ms.
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(RACE.instance) != null; i++) {
            sleep(100);
        }
        return MIDletBridge.getMIDletContext(RACE.instance) == null;
    }

    // Moves the highlight of the main or the pause menu to an item and chooses it.
    static void choose(int item) {
        // The array is read live, so the loop sees each press; an item the menu lacks never ends
        // it.
        int[] selection = (int[]) field("menuSelection");
        while (selection[0] != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    // Holds each key until a frame has seen it pressed, then lets the game act on the press and
    // on the release.
    static void press(int... keyCodes) {
        byte[] keys = (byte[]) field("keyStates");
        for (int keyCode : keyCodes) {
            // Index into keyStates; any other code, RIGHT_SOFT included, uses slot 14.
            int key = keyCode == UP ? 1 : keyCode == DOWN ? 2 : keyCode == LEFT ? 3 : keyCode == RIGHT ? 4
                    : keyCode == FIRE ? 5 : keyCode == ONE ? 7 : keyCode == THREE ? 8 : keyCode == NINE ? 10
                    : keyCode == LEFT_SOFT ? 13 : 14;
            RACE.game.keyPressed(keyCode);
            // Without this wait, a press and release between two frames would go unseen; there is
            // no timeout.
            while (keys[key] <= 0) {
                sleep(1);
            }
            RACE.game.keyReleased(keyCode);
            // Two full frames after the release let the game act before the next key or check.
            for (int frame = RaceCanvas.frameCount + 2; RaceCanvas.frameCount < frame; ) {
                sleep(2);
            }
        }
    }

    // Waits until the game is in the state; fails after ten seconds.
    static void waitFor(int state) {
        waitFor(state, 10000);
    }

    static void waitFor(int state, long ms) {
        for (long end = System.currentTimeMillis() + ms; RaceCanvas.currentState != state; sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + RaceCanvas.currentState + ", not " + state);
            }
        }
        // Gives the new state a few frames before the caller goes on.
        sleep(200);
    }

    // Reads a field of the canvas that the game keeps to itself.
    static Object field(String name) {
        return field(RaceCanvas.class, name);
    }

    static Object field(Class<?> type, String name) {
        return field(type, null, name);
    }

    /**
     * Reads static fields when owner is null; only fields declared on the type itself are found.
     */
    static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Turns a wrong field name into a failed test.
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
