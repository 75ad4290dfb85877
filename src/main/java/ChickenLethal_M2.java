/*
 * Runs a fence-sorting game and its menus on one full-screen canvas, with a 60 ms timer task that
 * either repaints the canvas or ticks one of two network forms, chosen by screenId. Painting does
 * more than draw: drawScreen and drawGame advance timers and move the fence, and each Sprite.draw
 * moves its sprite and then re-runs the stage, level, win and loss checks on the MIDlet's shared
 * fields. Key handlers only set those fields, and the next paint acts on them. The top five
 * scores, the player's details and the last level are packed into one record-store string, while
 * the unlocked level is kept separately through LevelStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * All screens share the state held in these fields; every inner class reaches it through a game
 * reference that is set to the enclosing instance in its constructor.
 */
public class ChickenLethal_M2 extends MIDlet {
    Timer timer;
    GameTask gameTask;
    Display display;
    GameCanvas canvas;
    /**
     * Chickens. Stage 1 plays sprites 0 to 5, stages 2 and 3 add 6 and 7, and 8 and 9 join only in
     * stage 3 of level 5. The odd-indexed sprites feed the lane readiness flags.
     */
    Sprite[] sprites;
    /**
     * Kind 2 sprite, drawn in levels 3 and 4 only while warnCounter is between 1 and 49; kind 1
     * chickens run checkHit against its position during that window.
     */
    Sprite warningSprite;
    /**
     * Kind 3 sprite, drawn only in level 5, that falls from the top and restarts at an x taken
     * from spawnXs; every chicken runs checkHit against its position.
     */
    Sprite farmerSprite;
    String levelLabel;
    /**
     * Highest level the level-select screen will start; a stored value of zero is read back as 1,
     * and updateLevelLabel only ever raises it.
     */
    public int unlockedLevel;
    GlobalScoreForm globalScoreForm;
    UploadScoreForm uploadForm;
    ScoreSubmitForm submitForm;
    /**
     * Started once when the loading bar finishes and stopped each time the main menu is painted.
     */
    Player music;
    /**
     * Flipped by a back key during play. While true, paint draws only the pause banner, so time,
     * the fence and every sprite stand still, because they advance only inside drawGame.
     */
    boolean paused;
    /**
     * True when the upload form was opened with FIRE, which makes its OK go on to the global
     * submission; false when it was opened by an accept key, which saves locally only.
     */
    boolean gameWon;
    private Image introImage;
    private Image pressImage;
    private Image starImage;
    private Image[] eyeImages;
    private Image menuBtnImage;
    private Image btnOverImage;
    private Image menuBgImage;
    /**
     * 1 paints menus through drawScreen and 2 paints play through drawGame; keyPressed splits on
     * the same value.
     */
    public int screenMode;
    /**
     * Menu screen for drawScreen: 0 loads images, 1 loading bar and intro, 2 main menu, 3
     * instructions, 4 local scores, 5 global-score prompt, 6 about, 7 exit, 9 end-of-game menu, 10
     * pause menu, 11 upload prompt, 12 level select.
     */
    public int menuState;
    /**
     * 1-based highlighted entry in the main, end and pause menus; drawing compares it with the
     * 0-based loop index, so entry 0 is lit when this is 1.
     */
    public int menuIndex;
    private Image caodiImage;
    private Image jt01Image;
    private Image jt02Image;
    private Image bzImage;
    private Image xsb1Image;
    private Image xsb2Image;
    private Image[] levelImages;
    private Image zl01Image;
    private Image zl02Image;
    private Image goLossImage;
    private Image goWinImage;
    private Image[] farmerImages;
    private Image[] bjImages;
    private Image[] hjImages;
    private Image[] djImages;
    private Image[] loadingImages;
    /**
     * Intro eye image index; it is 0 only for the first intro frame and then cycles 1 to 4.
     */
    public int eyeFrame;
    /**
     * Top y of the fence gap. In levels 2 and 4 a second gap of the same height sits 90 pixels
     * lower, and both move together.
     */
    public int boardTop;
    /**
     * Gap height, kept at 40, so a chicken can cross while its y lies between boardTop + 7 and
     * boardTop + 33.
     */
    public int boardHeight;
    /**
     * Current level, 1 to 5; the level-select arrows and the level-up chain keep it in that range,
     * which matters because levelImages is indexed by level - 1.
     */
    public int level;
    /**
     * Stage within a level, 1 to 3; it decides which sprites are drawn and which clear and loss
     * checks apply.
     */
    public int stage;
    /**
     * Play phase: 1 level banner waiting for FIRE, 17 playing, 0 stage result, 3 game lost or time
     * up, 4 game won.
     */
    public int phase;
    /**
     * Pending stage-result transition: 0 after stage 1 clears, 1 after stage 2, 2 after stage 3 or
     * a level-up; each becomes 5 once phase 0 has been set, so the result screen is entered only
     * once.
     */
    public int subPhase;
    /**
     * 0 while a game runs, 1 after FIRE on the loss total, 2 after FIRE on the win total; 1 and 2
     * make drawGame show the end image instead of the field.
     */
    public int resultState;
    /**
     * Frames counted toward the next warning; a warning begins once this passes warnCycle * 100.
     */
    public int warnDelay;
    /**
     * Frames the current warning has been showing; it is visible while 1 to 49 and cleared back to
     * 0 at 51.
     */
    public int warnCounter;
    /**
     * Number of the next warning, so each threshold sits 100 frames beyond the previous one.
     */
    public int warnCycle;
    /**
     * 1 while a warning is running, which makes warnCounter count.
     */
    public int warnShowing;
    /**
     * Frames spent on the loading bar; the intro art takes over at 48.
     */
    public int introTimer;
    /**
     * Loading animation step 0 to 3, advanced on every third loading frame.
     */
    public int loadFrame;
    /**
     * 1 while an up key is held during play; drawGame moves the fence 7 pixels per frame while it
     * is set, and keyReleased clears it.
     */
    public byte upHeld;
    public byte downHeld;
    /**
     * 1 while odd sprite 1 is on its goal side; lane2 to lane5 follow sprites 3, 5, 7 and 9 the
     * same way.
     */
    public int lane1Ready;
    public int lane2Ready;
    public int lane3Ready;
    public int lane4Ready;
    public int lane5Ready;
    /**
     * Index into spawnXs for the farmer's next start x; it wraps from 14 back to 0, so it stays
     * within 0 to 13.
     */
    public int spawnIndex;
    /**
     * Loading bar segments of 27 pixels each; four are added over the 48 loading frames.
     */
    public int loadProgress;
    /**
     * Farmer start x values, all between 44 and 150, inside the 176-pixel play area.
     */
    public int[] spawnXs;
    /**
     * Farmer frame 0 to 2, kept here rather than in Sprite and stepped by the farmer's own draw.
     */
    public int animFrame;
    /**
     * How the main menu's first item behaves: 0 for a fresh start and 2 after the end menu lead to
     * level select, 1 after leaving the pause menu resumes the running game.
     */
    public int lastResult;
    /**
     * Intro frames; once past 6 it is pinned at 8, which both keeps the prompt drawn and lets FIRE
     * open the main menu.
     */
    public int introCounter;
    /**
     * Frames left in the stage. It is reset to 1000 per stage and counted down once per painted
     * play frame, so at 60 ms per tick a stage lasts about 60 seconds; whatever remains at a stage
     * end is added to score.
     */
    public int timeLeft;
    /**
     * Running total; zeroed on a new game and by sortScores once it has entered the top five.
     */
    public int score;
    /**
     * 1 once the current stage result has added timeLeft to score, so repeated paints of the
     * result screen add it only once.
     */
    public int scoreSaved;
    /**
     * Set by checkHit in level 5 and cleared right after the star image is drawn once at the
     * farmer.
     */
    public int farmerHit;
    /**
     * Set by drawGame to say which FIRE action keyPressed accepts: 5 on the banner, 4 on a stage
     * result, 1 on the final total, 2 on the end image, 0 while playing.
     */
    public int inputState;
    /**
     * 1 once the current stage's clear has been registered; the loss checks also skip a stage
     * while it is set.
     */
    public int stageCleared;
    /**
     * 1 after the music has been started, so the intro starts it only once.
     */
    public int musicStarted;
    /**
     * Which object the timer drives: 2 the canvas, 1 the global score form, 4 the submit form; 3,
     * the upload form, gets no tick.
     */
    int screenId;
    /**
     * Level stored as the record's final character; parseRecord reads a single digit, which covers
     * 1 to 5.
     */
    int lastLevel;
    /**
     * Top five names, best first, paired by index with highScores.
     */
    String[] highNames;
    int[] highScores;
    /**
     * Raw record string read by loadRecord.
     */
    String savedRecord;
    /**
     * Player details as name::email::country:: used to prefill the upload form.
     */
    String playerRecord;
    /**
     * Name typed on the upload form, with record separators replaced by '_'.
     */
    String playerName;

    /**
     * Reads record 1 of the store into savedRecord. Any exception, from opening the store or from
     * bad data, is dropped and savedRecord keeps its previous value.
     */
    public final void loadRecord() {
        try {
             // Passing true creates the store on first run; an empty store skips the read.
             RecordStore store = RecordStore.openRecordStore("ChickenLethal_M2", true);
             if (store != null && store.getNumRecords() != 0) {
                   byte[] record = store.getRecord(1);
                   ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
                   DataInputStream dataIn = new DataInputStream(byteIn);
                   // readUTF expects the two-byte length prefix that writeUTF adds in saveRecord.
                   savedRecord = dataIn.readUTF();
                   dataIn.close();
                   byteIn.close();
            }
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    // Record layout: name@score/name*score~name^score(name)score!name#score%player data, then the last level digit
    public final void parseRecord() {
        loadRecord();
        // A missing or empty record leaves the defaults set in initSprites.
        if (savedRecord != null && !savedRecord.equals("")) {
            try {
                // The layout comment above applies here. Each field is cut between the first
                // occurrence of its separators, which the upload form keeps out of names. Fields
                // parsed before a failure keep their new values.
                highNames[0] = savedRecord.substring(0, savedRecord.indexOf('@'));
                highScores[0] = Integer.parseInt(
                    savedRecord.substring(savedRecord.indexOf('@') + 1, savedRecord.indexOf('/')));
                highNames[1] = 
                    savedRecord.substring(savedRecord.indexOf('/') + 1, savedRecord.indexOf('*'));
                highScores[1] = Integer.parseInt(
                    savedRecord.substring(savedRecord.indexOf('*') + 1, savedRecord.indexOf('~')));
                highNames[2] = 
                    savedRecord.substring(savedRecord.indexOf('~') + 1, savedRecord.indexOf('^'));
                highScores[2] = Integer.parseInt(
                    savedRecord.substring(savedRecord.indexOf('^') + 1, savedRecord.indexOf('(')));
                highNames[3] = 
                    savedRecord.substring(savedRecord.indexOf('(') + 1, savedRecord.indexOf(')'));
                highScores[3] = Integer.parseInt(
                    savedRecord.substring(savedRecord.indexOf(')') + 1, savedRecord.indexOf('!')));
                highNames[4] = savedRecord.substring(savedRecord.indexOf('!') + 1, 
                    savedRecord.indexOf('#'));
                highScores[4] = Integer.parseInt(
                    savedRecord.substring(savedRecord.indexOf('#') + 1, savedRecord.indexOf('%')));
                // For example, a tail of %P::E::C::3 yields playerRecord P::E::C:: and lastLevel
                // 3; only the very last character is treated as the level.
                playerRecord = savedRecord.substring(savedRecord.indexOf('%') + 1, savedRecord.length() - 1);
                lastLevel = Integer.parseInt(savedRecord.substring(savedRecord.length() - 1));
            } catch (Exception ex) {
                System.out.println(ex);
            }
        }
    }

    /**
     * A level above the unlocked one becomes the unlocked level, and is persisted as decimal
     * text. startGameLoop reads it back through parseUnlocked.
     */
    public final void updateLevelLabel() {
        // Only upward moves are stored, so replaying a lower level never locks higher ones again.
        if (level > unlockedLevel) {
            unlockedLevel = level;
            levelLabel = "" + level;
            LevelStore.save(levelLabel);
        }
    }

    /**
     * Rebuilds the whole record from the five entries, playerRecord and lastLevel and writes it as
     * record 1: added while the store is empty, replaced afterwards.
     */
    public final void saveRecord() {
        try {
             RecordStore store = RecordStore.openRecordStore("ChickenLethal_M2", true);
             try {
                  // With the default entries, playerRecord :::::: and lastLevel 2 the string is
                  // A@0/B*0~C^0(D)0!E#0%::::::2, the format parseRecord cuts apart.
                  String record = highNames[0] + "@" + highScores[0] +
                    "/" + highNames[1] + "*" + highScores[1] + "~" + highNames[2] + "^" + highScores[2] +
                     "(" + highNames[3] + ")" + highScores[3] + "!" + highNames[4] + "#" + highScores[4] +
                     "%" + playerRecord + lastLevel;
                 ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream dataOut = new DataOutputStream(byteOut);
                 dataOut.writeUTF(record);
                byte[] bytes = byteOut.toByteArray();
                if (store == null || store.getNumRecords() == 0) {
                    store.addRecord(bytes, 0, bytes.length);
                } else {
                    store.setRecord(1, bytes, 0, bytes.length);
                }
                dataOut.close();
                byteOut.close();
                 store.closeRecordStore();
            } catch (IOException ex) {
                 // Turning IOException into RecordStoreException lets the single outer handler
                 // drop every failure silently.
                 throw new RecordStoreException();
            }
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Sets unlockedLevel from LevelStore text. Zero becomes 1, and text that is not a number
     * leaves unlockedLevel as it was, which is 1 after initSprites.
     */
    final void parseUnlocked(String text) 
    {
        try {
            unlockedLevel = Integer.parseInt(text);
            if (unlockedLevel == 0) {
                unlockedLevel = 1;
            }
        } catch (Exception ex) {
            System.out.println("Here is an exception in reading Game settings  " + ex);
        }
    }

    public void startApp() {
        // Start-up is handed to Launcher; pauseApp and destroyApp do no work, so the exit paths
        // only call notifyDestroyed after them.
        Launcher launcher = new Launcher(this);
        launcher.launch();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean flag) {
    }

    /**
     * startGameLoop fills the sprites array and configures warningSprite and farmerSprite, so this
     * must run first.
     */
    public void initSprites() {
        // Ten empty slots; the Sprite objects themselves are created in startGameLoop.
        sprites = new Sprite[10];
        warningSprite = new Sprite();
        farmerSprite = new Sprite();
        unlockedLevel = 1;
        paused = false;
        gameWon = false;
        eyeImages = new Image[5];
        menuState = 0;
        menuIndex = 1;
        levelImages = new Image[5];
        farmerImages = new Image[3];
        bjImages = new Image[4];
        hjImages = new Image[4];
        djImages = new Image[4];
        loadingImages = new Image[2];
        eyeFrame = 0;
        // boardTop starts at 40 here, but resetLevel moves it to 58 before each stage.
        boardTop = 40;
        boardHeight = 40;
        level = 1;
        stage = 1;
        phase = 1;
        subPhase = 0;
        resultState = 0;
        warnDelay = 50;
        warnCounter = 0;
        warnCycle = 1;
        warnShowing = 0;
        introTimer = 0;
        loadFrame = 0;
        lane1Ready = 0;
        lane2Ready = 0;
        lane3Ready = 0;
        lane4Ready = 0;
        lane5Ready = 0;
        spawnIndex = 1;
        loadProgress = 0;
        spawnXs = new int[] { 
        121, 55, 121, 44, 115, 144, 66, 150, 56, 127, 
        44, 78, 125, 100, 54
    };
        animFrame = 0;
        lastResult = 0;
        introCounter = 0;
        // A full stage of 1000 frames; resetLevel restores the same value.
        timeLeft = 1000;
        score = 0;
        scoreSaved = 0;
        farmerHit = 0;
        inputState = 0;
        stageCleared = 0;
        musicStarted = 0;
        // screenId 2 makes the timer repaint the canvas from its first tick.
        screenId = 2;
        // Placeholder entries with zero scores, so any score above 0 enters the table through
        // sortScores.
        highNames = new String[] {
            "A", "B", "C", "D", "E"
        };
        highScores = new int[] {
            0, 0, 0, 0, 0
        };
        // Three empty fields in name::email::country:: form, so the first upload form starts
        // blank.
        playerRecord = "::::::";
        display = Display.getDisplay(this);
        globalScoreForm = new GlobalScoreForm();
        try {
            // An IO or media failure is only printed and music stays null; the canvas's start and
            // stop calls sit in catch-all blocks.
            music = Manager.createPlayer(getClass().getResourceAsStream("/sound.mid"), 
                "audio/midi");
            music.prefetch();
            music.realize();
        } catch (IOException ex) {
            System.out.println("" + ex);
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    public void startGameLoop() {
        // The unlocked level comes from LevelStore, separate from the scores record.
        levelLabel = LevelStore.load();
        parseUnlocked(levelLabel);
        gameTask = new GameTask();
        try {
            display = Display.getDisplay(this);
            canvas = new GameCanvas();
            // Creates the ten sprites before configuring them; initSprites only allocated the
            // array.
            for (int index = 0; index < 10; index++) {
                sprites[index] = new Sprite();
            }
            // configure takes kind, x, y, left-side direction, vertical direction, speed and
            // status. Even sprites start as kind 0 and odd ones as kind 1, most of them on
            // opposite halves of the 176-pixel area.
            sprites[0].configure(0, 6, 64, 0, 0, 3, 0);
            sprites[1].configure(1, 149, 104, 0, 0, 4, 0);
            sprites[2].configure(0, 12, 59, 0, 0, 4, 0);
            sprites[3].configure(1, 132, 156, 0, 0, 4, 0);
            sprites[4].configure(0, 22, 112, 0, 0, 3, 0);
            sprites[5].configure(1, 152, 144, 0, 0, 4, 0);
            sprites[6].configure(0, 12, 77, 0, 0, 4, 0);
            sprites[7].configure(1, 132, 134, 0, 0, 3, 0);
            sprites[8].configure(0, 166, 86, 0, 0, 4, 0);
            sprites[9].configure(1, 62, 64, 0, 0, 4, 0);
            warningSprite.configure(2, 162, 114, 0, 0, 5, 0);
            // The farmer starts at y -15, just above the top edge.
            farmerSprite.configure(3, 125, -15, 0, 0, 4, 0);
            // Mode 1 with menuState 0 makes the first paint load the images.
            screenMode = 1;
            display.setCurrent(canvas);
            // The saved scores load after the canvas is shown; a failure anywhere in this block is
            // dropped and the timer is still started.
            parseRecord();
        } catch (Exception ex) {
        }
        // First run at once, then every 60 ms; every screen update comes from this task.
        timer = new Timer();
        timer.schedule(gameTask, 0L, 60L);
    }

    final class GameTask extends TimerTask {
        private final ChickenLethal_M2 game;

        // Drives whichever screen is current
        public final void run() {
            // The upload form, screenId 3, gets no tick here; it only reacts to its commands.
            if (game.screenId == 2) {
                game.canvas.refresh();
            } else if (game.screenId == 1) {
                game.globalScoreForm.tickFetch();
            } else if (game.screenId == 4) {
                game.submitForm.tickSubmit();
            }
        }

        GameTask() {
            game = ChickenLethal_M2.this;
        }
    }

    /**
     * Draws every menu and play screen and turns key events into changes of the MIDlet's fields,
     * which the following paint then shows.
     */
    final class GameCanvas extends Canvas {
        /**
         * 0 or 1, moved by up and down on the about screen only.
         */
        public byte menuCursor;
        private int screenWidth;
        private int screenHeight;
        /**
         * Main menu labels; entry 0 is rewritten on each main-menu paint to match lastResult.
         */
        private String[] mainItems;
        private String[] pauseItems;
        private String[] endItems;
        private final ChickenLethal_M2 game;

        /**
         * Restores the per-stage state before each stage starts. stageCleared 0 re-arms the stage
         * checks, and timeLeft returns to 1000. Stages 1 and 2 share one layout; stage 3 moves
         * sprites 0, 1, 6 and 7 and the warning sprite.
         */
        private void resetLevel() {
            game.stageCleared = 0;
            game.scoreSaved = 0;
            game.animFrame = 0;
            game.boardTop = 58;
            game.lane1Ready = 0;
            game.lane2Ready = 0;
            game.lane3Ready = 0;
            game.lane4Ready = 0;
            game.lane5Ready = 0;
            game.warnDelay = 50;
            game.warnCounter = 0;
            game.warnCycle = 1;
            game.warnShowing = 0;
            game.timeLeft = 1000;
            // Sprites 2 to 5 each get a speed one lower than in startGameLoop, and sprite 2 also a
            // new position.
            game.sprites[2].configure(0, 22, 79, 0, 0, 3, 0);
            game.sprites[3].configure(1, 132, 156, 0, 0, 3, 0);
            game.sprites[4].configure(0, 22, 112, 0, 0, 2, 0);
            game.sprites[5].configure(1, 152, 144, 0, 0, 3, 0);
            if (game.stage != 2 && game.stage != 1) { 
                if (game.stage == 3) {
                    game.sprites[0].configure(0, 26, 63, 0, 0, 2, 0);
                    game.sprites[1].configure(1, 149, 84, 0, 0, 3, 0);
                    game.sprites[6].configure(0, 32, 137, 0, 0, 3, 0);
                    game.sprites[7].configure(1, 122, 114, 0, 0, 2, 0);
                }
            } else {
                game.sprites[0].configure(0, 6, 80, 0, 0, 2, 0);
                game.sprites[1].configure(1, 149, 104, 0, 0, 3, 0);
                game.sprites[6].configure(0, 52, 87, 0, 0, 3, 0);
                game.sprites[7].configure(1, 132, 134, 0, 0, 2, 0);
            }
            game.sprites[8].configure(0, 166, 86, 0, 0, 4, 0);
            game.sprites[9].configure(1, 62, 64, 0, 0, 4, 0);
            if (game.stage == 1) {
                game.warningSprite.configure(2, 162, 114, 0, 0, 4, 0);
            }
            if (game.stage == 2) {
                game.warningSprite.configure(2, 62, 54, 0, 0, 3, 0);
            }
            if (game.stage == 3) {
                game.warningSprite.configure(2, 95, 134, 0, 0, 4, 0);
            }
            // Only y is reset for the farmer; its x stays wherever its last fall left it.
            game.farmerSprite.y = -15;
            // Each stage start also advances the farmer's spawn index, wrapping from 14 to 0 like
            // the respawn in Sprite.draw.
            game.spawnIndex++;
            if (game.spawnIndex >= 14) {
                game.spawnIndex = 0;
            }
        }

        /**
         * Mode 1 draws menus; mode 2 draws play or, while paused, only a black banner with the
         * pause text.
         */
        public final void paint(Graphics gr) {
            if (game.screenMode == 1) {
                drawScreen(gr);
                return;
            }
            if (game.screenMode == 2) {
                if (!game.paused) {
                    drawGame(gr);
                } else {
                    gr.setColor(0, 0, 0);
                    gr.fillRect(5, screenHeight / 2 - 20, screenWidth - 10, 20);
                    gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    gr.setColor(255, 255, 255);
                    // Anchor 17 is HCENTER|TOP, used for most centred text; 20 is TOP|LEFT, 3
                    // centres an image on both axes and 24 is TOP|RIGHT.
                    gr.drawString("- 暂停 -", screenWidth / 2, screenHeight / 2 - 18, 17);
                }
            }
        }

        private void drawScreen(Graphics gr) {
            // Cases that break fall through to the single drawString at the end using these four
            // values; cases that return draw everything themselves.
            String text;
            int textX;
            int textY;
            int anchor;
            switch (game.menuState) {
            case 0:
                // State 0 loads every image in one paint and moves to state 1; a failed load is
                // printed, and the images after it in this block stay null.
                try {
                    for (int index = 0; index < 4; index++) {
                        game.bjImages[index] = Image.createImage(
                            "/bj0" + (index + 1) + ".png");
                        game.hjImages[index] = Image.createImage(
                            "/hj0" + (index + 1) + ".png");
                        game.djImages[index] = Image.createImage(
                            "/dj0" + (index + 1) + ".png");
                    }
                    game.introImage = Image.createImage("/intro.png");
                    for (int index = 0; index < 5; index++) {
                        game.eyeImages[index] = Image.createImage(
                            "/eye" + (index + 1) + ".png");
                    }
                    game.pressImage = Image.createImage("/press.png");
                    game.menuBtnImage = Image.createImage("/menu_btn.png");
                    game.menuBgImage = Image.createImage("/menubg.png");
                    game.btnOverImage = Image.createImage("/btn_over.png");
                    game.caodiImage = Image.createImage("/caodi.png");
                    game.jt01Image = Image.createImage("/jt01.png");
                    game.jt02Image = Image.createImage("/jt02.png");
                    for (int index = 0; index < 5; index++) {
                        game.levelImages[index] = Image.createImage(
                            "/level" + (index + 1) + ".png");
                    }
                    game.bzImage = Image.createImage("/bz.png");
                    game.xsb1Image = Image.createImage("/xsb1.png");
                    game.xsb2Image = Image.createImage("/xsb2.png");
                    game.zl01Image = Image.createImage("/zl01.png");
                    game.zl02Image = Image.createImage("/zl02.png");
                    for (int index = 0; index < 3; index++) {
                        game.farmerImages[index] = Image.createImage(
                            "/nf0" + (index + 1) + ".png");
                    }
                    game.goLossImage = Image.createImage("/go_loss.png");
                    game.goWinImage = Image.createImage("/go_win.png");
                    game.starImage = Image.createImage("/star1.png");
                    Image.createImage("/star2.png");
                    for (int index = 0; index < 2; index++) {
                        game.loadingImages[index] = Image.createImage(
                            "/loading" + (index + 1) + ".png");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println("E" + ex);
                }
                game.menuState = 1;
                return;

            case 1:
                // For the first 48 paints a loading bar runs: loadProgress rises at introTimer 10,
                // 20, 30 and 40, so the bar fills 4 × 27 = 108 pixels, the width of its outline.
                if (game.introTimer < 48) {
                    if (game.introTimer % 10 == 0 && game.introTimer != 0) {
                        game.loadProgress++;
                    }
                    game.introTimer++;
                    gr.setColor(255, 255, 255);
                    gr.drawRect(0, 0, screenWidth, screenHeight);
                    gr.drawImage(game.loadingImages[0], screenWidth / 2, 
                        screenHeight / 2, 3);
                    // loadFrame 1 and 2 clip loadingImages[1] to partial reveals, 3 draws it whole
                    // and 0 draws nothing, stepping on every third paint.
                    if (game.loadFrame == 1) {
                        gr.setClip(35, 76, 10, 10);
                        gr.drawImage(game.loadingImages[1], 28, 52, 20);
                        gr.setClip(0, 0, screenWidth, screenHeight);
                    }
                    if (game.loadFrame == 2) {
                        gr.setClip(28, 64, 18, 21);
                        gr.drawImage(game.loadingImages[1], 28, 52, 20);
                        gr.setClip(0, 0, screenWidth, screenHeight);
                    }
                    if (game.loadFrame == 3) {
                        gr.drawImage(game.loadingImages[1], 28, 52, 20);
                    }
                    if (game.introTimer % 3 == 0) {
                        game.loadFrame++;
                    }
                    if (game.loadFrame >= 4) {
                        game.loadFrame = 0;
                    }
                    gr.setColor(255, 0, 0);
                    gr.drawRect(34, 172, 108, 11);
                    gr.fillRect(34, 172, 27 * game.loadProgress, 11);
                } else {
                    // The music starts on the first intro paint and never again, guarded by
                    // musicStarted.
                    if (game.musicStarted == 0) {
                        game.musicStarted = 1;
                        try {
                            game.music.start();
                        } catch (Exception ex) {
                        }
                    }
                    gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    gr.drawImage(game.introImage, 0, 0, 20);
                    // eyeFrame is 0 only on the first intro paint; after that it cycles 1, 2, 3,
                    // 4.
                    gr.drawImage(game.eyeImages[game.eyeFrame], 37, 29, 20);
                    game.eyeFrame++;
                    if (game.eyeFrame > 4) {
                        game.eyeFrame = 1;
                    }
                    game.introCounter++;
                    // The prompt first appears on the seventh intro paint and stays, because the
                    // counter is pinned above 6.
                    if (game.introCounter > 6) {
                        gr.drawImage(game.pressImage, screenWidth / 2, 200, 17);
                        game.introCounter = 8;
                    }
                }
                return;

            case 2:
                // Playing music stops whenever the main menu is painted; a failing or absent
                // player is ignored.
                try {
                    game.music.stop();
                } catch (Exception ex) {
                }
                gr.drawImage(game.menuBgImage, 0, 0, 20);
                for (int index = 0; index < mainItems.length; index++) {
                    String label;
                    // Item 0 reads continue after leaving the pause menu, try again after the end
                    // menu, and start game otherwise.
                    if (game.lastResult == 1) {
                        label = "继续";
                    } else
                    if (game.lastResult == 2) {
                        label = "再次尝试";
                    } else {
                        label = "开始游戏";
                    }
                    mainItems[0] = label;
                    // Rows are 25 pixels apart starting at screenHeight / 5; the highlight image
                    // sits 12 pixels above its row's button.
                    gr.drawImage(game.menuBtnImage, screenWidth / 2, 
                        screenHeight / 5 + index * 25, 17);
                    int red;
                    if (index == game.menuIndex - 1) {
                        gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        gr.drawImage(game.btnOverImage, 26, 
                            screenHeight / 5 - 12 + index * 25, 17);
                        red = 255;
                    } else {
                        gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        red = 0;
                    }
                    gr.setColor(red, 0, 0);
                    gr.drawString(mainItems[index], screenWidth / 2, 
                        screenHeight / 5 + 1 + index * 25, 17);
                }
                return;

            case 3:
                gr.drawImage(game.menuBgImage, 0, 0, 20);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                gr.setColor(255, 0, 0);
                gr.drawString("介绍", screenWidth / 2, screenHeight / 2 - 70, 17);
                gr.setColor(0, 0, 0);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                gr.drawString("对于这些看似可怜的小鸡", screenWidth / 2, screenHeight / 2 - 57, 17);
                gr.drawString("你是否有所疑问那?", screenWidth / 2, screenHeight / 2 - 45, 17);
                gr.drawString("作为一个有责任心的居民", screenWidth / 2, screenHeight / 2 - 33, 17);
                gr.drawString("你有义务去把健康的鸡", screenWidth / 2, screenHeight / 2 - 21, 17);
                gr.drawString("和那些\"臭鸡\"用栅栏区分", screenWidth / 2, screenHeight / 2 - 9, 17);
                gr.drawString("开,尽量让它们处于", screenWidth / 2, screenHeight / 2 + 3, 17);
                gr.drawString("不同的生活空间", screenWidth / 2, screenHeight / 2 + 15, 17);
                gr.drawString("   ", screenWidth / 2, screenHeight / 2 + 27, 17);
                gr.drawString("用上下方向键来", screenWidth / 2, screenHeight / 2 + 39, 17);
                gr.drawString("控制栅栏", screenWidth / 2, screenHeight / 2 + 51, 17);
                gr.drawString("在高级别的关卡里", screenWidth / 2, screenHeight / 2 + 63, 17);
                gr.drawString("要小心那些病毒", screenWidth / 2, screenHeight / 2 + 75, 17);
                gr.drawString("和准备偷鸡的农民", screenWidth / 2, screenHeight / 2 + 87, 17);
                // A blank string goes to the shared drawString below, so this case adds nothing
                // visible there.
                text = " ";
                textX = screenWidth / 2;
                textY = screenHeight / 2 + 99;
                anchor = 17;
                break;

            case 4:
                gr.drawImage(game.menuBgImage, 0, 0, 20);
                gr.setColor(255, 0, 0);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                gr.drawString("积分榜", screenWidth / 2, screenHeight / 2 - 70, 17);
                gr.setColor(0, 0, 0);
                // Rows are 20 pixels apart from y 62 with a rule under each; row 0 holds the
                // column headings and rows 1 to 5 the saved entries.
                String[] headers = {
                    "前5名", "1", "2", "3", "4", "5"
                };
                String[] names = {
                    "名字", game.highNames[0], game.highNames[1], game.highNames[2],
                    game.highNames[3], game.highNames[4]
                };
                String[] times = {
                    "时间", game.highScores[0] + "", game.highScores[1] + "",
                    game.highScores[2] + "", game.highScores[3] + "", 
                    game.highScores[4] + ""
                };
                gr.setColor(0);
                gr.drawRoundRect(10, 60, screenWidth - 20, screenHeight - 70, 30, 25);
                for (int index = 0; index < names.length; index++) {
                    gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    gr.setColor(0, 0, 136);
                    gr.drawString(headers[index], 35, 62 + index * 20, 17);
                    gr.drawString(names[index], 70, 62 + index * 20, 17);
                    gr.drawString(times[index], 140, 62 + index * 20, 17);
                    gr.setColor(0, 0, 0);
                    gr.drawLine(10, 80 + index * 20, screenWidth - 10, 80 + index * 20);
                }
                return;

            case 5:
                gr.drawImage(game.menuBgImage, 0, 0, 20);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                gr.setColor(255, 0, 0);
                gr.drawString("全球积分", screenWidth / 2, screenHeight / 2 - 70, 17);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                gr.setColor(0, 0, 0);
                gr.drawString("检索", screenWidth / 2, screenHeight / 2 - 45, 17);
                gr.drawString("全球积分", screenWidth / 2, screenHeight / 2 - 25, 17);
                gr.drawString("将会产生", screenWidth / 2, screenHeight / 2 - 5, 17);
                gr.drawString("网络流量", screenWidth / 2, screenHeight / 2 + 15, 17);
                gr.drawString("(将会收费)", screenWidth / 2, screenHeight / 2 + 35, 17);
                // The right label pairs with the back key codes and the left one with the accept
                // key codes handled in keyPressed.
                gr.drawString("返回", screenWidth - 5, screenHeight - 12, 24);
                text = "继续";
                textX = 5;
                textY = screenHeight - 12;
                anchor = 20;
                break;

            case 6:
                gr.drawImage(game.menuBgImage, 0, 0, 20);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                gr.setColor(255, 0, 0);
                gr.drawString("关于", screenWidth / 2, screenHeight / 2 - 70, 17);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                gr.setColor(0, 0, 0);
                gr.drawString("示例汉化组", screenWidth / 2, screenHeight / 2 - 50, 17);
                gr.drawString("阿甲汉化", screenWidth / 2, screenHeight / 2 - 34, 17);
                gr.drawString("Now experience the same", screenWidth / 2, screenHeight / 2 - 18, 17);
                gr.drawString("heart pounding but yet", screenWidth / 2, screenHeight / 2 - 2, 17);
                gr.drawString("和全球", screenWidth / 2, screenHeight / 2 + 14, 17);
                gr.drawString("menu of games @", screenWidth / 2, screenHeight / 2 + 30, 17);
                gr.setColor(15, 5, 150);
                gr.drawString("www.games.example.", screenWidth / 2, screenHeight / 2 + 46, 17);
                gr.setColor(0, 0, 0);
                gr.drawString("What r u waiting for?", screenWidth / 2, screenHeight / 2 + 62, 17);
                text = "Get Hooked!";
                textX = screenWidth / 2;
                textY = screenHeight / 2 + 78;
                anchor = 17;
                break;

            case 7:
                // State 7 ends the MIDlet from inside paint.
                game.destroyApp(false);
                game.notifyDestroyed();
                return;

            case 9:
                gr.drawImage(game.menuBgImage, 0, 0, 20);
                // End-of-game menu, laid out like the main menu with the endItems labels.
                for (int index = 0; index < endItems.length; index++) {
                    gr.drawImage(game.menuBtnImage, screenWidth / 2, 
                        screenHeight / 5 + index * 25, 17);
                    gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    int red;
                    if (index == game.menuIndex - 1) {
                        gr.drawImage(game.btnOverImage, 26, 
                            screenHeight / 5 - 12 + index * 25, 17);
                        red = 255;
                    } else {
                        red = 0;
                    }
                    gr.setColor(red, 0, 0);
                    gr.drawString(endItems[index], screenWidth / 2, 
                        screenHeight / 5 + 1 + index * 25, 17);
                }
                return;

            case 10:
                gr.drawImage(game.menuBgImage, 0, 0, 20);
                // Pause menu, laid out the same way with the pauseItems labels.
                for (int index = 0; index < pauseItems.length; index++) {
                    gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    gr.drawImage(game.menuBtnImage, screenWidth / 2, 
                        screenHeight / 5 + index * 25, 17);
                    int red;
                    if (index == game.menuIndex - 1) {
                        gr.drawImage(game.btnOverImage, 26, 
                            screenHeight / 5 - 12 + index * 25, 17);
                        red = 255;
                    } else {
                        red = 0;
                    }
                    gr.setColor(red, 0, 0);
                    gr.drawString(pauseItems[index], screenWidth / 2, 
                        screenHeight / 5 + 1 + index * 25, 17);
                }
                return;

            case 11:
                gr.drawImage(game.menuBgImage, 0, 0, 20);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                gr.drawString("上传分数", screenWidth / 2, screenHeight / 2 - 60, 17);
                gr.drawString("和全世界", screenWidth / 2, screenHeight / 2 - 45, 17);
                gr.drawString("玩家比较", screenWidth / 2, screenHeight / 2 - 30, 17);
                gr.drawString("(将会产生", screenWidth / 2, screenHeight / 2 - 15, 17);
                gr.drawString("网络流量", screenWidth / 2, screenHeight / 2, 17);
                gr.drawString("网络流量", screenWidth / 2, screenHeight / 2 + 15, 17);
                gr.drawString(",会造成费用.)", screenWidth / 2, screenHeight / 2 + 30, 17);
                gr.drawString("是(*)", 5, screenHeight - 12, 20);
                text = "否(#)";
                textX = screenWidth - 30;
                textY = screenHeight - 12;
                anchor = 20;
                break;

            case 12:
                gr.drawImage(game.menuBgImage, 0, 0, 20);
                gr.setColor(0, 0, 0);
                gr.drawImage(game.menuBtnImage, screenWidth / 2, screenHeight / 2 - 10, 17);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                gr.drawString("关卡 : " + game.level, screenWidth / 2, screenHeight / 2 - 8, 17);
                // Arrows appear only where LEFT or RIGHT can still change the level within 1 to 5.
                if (game.level < 5) {
                    gr.drawString(">", screenWidth / 2 + 28, screenHeight / 2 - 8, 17);
                }
                if (game.level > 1) {
                    gr.drawString("<", screenWidth / 2 - 28, screenHeight / 2 - 8, 17);
                }
                gr.setColor(0, 0, 0);
                // Only a locked level gets the message; an unlocked one returns with nothing more
                // to draw, and FIRE on it starts play.
                if (game.level > game.unlockedLevel) {
                    text = "关卡 未解锁";
                    textX = screenWidth / 2;
                    textY = screenHeight / 2 + 11;
                    anchor = 17;
                } else {
                    return;
                }
                break;

            default:
                return;
            }
            gr.drawString(text, textX, textY, anchor);
        }

        private void drawGame(Graphics gr) {
            // A finished game shows the win or loss image and sets inputState 2, so the next FIRE
            // opens the upload prompt.
            if (game.resultState == 2) {
                game.inputState = 2;
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                gr.drawImage(game.goWinImage, 0, 0, 20);
            } else
            if (game.resultState == 1) {
                game.inputState = 2;
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                gr.drawImage(game.goLossImage, 0, 0, 20);
            } else {
                // Any other resultState draws nothing at all.
                if (game.resultState != 0) {
                    return;
                }
                game.inputState = 0;
                gr.drawImage(game.caodiImage, 0, 0, 20);
                // In levels 1, 3 and 5 the two fence pieces are drawn from boardTop before this
                // paint moves it; levels 2 and 4 draw three pieces after moving, leaving two gaps
                // 90 pixels apart.
                if (game.level != 2 && game.level != 4) {
                    gr.drawImage(game.zl01Image, screenWidth / 2 - 1, 
                        game.boardTop - 157, 17);
                    gr.drawImage(game.zl01Image, screenWidth / 2 - 1, 
                        game.boardTop + game.boardHeight, 17);
                }
                // Up wins when both keys are held.
                if (game.upHeld == 1) {
                    moveBoardUp();
                } else if (game.downHeld == 1) {
                    moveBoardDown();
                }
                if (game.level == 2 || game.level == 4) {
                    gr.drawImage(game.zl01Image, screenWidth / 2 - 1, 
                        game.boardTop - 157, 17);
                    gr.drawImage(game.zl02Image, screenWidth / 2 - 1, 
                        game.boardTop + game.boardHeight, 17);
                    gr.drawImage(game.zl01Image, screenWidth / 2 - 1, 
                        game.boardTop + game.boardHeight + 90, 17);
                }
                gr.drawImage(game.bzImage, 0, 0, 20);
                gr.drawImage(game.xsb1Image, 36, 13, 20);
                gr.drawImage(game.xsb2Image, 100, 13, 20);
                gr.drawImage(game.jt01Image, 9, 3, 20);
                gr.drawImage(game.jt02Image, 154, 3, 20);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                gr.drawString("时间:", 40, 0, 20);
                gr.drawString("得分:", 103, 0, 20);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                gr.drawString("" + game.timeLeft, 43, 14, 20);
                gr.drawString("" + game.score, 109, 14, 20);
                // Running out of time ends the game; this check runs in every phase, not just
                // during play.
                if (game.timeLeft == 0) {
                    game.phase = 3;
                }
                if (game.level == 5 && game.phase == 17) {
                    game.farmerSprite.draw(gr);
                }
                // Warnings: warnDelay starts at 50, so the first one begins when it reaches 101,
                // about 51 frames in, and each later one 100 frames after the last threshold; it
                // stays visible while warnCounter is 1 to 49.
                if ((game.level == 3 || game.level == 4) && game.phase == 17) {
                    game.warnDelay++;
                    if (game.warnDelay > game.warnCycle * 100) {
                        game.warnShowing = 1;
                        game.warnCycle++;
                    }
                    if (game.warnShowing == 1) {
                        game.warnCounter++;
                    }
                    if (game.warnCounter > 50) {
                        game.warnCounter = 0;
                        game.warnShowing = 0;
                    }
                    if (game.warnCounter < 50 && game.warnCounter > 0) {
                        gr.setColor(0, 0, 0);
                        gr.drawString("" + game.warnCounter, screenWidth / 2 + 2, 20, 17);
                        game.warningSprite.draw(gr);
                    }
                }
                // Only in phase 17 does time run and do sprites move, since each sprite's draw
                // also advances it and re-checks the stage rules.
                if (game.phase == 17) {
                    game.timeLeft--;
                    game.sprites[0].draw(gr);
                    game.sprites[1].draw(gr);
                    game.sprites[2].draw(gr);
                    game.sprites[3].draw(gr);
                    game.sprites[4].draw(gr);
                    game.sprites[5].draw(gr);
                    if (game.stage == 2 || game.stage == 3) {
                        game.sprites[6].draw(gr);
                        game.sprites[7].draw(gr);
                    }
                    if (game.stage == 3 && game.level == 5) {
                        game.sprites[8].draw(gr);
                        game.sprites[9].draw(gr);
                    }
                }
                gr.setColor(171, 253, 2);
                // The level banner sets inputState 5 so FIRE starts the stage, and re-arms
                // scoreSaved for the next stage result.
                if (game.phase == 1) {
                    game.inputState = 5;
                    game.scoreSaved = 0;
                    gr.drawImage(game.levelImages[game.level - 1], screenWidth / 2, screenHeight / 2, 3);
                    gr.drawImage(game.pressImage, screenWidth / 2, 200, 17);
                }
                String text;
                int textX;
                int textY;
                // Stage result: the remaining time is added to score once. For example, 640 frames
                // left on 1200 points gives 1840.
                if (game.phase == 0) {
                    game.inputState = 4;
                    if (game.scoreSaved == 0) {
                        game.score = game.score + game.timeLeft;
                        game.scoreSaved = 1;
                    }
                    gr.drawImage(game.menuBtnImage, screenWidth / 2, screenHeight / 2 - 14, 17);
                    gr.drawImage(game.menuBtnImage, screenWidth / 2, screenHeight / 2 + 16, 17);
                    gr.setColor(0, 0, 0);
                    gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    gr.drawString("得分:" + game.score, screenWidth / 2, screenHeight / 2 - 12, 17);
                    text = "时间:" + game.timeLeft;
                    textX = screenWidth / 2;
                    textY = screenHeight / 2 + 18;
                } else {
                    // Phases 3 and 4 show the total; every other phase, including 17, returns
                    // before the final prompt image.
                    if (game.phase != 3 && game.phase != 4) {
                        return;
                    }
                    game.inputState = 1;
                    gr.setColor(0, 0, 0);
                    gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    gr.drawImage(game.menuBtnImage, screenWidth / 2, screenHeight / 2 - 14, 17);
                    text = "总分: " + game.score;
                    textX = screenWidth / 2;
                    textY = screenHeight / 2 - 13;
                }
                gr.drawString(text, textX, textY, 17);
            }
            // The press prompt is drawn over the end images as well as the banner, result and
            // total screens.
            gr.drawImage(game.pressImage, screenWidth / 2, 200, 17);
        }

        public final void refresh() {
            // repaint only requests a paint and returns; the state changes inside paint happen
            // when the display calls it.
            repaint();
        }

        /**
         * Menu keys act on menuState and menuIndex; play keys set the held flags or act on phase
         * and inputState. Nothing is drawn here; the next paint shows the result.
         */
        public final void keyPressed(int keyCode) {
            if (game.screenMode == 1) {
                switch (getGameAction(keyCode)) {
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    // Up wraps the highlight from the first item to the last; down does the
                    // reverse.
                    if (game.menuState == 2) {
                        game.menuIndex--;
                        if (game.menuIndex < 1) {
                            game.menuIndex = mainItems.length;
                        }
                        break;
                    }
                    if (game.menuState == 6) {
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = 1;
                        }
                        break;
                    }
                    if (game.menuState != 9 && game.menuState != 10) {
                        break;
                    }
                    game.menuIndex--;
                    if (game.menuIndex < 1) {
                        game.menuIndex = endItems.length;
                    }
                    break;

                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                    // LEFT and RIGHT change the level only on the level-select screen, within 1 to
                    // 5; locked levels can be shown but not started.
                    if (game.menuState == 12 && game.level > 1) {
                        game.level--;
                    }
                    break;

                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                    if (game.menuState == 12 && game.level < 5) {
                        game.level++;
                    }
                    break;

                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    if (game.menuState == 2) {
                        game.menuIndex++;
                        if (game.menuIndex > mainItems.length) {
                            game.menuIndex = 1;
                        }
                        break;
                    }
                    if (game.menuState == 6) {
                        menuCursor++;
                        if (menuCursor > 1) {
                            menuCursor = 0;
                        }
                        break;
                    }
                    if (game.menuState != 9 && game.menuState != 10) {
                        break;
                    }
                    game.menuIndex++;
                    if (game.menuIndex > endItems.length) {
                        game.menuIndex = 1;
                    }
                    break;

                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    switch (game.menuState) {
                    case -7: 
                    case -203: 
                        switch (game.menuState) { 
                        case 2: 
                        case 3: 
                        case 4: 
                        case 5: 
                        case 6: 
                        case 7: 
                            game.menuState = 2;
                            break;
                        }
                        break;

                    case 1: 
                        // FIRE is ignored until the intro prompt has appeared.
                        if (game.introCounter > 6) {
                            game.menuState = 2;
                            break;
                        }
                        break;

                    case 2: 
                        switch (game.menuIndex) {
                        case 1: 
                            // Starting after a finished game clears score, level, stage and result
                            // before choosing where to go.
                            if (game.resultState == 1 || game.resultState == 2) {
                                game.score = 0;
                                game.level = 1;
                                game.stage = 1;
                                game.resultState = 0;
                                game.phase = 1;
                                game.canvas.resetLevel();
                            }
                            // A fresh start or one after the end menu goes to level select; after
                            // leaving the pause menu it resumes the running game as it was.
                            if (game.lastResult == 0 || game.lastResult == 2) {
                                game.menuState = 12;
                            } else
                            if (game.lastResult == 1) {
                                game.screenMode = 2;
                            }
                            break;

                        case 2: 
                            game.menuState = 3;
                            break;

                        case 3: 
                            game.menuState = 4;
                            break;

                        case 4: 
                            game.menuState = 5;
                            break;

                        case 5: 
                            game.menuState = 6;
                            break;

                        case 6: 
                            game.destroyApp(false);
                            game.notifyDestroyed();
                            break;
                        }
                        break;

                    case 3: 
                        game.menuState = 2;
                        game.menuIndex = 1;
                        break;

                    case 4: 
                        game.menuState = 2;
                        game.menuIndex = 1;
                        break;

                    case 5: 
                        // On the global-score prompt FIRE acts only when the key code is also -21;
                        // waitTicks 1 makes the timer show the wait text and start the fetch nine
                        // ticks later.
                        if (keyCode == -21) {
                            try {
                                game.screenId = 1;
                                game.globalScoreForm.waitTicks = 1;
                                game.display.setCurrent(game.globalScoreForm);
                            } catch (Exception ex) {
                              System.out.println(ex);
                            }
                        }
                        break;

                    case 6: 
                        game.menuState = 2;
                        game.menuIndex = 1;
                        break;

                    case 12: 
                        // Locked levels cannot start; otherwise play resumes at the current phase,
                        // which is the level banner after a reset.
                        if (game.level <= game.unlockedLevel) {
                            game.screenMode = 2;
                        }
                        break;

                    case 9: 
                        switch (game.menuIndex) {
                        // Retry resets the game and returns to level select; the main menu item
                        // sets lastResult 2 so its first item also leads there.
                        case 1: 
                            game.score = 0;
                            game.level = 1;
                            game.stage = 1;
                            game.resultState = 0;
                            game.phase = 1;
                            game.canvas.resetLevel();
                            game.menuState = 12;
                            break;

                        case 2: 
                            game.menuIndex = 1;
                            game.menuState = 2;
                            game.lastResult = 2;
                            break;

                        case 3: 
                            game.destroyApp(false);
                            game.notifyDestroyed();
                            break;
                        }
                        break;

                    case 10: 
                        switch (game.menuIndex) {
                        // New game resets and goes straight to the level 1 banner; continue
                        // returns to play unchanged.
                        case 1: 
                            game.score = 0;
                            game.level = 1;
                            game.stage = 1;
                            game.resultState = 0;
                            game.phase = 1;
                            game.canvas.resetLevel();
                            System.out.println("cnt10" + game.phase);
                            game.screenMode = 2;
                            break;

                        case 2: 
                            game.screenMode = 2;
                            break;

                        case 3: 
                            // Leaving for the menu sets lastResult 1 so the main menu's first item
                            // resumes this game.
                            game.lastResult = 1;
                            game.menuIndex = 1;
                            game.menuState = 2;
                            break;
                        }
                        break;

                    case 11: 
                        // FIRE on the upload prompt opens the form with gameWon true, so OK there
                        // continues to the global submission.
                        game.screenId = 3;
                        game.gameWon = true;
                        game.uploadForm = game.new UploadScoreForm();
                        game.display.setCurrent(game.uploadForm);
                        break;
                    }
                    break;

                default:
                    // Accept key codes: on the global-score prompt they start the fetch; on the
                    // upload prompt they skip the form when every entry is at least the score,
                    // else open it with gameWon false. With entries 90, 80, 70, 60, 50 a score of
                    // 50 skips, 51 opens.
                    if (keyCode == -21 || keyCode == Canvas.KEY_STAR || keyCode == 21) {
                        if (game.menuState == 5) {
                            try {
                                game.screenId = 1;
                                game.globalScoreForm.waitTicks = 1;
                                game.display.setCurrent(game.globalScoreForm);
                            } catch (Exception ex) {
                              System.out.println(ex);
                            }
                        } else
                        if (game.menuState == 11) {
                            if (game.highScores[0] >= game.score && game.highScores[1] >= game.score && game.highScores[2] >= game.score && game.highScores[3] >= game.score && game.highScores[4] >= game.score) {
                                game.menuState = 9;
                                game.menuIndex = 1;
                                game.screenMode = 1;
                            } else {
                                game.screenId = 3;
                                game.gameWon = false;
                                game.uploadForm = game.new UploadScoreForm();
                                game.display.setCurrent(game.uploadForm);
                            }
                        }
                    }
                    if (keyCode == -21 || keyCode == Canvas.KEY_STAR || keyCode == 21) {
                        if (game.menuState == 5) {
                            try {
                                game.screenId = 1;
                                game.globalScoreForm.waitTicks = 1;
                                game.display.setCurrent(game.globalScoreForm);
                            } catch (Exception ex) {
                              System.out.println(ex);
                            }
                        } else
                        if (game.menuState == 11) {
                            if (game.highScores[0] >= game.score && game.highScores[1] >= game.score && game.highScores[2] >= game.score && game.highScores[3] >= game.score && game.highScores[4] >= game.score) {
                                game.menuState = 9;
                                game.menuIndex = 1;
                                game.screenMode = 1;
                            } else {
                                game.screenId = 3;
                                game.gameWon = false;
                                game.uploadForm = game.new UploadScoreForm();
                                game.display.setCurrent(game.uploadForm);
                            }
                        }
                    }
                    // Back key codes leave the global-score prompt for the main menu, or the
                    // upload prompt for the end menu.
                    if ((keyCode == -22 || keyCode == Canvas.KEY_POUND || keyCode == 22) && game.menuState == 5) {
                        game.menuState = 2;
                        game.menuIndex = 1;
                    }
                    if ((keyCode == -22 || keyCode == Canvas.KEY_POUND || keyCode == 22) && game.menuState == 11) {
                        game.menuState = 9;
                        game.menuIndex = 1;
                    }
                    break;
                }
            } else
            if (game.screenMode == 2) {
                switch (getGameAction(keyCode)) {
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    // Fence keys count only while the game is unfinished.
                    if (game.resultState == 0) {
                        game.upHeld = 1;
                    }
                    break;

                case Canvas.RIGHT:
                case 7:
                case Canvas.GAME_A:
                default:
                    // During play an accept key code opens the pause menu and a back key code
                    // toggles the pause banner.
                    if ((keyCode == -21 || keyCode == Canvas.KEY_STAR || keyCode == 21) && game.resultState == 0) {
                        game.menuState = 10;
                        game.menuIndex = 1;
                        game.screenMode = 1;
                    }
                    if ((keyCode == -22 || keyCode == Canvas.KEY_POUND || keyCode == 22) && game.resultState == 0) {
                        game.paused = !game.paused;
                    }
                    break;

                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    if (game.resultState == 0) {
                        game.downHeld = 1;
                    }
                    break;

                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    // Each check reads phase and inputState as the last paint left them, so one
                    // press moves one step along banner, play, result and end screens. FIRE on the
                    // loss total sets resultState 1, and the upload prompt needs another press
                    // after the next paint sets inputState 2.
                    if (game.phase == 1 && game.inputState == 5) {
                        game.canvas.resetLevel();
                        game.phase = 17;
                    }
                    if (game.phase == 0 && game.inputState == 4) {
                        System.out.println("cnt5" + game.phase);
                        // After a level-up stage is 1 again, so levels 1 to 4 show the new level's
                        // banner; later stages, and level 5, reset and go straight into play.
                        if (game.level == 1 && game.stage == 1 || game.level == 2 && game.stage == 1 || game.level == 3 && game.stage == 1 || game.level == 4 && game.stage == 1) {
                            game.phase = 1;
                        } else {
                            game.scoreSaved = 0;
                            game.canvas.resetLevel();
                            game.phase = 17;
                        }
                    }
                    if (game.phase == 3 && game.inputState == 1) {
                        game.resultState = 1;
                    }
                    if (game.phase == 4 && game.inputState == 1) {
                        game.resultState = 2;
                    }
                    if ((game.resultState == 1 || game.resultState == 2) && game.inputState == 2) {
                        game.menuState = 11;
                        game.menuIndex = 1;
                        game.screenMode = 1;
                    }
                    break;
                }
            }
        }

        public final void keyReleased(int keyCode) {
            // Releasing up or down clears its held flag in any mode; other keys are ignored.
            switch (getGameAction(keyCode)) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                game.upHeld = 0;
                break;

            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                game.downHeld = 0;
                break;

            case Canvas.LEFT:
            case 3:
            case 4:
            case Canvas.RIGHT:
            case 7:
            case Canvas.GAME_A:
            default:
                break;
            }
        }

        /**
         * Moves the gap up 7 pixels per play frame. Levels 1, 3 and 5 stop once boardTop is below
         * 40, so from 58 it goes 51, 44, 37 and halts; levels 2 and 4 stop below 10, reaching 9.
         */
        private void moveBoardUp() {
            if (game.phase == 17) {
                if (game.level == 1 || game.level == 3 || game.level == 5) {
                    if (game.boardTop < 40) {
                        return;
                    }
                } else
                if (game.boardTop < 10) {
                    return;
                }
                game.boardTop -= 7;
            }
        }

        /**
         * Moves the gap down 7 pixels per play frame. On a 208-pixel screen levels 1, 3 and 5 stop
         * once boardTop + 40 passes 197, reaching 163; levels 2 and 4 test the lower gap against
         * 232 and reach 107.
         */
        private void moveBoardDown() {
            if (game.phase == 17) {
                if (game.level == 1 || game.level == 3 || game.level == 5) {
                    if (game.boardTop + game.boardHeight > screenHeight - 11) {
                        return;
                    }
                } else
                if (game.boardTop + game.boardHeight + 90 > screenHeight - 11 + 35) {
                    return;
                }
                game.boardTop += 7;
            }
        }

        public GameCanvas() {
            menuCursor = 0;
            mainItems = new String[] {
                "开始游戏", "介绍", "积分榜", "全球积分", "关于", "退出"
            };
            pauseItems = new String[] {
                "新游戏", "继续", "菜单"
            };
            endItems = new String[] {
                "重来", "主菜单", "退出"
            };
            game = ChickenLethal_M2.this;
            // Full-screen mode is set before reading the size, so screenWidth and screenHeight
            // cover the whole display.
            super.setFullScreenMode(true);
            screenWidth = getWidth();
            screenHeight = getHeight();
        }
    }

    /**
     * One moving figure: kinds 0 and 1 are chickens, 2 the warning and 3 the farmer. draw both
     * paints and advances it, then evaluates the stage rules for the whole game.
     */
    final class Sprite {

        /**
         * Left-side horizontal direction: 0 moves right, 1 moves left; crossings also set it.
         */
        public int dirLeft;
        /**
         * Vertical direction: 0 moves down, 1 moves up.
         */
        public int dirUp;
        /**
         * Right-side horizontal direction, with the same 0 and 1 meaning as dirLeft.
         */
        public int rightSideDirLeft;
        public int speed;
        /**
         * 1 when x is right of the fence at 88; recomputed only while not crossing.
         */
        public int onRightSide;
        /**
         * 1 while crossing left to right through a gap, until x reaches 118.
         */
        public int escaping;
        /**
         * 1 while crossing right to left through a gap, until x drops to 58.
         */
        public int returning;
        /**
         * 0 in play; in level 5, 1 for a caught kind 1 and 2 for a caught kind 0.
         */
        public int status;
        public int hitFlag;
        /**
         * Kind applied by a warning hit in levels 3 and 4.
         */
        public int lastSide;
        public int animFrame;
        /**
         * 1 faces left and uses frames 0 and 1; 0 faces right and uses frames 2 and 3.
         */
        public int facing;
        /**
         * Play area fixed at 176 × 208 by the constructor, independent of the canvas size; the
         * fence is taken to be at areaWidth / 2 = 88.
         */
        public int areaWidth;
        public int areaHeight;
		public int kind;
		public int x;
		public int y;
        private final ChickenLethal_M2 game;

        // Reacts when this sprite comes within 7 pixels of the given point
        private void checkHit(int tx, int ty) {
            // Tests the centre and the points 7 pixels left, right, above and below against a ±7
            // box, so a hit needs 14 pixels on one axis and 7 on the other. A sprite at (100, 100)
            // hits a target at (110, 100) but not (115, 100).
            if (x + 7 >= tx - 7 && x + 7 <= tx + 7 && y >= ty - 7 && y <= ty + 7 || x - 7 >= tx - 7 && x - 7 <= tx + 7 && y >= ty - 7 && y <= ty + 7 || x >= tx - 7 && x <= tx + 7 && y - 7 >= ty - 7 && y - 7 <= ty + 7 || x >= tx - 7 && x <= tx + 7 && y + 7 >= ty - 7 && y + 7 <= ty + 7 || x >= tx - 7 && x <= tx + 7 && y >= ty - 7 && y <= ty + 7) {
                hitFlag = 1;
            }
            if (hitFlag == 1) {
                hitFlag = 0;
                // In levels 3 and 4 the sprite takes the kind held in lastSide, and lastSide
                // returns to 0.
                if (game.level == 3 || game.level == 4) {
                    if (lastSide == 0) {
                        kind = 0;
                    }
                    if (lastSide == 1) {
                        kind = 1;
                    }
                    lastSide = 0;
                } else
                if (game.level == 5) {
                    game.farmerHit = 1;
                    if (kind == 1) {
                        x = -50;
                    } else
                    if (kind == 0) {
                        x = 220;
                    }
                    System.out.println("strx" + x + "val" + kind + "");
                    y = -50;
                    speed = 0;
                    if (kind == 0) {
                        status = 2;
                        return;
                    }
                    if (kind == 1) {
                        status = 1;
                    }
                }
            }
        }

        /**
         * rightSideDirLeft starts equal to dirLeft; escaping, returning, side, facing and frame
         * keep whatever earlier use left in them.
         */
        public final void configure(int kind, int x, int y, int dirLeft, int dirUp, int speed, int status) {
            this.x = x;
            this.y = y;
            this.kind = kind;
            this.dirLeft = dirLeft;
            rightSideDirLeft = dirLeft;
            this.dirUp = dirUp;
            this.speed = speed;
            this.status = status;
        }

        public final void draw(Graphics gr) {
            // In level 5 each sprite draw repaints the top bar with time and score over what was
            // drawn before it.
            if (game.level == 5) {
                gr.drawImage(game.bzImage, 0, 0, 20);
                gr.drawImage(game.xsb1Image, 36, 13, 20);
                gr.drawImage(game.xsb2Image, 100, 13, 20);
                gr.drawImage(game.jt01Image, 9, 3, 20);
                gr.drawImage(game.jt02Image, 154, 3, 20);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                gr.drawString("Time:", 40, 3, 20);
                gr.drawString("Score:", 102, 3, 20);
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                gr.drawString("" + game.timeLeft, 43, 17, 20);
                gr.drawString("" + game.score, 109, 17, 20);
            }
            // Facing left alternates frames 1 and 0; facing right alternates 3 and 2. For example,
            // facing left from frame 1 steps to 2, which resets to 0.
            if (facing == 1) {
                if (animFrame >= 3) {
                    animFrame = 0;
                }
                animFrame++;
                if (animFrame >= 2) {
                    animFrame = 0;
                }
            }
            if (facing == 0) {
                if (animFrame <= 1) {
                    animFrame = 2;
                }
                animFrame++;
                if (animFrame >= 4) {
                    animFrame = 2;
                }
            }
            // Kind 3 uses the shared game.animFrame, cycling 0 to 2 over the three farmer images.
            // The other kinds use this sprite's own frame.
            if (kind == 3) {
                game.animFrame++;
                if (game.animFrame == 3) {
                    game.animFrame = 0;
                }
                gr.drawImage(game.farmerImages[game.animFrame], x, y, 3);
            } else if (kind == 2) {
				gr.drawImage(game.djImages[animFrame], x, y, 3);
			} else if (kind == 0) {
				gr.drawImage(game.hjImages[animFrame], x, y, 3);
			} else if (kind == 1) {
				gr.drawImage(game.bjImages[animFrame], x, y, 3);
			}
            // The farmer falls 5 pixels per frame; from y -15 it passes 416 after 87 frames and
            // restarts at -15 at the next spawn x.
            if (kind == 3) {
                y += 5;
                if (y > 2 * areaHeight) {
                    System.out.println("vc1" + game.spawnIndex);
                    game.spawnIndex++;
                    y = -15;
                    if (game.spawnIndex >= 14) {
                        game.spawnIndex = 0;
                    }
                    x = game.spawnXs[game.spawnIndex];
                }
            } else {
                // Side is recomputed only when not crossing, so a chicken in mid-crossing keeps
                // its old side until it is clear of the fence.
                if (escaping == 0 && returning == 0) {
                    if (x > areaWidth / 2) {
                        onRightSide = 1;
                    }
                    if (x <= areaWidth / 2) {
                        onRightSide = 0;
                    }
                }
                // Left side: bounce between x 15 and 80; reaching 80 with y inside a gap band
                // starts an escape to the right.
                if (onRightSide == 0 && escaping == 0 && returning == 0) {
                    if (x >= areaWidth / 2 - 8) {
                        dirLeft = 1;
                    }
                    if (x <= 15) {
						dirLeft = 0;
					}
					if (x >= areaWidth / 2 - 8 && y >= game.boardTop + 7
							&& y <= game.boardTop + game.boardHeight - 7) {
						escaping = 1;
					}
                    if ((game.level == 2 || game.level == 4) && x >= areaWidth / 2 - 8 && y >= game.boardTop + 7 + 90 && y <= game.boardTop + game.boardHeight - 7 + 90) {
                        escaping = 1;
                    }
                    if (escaping != 1) {
                        if (dirLeft == 0) {
                            x += speed;
                        }
                        if (dirLeft == 1) {
                            x -= speed;
                        }
                    }
					if (dirLeft == 0) {
						facing = 0;
					} else if (dirLeft == 1) {
						facing = 1;
					}
                }
                // Right side: bounce between x 96 and 161; reaching 96 inside a gap band starts a
                // return to the left.
                if (onRightSide == 1 && escaping == 0 && returning == 0) {
                    if (x <= areaWidth / 2 + 8) {
                        rightSideDirLeft = 0;
                    }
                    if (x >= areaWidth - 15) {
                        rightSideDirLeft = 1;
                    }
                    if (x <= areaWidth / 2 + 8 && y >= game.boardTop + 7 && y <= game.boardTop + game.boardHeight - 7) {
                        returning = 1;
                    }
                    if ((game.level == 2 || game.level == 4) && x <= areaWidth / 2 + 8 && y >= game.boardTop + 7 + 90 && y <= game.boardTop + game.boardHeight - 7 + 90) {
                        returning = 1;
                    }
                    if (returning != 1) {
                        if (rightSideDirLeft == 0) {
                            x += speed;
                        }
                        if (rightSideDirLeft == 1) {
                            x -= speed;
                        }
                    }
					if (rightSideDirLeft == 0) {
						facing = 0;
					} else if (rightSideDirLeft == 1) {
						facing = 1;
					}
                }
                // An escape runs right at the sprite's speed until x reaches 118, beyond the
                // fence, so the side test then sees it on the right.
                if (escaping == 1) {
                    dirLeft = 0;
                    x += speed;
                    if (x >= areaWidth / 2 + 30) {
                        escaping = 0;
                    }
					if (dirLeft == 0) {
						facing = 0;
					} else if (dirLeft == 1) {
						facing = 1;
					}
                }
                // A return runs left until x drops to 58, so the side test then sees it on the
                // left.
                if (returning == 1) {
                    dirLeft = 1;
                    x -= speed;
                    if (x <= areaWidth / 2 - 30) {
                        returning = 0;
                    }
					if (dirLeft == 0) {
						facing = 0;
					} else if (dirLeft == 1) {
						facing = 1;
					}
                }
				// Vertical motion bounces between y 60 and 192 for every kind but the farmer, so
				// the warning sprite wanders like a chicken too.
				if (dirUp == 0) {
					y += speed;
				}
				if (dirUp == 1) {
					y -= speed;
				}
				if (y >= areaHeight - 16) {
					dirUp = 1;
				}
				if (y <= 60) {
					dirUp = 0;
				}
            }
            // An odd sprite is ready when kind 0 sits at x 94 or more, or kind 1 below 82; x from
            // 82 to 93 counts for neither.
            if (game.sprites[1].kind == 0) {
                game.lane1Ready = game.sprites[1].x >= areaWidth / 2 + 6 ? 1 : 0;
            } else
            if (game.sprites[1].kind == 1) {
                game.lane1Ready = game.sprites[1].x < areaWidth / 2 - 6 ? 1 : 0;
            }
            if (game.sprites[3].kind == 0) {
                game.lane2Ready = game.sprites[3].x >= areaWidth / 2 + 6 ? 1 : 0;
            } else
            if (game.sprites[3].kind == 1) {
                game.lane2Ready = game.sprites[3].x < areaWidth / 2 - 6 ? 1 : 0;
            }
            if (game.sprites[5].kind == 0) {
                game.lane3Ready = game.sprites[5].x >= areaWidth / 2 + 6 ? 1 : 0;
            } else
            if (game.sprites[5].kind == 1) {
                game.lane3Ready = game.sprites[5].x < areaWidth / 2 - 6 ? 1 : 0;
            }
            if (game.sprites[7].kind == 0) {
                game.lane4Ready = game.sprites[7].x >= areaWidth / 2 + 6 ? 1 : 0;
            } else
            if (game.sprites[7].kind == 1) {
                game.lane4Ready = game.sprites[7].x < areaWidth / 2 - 6 ? 1 : 0;
            }
            // Sprite 9's flag is updated only in level 5, the only level in which it is drawn.
            if (game.level == 5) {
                if (game.sprites[9].kind == 0) {
                    game.lane5Ready = game.sprites[9].x >= areaWidth / 2 + 6 ? 1 : 0;
                } else
                if (game.sprites[9].kind == 1) {
                    game.lane5Ready = game.sprites[9].x < areaWidth / 2 - 6 ? 1 : 0;
                }
            }
            // These game-wide checks run inside every sprite's draw, so they run several times per
            // tick. stageCleared (reset only by resetLevel) and the subPhase values keep each
            // transition from firing more than once.
            if (game.stage == 1) {
                // A subPhase of 2, left by a level-up, enters the result screen once and becomes
                // 5.
                if (game.subPhase == 2) {
                    game.phase = 0;
                    game.subPhase = 5;
                }
                if (game.level == 5 && game.sprites[1].status == 1 && game.sprites[3].status == 1 && game.sprites[5].status == 1) {
                    game.stage = 2;
                    game.stageCleared = 1;
                    game.subPhase = 0;
                }
                // A stage is cleared when every odd sprite is on its ready side and every even
                // sprite sits at x ≥ 94 (88 + 6 with areaWidth 176). stageCleared must still be 0.
                if (game.lane1Ready == 1 && game.lane2Ready == 1 && game.lane3Ready == 1 && game.stageCleared == 0 && game.sprites[0].x >= areaWidth / 2 + 6 && game.sprites[2].x >= areaWidth / 2 + 6 && game.sprites[4].x >= areaWidth / 2 + 6) {
                    game.stage = 2;
                    game.stageCleared = 1;
                    game.subPhase = 0;
                }
            }
            // Reaching stage 2 with subPhase 0 enters the result screen for stage 1 once.
            if (game.stage == 2) {
                if (game.subPhase == 0) {
                    game.phase = 0;
                    game.subPhase = 5;
                }
                if (game.level == 5 && game.sprites[1].status == 1 && game.sprites[3].status == 1 && game.sprites[5].status == 1 && game.sprites[7].status == 1) {
                    game.stage = 3;
                    game.stageCleared = 1;
                    game.subPhase = 1;
                }
                if (game.lane1Ready == 1 && game.lane2Ready == 1 && game.lane3Ready == 1 && game.lane4Ready == 1 && game.stageCleared == 0 && game.sprites[0].x >= areaWidth / 2 + 6 && game.sprites[2].x >= areaWidth / 2 + 6 && game.sprites[4].x >= areaWidth / 2 + 6 && game.sprites[6].x >= areaWidth / 2 + 6) {
                    game.stage = 3;
                    game.stageCleared = 1;
                    game.subPhase = 1;
                }
            }
            if (game.stage == 3) {
                if (game.subPhase == 1) {
                    game.phase = 0;
                    game.subPhase = 5;
                }
                // In level 5 the game is won once all five odd sprites have been caught (status
                // 1).
                if (game.sprites[1].status == 1 && game.sprites[3].status == 1 && game.sprites[5].status == 1 && game.sprites[7].status == 1 && game.sprites[9].status == 1 && game.level == 5) {
                    game.phase = 4;
                }
                if (game.level != 5 && game.lane1Ready == 1 && game.lane2Ready == 1 && game.lane3Ready == 1 && game.lane4Ready == 1 && game.stageCleared == 0 && game.sprites[0].x >= areaWidth / 2 + 6 && game.sprites[2].x >= areaWidth / 2 + 6 && game.sprites[4].x >= areaWidth / 2 + 6 && game.sprites[6].x >= areaWidth / 2 + 6) {
                    game.subPhase = 2;
                    game.stageCleared = 1;
                    // The level steps run from 4 down to 1 so each raise happens once; in
                    // ascending order level 1 would climb straight to 5 in one pass.
                    if (game.level == 4) {
                        game.level = 5;
                        game.updateLevelLabel();
                    }
                    if (game.level == 3) {
                        game.level = 4;
                        game.updateLevelLabel();
                    }
                    if (game.level == 2) {
                        game.level = 3;
                        game.updateLevelLabel();
                    }
                    if (game.level == 1) {
                        game.level = 2;
                        game.updateLevelLabel();
                    }
                    // The new level is stored with the scores; stage 1 together with subPhase 2
                    // then makes the stage-1 block enter the result screen.
                    game.lastLevel = game.level;
                    game.saveRecord();
                    game.stage = 1;
                }
                // In level 5, clearing stage 3 by position also wins the game.
                if (game.level == 5 && game.lane1Ready == 1 && game.lane2Ready == 1 && game.lane3Ready == 1 && game.lane4Ready == 1 && game.lane5Ready == 1 && game.stageCleared == 0 && game.sprites[0].x >= areaWidth / 2 + 6 && game.sprites[2].x >= areaWidth / 2 + 6 && game.sprites[4].x >= areaWidth / 2 + 6 && game.sprites[6].x >= areaWidth / 2 + 6 && game.sprites[8].x >= areaWidth / 2 + 6) {
                    game.subPhase = 2;
                    game.stageCleared = 1;
                    game.phase = 4;
                }
            }
            // Outside level 5, the game is lost once all odd sprites in play for the current stage
            // have turned into kind 0. Stage 1 uses sprites 1, 3 and 5; stages 2 and 3 add sprite
            // 7. A stage cleared in this tick (stageCleared 1) is not judged.
            if (game.level != 5) {
                if (game.sprites[1].kind == 0 && game.sprites[3].kind == 0 && game.sprites[5].kind == 0 && game.stage == 1 && game.stageCleared == 0) {
                    game.phase = 3;
                }
                if (game.sprites[1].kind == 0 && game.sprites[3].kind == 0 && game.sprites[5].kind == 0 && game.sprites[7].kind == 0 && game.stage == 2 && game.stageCleared == 0) {
                    game.phase = 3;
                }
                if (game.sprites[1].kind == 0 && game.sprites[3].kind == 0 && game.sprites[5].kind == 0 && game.sprites[7].kind == 0 && game.stage == 3 && game.stageCleared == 0) {
                    game.phase = 3;
                }
                // A warning hit is tested only for kind 1 chickens and only while the warning is
                // visible.
                if (kind == 1 && (game.level == 3 || game.level == 4) && game.warnCounter < 50 && game.warnCounter > 0) {
                    checkHit(game.warningSprite.x, game.warningSprite.y);
                }
            }
            // In level 5 every chicken is tested against the farmer, and the star marks a catch
            // for one draw.
            if (game.level == 5) {
                if (kind == 0 || kind == 1) {
                    checkHit(game.farmerSprite.x, game.farmerSprite.y);
                }
                if (game.farmerHit == 1) {
                    gr.drawImage(game.starImage, game.farmerSprite.x, game.farmerSprite.y, 17);
                    game.farmerHit = 0;
                }
                // Level 5 is lost once every even sprite in play for the stage has been caught
                // (status 2).
                if (game.sprites[0].status == 2 && game.sprites[2].status == 2 && game.sprites[4].status == 2 && game.stage == 1) {
                    game.phase = 3;
                }
                if (game.sprites[0].status == 2 && game.sprites[2].status == 2 && game.sprites[4].status == 2 && game.sprites[6].status == 2 && game.stage == 2) {
                    game.phase = 3;
                }
                if (game.sprites[0].status == 2 && game.sprites[2].status == 2 && game.sprites[4].status == 2 && game.sprites[6].status == 2 && game.sprites[8].status == 2 && game.stage == 3) {
                    game.phase = 3;
                }
            }
        }

        public Sprite() {
            game = ChickenLethal_M2.this;
            onRightSide = 0;
            escaping = 0;
            returning = 0;
            status = 0;
            hitFlag = 0;
            lastSide = 0;
            animFrame = 0;
            facing = 0;
            areaWidth = 176;
            areaHeight = 208;
        }
    }

    /**
     * Fetches the top-ten list over HTTP on the timer thread and shows it as text, returning to
     * the canvas through the back command or, on failure, the error alert.
     */
    final class GlobalScoreForm extends Form implements CommandListener {
        private String[][] scores;
        private String rawData;
        private Command backCommand;
        private Alert errorAlert;
        /**
         * Timer ticks since the fetch was requested; 0 stops the count.
         */
        int waitTicks;
        private final ChickenLethal_M2 game;

        /**
         * Starting from 1, the first call appends the wait text and the tenth call fetches, nine
         * ticks, about 540 ms, later.
         */
        public final void tickFetch() {
            if (waitTicks == 10) {
                fetchScores();
            }
            if (waitTicks == 1) {
                append("请稍等...");
            }
            if (waitTicks > 0) {
                waitTicks++;
            }
        }

        private void fetchScores() {
            try {
                // Eleven rows leave room for the row the parser opens after a tenth score closes.
                scores = new String[11][2];
                rawData = "";
                String url = "http://www.games.example/backend/globalhighscore.asp?game=ChickenLethal&series=M2&top=10";
                Object conn = null;
                XConnection xconn = new XConnection();
                // sms addresses go through XConnection
                if (url.startsWith("sms")) {conn = xconn;} else conn = Connector.open(url);
                HttpConnection http = (HttpConnection)conn;
                InputStream stream = http.openInputStream();
                http.getType();
                // A length of -1 means the server sent none, which leads to the byte-by-byte loop.
                int length = (int)http.getLength();
                http.getResponseCode();
                if (length > 0) {
                    // The whole body is read, even when it arrives in several parts.
                    byte[] bytes = new byte[length];
                    new DataInputStream(stream).readFully(bytes);
                    // Bytes map one to one onto chars, so the text is read as single-byte
                    // characters.
                    for (int i = 0; i < bytes.length; i++) {
                        rawData = rawData + (char)bytes[i];
                    }
                } else {
                    int b;
                    while ((b = stream.read()) != -1) {
                        rawData = rawData + (char)b;
                    }
                }
                stream.close();
                http.close();
                parseScores();
            } catch (Exception ex) {
                // Any failure shows the error alert, returns to the main menu and empties the
                // form, so the next visit starts clean.
                game.screenId = 2;
                game.menuState = 2;
                game.menuIndex = 1;
                game.screenMode = 1;
                // The alert shows for three seconds and then the canvas returns.
                game.display.setCurrent(errorAlert, game.canvas);
                while (size() > 0) {
                    delete(size() - 1);
                }
                ex.printStackTrace();
            }
        }

        // Entries are separated by "~~", alternating name and score
        private void parseScores() {
            try {
				// Removes the wait text appended by tickFetch.
				delete(0);
                int row = 0;
                int col = 0;
                scores[row][col] = "";
                for (int i = 0; i < rawData.length() && row < 10; i++) {
                    // Each "~~" closes a field, and after the score field a new row begins. For
                    // example, "Ann~~120~~Bob~~95" gives rows [Ann, 120] and [Bob, 95]. Reading
                    // stops once an 11th row begins, the last of the 11 allocated, and a lone '~'
                    // at the end is kept as text.
                    if (rawData.charAt(i) == '~' && i + 1 < rawData.length() && rawData.charAt(i + 1) == '~') {
                        if (col == 1) {
                            row++;
                            col = 0;
                        } else {
                            col++;
                        }
                        scores[row][col] = "";
                        i++;
                    } else {
                        scores[row][col] = scores[row][col] + rawData.charAt(i);
                    }
                }
                try {
					while (size() > 0) {
						delete(size() - 1);
					}
					append("Top 10 scores\n");
				for (int i1 = 0; i1 < 10; i1++) {
					// Rows the data never reached are still null and are skipped.
					if (scores[i1][0] != null && (scores[i1][0].length() != 0 || scores[i1][1] != "null")) {
						append(i1 + 1 + ". " + scores[i1][0] + " - " + scores[i1][1]+"\n");
					}
				}
				} catch (Exception ex) {
					ex.printStackTrace();			  
				}
				// The back command and waitTicks 0 mark the fetch as finished; later ticks then do
				// nothing.
				addCommand(backCommand);
                waitTicks = 0;
            } catch (Exception exception) {}
        }

        public final void commandAction(Command command, Displayable displayable) {
            if (command == backCommand) {
                game.menuState = 2;
                game.menuIndex = 1;
                game.screenMode = 1;
                game.screenId = 2;
                game.display.setCurrent(game.canvas);
				while (size() > 0) {
					delete(size() - 1);
				}
				// The command is removed so the next completed fetch adds it again.
				removeCommand(backCommand);
            }
        }

        public GlobalScoreForm() {
            super("全球分数");
			game = ChickenLethal_M2.this;
            backCommand = new Command("返回", Command.BACK, 1);
            errorAlert = new Alert("链接错误");
            errorAlert.setString("链接不到服务器.");
            errorAlert.setType(AlertType.ERROR);
            errorAlert.setTimeout(3000);
            setCommandListener(this);
        }
    }

    /**
     * Collects name, email and country, inserts the score into the local top five, saves the
     * record, and then opens the submission form or returns to the end menu.
     */
    final class UploadScoreForm extends Form implements CommandListener {
        private Command cancelCommand;
        private Command okCommand;
        private String savedData;
        private String[] savedFields;
        private TextField nameField;
        private TextField emailField;
        private TextField countryField;
        String savedEmail;
        String savedCountry;
        int savedScore;
        private final ChickenLethal_M2 game;

        {
            // This initializer runs before the constructor body and reads the outer playerRecord
            // to prefill the fields.
            savedFields = new String[4];
            okCommand = new Command("好的", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            nameField = new TextField("你的名字:", "", 15, TextField.ANY);
            emailField = new TextField("邮箱:", "", 30, TextField.ANY);
            countryField = new TextField("国家:", "", 15, TextField.ANY);
            if (playerRecord != null && playerRecord != "") {
                savedData = playerRecord;
                int index = 0;
                // Splits on :: into savedFields; P::E::C:: yields P, E and C, and the default
                // :::::: yields three empty strings.
                while (savedData.indexOf("::") != -1) {
                    savedFields[index] = savedData.substring(0, savedData.indexOf("::"));
                    savedData = savedData.substring(savedData.indexOf("::") + 2);
                    index++;
                }
                nameField.setString(savedFields[0]);
                emailField.setString(savedFields[1]);
                savedEmail = savedFields[1];
                countryField.setString(savedFields[2]);
                savedCountry = savedFields[2];
            }
            addCommand(okCommand);
            addCommand(cancelCommand);
            append(nameField);
            append(emailField);
            append(countryField);
            setCommandListener(this);
        }

        // Inserts the current score into the top five, shifting lower entries down
        private void sortScores() {
            System.out.println("compositor");
            // Finds the first lower entry, swaps the rest down and writes the score there. With
            // 50, 40, 30, 20, 10 and score 35 the swaps give 50, 40, 10, 30, 20, then 50, 40, 35,
            // 30, 20. Equal scores stay above.
            for (int index = 0; index < highScores.length; index++) {
                if (highScores[index] < score) {
                    for (int inner = index; inner < highScores.length - 1; inner++) {
                        int tempScore = highScores[inner + 1];
                        String tempName = highNames[inner + 1];
                        highScores[inner + 1] = highScores[index];
                        highNames[inner + 1] = highNames[index];
                        highScores[index] = tempScore;
                        highNames[index] = tempName;
                    }
                    highScores[index] = score;
                    highNames[index] = playerName;
                    // Zeroing score keeps the same run from being inserted twice.
                    score = 0;
                    break;
                }
            }
        }

        public final void commandAction(Command command, Displayable displayable) {
            if (command == okCommand) {
               // An empty name keeps the form open.
               if (nameField.getString().length() == 0) {
                    return;
                }
                System.out.println("cmok");
                // The score is copied before sortScores zeroes it, because the submission form
                // needs the value.
                savedScore = score;
                playerName = nameField.getString();
                // The record's separators in the name become '_', so that parseRecord cuts the
                // fields where saveRecord put them.
                for (int i = 0; i < 11; i++) {
                    playerName = playerName.replace("@/*~^()!#%:".charAt(i), '_');
                }
               savedEmail = emailField.getString();
               savedCountry = countryField.getString();
               sortScores();
               // Saved with the sanitized name so the next upload form starts filled in.
               playerRecord = playerName+"::"+savedEmail+"::"+savedCountry+"::";
               saveRecord();
               if (game.gameWon) {
                    game.screenId = 4;
                    submitForm = game.new ScoreSubmitForm();
                   submitForm.startSubmit(savedScore, playerName);
                   game.display.setCurrent(submitForm);
                } else {
                    game.menuState = 9;
                    game.menuIndex = 1;
                    game.screenMode = 1;
                    game.screenId = 2;
                    game.display.setCurrent(game.canvas);
                }
            } else if (command == cancelCommand) {
               game.menuState = 9;
               game.menuIndex = 1;
              game.screenMode = 1;
               game.screenId = 2;
                game.display.setCurrent(game.canvas);
            }
        }

        public UploadScoreForm() {
            super("上传分数");
			game = ChickenLethal_M2.this;
        }
    }

    /**
     * Shows the details and, after OK, sends them as query parameters on the timer thread; success
     * returns to the end menu, failure offers a retry.
     */
    final class ScoreSubmitForm extends Form implements CommandListener {
        private Command cancelCommand;
        private Command okCommand;
        private Command retryCommand;
        private String playerName;
        private int score;
        /**
         * Presses since the last reset; only the first starts a submission, so extra presses while
         * waiting do nothing.
         */
        private int submitCount;
        public int waitTicks;
        private final ChickenLethal_M2 game;

        /**
         * The counter rises before the test, so the submission fires on the ninth tick after OK;
         * it then keeps rising past 10, so each request is sent once.
         */
        public final void tickSubmit() {
            if (waitTicks > 0) {
                waitTicks++;
            }
            if (waitTicks == 10) {
                submitScore();
            }
        }

        // Percent-encodes a query parameter value
        private String encodeParam(String value) {
            // A null value becomes the literal text null.
            if (value == null) {
                return "null";
            }
            byte[] bytes;
            try {
                bytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                bytes = value.getBytes();
            }
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking to 0–255 keeps bytes above 127 from turning negative; only letters,
                // digits and - _ . ~ pass through. For example, a b becomes a%20b and é, UTF-8 C3
                // A9, becomes %C3%A9.
                int ch = bytes[i] & 0xFF;
                if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9'
                        || ch == '-' || ch == '_' || ch == '.' || ch == '~') {
                    buffer.append((char) ch);
                } else {
                    buffer.append('%');
                    buffer.append("0123456789ABCDEF".charAt(ch >> 4));
                    buffer.append("0123456789ABCDEF".charAt(ch & 15));
                }
            }
            return buffer.toString();
        }

        private void submitScore() {
            try {
                // Spaces in the name become underscores before encoding; email and country come
                // from the upload form, which is created before this form.
                String url = "http://www.games.example/backend/scoresubmission.asp?"
                    + "game=ChickenLethal&name=" + encodeParam(playerName
                    .replace(' ', '_')) + "&score=" + score + "&series=M2"
                    +"&email="+encodeParam(game.uploadForm.savedEmail)+"&country="+encodeParam(game.uploadForm.savedCountry);
                Object conn = null;
                XConnection xconn = new XConnection();
				if (url.startsWith("sms")) {conn = xconn;} else {conn = Connector.open(url);}
				HttpConnection http = (HttpConnection)conn;
                // Only the response code is requested; the body is not read.
                http.getResponseCode();
                http.close();
                while (size() > 0) {
                    delete(size() - 1);
                }
				removeCommand(okCommand);
				removeCommand(retryCommand);
				game.menuState = 9;
				game.menuIndex = 1;
				game.screenMode = 1;
				game.screenId = 2;
				game.display.setCurrent(game.canvas);
            } catch (Exception ex) {
                ex.printStackTrace();
                removeCommand(okCommand);
                addCommand(retryCommand);
                while (size() >= 1) {
                    delete(size() - 1);
                }
                // Resetting submitCount lets the retry command start a new attempt.
                submitCount = 0;
                append("Connection Failed\n");
            }
        }

        public final void commandAction(Command command, Displayable displayable) {
            if (command == cancelCommand) {
				while (size() > 0) {
					delete(size() - 1);
				}
				removeCommand(okCommand);
				removeCommand(retryCommand);
				game.menuState = 9;
				game.menuIndex = 1;
				game.screenMode = 1;
				game.screenId = 2;
				game.display.setCurrent(game.canvas);
            } else
            if (command == okCommand) {
                submitCount++;
               if (submitCount == 1) {
                   waitTicks = 1;
                   append("稍等...");
               }
           } else
           if (command == retryCommand) {
              submitCount++;
              if (submitCount == 1) {
                  waitTicks = 1;
                  // After a failure the only item is the failure text; it is kept and the wait
                  // text follows it.
                  while (size() > 1) {
                      delete(size() - 1);
                  }
                  append("稍等...");
              }
          }
        }

        /**
         * Stores the values to send and lists them; waitTicks 0 keeps the timer from submitting
         * until OK.
         */
        public final void startSubmit(int score, String playerName) {
            this.score = score;
            waitTicks = 0;
            submitCount = 0;
            this.playerName = playerName;
            append("Name: " + playerName + "\nEmail: " + game.uploadForm.savedEmail + "\nContrystr: " + game.uploadForm.savedCountry + "\nScore: " + this.score + "\n");
           addCommand(okCommand);
        }

        public ScoreSubmitForm() {
            super("Submit Points");
			game = ChickenLethal_M2.this;
            okCommand = new Command("OK", Command.SCREEN, 1);
            retryCommand = new Command("Try Again", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            // Cancel is available from the start; OK is added by startSubmit.
            addCommand(cancelCommand);
            setCommandListener(this);
        }
    }
}
