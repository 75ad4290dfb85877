/*
 * Tests play: level select, the fence's limits and gaps, stage and level progress, the level-three
 * warning, the level-five falling sprite, time out and the pause menu. Tests put chickens in place
 * with configure and then wait on the game's own timer.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest extends GameHarness {
    // Holds a key for some play ticks (timeLeft counts them); the fence positions seen, in order
    List<Integer> hold(int keyCode, int ticks) {
        // Samples boardTop every 5 ms until timeLeft has dropped by the given ticks, adding a
        // value only when it differs from the last one seen.
        List<Integer> seen = new ArrayList<>();
        int end = game.timeLeft - ticks;
        display().keyPressed(keyCode);
        for (; game.timeLeft > end; pause(5)) {
            if (seen.isEmpty() || seen.get(seen.size() - 1) != game.boardTop) {
                seen.add(game.boardTop);
            }
        }
        display().keyReleased(keyCode);
        return seen;
    }

    static int last(List<Integer> values) {
        return values.get(values.size() - 1);
    }

    @Test
    public void levelSelectStartsOnlyUnlockedLevels() {
        toMenu(false);
        press(FIRE);
        waitFor(() -> game.menuState == 12);
        // LEFT at level 1 stays at 1, and five RIGHTs stop at 5, so locked levels can be selected.
        press(LEFT);
        assertEquals(1, game.level);
        for (int i = 0; i < 5; i++) {
            press(RIGHT);
        }
        assertEquals(5, game.level);
        // FIRE on locked level 5 stays on the menu screen after three ticks.
        press(FIRE);
        ticks(3);
        assertEquals(1, game.screenMode);
        game.unlockedLevel = 5;
        toPlay(5);
        assertEquals(5, game.level);
    }

    @Test
    public void fenceLimitsAndGapsInLevelsOneAndTwo() {
        toMenu(false);
        toPlay(1);
        // UP moves the fence 7 px a tick from 58, and only four values in 10 ticks means it stops
        // at 37.
        assertEquals(Arrays.asList(58, 51, 44, 37), hold(UP, 10));
        assertEquals(170, last(hold(DOWN, 25)));
        // Gap from boardTop + 7 to boardTop + 33
        game.sprites[0].configure(0, 80, game.boardTop + 20, 0, 0, 2, 0);
        game.sprites[2].configure(0, 80, 119, 0, 0, 2, 0);
        waitFor(() -> game.sprites[0].x > 88);
        assertTrue(game.sprites[2].x <= 80);

        toMenu(false);
        game.unlockedLevel = 2;
        toPlay(2);
        // Level 2 has other limits: 121 going down and 9 going up.
        assertEquals(121, last(hold(DOWN, 15)));
        assertEquals(9, last(hold(UP, 25)));
        // The second gap is 90 px lower: 106 to 132
        game.sprites[2].configure(0, 80, 119, 0, 0, 2, 0);
        waitFor(() -> game.sprites[2].x > 88);
    }

    @Test
    public void threeClearedStagesRaiseTheLevelAndSaveIt() {
        toMenu(false);
        toPlay(1);
        clearStage();
        waitFor(() -> game.phase == 0 && game.stage == 2);
        ticks(5);
        // The stage started with score 0, so the score after the clear equals the time left.
        assertEquals(game.timeLeft, game.score);
        press(FIRE);
        waitFor(() -> game.phase == 17);
        clearIntoStage(3);
        clearStage();
        // A third cleared stage raises the level to 2 and resets the stage to 1. The unlocked
        // level is saved to LevelStore and at the end of the high-score record.
        waitFor(() -> game.phase == 0 && game.level == 2);
        assertEquals(1, game.stage);
        assertEquals(2, game.unlockedLevel);
        assertEquals("2", LevelStore.load());
        game.loadRecord();
        assertTrue(game.savedRecord.endsWith("%::::::2"));
        press(FIRE);
        waitFor(() -> game.phase == 1 && game.inputState == 5);
        press(FIRE);
        waitFor(() -> game.phase == 17 && game.level == 2);
    }

    @Test
    public void clearingLevelThreeWithThreeTurnedChickensOpensLevelFour() {
        toMenu(false);
        game.unlockedLevel = 3;
        toPlay(3);
        clearIntoStage(2);
        clearIntoStage(3);
        // In level 3, the odd chickens 1, 3 and 5 are put on the right and turned, and the stage
        // still counts as cleared.
        clearStage(1, 3, 5);
        waitFor(() -> game.phase == 0 && game.level == 4);
        // At level 4 the game stays in phase 0 until FIRE.
        ticks(3);
        assertEquals(0, game.phase);
        press(FIRE);
        waitFor(() -> game.phase == 1 && game.inputState == 5);
    }

    @Test
    public void warningInLevelThreeTurnsChickensUntilTheGameIsLost() {
        toMenu(false);
        game.unlockedLevel = 3;
        toPlay(3);
        // Raising warnDelay makes the warning start.
        game.warnDelay = 100;
        waitFor(() -> game.warnCounter > 0);
        for (int i = 1; i < 6; i += 2) {
            // Odd chickens set as kind 1 at the warning sprite end as kind 0 by the time the game
            // is lost.
            game.sprites[i].configure(1, game.warningSprite.x, game.warningSprite.y, 0, 0, 0, 0);
        }
        waitFor(() -> game.phase == 3);
        assertEquals(0, game.sprites[1].kind + game.sprites[3].kind + game.sprites[5].kind);
    }

    // The falling sprite starts again from the top over a column of the given chickens
    void dropOn(int... indexes) {
        // Puts the falling sprite back above the screen and stacks the chickens under it 25 px
        // apart, from y 40. Each chicken's kind follows its index's parity.
        game.farmerSprite.y = -15;
        for (int k = 0; k < indexes.length; k++) {
            game.sprites[indexes[k]].configure(indexes[k] % 2, game.farmerSprite.x, 40 + 25 * k, 0, 0, 0, 0);
        }
    }

    @Test
    public void fallingSpriteInLevelFiveTakesChickensAndLosesTheGame() {
        toMenu(false);
        game.unlockedLevel = 5;
        toPlay(5);
        // Mixing even chickens into the drop ends the game. Sprite 1 ends at x -50 with status 1,
        // sprite 0 at x 220, and sprite 4 with status 2.
        dropOn(1, 0, 2, 4);
        waitFor(() -> game.phase == 3);
        assertEquals(-50, game.sprites[1].x);
        assertEquals(1, game.sprites[1].status);
        assertEquals(220, game.sprites[0].x);
        assertEquals(2, game.sprites[4].status);
    }

    @Test
    public void levelFiveIsWonWhenEveryWhiteChickenIsTaken() {
        toMenu(false);
        game.unlockedLevel = 5;
        toPlay(5);
        // Only odd chickens are dropped on, three, four and five over the stages, and phase 4
        // follows the third stage.
        dropOn(1, 3, 5);
        waitFor(() -> game.phase == 0 && game.stage == 2);
        press(FIRE);
        waitFor(() -> game.phase == 17);
        dropOn(1, 3, 5, 7);
        waitFor(() -> game.phase == 0 && game.stage == 3);
        press(FIRE);
        waitFor(() -> game.phase == 17);
        dropOn(1, 3, 5, 7, 9);
        waitFor(() -> game.phase == 4 && game.inputState == 1);
        press(FIRE);
        waitFor(() -> game.resultState == 2 && game.inputState == 2);
        press(FIRE);
        waitFor(() -> game.menuState == 11);
    }

    @Test
    public void timeOutShowsTotalThenLossImageThenUploadPrompt() {
        toMenu(false);
        toPlay(1);
        finishGame(321);
        // A time out ends with resultState 1 and leaves the score as it was.
        assertEquals(1, game.resultState);
        assertEquals(321, game.score);
    }

    @Test
    public void pauseMenuAndBanner() throws Exception {
        toMenu(false);
        toPlay(1);
        // POUND pauses and timeLeft holds; a second POUND lets it count down again.
        press(POUND);
        waitFor(() -> game.paused);
        int time = game.timeLeft;
        ticks(5);
        assertEquals(time, game.timeLeft);
        press(POUND);
        waitFor(() -> game.timeLeft < time);
        // STAR opens the pause menu (menuState 10), and its second entry resumes play.
        press(STAR);
        waitFor(() -> game.menuState == 10 && game.screenMode == 1);
        press(DOWN);
        press(FIRE);
        waitFor(() -> game.screenMode == 2);
        // The score of 77 survives the trip to the main menu and back through its first entry.
        game.score = 77;
        press(STAR);
        press(UP);
        press(FIRE);
        waitFor(() -> game.menuState == 2);
        waitForFirstLabel("继续");
        press(FIRE);
        waitFor(() -> game.screenMode == 2 && game.phase == 17);
        assertEquals(77, game.score);
        // The pause menu's first entry restarts the level, with stage 1, score 0 and phase 1.
        game.stage = 2;
        press(STAR);
        press(FIRE);
        waitFor(() -> game.screenMode == 2 && game.phase == 1);
        assertEquals(0, game.score);
        assertEquals(1, game.stage);
    }
}
