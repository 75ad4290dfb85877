/*
 * Tests startup: the loading bar is at 4 once introTimer reaches 48, music has started by the
 * title, and FIRE shows the main menu canvas.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends GameHarness {
    @Test
    public void loadingBarThenTitleThenMainMenu() {
        start(false);
        waitFor(() -> game.introTimer == 48);
        assertEquals(4, game.loadProgress);
        waitFor(() -> game.introCounter > 6);
        assertEquals(1, game.musicStarted);
        press(FIRE);
        waitFor(() -> game.menuState == 2);
        assertEquals(game.canvas, display().getCurrent());
    }
}
