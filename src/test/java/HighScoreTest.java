/*
 * Tests the local high-score table: the upload form offered when a finished game's score beats the
 * table, the end menu's entries, and the saved record and unlocked level across a restart. It also
 * calls sortScores, saveRecord, parseRecord and parseUnlocked directly. The private sortScores is
 * reached by reflection.
 */
import java.lang.reflect.Method;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class HighScoreTest extends GameHarness {
    // From play, `*` at the upload prompt with a score that beats the table: the local form
    Form toUploadForm(int score) {
        finishGame(score);
        // At the upload prompt, STAR opens the local form only for a score that beats the table.
        press(STAR);
        waitFor(() -> game.uploadForm != null && display().getCurrent() == game.uploadForm);
        pause(100);
        return game.uploadForm;
    }

    static TextField field(Form form, int index) {
        return (TextField) form.get(index);
    }

    @Test
    public void scoreThatBeatsTheTablePlacesTheNameAndSaves() throws Exception {
        toMenu(false);
        // A record of name::email::country:: fills the form's three fields, as the asserts below
        // show.
        game.playerRecord = "Ann::a@b::NZ::";
        toPlay(1);
        Form form = toUploadForm(300);
        assertEquals("Ann", field(form, 0).getString());
        assertEquals("a@b", field(form, 1).getString());
        assertEquals("NZ", field(form, 2).getString());
        // With an empty name, OK leaves the form on screen.
        field(form, 0).setString("");
        command("okCommand");
        assertSame(form, display().getCurrent());
        field(form, 0).setString("Zed");
        command("okCommand");
        waitFor(() -> game.menuState == 9 && display().getCurrent() == game.canvas);
        // 300 places Zed first, and the table stays at five names.
        assertArrayEquals(new String[] {"Zed", "A", "B", "C", "D"}, game.highNames);
        game.loadRecord();
        // The saved record holds the five names and scores with their separators, then the player
        // record, then the last level, here 0.
        assertEquals("Zed@300/A*0~B^0(C)0!D#0%Zed::a@b::NZ::0", game.savedRecord);
    }

    @Test
    public void cancelPoundAndAScoreThatBeatsNothingGoToTheEndMenu() throws Exception {
        toMenu(false);
        toPlay(1);
        toUploadForm(300);
        // Cancel reaches the end menu without placing the score, so the top score stays 0.
        command("cancelCommand");
        waitFor(() -> game.menuState == 9 && display().getCurrent() == game.canvas);
        assertEquals(0, game.highScores[0]);
        press(FIRE);
        toPlay(1);
        // A score of 0 beats nothing, so STAR goes straight to the end menu.
        finishGame(0);
        press(STAR);
        waitFor(() -> game.menuState == 9);
        press(FIRE);
        toPlay(1);
        finishGame(300);
        // POUND declines a winning score; the end menu then has index 1 selected.
        press(POUND);
        waitFor(() -> game.menuState == 9 && game.menuIndex == 1);
    }

    // From level select: a game lost in stage 2 of level 1, declined at the upload prompt
    void loseInStageTwo() {
        toPlay(1);
        clearIntoStage(2);
        finishGame(500);
        press(POUND);
        waitFor(() -> game.menuState == 9);
    }

    @Test
    public void endMenuRetryMainMenuAndExit() throws Exception {
        toMenu(false);
        loseInStageTwo();
        // The end menu's selected entry goes back to level select with stage 1 and score 0.
        press(FIRE);
        waitFor(() -> game.menuState == 12);
        assertEquals(1, game.stage);
        assertEquals(0, game.score);
        loseInStageTwo();
        // DOWN then FIRE goes to the main menu, whose first label is then the one MenuTest ties to
        // lastResult 2.
        press(DOWN);
        press(FIRE);
        waitFor(() -> game.menuState == 2);
        waitForFirstLabel("再次尝试");
        press(FIRE);
        waitFor(() -> game.menuState == 12);
        assertEquals(1, game.stage);
        loseInStageTwo();
        // UP wraps to the exit entry, which ends the MIDlet.
        press(UP);
        press(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }

    @Test
    public void savedRecordAndUnlockedLevelSurviveARestart() throws Exception {
        toMenu(false);
        toPlay(1);
        // Starting at stage 3 means one cleared stage finishes level 1 and opens level 2.
        game.stage = 3;
        clearStage();
        waitFor(() -> game.phase == 0 && game.level == 2);
        press(FIRE);
        waitFor(() -> game.phase == 1 && game.inputState == 5);
        press(FIRE);
        waitFor(() -> game.phase == 17);
        Form form = toUploadForm(300);
        field(form, 0).setString("Ann");
        field(form, 1).setString("a@b");
        field(form, 2).setString("NZ");
        command("okCommand");
        waitFor(() -> game.menuState == 9);

        // Keeping the stores lets the new MIDlet read the saved level and record.
        toMenu(true);
        assertEquals(2, game.unlockedLevel);
        // Two DOWNs select the third entry, the high-score screen (menuState 4).
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor(() -> game.menuState == 4);
        assertArrayEquals(new String[] {"Ann", "A", "B", "C", "D"}, game.highNames);
        assertArrayEquals(new int[] {300, 0, 0, 0, 0}, game.highScores);
        press(FIRE);
        toPlay(1);
        // 10 still beats the table's 0 entries, so the form opens, filled from the saved record.
        form = toUploadForm(10);
        assertEquals("Ann", field(form, 0).getString());
        assertEquals("a@b", field(form, 1).getString());
        assertEquals("NZ", field(form, 2).getString());
    }

    @Test
    public void sortScoresRecordLayoutAndUnlockedLevelRules() throws Exception {
        start(false);
        // Only the MIDlet is started; the inner form is built directly, so sortScores can run
        // without any play.
        Object form = game.new UploadScoreForm();
        Method sort = form.getClass().getDeclaredMethod("sortScores");
        sort.setAccessible(true);
        game.highNames = new String[] {"a", "b", "c", "d", "e"};
        game.highScores = new int[] {50, 40, 30, 20, 10};
        String[] names = {"m", "t", "s", "n"};
        int[] scores = {35, 60, 40, 30};
        // Trace from 50,40,30,20,10: m 35 gives 50,40,35,30,20; t 60 gives 60,50,40,35,30; s 40
        // ties and goes below, giving 60,50,40,40,35; n 30 is below 35 and changes nothing.
        for (int i = 0; i < 4; i++) {
            game.playerName = names[i];
            game.score = scores[i];
            sort.invoke(form);
        }
        // middle, top, a tie goes below, and 30 beats nothing and is kept
        assertArrayEquals(new String[] {"t", "a", "b", "s", "m"}, game.highNames);
        assertArrayEquals(new int[] {60, 50, 40, 40, 35}, game.highScores);
        assertEquals(30, game.score);

        game.playerRecord = "Zed::z@y::FR::";
        game.lastLevel = 3;
        // Writing and then parsing brings back the table, the player record and the last level.
        game.saveRecord();
        game.highNames = new String[5];
        game.highScores = new int[5];
        game.playerRecord = null;
        game.lastLevel = 0;
        game.parseRecord();
        assertArrayEquals(new String[] {"t", "a", "b", "s", "m"}, game.highNames);
        assertArrayEquals(new int[] {60, 50, 40, 40, 35}, game.highScores);
        assertEquals("Zed::z@y::FR::", game.playerRecord);
        assertEquals(3, game.lastLevel);

        // "0" sets unlockedLevel to 1, while "x" leaves its value as it was.
        game.parseUnlocked("0");
        assertEquals(1, game.unlockedLevel);
        game.unlockedLevel = 4;
        game.parseUnlocked("x");
        assertEquals(4, game.unlockedLevel);
    }
}
