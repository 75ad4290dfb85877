/*
 * Tests the main menu: six entries whose index wraps between 1 and 6, a first label that follows
 * lastResult, FIRE returning from the instruction and about screens, and an exit entry that ends
 * the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameHarness {
    @Test
    public void upAndDownWrapAndFirstLabelFollowsLastResult() throws Exception {
        toMenu(false);
        // UP from 1 wraps to 6, and DOWN wraps back to 1.
        press(UP);
        waitFor(() -> game.menuIndex == 6);
        press(DOWN);
        waitFor(() -> game.menuIndex == 1);
        waitForFirstLabel("开始游戏");
        game.lastResult = 1;
        waitForFirstLabel("继续");
        game.lastResult = 2;
        waitForFirstLabel("再次尝试");
    }

    @Test
    public void instructionsAndAboutReturnOnFire() {
        toMenu(false);
        press(DOWN);
        press(FIRE);
        waitFor(() -> game.menuState == 3);
        press(FIRE);
        waitFor(() -> game.menuState == 2);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> game.menuState == 6);
        press(FIRE);
        waitFor(() -> game.menuState == 2);
    }

    @Test
    public void exitEndsTheMidlet() {
        toMenu(false);
        // UP wraps to entry 6, which exits.
        press(UP);
        press(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
