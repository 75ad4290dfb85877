import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;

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
    Process server;
    BufferedReader serverOut;

    @After
    public void stop() {
        game.timer.cancel();
        if (server != null) {
            server.destroy();
        }
    }

    // The stand-in score server (stubs/) on the port, as the README starts it
    void startServer(int port) throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
            "" + port).redirectErrorStream(true).start();
        serverOut = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        assertTrue(serverOut.readLine().startsWith("score server"));
    }

    // The game's http requests go through a proxy on this port of localhost
    static int useProxy() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + port);
        return port;
    }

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

    // A new MIDlet past the title, on the main menu; the loading bar's time is skipped
    ChickenLethal_M2 toMenu(boolean keepStores) {
        start(keepStores);
        waitFor(() -> game.menuState == 1);
        game.introTimer = 48;
        waitFor(() -> game.introCounter > 6);
        press(FIRE);
        waitFor(() -> game.menuState == 2);
        return game;
    }

    // From the main menu or level select through the level's intro into play
    void toPlay(int level) {
        if (game.menuState == 2) {
            press(FIRE);
        }
        waitFor(() -> game.menuState == 12);
        while (game.level < level) {
            press(RIGHT);
        }
        press(FIRE);
        waitFor(() -> game.screenMode == 2 && game.inputState == 5);
        press(FIRE);
        waitFor(() -> game.phase == 17);
    }

    // Every chicken of the stage on its own side: even ones right, odd ones left, the odd ones
    // given as turned (kind 0) right
    void clearStage(int... turned) {
        for (int i = 0; i < 10; i++) {
            int kind = i % 2;
            for (int index : turned) {
                kind = index == i ? 0 : kind;
            }
            game.sprites[i].configure(kind, kind == 0 ? 130 : 40, 100, 0, 0, 0, 0);
        }
    }

    // Clears the stage in play, then FIRE past the end-of-stage screen into the given stage
    void clearIntoStage(int stage) {
        clearStage();
        waitFor(() -> game.phase == 0 && game.stage == stage);
        press(FIRE);
        waitFor(() -> game.phase == 17);
    }

    // Time runs out with the given score; FIRE past the total and the result image
    void finishGame(int score) {
        game.score = score;
        game.timeLeft = 1;
        waitFor(() -> game.phase == 3 && game.inputState == 1);
        press(FIRE);
        waitFor(() -> game.inputState == 2);
        press(FIRE);
        waitFor(() -> game.menuState == 11 && game.screenMode == 1);
    }

    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out in menuState " + game.menuState + " screenMode " + game.screenMode + " phase "
                + game.phase + " inputState " + game.inputState, System.currentTimeMillis() < end);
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
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        pause(100);
    }

    // Fires the command held in the named field of the current screen
    static void command(String field) throws Exception {
        Displayable current = display().getCurrent();
        display().commandAction((Command) get(current, field), current);
    }

    // The main menu's first entry reads the label once it is repainted
    void waitForFirstLabel(String label) throws Exception {
        String[] items = (String[]) get(game.canvas, "mainItems");
        waitFor(() -> label.equals(items[0]));
    }

    static String text(Form form, int index) {
        return ((StringItem) form.get(index)).getText();
    }

    static Object get(Object owner, String field) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }
}
