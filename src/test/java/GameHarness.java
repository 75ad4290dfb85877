import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

import static org.junit.Assert.assertTrue;

/**
 * Starts ChickenLethal_M2 in MicroEmulator's headless mode and sends keys and commands the way
 * the emulator does. One emulator serves every test in the JVM; each start is a new MIDlet.
 */
public abstract class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;
    ChickenLethal_M2 game;

    // A new MIDlet; the record stores are cleared first unless keepStores
    ChickenLethal_M2 start(boolean keepStores) {
        if (game != null) {
            game.timer.cancel();
        }
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--appclassloader", "system", "ChickenLethal_M2"});
        } else {
            if (!keepStores) {
                ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        game = (ChickenLethal_M2) MIDletBridge.getCurrentMIDlet();
        return game;
    }

    // A new MIDlet past the loading bar and title, on the main menu
    ChickenLethal_M2 toMenu(boolean keepStores) {
        start(keepStores);
        waitFor(() -> game.menuState == 1 && game.introCounter > 6);
        press(FIRE);
        waitFor(() -> game.menuState == 2);
        return game;
    }

    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause(10);
        }
    }

    // Some ticks of the game's own timer
    void ticks(int count) {
        pause(60 * count);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        pause(100);
    }

    // Fires the command held in the named field of the current screen
    static void command(String field) throws Exception {
        Displayable current = display().getCurrent();
        Field f = current.getClass().getDeclaredField(field);
        f.setAccessible(true);
        display().commandAction((Command) f.get(current), current);
    }
}
