import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts RACE in MicroEmulator's headless runner and presses keys on its canvas as the phone does.
 */
class Phone {
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static void start() {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "RACE"});
        waitFor(12);
    }

    // Starts the game, answers the music question and stops on the main menu.
    static void toMainMenu() {
        start();
        press(DOWN, FIRE);
        waitFor(14);
    }

    // Moves the main menu's highlight to an item and chooses it.
    static void choose(int item) {
        int[] selection = (int[]) field("menuSelection");
        while (selection[0] != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            RACE.game.keyPressed(keyCode);
            sleep(150);
            RACE.game.keyReleased(keyCode);
            sleep(250);
        }
    }

    // Waits until the game is in the state; fails after ten seconds.
    static void waitFor(int state) {
        for (long end = System.currentTimeMillis() + 10000; RaceCanvas.currentState != state; sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + RaceCanvas.currentState + ", not " + state);
            }
        }
        sleep(200);
    }

    // Reads a field of the canvas that the game keeps to itself.
    static Object field(String name) {
        return field(RaceCanvas.class, name);
    }

    static Object field(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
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
