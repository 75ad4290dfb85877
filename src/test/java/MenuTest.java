import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class MenuTest extends GameHarness {
    @Test
    public void upAndDownWrapAndFirstLabelFollowsLastResult() throws Exception {
        toMenu(false);
        press(UP);
        waitFor(() -> game.menuIndex == 6);
        press(DOWN);
        waitFor(() -> game.menuIndex == 1);
        String[] items = (String[]) get(game.canvas, "mainItems");
        assertEquals("开始游戏", items[0]);
        game.lastResult = 1;
        waitFor(() -> "继续".equals(items[0]));
        game.lastResult = 2;
        waitFor(() -> "再次尝试".equals(items[0]));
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
        press(UP);
        press(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
