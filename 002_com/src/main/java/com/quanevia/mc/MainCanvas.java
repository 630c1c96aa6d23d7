/*
 * Runs a tile-based sorting game on a fixed 240x320 full-screen canvas. Colored cargo moves two
 * pixels per frame along belt tiles, switches the player toggles redirect it, and it scores when
 * it stops on a truck bay of its own color. One thread in run() reads keys and changes state, then
 * repaints synchronously and sleeps to hold about 70 ms per frame. paint() draws the current state
 * and also advances its per-frame logic, such as cargo movement, the level clock, spawning and
 * animations. A byte state picks the screen and phase picks the sub-screen of play; most changes
 * go through setState, and state 12 runs loadNext one step per frame to swap image groups before
 * landing on the intro, the menus or a level. Level progress, best stars and collected tips live
 * in public static arrays that are saved through TileMap.
 */
package com.quanevia.mc;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;
import unnamed.KeyInput;
import unnamed.TileMap;

/**
 * Implements Runnable so the canvas owns its game loop. run() handles input and screen changes,
 * paint() draws and advances play, and both read and write the same fields.
 */
public final class MainCanvas extends Canvas implements Runnable {

    /**
     * Image cache keyed by resource path, used by loadImage. Only root-folder images (folder 3)
     * are put into it, so images from other folders are read from their resource again on every
     * call.
     */
    private static Hashtable imageCache = new Hashtable();
    /**
     * Current MIDI player. It is created when the music prompt is accepted and replaced when the
     * splash ends; every sound toggle calls play or stop on it.
     */
    private MusicPlayer music;
    /**
     * Whether music should play. It is chosen at the first prompt and flipped by the menu, options
     * and pause screens, and each of these also starts or stops the player to match.
     */
    private boolean soundOn = false;
    /**
     * Set by the result screen's right key. It makes the loading screen load menu images and then
     * land on level select instead of the main menu, and the loader clears it on arrival.
     */
    private boolean backToLevelSelect = false;
    /**
     * Frame counter shared by several screens for blinking, arrow bobbing and timed dismissals. A
     * screen resets it only when it needs a fresh count, so otherwise the value carries over
     * between screens.
     */
    private int frameCount = 0;
    /**
     * Zero-based index of the level being played, used with every per-level table. The map file
     * name and the switch records use the one-based number currentLevel + 1.
     */
    public static int currentLevel = 0;
    // number of dialog lines shown before each level
    private int[] dialogCounts = {2, 2, 4, 4, 4, 2, 4, 2, 2, 2, 2, 3, 2, 3, 2, 1};
    /**
     * Cargo color sequence for levels 4 to 7, one row per level. Each row is as long as
     * cargoCounts for that level (8, 6, 8, 8), because the loader reads one color per cargo.
     */
    private int[][] cargoColors4to7;
    /**
     * Cargo colors for levels 8 to 11, with twelve entries per row to match their twelve cargo
     * each.
     */
    private int[][] cargoColors8to11;
    /**
     * Cargo colors for levels 12 to 15, with rows of 18, 21, 24 and 21 entries to match
     * cargoCounts.
     */
    private int[][] cargoColors12to15;
    /**
     * Number of cargo per level. It is both the size of levelCargo and the delivery count that
     * ends the level. Levels 0 to 3 give cargo i the color i, so level 1 releases colors 0, 1 and
     * 2.
     */
    private int[] cargoCounts;
    public static int[] levelFactors = {5, 5, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 3, 2, 2, 2};
    // [level][0] = unlocked, [level][1] = cleared
    public static boolean[][] levelFlags = new boolean[16][2];
    /**
     * Best star count per level, shown on level select for cleared levels. init sets every entry
     * to 1, and a result only replaces it when it earns more stars.
     */
    public static int[] levelStars = new int[16];
    /**
     * Tip ids for the save record, 32 slots with -1 marking the end. saveProgress fills it, and
     * the Continue path reads it back right after TileMap.loadRecord.
     */
    public static int[] savedTips = new int[32];
    /**
     * True while the main menu title and buttons slide in. Menu input is ignored until the last
     * button reaches x = 10.
     */
    private boolean menuAnimating;
    /**
     * Stars (1 to 3) earned on the last finished level, set when every cargo has been delivered.
     */
    private int starsEarned;
    /**
     * Seconds allowed per level. The HUD shows this minus the used and elapsed seconds, and
     * reaching zero loses the level.
     */
    private int[] timeLimits;
    /**
     * Score thresholds per level for one, two and three stars. The result screen also shows the
     * one-star value as the target. For level 0, a score of 550 earns one star and 800 earns
     * three.
     */
    private int[][] starScores;
    /**
     * ARGB pixels for the 240x32 shade strip, built on the menu loading path.
     */
    private int[] shadePixels;
    /**
     * Level-select cursor from 0 to 15, laid out as four rows of four (row = index / 4, column =
     * index % 4).
     */
    private int selectedLevel;
    /**
     * One-based index of the tip shown on the achievements screen, kept between 1 and tipCount.
     */
    private int achievementIndex;
    /**
     * Twinkle frame (0 or 1) for each of the six decorative stars on level select. The starting
     * values alternate, so neighbouring stars blink out of step.
     */
    private int[] starFrames;
    /**
     * Cargo that has reached any bay in this level, whether or not the color matched. When it
     * equals cargoCounts the level ends.
     */
    private int deliveredCount;
    /**
     * Level score. It starts at 200 on each level load, gains 100 per correct delivery or correct
     * quiz answer and loses 40 per wrong delivery. The level is lost once it drops to zero or
     * below.
     */
    private int score;
    /**
     * Position of the walking character in the intro. introX also sets the clip edge that reveals
     * the image behind the character.
     */
    private int introX;
    private int introY;
    /**
     * X of the four visible main-menu buttons. They start off-screen 20 pixels apart and move 10
     * pixels per frame until they reach 10, so lower buttons arrive later.
     */
    private int[] menuItemX;
    /**
     * Y of the first menu button, set to 145 by the intro loading path; buttons are spaced 38
     * pixels apart.
     */
    private int menuTop;
    /**
     * Horizontal step of the intro character per frame, negated at each turn.
     */
    private int introSpeed;
    /**
     * Foot animation frame (0 or 1), advanced every third frame.
     */
    private int footFrame;
    /**
     * Intro stage. In stage 0 the character walks left revealing one image, in stage 1 it walks
     * right mirrored revealing the title, and in stage 2 it walks left revealing the key prompt.
     * Stage 3 stops the walk and only blinks the prompt.
     */
    private int introPhase;
    /**
     * Frames since play began. A new cargo is released when this count is 1, 61, 121 and so on.
     */
    private int spawnTick;
    /**
     * When set, the main menu draws a shaded overlay: the overwrite prompt for New Game, or a
     * short timed notice for Continue without a record.
     */
    private boolean showMenuNotice;
    /**
     * Outcome of the level, chosen from the star thresholds once every cargo is delivered. Once
     * set, it also stops further cargo release.
     */
    private boolean levelWon;
    /**
     * Set by New Game so the loading screen takes the level path even though it came from the
     * menu.
     */
    private boolean newGame;
    private static boolean debugMode = false;
    /**
     * Index into questions for the current quiz, picked at random when a special cargo is
     * delivered.
     */
    private int questionIndex;
    /**
     * Switches of the current level, taken from allButtons during loading. They are the same
     * objects as in allButtons, so toggling one changes the object held in both.
     */
    private Vector buttons;
    /**
     * Cargo released so far, in release order. Delivered entries are only marked inactive and stay
     * in the vector, so its size keeps counting releases.
     */
    private Vector activeCargo;
    /**
     * Trucks built from the bay tiles of the current map, one per bay tile.
     */
    private Vector trucks;
    /**
     * Tips seen on loading screens, with no two entries sharing an id. They are saved through
     * savedTips and shown on the achievements screen.
     */
    private Vector collectedTips;
    /**
     * Floating +100 and -40 score effects; each one removes itself after 16 frames.
     */
    private Vector effects;
    /**
     * Every switch record from buttonEx.tbd for all levels. Level loading expects them in
     * ascending level order.
     */
    private static SlotButton[] allButtons;
    /**
     * Cargo of the current level in release order, rebuilt on each level load.
     */
    private static Cargo[] levelCargo;
    /**
     * All tips from gameTips.tbd. setState reads a random one of the first 32.
     */
    private static Tip[] allTips;
    /**
     * Quiz questions read from answer.tbd.
     */
    private static Answer[] questions;
    /**
     * Tip text shown on the current loading screen.
     */
    private String loadingTip;
    /**
     * Tile map of the current level, created on the first level load and reloaded after that. Its
     * backgroundTiles and foregroundTiles are indexed [column][row] over 15x20 tiles of 16 pixels.
     */
    private TileMap map;
    /**
     * Next step (0 to 11) of the step-by-step loader; the final step resets it to 0.
     */
    private byte loadStep;
    /**
     * Tile column and row of the selection cursor. It starts on the first switch of the level and
     * only moves to other switches.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Start of the current run-loop frame. Together with frameTime it decides how long to sleep to
     * reach frameDelay.
     */
    private long frameStart;
    private long frameTime;
    /**
     * Target frame length in milliseconds, about 14 frames per second.
     */
    private long frameDelay;
    /**
     * Loop flag for run(). Setting it to 0 ends the loop and shuts the application down.
     */
    private int running;
    /**
     * Play-time bookkeeping. startMillis marks when the current timed stretch began,
     * elapsedSeconds counts that stretch, and usedSeconds banks earlier stretches across pauses,
     * quizzes and suspends.
     */
    private long elapsedMillis;
    private long startMillis;
    private long nowMillis;
    private int elapsedSeconds;
    private int usedSeconds;
    private Thread thread;
    public static int viewX = 0;
    public static int viewY = 0;
    private SplashScreen splash;
    /**
     * Paint count on the splash screen; the splash ends at 60.
     */
    private int splashTicks;
    /**
     * Number of collected tips, read when the achievements screen opens.
     */
    private int tipCount;
    /**
     * Belt animation frame (0 or 1), flipped every second paint.
     */
    private int beltFrame;
    /**
     * Which head the dialog shows: 0 at the left, 1 at the right. It follows dialogIndex % 2.
     */
    private int speaker;
    /**
     * Quiz feedback. answerShown starts the mark display and its countdown, and answerCorrect
     * picks which mark is shown.
     */
    private boolean answerShown;
    private boolean answerCorrect;
    /**
     * Y of the menu title while it slides down from -120 in steps of 10.
     */
    private int titleY;
    /**
     * Set by restartLevel so the loader rebuilds the same level.
     */
    private boolean restartRequested;
    /**
     * Set once the pre-level dialog has ended, so select presses in phase 0 are ignored after
     * that.
     */
    private boolean dialogFinished;
    /**
     * Index of the current entry within dialogs[currentLevel].
     */
    private int dialogIndex;
    /**
     * True once every line on the current dialog page is fully shown; the next select then moves
     * on.
     */
    private boolean pageComplete;
    /**
     * Typewriter progress on the current page: 0 types the first line, 1 types the second, and 2
     * shows both.
     */
    private byte typingLine;
    private static String[] dialogLines = null;
    /**
     * Index of the first line on the current page, advanced by 2 per page.
     */
    private int dialogOffset;
    /**
     * How many characters of the line being typed are shown so far; one more is added per paint.
     */
    private int typedChars;
    /**
     * Last key code pressed, reset to 0 on release. The intro and resume screens use it as their
     * any-key check.
     */
    private int lastKey;
    /**
     * Small plain system font used for all text.
     */
    private static Font font = Font.getFont(0, 0, 8);
    /**
     * Line height, cached once and used to step text rows.
     */
    private static int fontHeight;
    /**
     * Width of one wide sample character, used to right-align the two-character back label and the
     * no label.
     */
    private static int wideCharWidth;
    /**
     * Current screen: 0 splash, 1 music prompt, 2 intro, 3 main menu, 4 level select, 5 a
     * text-only screen, 6 options, 7 help, 8 about, 9 prompt that opens a link, 10 play, 11 pause,
     * 12 loading, 13 confirmation, 15 achievements, 16 trial text, 17 suspended, 18 link screen.
     */
    private byte state;
    /**
     * Sub-screen of play (state 10): 0 pre-level dialog, 1 playing, 2 result, 3 quiz, 4 closing
     * dialog after the last level.
     */
    private byte phase;
    /**
     * State before the last setState. The loader, the back keys and the confirmation screen use it
     * to decide where to go next.
     */
    private byte previousState;
    /**
     * previousState as it was when hideNotify ran. It is restored on resume so back paths still
     * work afterwards.
     */
    private byte savedState;
    /**
     * Main menu labels. Only their count (8) is used, to clamp menuIndex; the drawn labels come
     * from menuTextImage.
     */
    private String[] mainMenuItems;
    /**
     * Pause menu labels. Only their count (5) is used, to clamp pauseIndex.
     */
    private String[] pauseMenuItems;
    /**
     * Dialog text per level: one row per level and one entry per speaker turn.
     */
    private String[][] dialogs;
    private String aboutText;
    private String trialText;
    private String helpText;
    /**
     * Text of the closing dialog after the last level.
     */
    private String finalText;
    /**
     * Selected main-menu item (0 to 7). menuRow is its row (0 to 3) among the four visible
     * buttons, and menuScroll is the item in the top row, so menuIndex = menuScroll + menuRow is
     * kept by the up and down handlers.
     */
    private int menuIndex;
    private int menuScroll;
    private int menuRow;
    /**
     * Selected pause item (0 to 4); items are drawn 27 pixels apart.
     */
    private int pauseIndex;
    private Image cursorImage;
    private Image switchImage;
    private Image logoImage;
    private Image titleImage;
    private Image portalImage;
    private Image chinaImage;
    /**
     * Two animation frames for horizontal belt tiles; beltUpImages holds the frames for vertical
     * tiles.
     */
    private Image[] beltImages;
    private Image[] beltUpImages;
    private Image menuBgImage;
    private Image hudDigits;
    private Image hudBgImage;
    private Image hudLabels;
    private Image careerBgImage;
    private Image careerMoonImage;
    private Image careerStarImage;
    private Image careerTitleImage;
    private Image[] levelDigits;
    private Image starImage;
    private Image handImage;
    /**
     * Level box images: index 0 for locked levels and 1 for unlocked ones. levelDigits uses the
     * same split.
     */
    private Image[] levelBoxes;
    private Image loadingBgImage;
    private Image loadingCharImage;
    private Image anyKeyImage;
    private Image bodyImage;
    private Image[] footImages;
    /**
     * Cargo sprites indexed by cargo color 0 to 7, loaded on the level path.
     */
    private static Image[] cargoImages;
    /**
     * Truck sprites indexed by truck color, held statically so other classes can reach them.
     */
    public static Image[] truckImages;
    private Image[] menuFrames;
    private Image menuTextImage;
    private Image menuSwitchImage;
    private Image arrowImage;
    private Image aboutTitleImage;
    private Image helpTitleImage;
    private Image softKeyImage;
    private Image achieveLabelImage;
    private Image achieveBarImage;
    private Image achieveDigits;
    /**
     * Strips for the -40 and +100 score effects; one frame at a time is clipped out of each
     * vertical strip.
     */
    public static Image point40Image;
    public static Image point100Image;
    private Image achieveTitleImage;
    private Image rankLabelImage;
    private Image rankImage;
    private Image rankCountImage;
    private Image messageBgImage;
    private Image pauseMenuImage;
    private Image pauseSwitchImage;
    private Image[] headImages;
    private Image[] dialogBgImages;
    private Image[] dialogKeyImages;
    private Image shadeImage;
    private Image newGameTipImage;
    private Image keyTipImage;
    private Image noRecordImage;
    private Image endLabelImage;
    private Image endKeyImage;
    private Image endLoseImage;
    private Image endWinImage;
    private Image answerKeyImage;
    private Image answerMarkImage;
    /**
     * End-screen star images: index 0 is drawn in all three slots, and index 1 is drawn over a
     * slot for each earned star.
     */
    private Image[] endStarImages;

    static {
        Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 16);
        // Font metrics are taken once at class load because all text layout uses them.
        fontHeight = font.getHeight();
        wideCharWidth = font.charWidth('\u5218');
        // Cargo and truck image arrays are sized for the eight colors 0 to 7.
        cargoImages = new Image[8];
        truckImages = new Image[8];
        point40Image = null;
        point100Image = null;
    }

    /**
     * Sets every field, switches to full screen, starts the game-loop thread and loads the splash
     * images. It then runs init, which reads the data files and moves to the music prompt.
     */
    public MainCanvas() {
        this.cargoColors4to7 = new int[][]{{0, 6, 1, 2, 1, 6, 2, 0}, {1, 6, 1, 6, 6, 1}, {0, 2, 6, 1, 2, 0, 6, 1}, {6, 0, 2, 1, 2, 6, 0, 1}};
        this.cargoColors8to11 = new int[][]{{1, 2, 6, 2, 3, 6, 1, 3, 2, 6, 2, 1}, {3, 2, 1, 2, 7, 1, 2, 7, 3, 1, 7, 2}, {0, 2, 1, 6, 2, 1, 0, 6, 1, 2, 0, 6}, {1, 2, 6, 0, 6, 1, 2, 1, 0, 6, 2, 0}};
        this.cargoColors12to15 = new int[][]{{0, 1, 3, 2, 4, 0, 7, 4, 2, 3, 1, 7, 0, 2, 3, 7, 1, 4}, {2, 1, 7, 4, 0, 3, 6, 0, 3, 1, 4, 6, 7, 1, 2, 7, 2, 3, 0, 4, 6}, {4, 0, 2, 7, 1, 6, 5, 3, 0, 1, 7, 4, 2, 6, 3, 5, 5, 6, 2, 7, 4, 0, 1, 3}, {4, 1, 5, 2, 6, 7, 3, 7, 6, 2, 1, 4, 5, 3, 3, 2, 6, 4, 7, 1, 5}};
        this.cargoCounts = new int[]{2, 3, 4, 4, 8, 6, 8, 8, 12, 12, 12, 12, 18, 21, 24, 21};
        this.menuAnimating = false;
        this.starsEarned = 0;
        this.timeLimits = new int[]{60, 80, 90, 100, 110, 120, 130, 140, 100, 80, 80, 100, 90, 100, 150, 110};
        this.starScores = new int[][]{{550, 700, 800}, {770, 900, 1050}, {850, 960, 1200}, {1000, 1100, 1300}, {1200, 1500, 1850}, {1300, 1600, 1900}, {1350, 1500, 2000}, {1450, 1600, 2200}, {1500, 1600, 2000}, {1100, 1600, 1950}, {1250, 1650, 1900}, {1150, 1500, 2050}, {1800, 2050, 2350}, {2200, 2600, 2900}, {2100, 2400, 2700}, {2300, 2600, 2900}};
        this.shadePixels = null;
        this.selectedLevel = 0;
        this.achievementIndex = 1;
        this.starFrames = new int[]{0, 1, 0, 1, 0, 1};
        this.deliveredCount = 0;
        this.score = 200;
        this.introX = 0;
        this.introY = 0;
        // The buttons start 20 pixels apart, so at 10 pixels per frame they arrive on successive
        // frames from top to bottom.
        this.menuItemX = new int[]{-110, -130, -150, -170};
        this.menuTop = 0;
        this.introSpeed = 0;
        this.footFrame = 0;
        this.introPhase = 0;
        this.spawnTick = 0;
        this.showMenuNotice = false;
        this.levelWon = false;
        this.newGame = false;
        this.questionIndex = 0;
        this.buttons = new Vector(10);
        this.activeCargo = new Vector(20);
        this.trucks = new Vector(10);
        this.collectedTips = new Vector(32);
        this.effects = new Vector(5);
        this.loadingTip = null;
        this.map = null;
        this.loadStep = 0;
        this.cursorX = 0;
        this.cursorY = 0;
        // 70 ms target frame, used by run() to pace the loop.
        this.frameDelay = 70L;
        this.running = 1;
        this.tipCount = 0;
        this.beltFrame = 0;
        this.speaker = 0;
        this.answerShown = false;
        this.answerCorrect = false;
        this.titleY = -120;
        this.restartRequested = false;
        this.dialogFinished = false;
        this.dialogIndex = 0;
        this.dialogOffset = 0;
        this.lastKey = 0;
        this.state = 0;
        this.phase = 0;
        this.previousState = 0;
        this.savedState = 0;
        this.mainMenuItems = new String[]{"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u6210\u5c31", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
        this.pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u91cd\u65b0\u5f00\u59cb", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        this.dialogs = new String[][]{{"\u6b22\u8fce\u6765\u5230\u4ed3\u5e93\uff0c\u4f60\u7684\u5de5\u4f5c\u662f\u63a7\u5236\u8f6c\u5411\u5668\u6539\u53d8\u8d27\u7269\u7684\u4f20\u9001\u65b9\u5411\uff0c\u628a\u8d27\u7269\u9001\u5230\u5bf9\u5e94\u7684\u5361\u8f66\u90a3\u91cc\uff0c\u597d\u597d\u5e72\u5427\uff01",
                "\u597d\u7684\uff0c\u8c22\u8c22\u60a8\u6559\u6211\uff0c\u6211\u8bd5\u8bd5\u5148\u3002"},
                {"\u5594\uff0c\u5f88\u597d\uff0c\u8f6c\u8fd0\u4e2d\u5fc3\u7684\u4e3b\u8981\u5de5\u4f5c\u662f\u627f\u62c5\u8d27\u7269\u5728\u4e0d\u540c\u8fd0\u8f93\u65b9\u5f0f\u95f4\u7684\u8f6c\u8fd0\uff0c\u540d\u79f0\u4e0a\u6709\u7684\u79f0\u4e3a\u5361\u8f66\u8f6c\u8fd0\u4e2d\u5fc3\uff0c\u6709\u7684\u79f0\u4e3a\u706b\u8f66\u8f6c\u8fd0\u4e2d\u5fc3\uff0c\u8fd8\u6709\u7684\u79f0\u4e3a\u7efc\u5408\u8f6c\u8fd0\u4e2d\u5fc3\u3002\u90a3\u8fb9\u8fd8\u5269\u4e0b\u51e0\u4e2a\uff0c\u53bb\u5e2e\u5e2e\u5fd9\uff01",
                "\u770b\u6765\u6211\u4eec\u8fd9\u4e2a\u5c31\u662f\u7528\u7684\u5361\u8f66\u8f6c\u8fd0\u4e2d\u5fc3\u4e86\uff01"},
                {"\u600e\u4e48\u6837\uff1f\u90fd\u719f\u6089\u4e86\u5417\uff1f\u4ed3\u5e93\u7ba1\u7406\u4e2d\u6700\u597d\u5c06\u8d27\u7269\u5206\u7c7b\uff0c\u4ee5\u63d0\u9ad8\u4ed3\u5e93\u7684\u6574\u7406\u8fd0\u4f5c\u6548\u7387\uff0c\u8f83\u5c11\u5dee\u9519\u7387\u964d\u4f4e\u8fd0\u884c\u6210\u672c\uff0c\u53ef\u4ee5\u6309\u7167\u8d27\u7269\u7684\u5c5e\u6027\uff0c\u5916\u5f62\uff0c\u989c\u8272\u6765\u5206\u7c7b\u3002",
                "\u54e6\uff0c\u6211\u4eec\u5206\u62e3\u4e86\u8f6c\u8fd0\uff0c\u7136\u540e\u518d\u6309\u7c7b\u522b\u653e\u5230\u522b\u7684\u4ed3\u5e93\u91cc\u53bb\u4e86\u5427\uff1f",
                "\u662f\u7684\uff0c\u4f60\u5f88\u806a\u660e\uff0c\u518d\u7ed9\u4f60\u52a0\u51e0\u8f86\u8f66\uff0c\u6ca1\u95ee\u9898\u5427\uff01\uff1f",
                "\u6ca1\u95ee\u9898\uff01"},
                {"\u5e72\u5f97\u6f02\u4eae\uff01\u8f93\u9001\u673a\u6839\u636e\u4e0d\u540c\u7684\u8d27\u7269\u7279\u6027\u914d\u5408\u88c5\u5907\uff0c\u4e3b\u8981\u53ef\u5206\u4e3a\u6eda\u7b52\u5f0f\u3001\u94fe\u6761\u5f0f\u53ca\u76ae\u5e26\u5f0f\u4e09\u79cd\uff0c\u8bd5\u8bd5\u8fd9\u4e2a\u3002",
                "\u76ae\u5e26\u5f0f\u7684\uff1f",
                "\u55ef\uff0c\u5e26\u5f0f\u8f93\u9001\u673a\u7684\u6280\u672f\u4f18\u52bf\u9996\u5148\u662f\u5b83\u8fd0\u884c\u5e73\u7a33\u53ef\u9760\uff0c\u5176\u6b21\u662f\u8fd0\u884c\u7684\u8fde\u7eed\u6027\uff0c\u9002\u5408\u8fd0\u9001\u8f7b\u6563\u8d27\u7269\u3002",
                "\u6211\u559c\u6b22~"},
                {"\u6211\u4eec\u6709\u65f6\u4f1a\u6709\u4e00\u4e9b\u7279\u6b8a\u8d27\u7269\u8981\u8fd0\u9001\uff0c\u770b\u5230\u90a3\u4e2a\u5e26\u6761\u7eb9\u7684\u7bb1\u5b50\u4e86\u5417\uff1f\u9001\u5230\u6b63\u786e\u7684\u5730\u65b9\u4f1a\u6709\u7279\u6b8a\u5956\u52b1\u5466~",
                "\u5956\u5565~~\uff1f",
                "\u90a3\u662f\u6309\u7167\u5206\u7c7b\u6807\u51c6\u6807\u8bb0\u7684\u8d35\u91cd\u7269\u54c1\uff0c\u5c0f\u5fc3\u54e6\uff0c\u4e00\u822c\u4eba\u8fd8\u4e0d\u8ba9\u78b0\u5462\uff0c\u5206\u62e3\u8fd0\u9001\u8d35\u91cd\u8d27\u7269\u6709\u5956\u91d1\u7684\u54c7\u54c8\u54c8~",
                "\u54c7~\u653e\u5fc3\uff0c\u6211\u4e00\u5b9a\u52a0\u500d\u5c0f\u5fc3\u3002"},
                {"\u4e0d\u8981\u5acc\u5206\u62e3\u9ebb\u70e6\uff0c\u6709\u4e86\u5206\u62e3\u53ca\u914d\u8d27\u5c31\u4f1a\u5927\u5927\u63d0\u9ad8\u9001\u8d27\u670d\u52a1\u6c34\u5e73\uff0c\u6240\u4ee5\uff0c\u5206\u62e3\u53ca\u914d\u8d27\u662f\u51b3\u5b9a\u6574\u4e2a\u914d\u9001\u7cfb\u7edf\u6c34\u5e73\u7684\u5173\u952e\u8981\u7d20\u3002",
                "\u54e6\uff0c\u539f\u6765\u6211\u4eec\u7684\u5de5\u4f5c\u86ee\u91cd\u8981\u7684\u561b\u3002"},
                {"\u5f88\u597d\uff0c\u4ed3\u5e93\u7ba1\u7406\u5458\u53d1\u8d27\u65f6\uff0c\u4e00\u5b9a\u8981\u4e25\u683c\u5ba1\u6838\u9886\u7528\u624b\u7eed\u662f\u5426\u9f50\u5168\uff0c\u5e76\u8981\u4e25\u683c\u9a8c\u8bc1\u5ba1\u6279\u4eba\u7684\u7b7e\u540d\u5f0f\u6837\uff0c\u5bf9\u4e8e\u624b\u7eed\u6b20\u59a5\u8005\uff0c\u4e00\u5f8b\u62d2\u53d1\u3002",
                "\u54e6\uff0c\u6211\u77e5\u9053\u4e86\uff0c\u6211\u4f1a\u4e25\u683c\u68c0\u67e5\u4ed6\u4eec\u7684\u624b\u7eed\u7684\u3002",
                "\u8bd5\u8bd5\u8fd9\u4e2a\u6811\u5f62\u4f20\u9001\u7cfb\u7edf\u3002",
                "\u54c8\u54c8\uff0c\u592a\u6781\u751f\u4e24\u4eea\uff0c\u4e24\u4eea\u751f\u56db\u8c61\u3002"},
                {"\u4e0d\u9519\uff0c\u4f60\u5df2\u7ecf\u638c\u63e1\u4e86\u8981\u9886\uff0c\u518d\u7ed9\u4f60\u64cd\u4f5c\u4e00\u4e2a\u73af\u5f62\u7684\u4f20\u9001\u7cfb\u7edf\uff0c\u4f60\u53ef\u4ee5\u5229\u7528\u5b83\u5faa\u73af\u8f6c\u52a8\u7684\u7279\u6027\u6682\u65f6\u5b58\u653e\u4e00\u4e9b\u4f60\u4e0d\u77e5\u9053\u8981\u8fd0\u5230\u54ea\u91cc\u7684\u8d27\u7269\u3002",
                "\uff1a\u554a\uff0c\u8fd9\u6837\u5c31\u597d\u591a\u4e86\uff0c\u4e00\u65f6\u4e0d\u77e5\u9053\u653e\u54ea\u7684\u8d27\u7269\u53ef\u4ee5\u5148\u5728\u4f20\u9001\u5e26\u4e0a\u8f6c\u7740\uff0c\u518d\u5bfb\u627e\u5408\u9002\u7684\u673a\u4f1a\u8f6c\u79fb\u554a\u3002"},
                {"\u770b\u5230\u90a3\u4e9b\u642c\u8fd0\u5de5\u4e86\u5417\uff1f\u4ed3\u7ba1\u5458\u6709\u7ba1\u7406\u642c\u8fd0\u5de5\u4eba\u5de5\u4f5c\u7684\u8d23\u4efb\u548c\u6743\u529b\uff0c\u53d1\u73b0\u6709\u4e0d\u6b63\u786e\u7684\u64cd\u4f5c\u884c\u4e3a\uff0c\u8981\u53ca\u65f6\u5236\u6b62\u3001\u7ea0\u6b63\u4ed6\u4eec\u540e\u624d\u53ef\u4ee5\u7ee7\u7eed\u5de5\u4f5c\u3002\u4eca\u5929\u6211\u8981\u4f60\u53bb\u5f00\u4e00\u4e2a\u53cc\u5faa\u73af\u4f20\u9001\u7cfb\u7edf\u3002",
                "\u597d\u7684\uff0c\u6211\u4f1a\u76d1\u7763\u4ed6\u4eec\u7684\uff0c\u8bdd\u8bf4\u8fd9\u4e2a\u4f20\u9001\u5e26\u50cf\u662f\u53cc\u9f99\u620f\u73e0\u554a\u3002"},
                {"\u52a0\u6cb9\uff0c\u7ee7\u7eed\u6628\u5929\u7684\u5de5\u4f5c\uff0c\u8fd8\u662f\u90a3\u4e2a\u4f20\u9001\u5e26\uff0c\u4f46\u662f\u5e94\u8fd0\u8d27\u65b9\u7684\u8981\u6c42\u6211\u4eec\u505a\u4e86\u70b9\u5c0f\u5c0f\u7684\u6539\u52a8\u3002",
                "\u6ca1\u95ee\u9898\u3002"},
                {"\u4ee5\u540e\u7684\u5de5\u4f5c\u91cf\u591a\u4e86\uff0c\u66f4\u8981\u6ce8\u610f\u7269\u8d44\u5806\u653e\u6574\u9f50\uff0c\u5e76\u6807\u660e\u8fdb\u8d27\u65e5\u671f\u3002\u4eca\u5929\u6bcf\u79cd\u8d27\u7269\u4f1a\u51fa\u4e24\u4efd\uff0c\u4f46\u662f\u6211\u4f1a\u7b49\u4f60\u628a\u524d\u4e00\u4e2a\u88c5\u4e0a\u8f66\u518d\u653e\u7b2c\u4e8c\u4e2a\u7684\u3002",
                "\u8c22\u8c22\u5e08\u5085\uff0c\u6211\u4f1a\u52aa\u529b\u5de5\u4f5c\u7684\u3002"},
                {"\u4ed3\u7ba1\u5458\u5fc5\u987b\u5bf9\u5b58\u8d27\u8fdb\u884c\u5b9a\u671f\u6216\u4e0d\u5b9a\u671f\u6e05\u67e5\uff0c\u7136\u540e\u4e0e\u7535\u8111\u4e2d\u8bb0\u5f55\u7684\u5b58\u8d27\u91cf\u8fdb\u884c\u5bf9\u6bd4\uff0c\u4ee5\u540e\u8fd9\u4e8b\u5c31\u4ea4\u7ed9\u4f60\u4e86\uff01",
                "\u5c0f\u610f\u601d\uff0c\u90a3\u662f\u54b1\u7684\u957f\u9879\u3002",
                "\u5148\u522b\u5f97\u610f\uff0c\u4eca\u5929\u4f60\u8981\u53bb\u64cd\u4f5c\u6211\u4eec\u7684\u53cc\u54cd\u70ae\u5e73\u53f0\u3002"},
                {"\u6628\u5929\u665a\u4e0a\u8d27\u7269\u5806\u5f97\u592a\u9ad8\u4e86\uff0c\u9760\u8fd1\u4e00\u4e2a\u706f\u6ce1\uff0c\u8fd8\u597d\u6211\u53d1\u73b0\u7684\u65e9\uff0c\u8981\u4e0d\u5c31\u88ab\u70e4\u7740\u4e86\u3002\u4ed3\u5e93\u8d27\u7269\u50a8\u5b58\u7684\u539f\u5219\u662f\uff1a\u9632\u6c34\u3001\u9632\u706b\u3001\u9632\u538b\uff1b\u5b9a\u70b9\u3001\u5b9a\u4f4d\u3001\u5b9a\u91cf\uff1b\u5148\u8fdb\u5148\u51fa\u3002\u4eca\u5929\u4f60\u8981\u53bb\u64cd\u4f5c\u6211\u4eec\u768413\u53f7\u8f6c\u8fd0\u53f0\uff01\u4e0b\u73ed\u6211\u8bf7\u4f60\u5403\u9171\u6392\u9aa8\u3002",
                "\u55ef\uff0c\u786e\u5b9e\u6709\u70b9\u50cf\u6392\u9aa8~"},
                {"\u600e\u4e48\u6837\uff0c\u6392\u9aa8\u597d\u5403\u4e0d\uff1f\u4e0d\u8fc7\u4eca\u5929\u4ed3\u5e93\u8d27\u7269\u6709\u70b9\u4e71\u6765\u4e0d\u53ca\u5206\u62e3\u5c31\u8981\u51fa\u8d27\uff0c\u6211\u5c31\u968f\u4fbf\u5f80\u4f20\u9001\u5e26\u4e0a\u653e\u4e86\uff0c\u8003\u9a8c\u4f60\u7684\u65f6\u523b\u5230\u4e86\uff01",
                "\u968f\u4fbf\u4f60\u653e\uff0c\u4e0d\u8fc7\u8981\u662f\u6211\u80fd\u5b8c\u6210\u4efb\u52a1\u4f60\u5f97\u7ed9\u6211\u5956\u52b1\u554a\u3002",
                "\u597d\u8bf4\u597d\u8bf4\uff0c\u60f3\u5403\u5565\u90fd\u884c\u3002"},
                {"\u770b\u4e0d\u51fa\u6765\u8fd9\u6837\u4f60\u90fd\u80fd\u5e94\u4ed8\u81ea\u5982\u554a\uff01\u6700\u8fd1\u4ed3\u5e93\u8001\u9f20\u6709\u70b9\u591a\uff0c\u7ecf\u5e38\u4e71\u54ac\u4e1c\u897f\uff0c\u4f46\u8981\u8bb0\u4f4f\u6211\u4eec\u4e0d\u80fd\u5230\u5904\u653e\u8001\u9f20\u836f\uff0c\u4ee5\u9632\u6c61\u67d3\u67d0\u4e9b\u8d27\u7269\u6bd4\u5982\u836f\u54c1\u7c7b\u7684\u3002\u6709\u4e2a\u540c\u4e8b\u4eca\u5929\u751f\u75c5\u8bf7\u5047\u4e86\uff0c\u4f60\u4ee3\u66ff\u4ed6\u7684\u4f4d\u7f6e\u5427\u3002",
                "\u597d\u58ee\u89c2\u554a\uff01\u8fd9\u4e2a\u50cf\u68b3\u5b50\u5462\uff0c\u563f\u563f\u3002"},
                {"\u6628\u5929\u653e\u7684\u6355\u9f20\u5668\u6349\u4f4f\u597d\u51e0\u53ea\u5927\u8001\u9f20\u5462\u3002\u8bdd\u8bf4\u4f60\u6628\u5929\u611f\u89c9\u5982\u4f55\uff1f\u54c8\u54c8\uff0c\u6ca1\u88ab\u8f6c\u6655\u5427\uff1f\u90a3\u6311\u6218\u4e00\u4e0b\u672c\u50a8\u8fd0\u4e2d\u5fc3\u6700\u534e\u4e3d\u7684\u201c\u5927\u98ce\u8f66\u201d\u5427\uff01",
                "\u6211\u52d2\u4e2a\u53bb\uff01\u770b\u7740\u6709\u70b9\u6655\uff01"},
                {"\u5e72\u5f97\u975e\u5e38\u68d2\uff01\u606d\u559c\u4f60\uff0c\u9274\u4e8e\u4f60\u51fa\u8272\u7684\u5de5\u4f5c\u80fd\u529b\uff0c\u4f60\u88ab\u63d0\u5347\u4e86\uff0c\u4e0d\u7528\u518d\u5728\u8fd9\u91cc\u64cd\u4f5c\u63a7\u5236\u5668\u4e86\uff01"}};
        this.aboutText = "\u8fd0\u8425\u5546\uff1a\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4\n\u7b80\u79f0\uff1a\u793a\u4f8b\u6e38\u620f\n\u5ba2\u670d\u90ae\u7bb1\uff1aservice@publisher.example\n\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000";
        this.trialText = "\u6b64\u7248\u672c\u4e3a\u8bc4\u5ba1\u7248\uff0c\u656c\u8bf7\u671f\u5f85\u6b63\u5f0f\u7248\uff01";
        this.helpText = "2,4,6,8\u6216\u65b9\u5411\u952e\u63a7\u5236\u4e0a\u4e0b\u5de6\u53f3\u9009\u4e2d\u63a7\u5236\u5668\uff0c5\u6216\u4e2d\u952e\u6539\u53d8\u63a7\u5236\u5668\u65b9\u5411\u3002\u8f7d\u5165\u6e38\u620f\u8fc7\u7a0b\u4e2d\u4f1a\u6709\u777f\u535a\u58eb\u544a\u8bc9\u4f60\u4e00\u4e9b\u76f8\u5173\u77e5\u8bc6\uff0c\u6536\u96c6\u5230\u7684\u77e5\u8bc6\u70b9\u8d8a\u591a\uff0c\u6210\u5c31\u503c\u5c31\u8d8a\u9ad8\uff0c\u76f8\u5e94\u7684\u79f0\u53f7\u4e5f\u4f1a\u6539\u53d8\u3002\u628a\u8d27\u7269\u8fd0\u5230\u5bf9\u5e94\u989c\u8272\u7684\u8f66\u4e0a\u3002\u7279\u6b8a\u8d27\u7269\u6b63\u786e\u8fd0\u9001\u4f1a\u51fa\u73b0\u95ee\u7b54\u9898\uff0c\u7b54\u5bf9\u6709\u5956\u52b1\u3002";
        this.finalText = "\u5e72\u5f97\u975e\u5e38\u68d2\uff0c\u606d\u559c\u4f60\uff0c\u7531\u4e8e\u4f60\u51fa\u8272\u7684\u5de5\u4f5c\u80fd\u529b\uff0c\u4f60\u88ab\u63d0\u5347\u4e86\uff0c\u4e0d\u7528\u518d\u5728\u8fd9\u91cc\u64cd\u4f5c\u63a7\u5236\u5668\u4e86\uff01";
        this.menuIndex = 0;
        this.menuScroll = 0;
        this.menuRow = 0;
        this.pauseIndex = 0;
        this.cursorImage = null;
        this.switchImage = null;
        this.logoImage = null;
        this.titleImage = null;
        this.portalImage = null;
        this.chinaImage = null;
        this.beltImages = new Image[2];
        this.beltUpImages = new Image[2];
        this.menuBgImage = null;
        this.hudDigits = null;
        this.hudBgImage = null;
        this.hudLabels = null;
        this.careerBgImage = null;
        this.careerMoonImage = null;
        this.careerStarImage = null;
        this.careerTitleImage = null;
        this.levelDigits = new Image[2];
        this.starImage = null;
        this.handImage = null;
        this.levelBoxes = new Image[2];
        this.loadingBgImage = null;
        this.loadingCharImage = null;
        this.anyKeyImage = null;
        this.bodyImage = null;
        this.footImages = new Image[2];
        this.menuFrames = new Image[2];
        this.menuTextImage = null;
        this.menuSwitchImage = null;
        this.arrowImage = null;
        this.aboutTitleImage = null;
        this.helpTitleImage = null;
        this.softKeyImage = null;
        this.achieveLabelImage = null;
        this.achieveBarImage = null;
        this.achieveDigits = null;
        this.achieveTitleImage = null;
        this.rankLabelImage = null;
        this.rankImage = null;
        this.rankCountImage = null;
        this.messageBgImage = null;
        this.pauseMenuImage = null;
        this.pauseSwitchImage = null;
        this.headImages = new Image[2];
        this.dialogBgImages = new Image[2];
        this.dialogKeyImages = new Image[2];
        this.shadeImage = null;
        this.newGameTipImage = null;
        this.keyTipImage = null;
        this.noRecordImage = null;
        this.endLabelImage = null;
        this.endKeyImage = null;
        this.endLoseImage = null;
        this.endWinImage = null;
        this.answerKeyImage = null;
        this.answerMarkImage = null;
        this.endStarImages = new Image[2];
        // Full-screen mode gives the fixed 240x320 area that all drawing coordinates assume.
        this.setFullScreenMode(true);
        // The loop thread starts here, before the splash images and data files are loaded by the
        // calls below.
        this.thread = new Thread(this);
        this.thread.start();
        this.splash = new SplashScreen();
        this.splash.loadImages();
        this.init();
    }

    /**
     * Moves to the music prompt, then reads the switch table, the tips and the quiz data. It
     * resets progress so only level 0 is unlocked and loads the images that the prompt and the
     * loading screen need.
     */
    private void init() {
        this.setState((byte) 1);
        DataInputStream dataInputStream = null;
        try {
            // Switch record layout: an int count, then for each switch a short one-based level, a
            // byte tile column, a byte tile row, a byte switch type and a byte starting direction.
            dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/buttonEx.tbd"));
            int count = dataInputStream.readInt();
            MainCanvas.allButtons = new SlotButton[count];
            // All objects are created before reading, so a failure during the read loop leaves
            // default-valued entries rather than null ones.
            for (int j = 0; j < count; ++j) {
                MainCanvas.allButtons[j] = new SlotButton();
            }
            for (int j = 0; j < count; ++j) {
                MainCanvas.allButtons[j].level = dataInputStream.readShort();
                MainCanvas.allButtons[j].tileX = dataInputStream.readByte();
                MainCanvas.allButtons[j].tileY = dataInputStream.readByte();
                MainCanvas.allButtons[j].type = dataInputStream.readByte();
                MainCanvas.allButtons[j].direction = dataInputStream.readByte();
            }
        }
        catch (Exception e) {
            // A missing or short file is only logged, and later code works with whatever was read.
            e.printStackTrace();
        }
        finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        this.loadTips();
        this.loadAnswers();
        // Every level starts locked and uncleared with a stored best of one star.
        for (int j = 0; j < 16; ++j) {
            for (int n = 0; n < 2; ++n) {
                levelFlags[j][n] = false;
                levelStars[j] = 1;
            }
        }
        // Level 0 is the only level open at the start.
        levelFlags[0][0] = true;
        this.logoImage = MainCanvas.loadResourceImage("/GLOGO.png");
        this.titleImage = MainCanvas.loadResourceImage("/gameTitle.png");
        this.portalImage = MainCanvas.loadResourceImage("/logo/Gbg.png");
        // Folder 2 maps to /ui/<name>.p; these two images are drawn by the loading screen.
        this.loadingBgImage = MainCanvas.loadImage("loadindbg", 2, null);
        this.loadingCharImage = MainCanvas.loadImage("loadindcha", 2, null);
    }

    /**
     * Copies collected tip ids into savedTips and pads unused slots with -1, then asks TileMap to
     * write the record. With three tips collected, slots 0 to 2 hold their ids and slots 3 to 31
     * hold -1, and the Continue path stops reading at the first -1.
     */
    private void saveProgress() {
        for (int j = 0; j < 32; ++j) {
            if (j < this.collectedTips.size()) {
                Tip tip = (Tip) this.collectedTips.elementAt(j);
                savedTips[j] = tip.id;
            } else {
                savedTips[j] = -1;
            }
        }
        TileMap.saveRecord();
    }

    /**
     * Starts from level 0 through the loading screen. newGame makes the loader take the level path
     * even though it is coming from the menu.
     */
    private void startNewGame() {
        currentLevel = 0;
        this.newGame = true;
        this.setState((byte) 12);
    }

    /**
     * Loads a plain PNG resource. Any failure is logged and null is returned, so callers receive
     * null for a missing file.
     */
    private static Image loadResourceImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return image;
    }

    /**
     * Clears the screen to black, then draws the current state. Several states also advance
     * animation or game logic here, so for them each paint is one logic step.
     */
    protected final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setFont(font);
        switch (this.state) {
            case 0: {
                // Counts paints; the splash stays for 60 of them.
                ++this.splashTicks;
                if (this.splashTicks < 60) {
                    this.splash.paintIntro(graphics);
                    return;
                }
                if (this.music != null) {
                    this.music.stop();
                    this.music.close();
                    this.music = null;
                }
                // The game music replaces the player created by the prompt, and it only starts if
                // sound was turned on there.
                this.music = new MusicPlayer("/game.mid", "audio/midi", true);
                this.setState((byte) 12);
                // previousState 1 makes drawLoading load the intro assets (target 0) instead of menu
                // or level assets.
                this.previousState = 1;
                if (this.soundOn) {
                    this.music.play();
                }
                // Splash images are released once the splash is over.
                this.splash.unloadImages();
                return;
            }
            case 1: {
                // Music prompt: title, logo, question text and the yes and no labels. run() reads
                // the soft keys for this screen.
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.titleImage, 120, 20, 17);
                graphics.drawImage(this.logoImage, 120, 220, 17);
                // Text in 0x3366FF, with a 4-pixel blue bar above the key labels.
                graphics.setColor(3368703);
                graphics.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", 120, 270, 17);
                graphics.setColor(255);
                graphics.fillRect(0, 290, 240, 4);
                drawYesNo(graphics);
                return;
            }
            case 2: {
                graphics.setClip(0, 0, 240, 320);
                // Each stage reveals one image by clipping at introX + 30, so the image appears as
                // the character walks past. Stage 0 uses a clip from that edge to the right side,
                // and stage 1 uses a clip from the left side to that edge.
                if (this.introPhase <= 0) {
                    graphics.setClip(this.introX + 30, 0, 240 - this.introX - 30, this.chinaImage.getHeight());
                    graphics.drawImage(this.chinaImage, 120, 0, 17);
                } else if (this.introPhase < 2) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setClip(0, 50, this.introX + 30, this.titleImage.getHeight());
                    graphics.drawImage(this.titleImage, 120, 50, 17);
                } else if (this.introPhase < 3) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.titleImage, 120, 50, 17);
                    graphics.setClip(this.introX + 30, 265, 240 - this.introX - 30, this.anyKeyImage.getHeight());
                    // Blinks by showing the prompt for 6 of every 8 frames.
                    if (this.frameCount % 8 < 6) {
                        graphics.drawImage(this.anyKeyImage, 120, 265, 17);
                    }
                } else {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.titleImage, 120, 50, 17);
                    if (this.frameCount % 8 < 6) {
                        graphics.drawImage(this.anyKeyImage, 120, 265, 17);
                    }
                }
                graphics.setClip(0, 0, 240, 320);
                // In stage 1 the character walks right, so body and foot are drawn mirrored
                // (transform 2 is TRANS_MIRROR), with the foot offset changed to match.
                if (this.introPhase == 1) {
                    graphics.drawRegion(this.bodyImage, 0, 0, this.bodyImage.getWidth(), this.bodyImage.getHeight(), 2, this.introX, this.introY, 0);
                    graphics.drawRegion(this.footImages[this.footFrame], 0, 0, this.footImages[this.footFrame].getWidth(), this.footImages[this.footFrame].getHeight(), 2, this.introX - 18, this.introY + 89, 0);
                } else {
                    graphics.drawImage(this.bodyImage, this.introX, this.introY, 0);
                    graphics.drawImage(this.footImages[this.footFrame], this.introX + 54, this.introY + 86, 0);
                }
                // The character turns when it passes x < -120 or x > 260, dropping 90 pixels each
                // time. After the third turn introPhase is 3 and it stops. Starting at 250 and
                // moving -20 per frame, it reaches -130 after 19 moves and turns on the next
                // paint.
                if (this.introPhase < 3) {
                    if (this.introX < -120 || this.introX > 260) {
                        ++this.introPhase;
                        this.introSpeed = -this.introSpeed;
                        this.introY += 90;
                    }
                    this.introX += this.introSpeed;
                }
                // The foot frame flips every third paint.
                if (++this.frameCount % 3 == 0) {
                    ++this.footFrame;
                    if (this.footFrame > 1) {
                        this.footFrame = 0;
                    }
                }
                return;
            }
            // Main menu: the title slides down first, then the buttons slide in. Four buttons are
            // visible at a time, and their labels are 19-pixel rows of menuTextImage.
            case 3: {
                graphics.drawImage(this.menuBgImage, 0, 0, 0);
                // The title moves from -120 to 0 in 12 frames before the buttons start to move.
                if (this.titleY < 0) {
                    this.titleY += 10;
                }
                if (this.titleY >= 0) {
                    for (int n = 0; n < 4; ++n) {
                        if (this.menuItemX[n] < 10) {
                            this.menuItemX[n] += 10;
                        }
                    }
                    // The last button arrives last, so its arrival ends the slide and enables
                    // input. Positions are never reset, so on later visits they are already at 10
                    // and input is enabled on the first frame.
                    if (this.menuItemX[3] >= 10) {
                        this.menuAnimating = false;
                    }
                }
                graphics.drawImage(this.titleImage, 120, this.titleY, 17);
                for (int n = 0; n < 4; ++n) {
                    graphics.setClip(0, 0, 240, 320);
                    // Row n shows label n + menuScroll by shifting the label strip up that many
                    // 19-pixel rows inside the 73x19 clip.
                    graphics.drawImage(this.menuFrames[0], this.menuItemX[n], this.menuTop + n * 38, 0);
                    graphics.setClip(this.menuItemX[n] + 13, this.menuTop + 5 + n * 38, 73, 19);
                    graphics.drawImage(this.menuTextImage, this.menuItemX[n] + 13, this.menuTop + 5 + n * 38 - (n + this.menuScroll) * 19, 0);
                }
                graphics.setClip(0, 0, 240, 320);
                // The highlight frame and its label are drawn again on the selected row, menuIndex
                // - menuScroll.
                graphics.drawImage(this.menuFrames[1], this.menuItemX[this.menuRow] - 4, this.menuTop + (this.menuIndex - this.menuScroll) * 38 - 3, 0);
                graphics.setClip(this.menuItemX[this.menuRow] + 13, this.menuTop + 5 + (this.menuIndex - this.menuScroll) * 38, 73, 19);
                graphics.drawImage(this.menuTextImage, this.menuItemX[this.menuRow] + 13, this.menuTop + 5 + (this.menuIndex - this.menuScroll) * 38 - this.menuIndex * 19, 0);
                // The sound switch belongs to item 4, the settings item, whose row is 4 -
                // menuScroll. It is drawn only when menuScroll is not 0, because with no scroll
                // that row lies below the four visible ones. The 18-pixel clip shows one half of
                // menuSwitchImage, chosen by shifting the image 18 pixels.
                graphics.setClip(this.menuItemX[this.menuRow] + 13 + 48, this.menuTop + 6 + (4 - this.menuScroll) * 38, 18, 18);
                if (this.menuScroll != 0) {
                    if (this.soundOn) {
                        graphics.drawImage(this.menuSwitchImage, this.menuItemX[3] + 13 + 48, this.menuTop + 6 + (4 - this.menuScroll) * 38, 0);
                    } else {
                        graphics.drawImage(this.menuSwitchImage, this.menuItemX[3] + 13 + 48 - 18, this.menuTop + 6 + (4 - this.menuScroll) * 38, 0);
                    }
                }
                ++this.frameCount;
                // An up arrow unless the first item is selected and a down arrow unless the last
                // item (7) is; both bob by frameCount % 3.
                if (this.menuIndex != 0) {
                    graphics.setClip(52, 118 - this.frameCount % 3, 15, 20);
                    graphics.drawImage(this.arrowImage, 52, 118 - this.frameCount % 3, 0);
                }
                if (this.menuIndex != 7) {
                    graphics.setClip(52, 292 + this.frameCount % 3, 15, 20);
                    // The down arrow draws the same image 15 pixels further left inside the same
                    // clip, so the second 15-pixel frame of the arrow strip shows.
                    graphics.drawImage(this.arrowImage, 37, 292 + this.frameCount % 3, 0);
                }
                if (this.showMenuNotice) {
                    graphics.setClip(0, 0, 240, 320);
                    // Ten 32-pixel shade strips cover the full 320-pixel height.
                    for (int n = 0; n < 10; ++n) {
                        graphics.drawImage(this.shadeImage, 0, n * 32, 0);
                    }
                    // For New Game with a saved record, the overwrite prompt stays until run()
                    // sees a soft key.
                    if (this.menuIndex == 0) {
                        graphics.drawImage(this.newGameTipImage, 120, 160, 3);
                        graphics.setClip(12, 285, 25, 25);
                        graphics.drawImage(this.keyTipImage, 12, 285, 0);
                        graphics.setClip(203, 285, 25, 25);
                        graphics.drawImage(this.keyTipImage, 178, 285, 0);
                        return;
                    }
                    // Any other notice closes by itself. frameCount is raised here and once more
                    // above, so after a reset to 0 it passes 30 on the 16th frame.
                    graphics.drawImage(this.noRecordImage, 120, 160, 3);
                    if (++this.frameCount > 30) {
                        this.frameCount = 0;
                        this.showMenuNotice = false;
                    }
                }
                return;
            }
            case 4: {
                this.drawLevelSelect(graphics);
                return;
            }
            // Text-only screen; in run(), select moves to play.
            case 5: {
                graphics.setColor(16777215);
                graphics.drawString("QUICK", 120, 160, 17);
                return;
            }
            // Options screen showing the sound state. In run(), left or right toggles sound and
            // soft right returns to the previous state.
            case 6: {
                graphics.setColor(16777215);
                graphics.drawString("option", 120, 64, 17);
                if (this.soundOn) {
                    graphics.drawString("\u58f0\u97f3\uff1a\u5f00", 120, 160, 17);
                } else {
                    graphics.drawString("\u58f0\u97f3\uff1a\u5173", 120, 160, 17);
                }
                // The back label is right-aligned using two wide-character widths plus a 3-pixel
                // margin.
                graphics.drawString("\u8fd4\u56de", 240 - (wideCharWidth << 1) - 3, 320 - fontHeight, 0);
                return;
            }
            case 7: {
                this.drawHelp(graphics);
                return;
            }
            case 8: {
                this.drawAbout(graphics);
                return;
            }
            // Prompt drawn on black. In run(), select opens the link and ends the app, and soft
            // right returns to the menu.
            case 9: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(-1);
                graphics.drawString("\u662f\u5426\u8054\u7f51?", 120, 160 - font.getHeight(), 17);
                graphics.drawString("\u662f", 0, 320 - font.getHeight(), 0);
                graphics.drawString("\u5426", 240 - font.stringWidth("\u9000"), 320 - font.getHeight(), 17);
                return;
            }
            case 10: {
                this.drawGame(graphics);
                return;
            }
            // Pause menu drawn over the career background. Two hands mark pauseIndex in 27-pixel
            // steps, and the sound switch image is shifted 25 pixels to show its on or off half.
            case 11: {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.careerBgImage, 0, 0, 0);
                graphics.drawImage(this.messageBgImage, 120, 160, 3);
                graphics.drawImage(this.pauseMenuImage, 120, 160, 3);
                graphics.setClip(52, 95 + this.pauseIndex * 27, 8, 20);
                graphics.drawImage(this.handImage, 52, 95 + this.pauseIndex * 27, 0);
                graphics.setClip(178, 95 + this.pauseIndex * 27, 8, 20);
                graphics.drawImage(this.handImage, 170, 95 + this.pauseIndex * 27, 0);
                graphics.setClip(135, 150, 25, 24);
                if (this.soundOn) {
                    graphics.drawImage(this.pauseSwitchImage, 135, 150, 0);
                } else {
                    graphics.drawImage(this.pauseSwitchImage, 110, 150, 0);
                }
                this.drawSoftKeys(graphics, true, true, false);
                return;
            }
            case 12: {
                this.drawLoading(graphics);
                return;
            }
            // Confirmation screen that shows one of two question texts, depending on whether it
            // was opened from the main menu or from somewhere else.
            case 13: {
                graphics.setColor(255);
                if (this.previousState == 3) {
                    graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", 120, 160, 17);
                } else {
                    graphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 120, 160, 17);
                }
                graphics.setColor(255);
                graphics.fillRect(0, 290, 240, 4);
                drawYesNo(graphics);
                return;
            }
            // Achievements: the progress bar, the tip count, the rank row and the selected tip
            // text.
            case 15: {
                graphics.drawImage(this.careerBgImage, 0, 0, 0);
                graphics.drawImage(this.achieveTitleImage, 120, 10, 17);
                graphics.drawImage(this.achieveLabelImage, 12, 50, 0);
                graphics.setClip(53, 51, 170, 16);
                graphics.drawImage(this.achieveBarImage, 53, 35, 0);
                // The filled bar is clipped to 5 pixels per tip, so 10 tips show 50 pixels. From
                // 31 tips on, the full 170-pixel bar is shown.
                if (this.tipCount < 31) {
                    graphics.setClip(53, 51, this.tipCount * 5, 16);
                } else {
                    graphics.setClip(53, 51, 170, 16);
                }
                graphics.drawImage(this.achieveBarImage, 53, 51, 0);
                // Tip count in 15-pixel glyphs from achieveDigits: one cell for counts below 10,
                // two cells otherwise. For example, 23 shows glyph 3 at x 157 and glyph 2 at x
                // 142.
                if (this.tipCount < 10) {
                    graphics.setClip(157, 51, 15, 16);
                    graphics.drawImage(this.achieveDigits, 157 - this.tipCount * 15, 51, 0);
                } else {
                    graphics.setClip(157, 51, 15, 16);
                    graphics.drawImage(this.achieveDigits, 157 - this.tipCount % 10 * 15, 51, 0);
                    graphics.setClip(142, 51, 15, 16);
                    graphics.drawImage(this.achieveDigits, 142 - this.tipCount / 10 * 15, 51, 0);
                }
                // Fixed glyphs follow the count, including glyphs 3 and 2 of the strip in the
                // cells at x 187 and 202.
                graphics.setClip(172, 51, 15, 16);
                graphics.drawImage(this.achieveDigits, 7, 51, 0);
                graphics.setClip(172, 51, 15, 16);
                graphics.drawImage(this.achieveDigits, 22, 51, 0);
                graphics.setClip(187, 51, 15, 16);
                graphics.drawImage(this.achieveDigits, 142, 51, 0);
                graphics.setClip(202, 51, 15, 16);
                graphics.drawImage(this.achieveDigits, 172, 51, 0);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.rankLabelImage, 12, 80, 0);
                graphics.drawImage(this.rankCountImage, 188, 83, 0);
                graphics.setClip(133, 81, 52, 16);
                // Rank row, in 16-pixel rows of rankImage: one row per 11 tips (0 to 10 is row 0,
                // 11 to 21 row 1, 22 to 31 row 2). Exactly 32 tips shows row 3, drawn at 81 - 48 =
                // 33.
                if (this.tipCount != 32) {
                    graphics.drawImage(this.rankImage, 133, 81 - 16 * (this.tipCount / 11), 0);
                } else {
                    graphics.drawImage(this.rankImage, 133, 33, 0);
                }
                graphics.setClip(0, 0, 240, 320);
                // Shows the selected tip wrapped to 200 pixels. tipCount is read from the list on
                // entry, and achievementIndex is kept within 1 to tipCount.
                Tip tip = (Tip) this.collectedTips.elementAt(this.achievementIndex - 1);
                String[] lines = wrapText(tip.text, 200);
                for (int n = 0; n < lines.length; ++n) {
                    drawOutlinedString(graphics, lines[n], 120, 100 + n * fontHeight, 0, 16773632, 17);
                }
                // Position as "index/count", near the bottom of the screen.
                drawOutlinedString(graphics, this.achievementIndex + "/" + this.tipCount, 120, 300, 0, 16773632, 17);
                this.drawSoftKeys(graphics, false, true, false);
                return;
            }
            case 16:
                this.drawTrialNotice(graphics);
                // no return: continues into the portal screen below
            case 18: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(-1);
                graphics.drawImage(this.portalImage, 120, 160 - this.portalImage.getHeight() / 2, 17);
                graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 160 - font.getHeight(), 17);
                graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 160 - font.getHeight() + 20, 17);
                graphics.drawString("wap.games.example", 120, 160 - font.getHeight() + 40, 17);
                graphics.drawString("\u786e\u8ba4", 0, 320 - font.getHeight(), 0);
                graphics.drawString("\u9000\u51fa", 240 - (font.stringWidth("\u9000") << 1) + 12, 320 - font.getHeight(), 17);
                break;
            }
            // Suspended screen shown after hideNotify; any key resumes it in run().
            case 17: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(-1);
                graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 160, 17);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Draws the trial text wrapped at 200 pixels from y 160 down, in white, with a confirm label
     * at the bottom left.
     */
    private void drawTrialNotice(Graphics graphics) {
        String[] lines = wrapText(this.trialText, 200);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        for (int n = 0; n < lines.length; ++n) {
            graphics.drawString(lines[n], 120, 160 + fontHeight * n, 17);
        }
        graphics.drawString("\u786e\u8ba4", 5, 315 - fontHeight, 0);
    }

    /**
     * Builds a resource path from a folder code and the lower-cased name, then loads it through
     * ImageLoader; for example, loadImage("uibg", 2, null) reads /ui/uibg.p. The third parameter
     * is not read. Root-folder images (folder 3) are cached by path. Any exception is logged and a
     * new 2x2 image is returned instead.
     */
    public static Image loadImage(String name, int folder, String ignored) {
        String path = null;
        if (name != null) {
            // Lower-casing means a name like helpTitle loads helptitle.p.
            name = name.toLowerCase();
        }
        try {
            switch (folder) {
                case 0:
                    path = "/action/" + name + ".p";
                    break;
                // Folder 1 joins the name with no slash or extension, so the name must carry them.
                case 1:
                    path = "/map" + name;
                    break;
                case 2:
                    path = "/ui/" + name + ".p";
                    break;
                case 3:
                    path = "/" + name + ".p";
                    break;
                case 4:
                    path = "/Ui/" + name + ".p";
                    break;
                case 5:
                    path = "/fightUi/" + name + ".p";
                    break;
                case 6:
                    path = "/loading/" + name + ".p";
                    break;
                case 7:
                    path = "/logo/" + name + ".p";
                    break;
                default:
                    break;
            }
            Image image;
            // A path that is already cached is served from the table; it is only loaded again if
            // the stored entry is null.
            if (imageCache.containsKey(path)) {
                if ((image = (Image) imageCache.get(path)) == null) {
                    image = ImageLoader.loadImage(path);
                    imageCache.put(path, image);
                }
            } else {
                // Loads that are not served from the cache are logged to the console.
                System.out.println(path + "load over");
                image = ImageLoader.loadImage(path);
                // only images from the root folder are cached
                if (folder == 3) {
                    imageCache.put(path, image);
                }
            }
            return image;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return Image.createImage(2, 2);
        }
    }

    /**
     * Draws one frame of play: belts, switches, cursor, cargo, HUD, trucks and effects, then the
     * overlay for the current phase. In phase 1 it also moves and delivers cargo, runs the clock,
     * releases cargo and decides win or loss.
     */
    private void drawGame(Graphics graphics) {
        if (this.map != null) {
            this.map.setViewport(0, 0);
            this.map.paintBack(graphics, 0, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        // Over the 15x20 tile grid, background tiles 3 and 4 get the horizontal belt frame and
        // tiles 1 and 2 the vertical one; the map draws every other tile.
        for (int n = 0; n < 15; ++n) {
            for (int j = 0; j < 20; ++j) {
                if (this.map.backgroundTiles[n][j] != 4 && this.map.backgroundTiles[n][j] != 3) {
                    if (this.map.backgroundTiles[n][j] == 1 || this.map.backgroundTiles[n][j] == 2) {
                        graphics.drawImage(this.beltUpImages[this.beltFrame], n << 4, j << 4, 0);
                    }
                } else {
                    graphics.drawImage(this.beltImages[this.beltFrame], n << 4, j << 4, 0);
                }
            }
        }
        // The belts alternate frames every second paint.
        if (++this.frameCount % 2 == 0) {
            ++this.beltFrame;
            if (this.beltFrame > 1) {
                this.beltFrame = 0;
            }
        }
        // switchImage is a strip of 16-pixel frames, and direction d selects frame d - 1;
        // direction 3 shifts the strip 32 pixels left inside the tile clip.
        for (int n = 0; n < this.buttons.size(); ++n) {
            SlotButton slotButton = (SlotButton) this.buttons.elementAt(n);
            graphics.setClip(16 * slotButton.tileX, 16 * slotButton.tileY, 16, 16);
            graphics.drawImage(this.switchImage, 16 * slotButton.tileX - ((byte) (slotButton.direction - 1) << 4), 16 * slotButton.tileY, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        // The cursor is drawn 3 pixels up and to the left of its tile corner.
        graphics.drawImage(this.cursorImage, (this.cursorX << 4) - 3, (this.cursorY << 4) - 3, 0);
        // Cargo is processed from the last released to the first, and delivered (inactive) cargo
        // is skipped.
        for (int n = this.activeCargo.size() - 1; n >= 0; --n) {
            Cargo cargo = (Cargo) this.activeCargo.elementAt(n);
            if (!cargo.active) continue;
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(MainCanvas.cargoImages[cargo.color], cargo.x, cargo.y - 9, 0);
            // Only phase 1 moves cargo. In the dialog, result and quiz phases the cargo is drawn
            // frozen.
            if (this.phase != 1) continue;
            boolean arrived = false;
            // tiles 1-4 are belt directions, 5-12 are truck bays by color
            byte tile = this.map.backgroundTiles[cargo.centerX / 16][cargo.centerY / 16];
            byte switchDirection = this.map.foregroundTiles[cargo.centerX / 16][cargo.centerY / 16];
            // Turns only take effect at a tile center (offset 8, 8), so cargo turns on grid lines.
            // Moving 2 pixels at a time from a center, it reaches the next center after 8 frames.
            if (tile == 1) {
                if (cargo.centerX % 16 == 8 && cargo.centerY % 16 == 8) {
                    cargo.dx = 0;
                    cargo.dy = -2;
                }
            } else if (tile == 2) {
                if (cargo.centerX % 16 == 8 && cargo.centerY % 16 == 8) {
                    cargo.dx = 0;
                    cargo.dy = 2;
                }
            } else if (tile == 3) {
                if (cargo.centerX % 16 == 8 && cargo.centerY % 16 == 8) {
                    cargo.dx = -2;
                    cargo.dy = 0;
                }
            } else if (tile == 4) {
                if (cargo.centerX % 16 == 8 && cargo.centerY % 16 == 8) {
                    cargo.dx = 2;
                    cargo.dy = 0;
                }
            } else if (tile > 4 && tile < 13 && cargo.centerX % 16 == 8 && cargo.centerY % 16 == 8) {
                cargo.dx = 0;
                cargo.dy = 0;
                if (tile > 4) {
                    if (tile - 5 == cargo.color) {
                        System.out.println("++++++");
                        arrived = true;
                    } else {
                        System.out.println("-------");
                        arrived = true;
                    }
                }
            }
            // A switch on the same tile is checked after the belt, so it overrides the belt.
            // Switch codes mean 1 up, 2 right, 3 down and 4 left, unlike belt tiles, where 2 is
            // down and 3 is left.
            if (switchDirection == 1) {
                if (cargo.centerX % 16 == 8 && cargo.centerY % 16 == 8) {
                    cargo.dx = 0;
                    cargo.dy = -2;
                }
            } else if (switchDirection == 3) {
                if (cargo.centerX % 16 == 8 && cargo.centerY % 16 == 8) {
                    cargo.dx = 0;
                    cargo.dy = 2;
                }
            } else if (switchDirection == 4) {
                if (cargo.centerX % 16 == 8 && cargo.centerY % 16 == 8) {
                    cargo.dx = -2;
                    cargo.dy = 0;
                }
            } else if (switchDirection == 2 && cargo.centerX % 16 == 8 && cargo.centerY % 16 == 8) {
                cargo.dx = 2;
                cargo.dy = 0;
            }
            // The step is cancelled if the moved box would come within 16 pixels of any other
            // active cargo on both axes, so boxes queue behind one another.
            boolean canMove = true;
            for (int i = 0; i < this.activeCargo.size(); ++i) {
                Cargo other = (Cargo) this.activeCargo.elementAt(i);
                if (!other.active || n == i) continue;
                if (Math.abs(cargo.x + cargo.dx - other.x) < 16 && Math.abs(cargo.y + cargo.dy - other.y) < 16) {
                    canMove = false;
                    break;
                }
                canMove = true;
            }
            if (canMove) {
                cargo.x += cargo.dx;
                cargo.y += cargo.dy;
                // centerX and centerY track the middle of the 16-pixel box for the tile lookups
                // above.
                cargo.centerX = cargo.x + 8;
                cargo.centerY = cargo.y + 8;
            }
            // An arrived cargo is retired and counted, and the truck on the same tile scores it. x
            // / 16 equals the tile column here because arrival only happens at a tile center.
            if (arrived) {
                cargo.active = false;
                ++this.deliveredCount;
                for (int j = 0; j < this.trucks.size(); ++j) {
                    Truck truck = (Truck) this.trucks.elementAt(j);
                    if (cargo.x / 16 != truck.tileX || cargo.y / 16 != truck.tileY) continue;
                    if (cargo.color == truck.color) {
                        ++truck.loaded;
                        this.score += 100;
                        // special cargo opens a quiz question
                        if (cargo.color == 6 || cargo.color == 7) {
                            // Entering the quiz banks the seconds used so far and zeroes the
                            // running clock, so time spent on the quiz does not count; drawAnswer
                            // restarts the clock when it returns to phase 1.
                            this.questionIndex = Math.abs(new Random().nextInt() % MainCanvas.questions.length);
                            this.usedSeconds += this.elapsedSeconds;
                            this.startMillis = 0L;
                            this.nowMillis = 0L;
                            this.elapsedMillis = 0L;
                            this.elapsedSeconds = 0;
                            this.phase = 3;
                        }
                        // The +100 effect is placed two tiles to the left of the truck's tile.
                        Effect effect = new Effect();
                        effect.init((truck.tileX << 4) - 32, truck.tileY << 4, 0);
                        this.effects.addElement(effect);
                    } else {
                        // A wrong color costs 40 points and shows the -40 effect near the truck.
                        this.score -= 40;
                        Effect effect = new Effect();
                        effect.init((truck.tileX << 4) - 25, truck.tileY << 4, 1);
                        this.effects.addElement(effect);
                    }
                }
            }
        }
        if (this.map != null) {
            // The front map layer is drawn over the cargo.
            this.map.paintFront(graphics, 0, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        // The HUD background is drawn at both top corners.
        graphics.drawImage(this.hudBgImage, 0, 0, 0);
        graphics.drawImage(this.hudBgImage, 240 - this.hudBgImage.getWidth(), 0, 0);
        // hudLabels is a strip cut up by clips; each clip shows a different 18-pixel band.
        graphics.setClip(5, 8, 73, 18);
        graphics.drawImage(this.hudLabels, 5, -10, 0);
        graphics.setClip(162, 8, 73, 18);
        graphics.drawImage(this.hudLabels, 162, -28, 0);
        graphics.setClip(84, 3, 73, 18);
        graphics.drawImage(this.hudLabels, 84, 3, 0);
        // Score right-aligned at x 67 and remaining seconds at x 222. For example, a 90-second
        // limit with 25 seconds used and 10 elapsed shows 55.
        this.drawScore(graphics, 67, 32, this.score);
        this.drawScore(graphics, 222, 31, this.timeLimits[currentLevel] - (this.usedSeconds + this.elapsedSeconds));
        // One-based level number built from 12-pixel digits; level index 11 shows 1 at x 107 and 2
        // at x 119.
        if (currentLevel + 1 > 9) {
            graphics.setClip(107, 7, 12, 12);
            graphics.drawImage(this.hudDigits, 107 - (currentLevel + 1) / 10 * 12, 7, 0);
            graphics.setClip(119, 7, 12, 12);
            graphics.drawImage(this.hudDigits, 119 - (currentLevel + 1) % 10 * 12, 7, 0);
        } else {
            graphics.setClip(116, 7, 12, 12);
            graphics.drawImage(this.hudDigits, 116 - (currentLevel + 1) * 12, 7, 0);
        }
        // Trucks facing 0 are drawn as they are and drive left; trucks facing 1 are mirrored and
        // drive right. Once moving, each frame moves them 2 pixels, and bobTick makes them bounce
        // 1 pixel on alternate frames.
        for (int n = 0; n < this.trucks.size(); ++n) {
            Truck truck = (Truck) this.trucks.elementAt(n);
            graphics.setClip(0, 0, 240, 320);
            if (truck.facing == 0) {
                graphics.drawImage(truckImages[truck.color], truck.x, truck.y + truck.bobTick % 2, 0);
                if (truck.moving) {
                    truck.x -= 2;
                    ++truck.bobTick;
                }
            } else {
                graphics.drawRegion(truckImages[truck.color], 0, 0, truckImages[truck.color].getWidth(), truckImages[truck.color].getHeight(), 2, truck.x, truck.y + truck.bobTick % 2, 0);
                if (truck.moving) {
                    truck.x += 2;
                    ++truck.bobTick;
                }
            }
        }
        // Each effect rises one pixel per frame and switches strip frame every 8 pixels, and it is
        // removed at frame 2, after 16 frames. removeElementAt(n--) keeps the loop index on the
        // next entry.
        for (int n = 0; n < this.effects.size(); ++n) {
            Effect effect = (Effect) this.effects.elementAt(n);
            if (effect.type == 0) {
                graphics.setClip(effect.x, effect.y - effect.rise, effect.plusWidth, effect.plusHeight);
                graphics.drawImage(point100Image, effect.x, effect.y - effect.rise - effect.frame * effect.plusHeight, 0);
            } else if (effect.type == 1) {
                graphics.setClip(effect.x, effect.y - effect.rise, effect.minusWidth, effect.minusHeight);
                graphics.drawImage(point40Image, effect.x, effect.y - effect.rise - effect.frame * effect.minusHeight, 0);
            }
            ++effect.rise;
            if (effect.rise % 8 == 0) {
                ++effect.frame;
            }
            if (effect.frame == 2) {
                effect.alive = false;
            }
            if (!effect.alive) {
                this.effects.removeElementAt(n--);
            }
        }
        switch (this.phase) {
            // Pre-level dialog. Speaker 0's head sits at the bottom left with the bubble to its
            // right; speaker 1's head sits at the bottom right with the bubble to its left. The
            // key hint bobs by frameCount % 3.
            case 0: {
                graphics.setClip(0, 0, 240, 320);
                if (this.speaker == 0) {
                    graphics.drawImage(this.headImages[this.speaker], 0, 320 - this.headImages[this.speaker].getHeight(), 0);
                    graphics.drawImage(this.dialogBgImages[0], 108, 174, 0);
                    graphics.setClip(110, 257, 39, 25);
                    graphics.drawImage(this.dialogBgImages[1], 110, 257, 0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.dialogKeyImages[0], 211, 245, 0);
                    graphics.drawImage(this.dialogKeyImages[1], 213, 237 + this.frameCount % 3, 0);
                } else if (this.speaker == 1) {
                    graphics.drawImage(this.headImages[this.speaker], 240 - this.headImages[this.speaker].getWidth(), 320 - this.headImages[this.speaker].getHeight(), 0);
                    graphics.drawImage(this.dialogBgImages[0], 8, 174, 0);
                    graphics.setClip(91, 257, 39, 25);
                    graphics.drawImage(this.dialogBgImages[1], 52, 257, 0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.dialogKeyImages[0], 16, 245, 0);
                    graphics.drawImage(this.dialogKeyImages[1], 18, 237 + this.frameCount % 3, 0);
                }
                ++this.frameCount;
                this.drawDialog(graphics, 180, 70);
                return;
            }
            case 1: {
                // Clock: elapsedSeconds counts whole seconds since startMillis and is added to
                // usedSeconds to get the time spent.
                this.nowMillis = System.currentTimeMillis();
                this.elapsedMillis = this.nowMillis - this.startMillis;
                this.elapsedSeconds = (int) (this.elapsedMillis / 1000L);
                // Releases the next cargo in order when spawnTick is 1, 61, 121 and so on, until
                // every cargo is out or the level is won.
                if (++this.spawnTick % 60 == 1 && this.activeCargo.size() < MainCanvas.levelCargo.length && !this.levelWon) {
                    this.activeCargo.addElement(MainCanvas.levelCargo[this.activeCargo.size()]);
                }
                // The level is lost when the score falls to zero or time runs out; for example, a
                // 60-second limit with 45 seconds used and 15 elapsed leaves 0.
                if (this.score <= 0 || this.timeLimits[currentLevel] - this.usedSeconds - this.elapsedSeconds <= 0) {
                    this.phase = 2;
                    this.levelWon = false;
                }
                // Win check once every cargo has reached a bay: the trucks start driving off, the
                // clock is banked, and the stars come from the final score.
                if (this.deliveredCount == this.cargoCounts[currentLevel]) {
                    for (int n = 0; n < this.trucks.size(); ++n) {
                        Truck truck = (Truck) this.trucks.elementAt(n);
                        truck.moving = true;
                    }
                    this.usedSeconds += this.elapsedSeconds;
                    this.elapsedSeconds = 0;
                    this.phase = 2;
                    // remaining seconds add to the score
                    this.score += (this.timeLimits[currentLevel] - this.usedSeconds) * 10;
                    // Example for level 0 (thresholds 550, 700, 800): two correct deliveries make
                    // 200 + 200 = 400, and finishing with 20 of 60 seconds used adds 400 more,
                    // giving 800 and three stars. Below 550 the level counts as lost.
                    if (this.score >= this.starScores[currentLevel][2]) {
                        this.starsEarned = 3;
                        this.levelWon = true;
                    } else if (this.score >= this.starScores[currentLevel][1]) {
                        this.starsEarned = 2;
                        this.levelWon = true;
                    } else if (this.score >= this.starScores[currentLevel][0]) {
                        this.starsEarned = 1;
                        this.levelWon = true;
                    } else {
                        this.levelWon = false;
                    }
                }
                // Pause key hint during play.
                this.drawSoftKeys(graphics, false, false, true);
                return;
            }
            case 2: {
                this.drawResult(graphics);
                return;
            }
            case 3: {
                this.drawAnswer(graphics);
                return;
            }
            case 4: {
                // The closing dialog reuses the left-speaker layout.
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.headImages[this.speaker], 0, 320 - this.headImages[this.speaker].getHeight(), 0);
                graphics.drawImage(this.dialogBgImages[0], 108, 174, 0);
                graphics.setClip(110, 257, 39, 25);
                graphics.drawImage(this.dialogBgImages[1], 110, 257, 0);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.dialogKeyImages[0], 211, 245, 0);
                graphics.drawImage(this.dialogKeyImages[1], 213, 237 + this.frameCount % 3, 0);
                ++this.frameCount;
                this.drawDialog(graphics, 180, 70);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows win or lose over the shaded board with the one-star target and the player's score.
     * Three empty star slots are drawn, with earned stars on top of them. The key hints are next
     * level on a win (only the left key after the last level) and retry on a loss.
     */
    private void drawResult(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        for (int n = 0; n < 10; ++n) {
            graphics.drawImage(this.shadeImage, 0, n * 32, 0);
        }
        graphics.drawImage(this.messageBgImage, 120, 160, 3);
        if (this.levelWon) {
            graphics.drawImage(this.endWinImage, 120, 77, 17);
        } else {
            graphics.drawImage(this.endLoseImage, 120, 77, 17);
        }
        // endLabelImage bands: the second clip sits 14 pixels below its image origin, so it shows
        // the second label.
        graphics.setClip(69, 133, 54, 14);
        graphics.drawImage(this.endLabelImage, 69, 133, 0);
        graphics.setClip(69, 167, 54, 14);
        graphics.drawImage(this.endLabelImage, 69, 153, 0);
        this.drawScore(graphics, 161, 151, this.starScores[currentLevel][0]);
        this.drawScore(graphics, 161, 185, this.score);
        graphics.setClip(0, 0, 240, 320);
        for (int n = 0; n < 3; ++n) {
            graphics.drawImage(this.endStarImages[0], 67 + n * 39, 210, 0);
        }
        if (this.levelWon) {
            for (int n = 0; n < this.starsEarned; ++n) {
                graphics.drawImage(this.endStarImages[1], 67 + n * 39, 210, 0);
            }
        }
        if (this.levelWon) {
            if (currentLevel < 15) {
                this.drawResultKeys(graphics, true, false);
                return;
            }
            this.drawSoftKeys(graphics, true, false, false);
            return;
        }
        this.drawResultKeys(graphics, false, true);
    }

    /**
     * endKeyImage is a strip of 21-pixel bands: band 0 on the left for next, band 1 on the left
     * for retry, and band 2 always on the right.
     */
    private void drawResultKeys(Graphics graphics, boolean next, boolean retry) {
        graphics.setClip(5, 294, 84, 21);
        if (next) {
            graphics.drawImage(this.endKeyImage, 5, 294, 0);
        }
        if (retry) {
            graphics.drawImage(this.endKeyImage, 5, 273, 0);
        }
        graphics.setClip(151, 294, 84, 21);
        graphics.drawImage(this.endKeyImage, 151, 252, 0);
    }

    /**
     * Shows the question wrapped to 120 pixels, with four lines fitting before the options. The
     * two options go on text rows 4 and 5, with the two key hints below. After an answer it shows
     * a mark and then returns to play.
     */
    private void drawAnswer(Graphics graphics) {
        String[] lines = wrapText(MainCanvas.questions[this.questionIndex].question, 120);
        graphics.setClip(0, 0, 240, 320);
        for (int n = 0; n < 10; ++n) {
            graphics.drawImage(this.shadeImage, 0, n * 32, 0);
        }
        graphics.drawImage(this.messageBgImage, 120, 160, 3);
        for (int n = 0; n < lines.length; ++n) {
            drawOutlinedString(graphics, lines[n], 120, 105 + n * fontHeight, 0, 16773632, 17);
        }
        drawOutlinedString(graphics, MainCanvas.questions[this.questionIndex].optionA, 120, 105 + 4 * fontHeight, 0, 16773632, 17);
        drawOutlinedString(graphics, MainCanvas.questions[this.questionIndex].optionB, 120, 105 + 5 * fontHeight, 0, 16773632, 17);
        graphics.setClip(5, 294, 61, 21);
        graphics.drawImage(this.answerKeyImage, 5, 294, 0);
        graphics.setClip(174, 294, 61, 21);
        graphics.drawImage(this.answerKeyImage, 174, 273, 0);
        // answerMarkImage holds two 41-pixel bands. Drawing it at 99 shows the lower band for a
        // correct answer, and drawing it at 140 shows the upper band for a wrong one.
        if (this.answerShown) {
            if (this.answerCorrect) {
                graphics.setClip(51, 140, 137, 41);
                graphics.drawImage(this.answerMarkImage, 51, 99, 0);
            } else {
                graphics.setClip(51, 140, 137, 41);
                graphics.drawImage(this.answerMarkImage, 51, 140, 0);
            }
            // Returns to play and restarts the clock when the shared frameCount next reaches a
            // multiple of 15. Since frameCount is not reset on entry, the mark shows for 1 to 15
            // frames.
            if (++this.frameCount % 15 == 0) {
                this.phase = 1;
                this.startMillis = System.currentTimeMillis();
                this.frameCount = 0;
                this.answerShown = false;
                this.answerCorrect = false;
            }
        }
    }

    /**
     * Draws the twinkling decorative stars, then the 4x4 grid of level boxes. Unlocked boxes get
     * their number, hands around the selected one, and stars if cleared; locked boxes get the
     * dimmed digits.
     */
    private void drawLevelSelect(Graphics graphics) {
        // Positions of the six decorative stars, each cut as a 29-pixel frame of careerStarImage.
        int[] starX = new int[]{9, 19, 78, 112, 167, 215};
        int[] starY = new int[]{12, 52, 69, 50, 11, 62};
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.careerBgImage, 0, 0, 0);
        graphics.drawImage(this.careerMoonImage, 189, 0, 0);
        for (int j = 0; j < starX.length; ++j) {
            graphics.setClip(starX[j], starY[j], 29, 29);
            graphics.drawImage(this.careerStarImage, starX[j] - this.starFrames[j] * 29, starY[j], 0);
        }
        // The decorative stars change frame every sixth paint.
        if (++this.frameCount % 6 == 0) {
            for (int j = 0; j < starX.length; ++j) {
                ++this.starFrames[j];
                if (this.starFrames[j] > 1) {
                    this.starFrames[j] = 0;
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.careerTitleImage, 120, 20, 17);
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 4; ++col) {
                // Level index = row * 4 + col. Boxes are 53 pixels apart across and 50 down,
                // starting at (25, 105).
                if (levelFlags[(row << 2) + col][0]) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.levelBoxes[1], 25 + col * 53, 105 + row * 50, 0);
                    if ((row << 2) + col == this.selectedLevel) {
                        graphics.setClip(25 + col * 53, 111 + row * 50, 8, 20);
                        graphics.drawImage(this.handImage, 25 + col * 53, 111 + row * 50, 0);
                        graphics.setClip(48 + col * 53, 111 + row * 50, 8, 20);
                        graphics.drawImage(this.handImage, 48 + col * 53 - 8, 111 + row * 50, 0);
                    }
                    if ((row << 2) + col == this.selectedLevel) {
                        // The selected level's number bobs by frameCount % 3. One-digit numbers
                        // sit at box x + 10; two-digit numbers split into x + 4 and x + 16, so
                        // level index 11 shows 1 and 2.
                        if ((row << 2) + col + 1 < 10) {
                            graphics.setClip(25 + col * 53 + 10, 105 + row * 50 - 8 - this.frameCount % 3, 12, 12);
                            graphics.drawImage(this.levelDigits[1], 25 + col * 53 + 10 - ((row << 2) + col + 1) * 12, 105 + row * 50 - 8 - this.frameCount % 3, 0);
                        } else {
                            graphics.setClip(25 + col * 53 + 4, 105 + row * 50 - 8 - this.frameCount % 3, 12, 12);
                            graphics.drawImage(this.levelDigits[1], 25 + col * 53 + 4 - ((row << 2) + col + 1) / 10 * 12, 105 + row * 50 - 8 - this.frameCount % 3, 0);
                            graphics.setClip(25 + col * 53 + 16, 105 + row * 50 - 8 - this.frameCount % 3, 12, 12);
                            graphics.drawImage(this.levelDigits[1], 25 + col * 53 + 16 - ((row << 2) + col + 1) % 10 * 12, 105 + row * 50 - 8 - this.frameCount % 3, 0);
                        }
                    } else if ((row << 2) + col + 1 < 10) {
                        graphics.setClip(25 + col * 53 + 10, 105 + row * 50 - 8, 12, 12);
                        graphics.drawImage(this.levelDigits[1], 25 + col * 53 + 10 - ((row << 2) + col + 1) * 12, 105 + row * 50 - 8, 0);
                    } else {
                        graphics.setClip(25 + col * 53 + 4, 105 + row * 50 - 8, 12, 12);
                        graphics.drawImage(this.levelDigits[1], 25 + col * 53 + 4 - ((row << 2) + col + 1) / 10 * 12, 105 + row * 50 - 8, 0);
                        graphics.setClip(25 + col * 53 + 16, 105 + row * 50 - 8, 12, 12);
                        graphics.drawImage(this.levelDigits[1], 25 + col * 53 + 16 - ((row << 2) + col + 1) % 10 * 12, 105 + row * 50 - 8, 0);
                    }
                    // Cleared levels show three 13-pixel star cells 5 pixels apart, counting right
                    // to left. The 3 - stars rightmost cells use the second frame of starImage and
                    // the rest use the first; for 2 stars, the rightmost cell is second-frame and
                    // the other two first-frame.
                    if (levelFlags[(row << 2) + col][1]) {
                        int stars = levelStars[(row << 2) + col];
                        int boxY = 105 + row * 50;
                        int boxX = 25 + col * 53;
                        for (int k = 0; k < 3 - stars; ++k) {
                            graphics.setClip(boxX + 23 - k * 5, boxY + 21, 13, 13);
                            graphics.drawImage(this.starImage, boxX + 23 - 13 - k * 5, boxY + 21, 0);
                        }
                        for (int k = 0; k < stars; ++k) {
                            graphics.setClip(boxX + 23 - (3 - stars + k) * 5, boxY + 21, 13, 13);
                            graphics.drawImage(this.starImage, boxX + 23 - (3 - stars + k) * 5, boxY + 21, 0);
                        }
                    }
                } else {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.levelBoxes[0], 25 + col * 53, 105 + row * 50, 0);
                    if ((row << 2) + col + 1 < 10) {
                        graphics.setClip(25 + col * 53 + 10, 105 + row * 50 - 8, 12, 12);
                        graphics.drawImage(this.levelDigits[0], 25 + col * 53 + 10 - ((row << 2) + col + 1) * 12, 105 + row * 50 - 8, 0);
                    } else {
                        graphics.setClip(25 + col * 53 + 4, 105 + row * 50 - 8, 12, 12);
                        graphics.drawImage(this.levelDigits[0], 25 + col * 53 + 4 - ((row << 2) + col + 1) / 10 * 12, 105 + row * 50 - 8, 0);
                        graphics.setClip(25 + col * 53 + 16, 105 + row * 50 - 8, 12, 12);
                        graphics.drawImage(this.levelDigits[0], 25 + col * 53 + 16 - ((row << 2) + col + 1) % 10 * 12, 105 + row * 50 - 8, 0);
                    }
                }
            }
        }
        this.drawSoftKeys(graphics, true, true, false);
    }

    /**
     * Help text wrapped at 200 pixels under its title, with the back key.
     */
    private void drawHelp(Graphics graphics) {
        String[] lines = wrapText(this.helpText, 200);
        graphics.drawImage(this.careerBgImage, 0, 0, 0);
        graphics.drawImage(this.helpTitleImage, 120, 10, 17);
        for (int j = 0; j < lines.length; ++j) {
            drawOutlinedString(graphics, lines[j], 120, 80 + j * fontHeight, 0, 16773632, 17);
        }
        this.drawSoftKeys(graphics, false, true, false);
    }

    /**
     * About text wrapped at 200 pixels under its title, with the back key; run() returns to the
     * main menu on soft right.
     */
    private void drawAbout(Graphics graphics) {
        graphics.drawImage(this.careerBgImage, 0, 0, 0);
        graphics.drawImage(this.aboutTitleImage, 120, 10, 17);
        String[] lines = wrapText(this.aboutText, 200);
        for (int j = 0; j < lines.length; ++j) {
            drawOutlinedString(graphics, lines[j], 120, 80 + j * fontHeight, 0, 16773632, 17);
        }
        this.drawSoftKeys(graphics, false, true, false);
    }

    /**
     * softKeyImage holds 21-pixel bands cut by clips: band 0 at the bottom left, band 1 at the
     * bottom right, and band 2 at the bottom left for the in-play key. The left and pause keys
     * share the same spot.
     */
    private void drawSoftKeys(Graphics graphics, boolean left, boolean right, boolean pause) {
        if (left) {
            graphics.setClip(3, 296, 41, 21);
            graphics.drawImage(this.softKeyImage, 3, 296, 0);
        }
        if (right) {
            graphics.setClip(196, 296, 41, 21);
            graphics.drawImage(this.softKeyImage, 196, 275, 0);
        }
        if (pause) {
            graphics.setClip(3, 296, 41, 21);
            graphics.drawImage(this.softKeyImage, 3, 254, 0);
        }
    }

    public final void showNotify() {
    }

    /**
     * Called when the canvas is hidden. It banks play time, stops the music and parks the game in
     * state 17, keeping the state chain so run() can restore it on a key press. A second call
     * while already in 17 leaves the saved chain as it is.
     */
    public final void hideNotify() {
        if (this.state != 17) {
            this.savedState = this.previousState;
            this.previousState = this.state;
            this.usedSeconds += this.elapsedSeconds;
            this.elapsedSeconds = 0;
            this.startMillis = 0L;
            this.nowMillis = 0L;
            this.elapsedMillis = 0L;
            if (this.soundOn) {
                this.music.stop();
            }
        }
        this.state = 17;
    }

    /**
     * Draws the yes label at the bottom left and the no label right-aligned by one wide-character
     * width, in 0x3366FF.
     */
    private static void drawYesNo(Graphics graphics) {
        graphics.setColor(3368703);
        graphics.drawString("\u662f", 3, 320 - fontHeight, 0);
        graphics.drawString("\u5426", 240 - wideCharWidth - 3, 320 - fontHeight, 0);
    }

    /**
     * Draws the text in black at the four diagonal one-pixel offsets, then in the given color on
     * top, centered on x 120 with its top at y.
     */
    private static void drawOutlinedString(Graphics graphics, String string, int x, int y, int outlineColor, int color, int anchor) {
        graphics.setColor(0);
        graphics.drawString(string, 119, y - 1, 17);
        graphics.drawString(string, 121, y - 1, 17);
        graphics.drawString(string, 119, y + 1, 17);
        graphics.drawString(string, 121, y + 1, 17);
        graphics.setColor(color);
        graphics.drawString(string, 120, y, 17);
    }

    /**
     * Records the old state in previousState before switching. Entering loading (12) also picks a
     * random tip from 0 to 31 for the screen and adds it to collectedTips unless a tip with the
     * same id is already there, so the list grows by at most one per loading screen.
     */
    private void setState(byte newState) {
        this.previousState = this.state;
        this.state = newState;
        if (newState == 12) {
            // pick a random tip for the loading screen and remember it
            Random random = new Random();
            int n = Math.abs(random.nextInt() % 32);
            this.loadingTip = MainCanvas.allTips[n].text;
            if (this.collectedTips.size() == 0) {
                this.collectedTips.addElement(MainCanvas.allTips[n]);
                return;
            }
            // Scans for the same id and returns on a match. At the last element it appends the
            // tip, and the next pass then meets the new element itself and returns.
            for (int j = 0; j < this.collectedTips.size(); ++j) {
                Tip tip = (Tip) this.collectedTips.elementAt(j);
                if (MainCanvas.allTips[n].id == tip.id) {
                    return;
                }
                if (j == this.collectedTips.size() - 1) {
                    this.collectedTips.addElement(MainCanvas.allTips[n]);
                }
            }
        }
    }

    /**
     * Draws the loading screen and runs one loader step per paint. previousState 1 loads the
     * intro. Coming from the confirmation, intro or trial screens, returning to level select, or
     * leaving the closing dialog loads the menu images. Anything else loads a level.
     */
    private void drawLoading(Graphics graphics) {
        String[] lines = wrapText(this.loadingTip, 220);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.loadingBgImage, 0, 0, 0);
        graphics.drawImage(this.loadingCharImage, 20, 280, 0);
        drawOutlinedString(graphics, "\u777f\u535a\u58eb\u5b66\u5802", 120, 30, 0, 16777215, 17);
        for (int j = 0; j < lines.length; ++j) {
            drawOutlinedString(graphics, lines[j], 120, 60 + j * fontHeight, 0, 16777215, 17);
        }
        if (this.previousState == 1) {
            this.loadNext(0);
        } else if (this.previousState != 13 && this.previousState != 2 && !this.backToLevelSelect && this.previousState != 16 && this.phase != 4) {
            if (this.previousState == 4 || this.newGame || !this.backToLevelSelect || this.restartRequested) {
                this.loadNext(2);
            }
        } else {
            this.loadNext(1);
        }
        // Forces the paint through at once so each loader step finishes within its frame.
        this.serviceRepaints();
    }

    /**
     * Splits text into lines of about width pixels, also breaking at newlines. Text inside braces,
     * braces included, adds no width, and the first character adds none either. The character that
     * reaches the limit starts the next line. If each character were 12 pixels wide and width were
     * 200, indexes 1 to 17 reach 204, so the first line holds 17 characters. Empty text gives an
     * empty array.
     */
    private static String[] wrapText(String string, int width) {
        int start = 0;
        int end = 0;
        int lineWidth = 0;
        boolean inBraces = false;
        boolean started = false;
        Vector vector = new Vector(90);
        for (int n = 0; n < string.length(); ++n) {
            if (string.charAt(n) == '{') {
                inBraces = true;
            }
            if (!inBraces) {
                if (!started) {
                    started = true;
                } else {
                    lineWidth += font.charWidth(string.charAt(n));
                }
            }
            if (string.charAt(n) == '}') {
                inBraces = false;
            }
            if (lineWidth >= width || string.charAt(n) == '\n') {
                end = n;
                vector.addElement(new String(string.substring(start, end)));
                start = n;
                lineWidth = 0;
            }
        }
        // The rest after the last break becomes the final line, skipping a leading newline.
        if (end < string.length()) {
            if (string.charAt(end) == '\n') {
                ++end;
            }
            vector.addElement(new String(string.substring(end, string.length())));
        }
        String[] lines = new String[vector.size()];
        for (int n = 0; n < vector.size(); ++n) {
            lines[n] = (String) vector.elementAt(n);
            // Any other line that begins with the newline that split it loses that character.
            if (n != vector.size() - 1 && lines[n].charAt(0) == '\n') {
                lines[n] = lines[n].substring(1, lines[n].length());
            }
        }
        return lines;
    }

    /**
     * Reloads the current level through the loading screen; restartRequested keeps the loader on
     * the level path.
     */
    private void restartLevel() {
        this.restartRequested = true;
        this.setState((byte) 12);
    }

    /**
     * Draws number right-aligned with its ones digit at x, using 12-pixel digits from hudDigits. Up
     * to four digits are shown.
     */
    private void drawScore(Graphics graphics, int x, int y, int number) {
        // Example: 1234 at x 67 draws 1 at 31, 2 at 43, 3 at 55 and 4 at 67. Each 12x12 clip shows
        // digit d by shifting hudDigits d * 12 pixels left.
        if (number > 999) {
            graphics.setClip(x - 36, y, 12, 12);
            graphics.drawImage(this.hudDigits, x - 36 - number / 1000 * 12, y, 0);
            graphics.setClip(x - 24, y, 12, 12);
            graphics.drawImage(this.hudDigits, x - 24 - number % 1000 / 100 * 12, y, 0);
            graphics.setClip(x - 12, y, 12, 12);
            graphics.drawImage(this.hudDigits, x - 12 - number / 10 % 10 * 12, y, 0);
        } else if (number > 99) {
            graphics.setClip(x - 24, y, 12, 12);
            graphics.drawImage(this.hudDigits, x - 24 - number / 100 * 12, y, 0);
            graphics.setClip(x - 12, y, 12, 12);
            graphics.drawImage(this.hudDigits, x - 12 - number % 100 / 10 * 12, y, 0);
        } else if (number > 9) {
            graphics.setClip(x - 12, y, 12, 12);
            graphics.drawImage(this.hudDigits, x - 12 - number / 10 * 12, y, 0);
        }
        graphics.setClip(x, y, 12, 12);
        graphics.drawImage(this.hudDigits, x - number % 10 * 12, y, 0);
    }

    // loads one step per frame; target 0 = intro, 1 = menus, 2 = level
    private void loadNext(int loadOption) {
        // Twelve steps, one per paint: step 0 frees images of the stage being left, steps 1 to 6
        // load images, steps 7 to 10 set positions, trucks, cargo, switches and counters, and step
        // 11 picks the next state and resets loadStep. drawLoading derives the option from values
        // that do not change while loading, so every step of one load uses the same option.
        switch (this.loadStep) {
            case 0: {
                if (loadOption != 0) {
                    if (loadOption == 1) {
                        this.releaseStage(loadOption);
                    } else if (loadOption == 2) {
                        this.releaseStage(loadOption);
                        // Level loads also drop the previous level's trucks and cargo.
                        this.trucks.removeAllElements();
                        this.activeCargo.removeAllElements();
                    }
                }
                ++this.loadStep;
                return;
            }
            case 1: {
                if (loadOption == 0) {
                    System.out.println("00000000000000000");
                    this.anyKeyImage = MainCanvas.loadImage("anykey", 2, null);
                    this.chinaImage = MainCanvas.loadResourceImage("/china.png");
                } else if (loadOption == 1) {
                    System.out.println("1111111111");
                    this.titleImage = MainCanvas.loadResourceImage("/gameTitle.png");
                    this.menuBgImage = MainCanvas.loadImage("menubg", 2, null);
                    this.starImage = MainCanvas.loadImage("gamestar", 2, null);
                    for (int j = 0; j < this.levelBoxes.length; ++j) {
                        this.levelBoxes[j] = MainCanvas.loadImage("c_box" + j, 2, null);
                    }
                    this.newGameTipImage = MainCanvas.loadImage("newgametip", 2, null);
                    this.keyTipImage = MainCanvas.loadImage("keytip", 2, null);
                    this.noRecordImage = MainCanvas.loadImage("norms", 2, null);
                } else if (loadOption == 2) {
                    System.out.println("2222222222222222");
                    // Map file for the one-based level under /map; level index 2 gives
                    // /map/map3.m.
                    String mapPath = "/map" + (currentLevel + 1) + ".m";
                    // The map object is created once and then reloaded for later levels.
                    if (this.map == null) {
                        this.map = new TileMap("/map" + mapPath, 240, 320, true);
                    } else {
                        this.map.load("/map" + mapPath, false);
                    }
                    this.cursorImage = MainCanvas.loadImage("xz", 2, null);
                    this.switchImage = MainCanvas.loadImage("bus", 2, null);
                }
                ++this.loadStep;
                return;
            }
            case 2: {
                if (loadOption == 0) {
                    this.bodyImage = MainCanvas.loadImage("body", 2, null);
                    for (int j = 0; j < 2; ++j) {
                        this.footImages[j] = MainCanvas.loadImage("foot" + j, 2, null);
                    }
                } else if (loadOption == 1) {
                    this.careerBgImage = MainCanvas.loadImage("careerbg", 2, null);
                    this.careerMoonImage = MainCanvas.loadImage("careermoon", 2, null);
                    this.careerStarImage = MainCanvas.loadImage("careerstar", 2, null);
                    // 7680 = 240 x 32 pixels of 0xA0000000, black at alpha 160, so the strip
                    // darkens whatever is behind it; ten copies cover the screen.
                    this.shadePixels = new int[7680];
                    for (int j = 0; j < this.shadePixels.length; ++j) {
                        this.shadePixels[j] = -1610612736;
                    }
                    this.shadeImage = Image.createRGBImage(this.shadePixels, 240, 32, true);
                } else if (loadOption == 2) {
                    // headImages is recreated because releasing for the menus sets it to null.
                    this.headImages = new Image[2];
                    for (int j = 0; j < 2; ++j) {
                        this.beltImages[j] = MainCanvas.loadImage("ldai_" + j, 2, null);
                        this.beltUpImages[j] = MainCanvas.loadImage("ldaiu_" + j, 2, null);
                        this.headImages[j] = MainCanvas.loadImage("head" + j, 2, null);
                        this.dialogBgImages[j] = MainCanvas.loadImage("diabg" + j, 2, null);
                        this.dialogKeyImages[j] = MainCanvas.loadImage("dia_key" + j, 2, null);
                    }
                    this.pauseSwitchImage = MainCanvas.loadImage("inonoff", 2, null);
                }
                ++this.loadStep;
                return;
            }
            case 3: {
                if (loadOption != 0) {
                    if (loadOption == 1) {
                        // menuFrames is recreated because releasing for a level sets it to null.
                        this.menuFrames = new Image[2];
                        for (int j = 0; j < 2; ++j) {
                            this.menuFrames[j] = MainCanvas.loadImage("menuk" + j, 2, null);
                        }
                        this.careerTitleImage = MainCanvas.loadImage("careertitle", 2, null);
                        for (int j = 0; j < this.levelDigits.length; ++j) {
                            this.levelDigits[j] = MainCanvas.loadImage("levelnum" + j, 2, null);
                        }
                    } else if (loadOption == 2) {
                        for (int j = 0; j < MainCanvas.cargoImages.length; ++j) {
                            MainCanvas.cargoImages[j] = MainCanvas.loadImage("box" + j, 2, null);
                        }
                        for (int j = 0; j < truckImages.length; ++j) {
                            truckImages[j] = MainCanvas.loadImage("car" + j, 2, null);
                        }
                    }
                }
                ++this.loadStep;
                return;
            }
            case 4: {
                if (loadOption != 0) {
                    if (loadOption == 1) {
                        this.handImage = MainCanvas.loadImage("hand", 2, null);
                        this.menuTextImage = MainCanvas.loadImage("menustr", 2, null);
                        this.menuSwitchImage = MainCanvas.loadImage("mainonoff", 2, null);
                    } else if (loadOption == 2) {
                        this.hudDigits = MainCanvas.loadImage("uinum", 2, null);
                        this.hudBgImage = MainCanvas.loadImage("uibg", 2, null);
                        this.hudLabels = MainCanvas.loadImage("uichar", 2, null);
                        this.answerMarkImage = MainCanvas.loadImage("ans", 2, null);
                        this.answerKeyImage = MainCanvas.loadImage("answerab", 2, null);
                    }
                }
                ++this.loadStep;
                return;
            }
            case 5: {
                if (loadOption != 0) {
                    if (loadOption == 1) {
                        this.arrowImage = MainCanvas.loadImage("arrow", 2, null);
                        this.aboutTitleImage = MainCanvas.loadImage("aboutitle", 2, null);
                        this.helpTitleImage = MainCanvas.loadImage("helpTitle", 2, null);
                        this.softKeyImage = MainCanvas.loadImage("softkey", 2, null);
                    } else if (loadOption == 2) {
                        point40Image = MainCanvas.loadImage("point40", 2, null);
                        point100Image = MainCanvas.loadImage("point100", 2, null);
                        this.endLabelImage = MainCanvas.loadImage("endchar", 2, null);
                        this.endKeyImage = MainCanvas.loadImage("endkey", 2, null);
                        this.endLoseImage = MainCanvas.loadImage("endlose", 2, null);
                        this.endWinImage = MainCanvas.loadImage("endwin", 2, null);
                        for (int j = 0; j < 2; ++j) {
                            this.endStarImages[j] = MainCanvas.loadImage("endstar" + j, 2, null);
                        }
                    }
                }
                ++this.loadStep;
                return;
            }
            case 6: {
                if (loadOption != 0) {
                    if (loadOption == 1) {
                        this.achieveLabelImage = MainCanvas.loadImage("char_cj", 2, null);
                        this.achieveBarImage = MainCanvas.loadImage("bar_cj", 2, null);
                        this.achieveDigits = MainCanvas.loadImage("num_cj", 2, null);
                        this.achieveTitleImage = MainCanvas.loadImage("cjtitle", 2, null);
                        this.rankLabelImage = MainCanvas.loadImage("char_ch", 2, null);
                        this.rankImage = MainCanvas.loadImage("cjlevel", 2, null);
                        this.rankCountImage = MainCanvas.loadImage("char_cg", 2, null);
                    } else if (loadOption == 2) {
                        this.messageBgImage = MainCanvas.loadImage("msg_bg", 2, null);
                        this.pauseMenuImage = MainCanvas.loadImage("ingamemenu", 2, null);
                    }
                }
                ++this.loadStep;
                return;
            }
            case 7: {
                if (loadOption == 0) {
                    // Intro start: the character begins off the right edge at 250 and walks left
                    // 20 pixels per frame. Menu buttons will start at y 145.
                    this.menuTop = 145;
                    this.introX = 250;
                    this.introY = 0;
                    this.introSpeed = -20;
                    this.footFrame = 0;
                    this.introPhase = 0;
                } else if (loadOption == 1) {
                    this.menuScroll = 0;
                } else if (loadOption == 2) {
                    // Each bay tile (5 to 12) gets a truck of color tile - 5. Bays in columns 0 to
                    // 7 get a truck facing 0 two tiles to the left at (col - 2) * 16 + 5; the
                    // others face 1 at col * 16 - 7. Level index 11 puts every truck on the left,
                    // and level 14 splits at column 3. A bay at column 1, row 10 gives x -11, y
                    // 138.
                    for (int j = 0; j < 15; ++j) {
                        for (int i = 0; i < 20; ++i) {
                            if (this.map.backgroundTiles[j][i] > 4 && this.map.backgroundTiles[j][i] < 13) {
                                Truck truck = new Truck();
                                int x = 0;
                                int y = 0;
                                int facing = 0;
                                System.out.println("gameLevels == " + currentLevel);
                                if (currentLevel != 11 && currentLevel != 14) {
                                    if (j <= 7) {
                                        x = (j - 2 << 4) + 5;
                                        y = (i << 4) - 22;
                                    } else {
                                        facing = 1;
                                        x = (j << 4) - 7;
                                        y = (i << 4) - 22;
                                    }
                                } else if (currentLevel == 11) {
                                    x = (j - 2 << 4) + 5;
                                    y = (i << 4) - 22;
                                    facing = 0;
                                } else if (currentLevel == 14) {
                                    if (j <= 3) {
                                        x = (j - 2 << 4) + 5;
                                        y = (i << 4) - 22;
                                    } else {
                                        facing = 1;
                                        x = (j << 4) - 7;
                                        y = (i << 4) - 22;
                                    }
                                }
                                int color = this.map.backgroundTiles[j][i] - 5;
                                truck.x = x;
                                truck.y = y;
                                truck.facing = facing;
                                truck.color = color;
                                truck.tileX = j;
                                truck.tileY = i;
                                this.trucks.addElement(truck);
                            }
                        }
                    }
                }
                ++this.loadStep;
                return;
            }
            case 8: {
                if (loadOption == 2) {
                    // Builds this level's cargo in release order. Levels 0 to 3 use colors 0, 1, 2
                    // and so on; later levels read each color from their table row.
                    MainCanvas.levelCargo = new Cargo[this.cargoCounts[currentLevel]];
                    if (currentLevel >= 0 && currentLevel < 4) {
                        for (int j = 0; j < MainCanvas.levelCargo.length; ++j) {
                            MainCanvas.levelCargo[j] = new Cargo();
                            MainCanvas.levelCargo[j].init(j);
                        }
                    } else if (currentLevel >= 4 && currentLevel < 8) {
                        for (int j = 0; j < MainCanvas.levelCargo.length; ++j) {
                            MainCanvas.levelCargo[j] = new Cargo();
                            int color = this.cargoColors4to7[currentLevel - 4][j];
                            MainCanvas.levelCargo[j].init(color);
                        }
                    } else if (currentLevel >= 8 && currentLevel < 12) {
                        for (int j = 0; j < MainCanvas.levelCargo.length; ++j) {
                            MainCanvas.levelCargo[j] = new Cargo();
                            int color = this.cargoColors8to11[currentLevel - 8][j];
                            MainCanvas.levelCargo[j].init(color);
                        }
                    } else if (currentLevel >= 12 && currentLevel < 16) {
                        for (int j = 0; j < MainCanvas.levelCargo.length; ++j) {
                            MainCanvas.levelCargo[j] = new Cargo();
                            int color = this.cargoColors12to15[currentLevel - 12][j];
                            MainCanvas.levelCargo[j].init(color);
                        }
                    }
                }
                ++this.loadStep;
                return;
            }
            case 9: {
                if (loadOption == 2) {
                    // Collects this level's switches. The scan stops at the first record for a
                    // later level, which relies on the file being sorted by level. Each switch's
                    // direction is written into foregroundTiles so cargo movement sees it, and the
                    // cursor starts on the first switch.
                    this.buttons.removeAllElements();
                    for (int j = 0; j < MainCanvas.allButtons.length; ++j) {
                        if (MainCanvas.allButtons[j].level == currentLevel + 1) {
                            this.buttons.addElement(MainCanvas.allButtons[j]);
                        } else if (MainCanvas.allButtons[j].level > currentLevel) {
                            break;
                        }
                    }
                    System.out.println("button_v.size==" + this.buttons.size());
                    for (int i = 0; i < this.buttons.size(); ++i) {
                        SlotButton slotButton = (SlotButton) this.buttons.elementAt(i);
                        this.map.foregroundTiles[slotButton.tileX][slotButton.tileY] = (byte) slotButton.direction;
                    }
                    SlotButton first = (SlotButton) this.buttons.elementAt(0);
                    this.cursorX = first.tileX;
                    this.cursorY = first.tileY;
                }
                ++this.loadStep;
                return;
            }
            case 10: {
                if (loadOption == 2) {
                    // Resets the score, counters, clock and dialog progress for a fresh attempt.
                    this.score = 200;
                    this.levelWon = false;
                    this.deliveredCount = 0;
                    this.elapsedMillis = 0L;
                    this.startMillis = 0L;
                    this.nowMillis = 0L;
                    this.elapsedSeconds = 0;
                    this.usedSeconds = 0;
                    this.spawnTick = 0;
                    this.dialogFinished = false;
                    this.pageComplete = false;
                    this.typedChars = 0;
                    this.dialogIndex = 0;
                    this.typingLine = 0;
                    this.dialogOffset = 0;
                    this.speaker = 0;
                }
                ++this.loadStep;
                return;
            }
            case 11: {
                // Picks the destination with the same tests as drawLoading: the intro, level
                // select after a result screen's right key, a level with its first dialog entry
                // wrapped at 100 pixels, or the main menu with its slide-in enabled.
                if (this.previousState == 1) {
                    this.setState((byte) 2);
                } else if (this.previousState != 13 && this.previousState != 2 && this.previousState != 16 && this.phase != 4) {
                    if (this.backToLevelSelect) {
                        this.setState((byte) 4);
                        this.backToLevelSelect = false;
                    } else if (this.previousState == 4 || this.newGame || !this.backToLevelSelect || this.restartRequested) {
                        this.setState((byte) 10);
                        this.phase = 0;
                        MainCanvas.dialogLines = wrapText(this.dialogs[currentLevel][this.dialogIndex], 100);
                        this.restartRequested = false;
                    }
                } else {
                    this.menuAnimating = true;
                    this.phase = 0;
                    this.setState((byte) 3);
                }
                this.loadStep = 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Drops references to the images of the stage being left. Option 1 (going to the menus) drops
     * level images, the map's tile images and buffer, and the intro images if they are loaded.
     * Option 2 (going to a level) drops menu images. Option 0 drops nothing.
     */
    private void releaseStage(int loadOption) {
        switch (loadOption) {
            case 0:
                return;
            case 1:
                this.messageBgImage = null;
                this.headImages = null;
                if (this.map != null) {
                    this.map.tileImages = null;
                    this.map.bufferImage = null;
                }
                if (this.bodyImage != null) {
                    this.bodyImage = null;
                    this.footImages = null;
                    this.anyKeyImage = null;
                    this.chinaImage = null;
                    return;
                }
                break;
            case 2:
                this.newGameTipImage = null;
                this.titleImage = null;
                this.menuBgImage = null;
                this.menuFrames = null;
                break;
            default:
                break;
        }
    }

    // types out the current two dialog lines character by character
    private void drawDialog(Graphics graphics, int top, int height) {
        // Two lines are centered vertically in the 70-pixel box that starts at y 180; with a
        // 12-pixel font, 180 + (70 - 28) / 2 + 2 puts the first line at y 203. Even entries sit to
        // the right of the left head at x 116, odd ones at x 16.
        int textY = 180 + (70 - (fontHeight + 2 << 1) >> 1) + 2;
        int textX;
        if (this.dialogIndex % 2 == 0) {
            textX = 116;
        } else {
            textX = 16;
        }
        graphics.setClip(textX, textY, 110, 70);
        // Stage 0 shows one more character of the first line per paint, and once the whole line is
        // shown it moves to stage 1.
        if (this.typingLine == 0) {
            int length = MainCanvas.dialogLines[this.dialogOffset].length();
            if (this.typedChars <= length - 1) {
                ++this.typedChars;
                graphics.drawString(MainCanvas.dialogLines[this.dialogOffset].substring(0, this.typedChars), textX, textY + (this.dialogOffset - this.dialogOffset) * fontHeight, 20);
            } else {
                ++this.typingLine;
                this.typedChars = 0;
            }
        }
        if (this.typingLine == 1) {
            graphics.drawString(MainCanvas.dialogLines[this.dialogOffset], textX, textY + (this.dialogOffset - this.dialogOffset) * fontHeight, 20);
            // A page with only one line left is complete once that line is shown.
            if (MainCanvas.dialogLines.length - this.dialogOffset < 2) {
                this.pageComplete = true;
                return;
            }
            int length = MainCanvas.dialogLines[this.dialogOffset + 1].length();
            if (this.typedChars <= length - 1) {
                ++this.typedChars;
                graphics.drawString(MainCanvas.dialogLines[this.dialogOffset + 1].substring(0, this.typedChars), textX, textY + (this.dialogOffset + 1 - this.dialogOffset) * fontHeight, 20);
            } else {
                ++this.typingLine;
                this.typedChars = 0;
            }
        }
        // Both lines are shown in full, and select in run() then turns the page.
        if (this.typingLine == 2) {
            this.pageComplete = true;
            for (int j = 0; j < 2; ++j) {
                graphics.drawString(MainCanvas.dialogLines[this.dialogOffset + j], textX, textY + (this.dialogOffset + j - this.dialogOffset) * fontHeight, 20);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    // moves the cursor to the nearest switch in the given direction
    private void moveCursor(int direction) {
        // Directions are 1 up, 2 down, 3 left and 4 right. Only switches strictly on that side
        // with a squared tile distance under 100 (closer than 10 tiles) are candidates, and the
        // nearest one wins; if none qualifies, the cursor stays. From (5, 5), up picks (5, 2) at
        // distance 9 over (3, 1) at distance 20.
        int min = 100;
        int nearest = -1;
        switch (direction) {
            case 1: {
                for (int j = 0; j < this.buttons.size(); ++j) {
                    SlotButton button = (SlotButton) this.buttons.elementAt(j);
                    if (button.tileY < this.cursorY && (button.tileY - this.cursorY) * (button.tileY - this.cursorY) + (button.tileX - this.cursorX) * (button.tileX - this.cursorX) < min) {
                        min = (button.tileY - this.cursorY) * (button.tileY - this.cursorY) + (button.tileX - this.cursorX) * (button.tileX - this.cursorX);
                        nearest = j;
                    }
                }
                if (nearest != -1) {
                    SlotButton button = (SlotButton) this.buttons.elementAt(nearest);
                    this.cursorX = button.tileX;
                    this.cursorY = button.tileY;
                    return;
                }
                break;
            }
            case 2: {
                for (int j = 0; j < this.buttons.size(); ++j) {
                    SlotButton button = (SlotButton) this.buttons.elementAt(j);
                    if (button.tileY > this.cursorY && (button.tileY - this.cursorY) * (button.tileY - this.cursorY) + (button.tileX - this.cursorX) * (button.tileX - this.cursorX) < min) {
                        min = (button.tileY - this.cursorY) * (button.tileY - this.cursorY) + (button.tileX - this.cursorX) * (button.tileX - this.cursorX);
                        nearest = j;
                    }
                }
                if (nearest != -1) {
                    SlotButton button = (SlotButton) this.buttons.elementAt(nearest);
                    this.cursorX = button.tileX;
                    this.cursorY = button.tileY;
                    return;
                }
                break;
            }
            case 3: {
                for (int j = 0; j < this.buttons.size(); ++j) {
                    SlotButton button = (SlotButton) this.buttons.elementAt(j);
                    if (button.tileX < this.cursorX && (button.tileY - this.cursorY) * (button.tileY - this.cursorY) + (button.tileX - this.cursorX) * (button.tileX - this.cursorX) < min) {
                        min = (button.tileY - this.cursorY) * (button.tileY - this.cursorY) + (button.tileX - this.cursorX) * (button.tileX - this.cursorX);
                        nearest = j;
                    }
                }
                if (nearest != -1) {
                    SlotButton button = (SlotButton) this.buttons.elementAt(nearest);
                    this.cursorX = button.tileX;
                    this.cursorY = button.tileY;
                    return;
                }
                break;
            }
            case 4: {
                for (int j = 0; j < this.buttons.size(); ++j) {
                    SlotButton button = (SlotButton) this.buttons.elementAt(j);
                    if (button.tileX > this.cursorX && (button.tileY - this.cursorY) * (button.tileY - this.cursorY) + (button.tileX - this.cursorX) * (button.tileX - this.cursorX) < min) {
                        min = (button.tileY - this.cursorY) * (button.tileY - this.cursorY) + (button.tileX - this.cursorX) * (button.tileX - this.cursorX);
                        nearest = j;
                    }
                }
                if (nearest != -1) {
                    SlotButton button = (SlotButton) this.buttons.elementAt(nearest);
                    this.cursorX = button.tileX;
                    this.cursorY = button.tileY;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Key presses are dropped during loading, so none are pending when the next screen appears.
     * Otherwise the code is stored for the any-key checks and passed to KeyInput.
     */
    public final void keyPressed(int key) {
        if (this.state != 12) {
            this.lastKey = key;
            KeyInput.press(key);
        }
    }

    /**
     * Release clears lastKey, so any-key checks only fire while a key is held.
     */
    public final void keyReleased(int keyCode) {
        this.lastKey = 0;
        KeyInput.release();
    }

    /**
     * Each helper asks KeyInput whether one or two of its key codes are pressed; run() polls them
     * once per frame.
     */
    private static boolean getSoftLeftPressed() {
        if (KeyInput.isPressed(9, true)) return true;
        return false;
    }

    private static boolean getSoftRightPressed() {
        if (KeyInput.isPressed(10, true)) return true;
        return false;
    }

    /**
     * Select also counts the left soft key, besides codes 4 and 16, so a screen that tests select
     * reacts to soft left too.
     */
    private static boolean getSelectPressed() {
        if (!getSoftLeftPressed() && !KeyInput.isPressed(4, true) && !KeyInput.isPressed(16, true)) return false;
        return true;
    }

    private static boolean getUpPressed() {
        if (!KeyInput.isPressed(0, true) && !KeyInput.isPressed(13, true)) return false;
        return true;
    }

    private static boolean getDownPressed() {
        if (!KeyInput.isPressed(1, true) && !KeyInput.isPressed(19, true)) return false;
        return true;
    }

    private static boolean getLeftPressed() {
        if (!KeyInput.isPressed(2, true) && !KeyInput.isPressed(15, true)) return false;
        return true;
    }

    private static boolean getRightPressed() {
        if (!KeyInput.isPressed(3, true) && !KeyInput.isPressed(17, true)) return false;
        return true;
    }

    /**
     * Reads gameTips.tbd: an int count, then for each tip a byte id and a modified-UTF-8 text.
     * Failures are logged. The Continue path maps a saved id to index id - 61 of this array.
     */
    private void loadTips() {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/gameTips.tbd"));
            int count = dataInputStream.readInt();
            MainCanvas.allTips = new Tip[count];
            for (int j = 0; j < count; ++j) {
                MainCanvas.allTips[j] = new Tip();
            }
            for (int j = 0; j < count; ++j) {
                MainCanvas.allTips[j].id = dataInputStream.readByte();
                MainCanvas.allTips[j].text = dataInputStream.readUTF();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
    }

    /**
     * Reads answer.tbd: an int count, then for each question a byte that is skipped, the question,
     * two options and the correct option. The correct option is 1 or 2, checked against the left
     * and right soft keys.
     */
    private void loadAnswers() {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/answer.tbd"));
            int count = dataInputStream.readInt();
            MainCanvas.questions = new Answer[count];
            for (int j = 0; j < count; ++j) {
                MainCanvas.questions[j] = new Answer();
            }
            for (int j = 0; j < count; ++j) {
                dataInputStream.readByte();
                MainCanvas.questions[j].question = dataInputStream.readUTF();
                MainCanvas.questions[j].optionA = dataInputStream.readUTF();
                MainCanvas.questions[j].optionB = dataInputStream.readUTF();
                MainCanvas.questions[j].correctOption = dataInputStream.readByte();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
    }

    /**
     * Game loop: each pass handles input for the current state, repaints synchronously, then
     * sleeps for the rest of the 70 ms frame. When running becomes 0 it destroys the MIDlet and
     * clears Midlet.instance.
     */
    public final void run() {
        while (this.running != 0) {
            this.frameStart = System.currentTimeMillis();
            switch (this.state) {
                // Music prompt: soft left starts the prompt music and turns sound on, soft right
                // turns sound off, and both go on to the splash.
                case 1: {
                    if (MainCanvas.getSoftLeftPressed()) {
                        this.music = new MusicPlayer("/g.mid", "audio/midi", false);
                        this.music.play();
                        this.soundOn = true;
                        this.setState((byte) 0);
                        break;
                    }
                    if (MainCanvas.getSoftRightPressed()) {
                        this.setState((byte) 0);
                        this.soundOn = false;
                    }
                    break;
                }
                case 2: {
                    // Any key skips ahead once the character has made its second turn (introPhase
                    // 2).
                    if (this.lastKey != 0 && this.introPhase >= 2) {
                        this.setState((byte) 12);
                        this.lastKey = 0;
                    }
                    break;
                }
                case 3: {
                    // Menu input is handled only when no notice is up and the slide-in has ended.
                    if (!this.showMenuNotice && !this.menuAnimating) {
                        if (MainCanvas.getUpPressed()) {
                            --this.menuIndex;
                            --this.menuRow;
                            this.menuIndex = this.menuIndex < 0 ? 0 : this.menuIndex;
                            if (this.menuRow < 0) {
                                if (this.menuScroll > 0) {
                                    --this.menuScroll;
                                }
                                this.menuRow = 0;
                            }
                            break;
                        }
                        if (MainCanvas.getDownPressed()) {
                            ++this.menuIndex;
                            ++this.menuRow;
                            this.menuIndex = this.menuIndex > this.mainMenuItems.length - 1 ? this.mainMenuItems.length - 1 : this.menuIndex;
                            if (this.menuRow > 3) {
                                if (this.menuScroll < 4) {
                                    ++this.menuScroll;
                                }
                                this.menuRow = 3;
                            }
                            break;
                        }
                        if (MainCanvas.getSelectPressed()) {
                            switch (this.menuIndex) {
                                case 0: {
                                    // New Game with an existing record asks before overwriting;
                                    // with no record it starts at once.
                                    if (TileMap.hasRecord()) {
                                        this.showMenuNotice = true;
                                        this.frameCount = 0;
                                        break;
                                    }
                                    this.startNewGame();
                                    break;
                                }
                                case 1: {
                                    // Continue rebuilds collectedTips from the saved ids, stopping
                                    // at -1 or after 32 entries, and opens level select. Without a
                                    // record it shows the notice instead.
                                    if (TileMap.hasRecord()) {
                                        this.collectedTips.removeAllElements();
                                        TileMap.loadRecord();
                                        for (int i = 0; i < 32 && savedTips[i] != -1; ++i) {
                                            this.collectedTips.addElement(MainCanvas.allTips[savedTips[i] - 61]);
                                        }
                                        System.out.println("loadRMS is OK");
                                        this.setState((byte) 4);
                                        break;
                                    }
                                    this.showMenuNotice = true;
                                    this.frameCount = 0;
                                    break;
                                }
                                case 2: {
                                    this.setState((byte) 9);
                                    break;
                                }
                                case 3: {
                                    this.setState((byte) 15);
                                    // tipCount is read after setState, which adds no tip for state
                                    // 15.
                                    this.tipCount = this.collectedTips.size();
                                    break;
                                }
                                case 4: {
                                    this.soundOn = !this.soundOn;
                                    if (this.soundOn) {
                                        this.music.play();
                                        break;
                                    }
                                    this.music.stop();
                                    break;
                                }
                                case 5: {
                                    this.setState((byte) 7);
                                    break;
                                }
                                case 6: {
                                    this.setState((byte) 8);
                                    break;
                                }
                                case 7: {
                                    this.setState((byte) 13);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    // Overwrite prompt: soft left starts a new game and soft right cancels.
                    if (this.showMenuNotice && !this.menuAnimating && this.menuIndex == 0) {
                        if (MainCanvas.getSoftLeftPressed()) {
                            this.startNewGame();
                            this.showMenuNotice = false;
                        }
                        if (MainCanvas.getSoftRightPressed()) {
                            this.showMenuNotice = false;
                        }
                    }
                    break;
                }
                case 4: {
                    // Select starts the highlighted level through the loading screen.
                    if (MainCanvas.getSelectPressed()) {
                        currentLevel = this.selectedLevel;
                        this.setState((byte) 12);
                    }
                    // Up and left move freely within the grid, while down and right only move onto
                    // unlocked levels. From level 5, down reaches 9 only if 9 is unlocked.
                    if (MainCanvas.getUpPressed()) {
                        if (this.selectedLevel > 3) {
                            this.selectedLevel -= 4;
                        }
                    } else if (MainCanvas.getDownPressed()) {
                        if (this.selectedLevel < 12 && levelFlags[this.selectedLevel + 4][0]) {
                            this.selectedLevel += 4;
                        }
                    } else if (MainCanvas.getLeftPressed()) {
                        if (this.selectedLevel > 0) {
                            --this.selectedLevel;
                        }
                    } else if (MainCanvas.getRightPressed() && this.selectedLevel < 15 && levelFlags[this.selectedLevel + 1][0]) {
                        ++this.selectedLevel;
                    }
                    if (MainCanvas.getSoftRightPressed()) {
                        this.setState((byte) 3);
                    }
                    break;
                }
                case 5: {
                    if (MainCanvas.getSelectPressed()) {
                        this.setState((byte) 10);
                    }
                    break;
                }
                // Options: soft right returns to the previous state, and left or right toggles
                // sound and the player.
                case 6: {
                    if (MainCanvas.getSoftRightPressed()) {
                        this.setState(this.previousState);
                    }
                    if (!MainCanvas.getLeftPressed() && !MainCanvas.getRightPressed()) {
                        break;
                    }
                    this.soundOn = !this.soundOn;
                    if (this.soundOn) {
                        this.music.play();
                        break;
                    }
                    this.music.stop();
                    break;
                }
                case 7: {
                    if (MainCanvas.getSoftRightPressed()) {
                        this.setState(this.previousState);
                    }
                    break;
                }
                case 8: {
                    if (MainCanvas.getSoftRightPressed()) {
                        this.setState((byte) 3);
                    }
                    break;
                }
                case 9: {
                    // Select opens the link through Midlet and ends the loop.
                    if (MainCanvas.getSelectPressed()) {
                        Midlet.openUrl("http://portal.games.example/go");
                        this.running = 0;
                        break;
                    }
                    if (MainCanvas.getSoftRightPressed()) {
                        this.setState((byte) 3);
                    }
                    break;
                }
                case 10: {
                    switch (this.phase) {
                        case 0: {
                            // Dialog select first finishes typing the page, then turns to the next
                            // two lines, then to the next speaker's entry. After the last entry it
                            // starts play and the clock.
                            if (MainCanvas.getSelectPressed() && !this.dialogFinished) {
                                if (!this.pageComplete) {
                                    this.pageComplete = true;
                                    if (dialogLines.length - this.dialogOffset >= 2) {
                                        this.typingLine = 2;
                                    } else {
                                        this.typingLine = 1;
                                    }
                                } else if (this.dialogOffset < dialogLines.length - 2) {
                                    this.pageComplete = false;
                                    this.dialogOffset += 2;
                                    this.typingLine = 0;
                                    this.typedChars = 0;
                                } else if (this.dialogIndex < this.dialogCounts[currentLevel] - 1) {
                                    ++this.dialogIndex;
                                    this.speaker = this.dialogIndex % 2;
                                    this.dialogOffset = 0;
                                    this.typingLine = 0;
                                    this.typedChars = 0;
                                    dialogLines = null;
                                    dialogLines = MainCanvas.wrapText(this.dialogs[currentLevel][this.dialogIndex], 100);
                                    this.pageComplete = false;
                                } else {
                                    this.phase = 1;
                                    this.startMillis = System.currentTimeMillis();
                                    this.nowMillis = this.startMillis;
                                    this.dialogIndex = 0;
                                    this.dialogFinished = true;
                                }
                            }
                            break;
                        }
                        case 1: {
                            // Soft left pauses. The seconds so far are banked and the clock zeroed
                            // before entering the pause menu.
                            if (MainCanvas.getSoftLeftPressed()) {
                                this.usedSeconds += this.elapsedSeconds;
                                this.elapsedSeconds = 0;
                                this.startMillis = 0L;
                                this.nowMillis = 0L;
                                this.elapsedMillis = 0L;
                                this.setState((byte) 11);
                                break;
                            }
                            if (MainCanvas.getSelectPressed()) {
                                // Select toggles the switch under the cursor and writes its new
                                // direction into foregroundTiles, so cargo turns there from then
                                // on.
                                for (int j = 0; j < this.buttons.size(); ++j) {
                                    SlotButton slotButton = (SlotButton) this.buttons.elementAt(j);
                                    if (slotButton.level != currentLevel + 1 || this.cursorX != slotButton.tileX || this.cursorY != slotButton.tileY) continue;
                                    // each switch type toggles between its own set of directions
                                    switch (slotButton.type) {
                                        // Pairs by type, with codes 1 up, 2 right, 3 down, 4 left:
                                        // type 0 toggles down/left, 1 up/left, 2 down/right, 3
                                        // up/right, 4 left/right, 5 up/down, and 6 cycles right,
                                        // down, left.
                                        case 0: {
                                            if (slotButton.direction == 3) {
                                                slotButton.direction = 4;
                                                break;
                                            }
                                            if (slotButton.direction == 4) {
                                                slotButton.direction = 3;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            if (slotButton.direction == 1) {
                                                slotButton.direction = 4;
                                                break;
                                            }
                                            if (slotButton.direction == 4) {
                                                slotButton.direction = 1;
                                            }
                                            break;
                                        }
                                        case 2: {
                                            if (slotButton.direction == 3) {
                                                slotButton.direction = 2;
                                                break;
                                            }
                                            if (slotButton.direction == 2) {
                                                slotButton.direction = 3;
                                            }
                                            break;
                                        }
                                        case 3: {
                                            if (slotButton.direction == 1) {
                                                slotButton.direction = 2;
                                                break;
                                            }
                                            if (slotButton.direction == 2) {
                                                slotButton.direction = 1;
                                            }
                                            break;
                                        }
                                        case 4: {
                                            if (slotButton.direction == 4) {
                                                slotButton.direction = 2;
                                                break;
                                            }
                                            if (slotButton.direction == 2) {
                                                slotButton.direction = 4;
                                            }
                                            break;
                                        }
                                        case 5: {
                                            if (slotButton.direction == 1) {
                                                slotButton.direction = 3;
                                                break;
                                            }
                                            if (slotButton.direction == 3) {
                                                slotButton.direction = 1;
                                            }
                                            break;
                                        }
                                        case 6: {
                                            if (slotButton.direction == 2) {
                                                slotButton.direction = 3;
                                                break;
                                            }
                                            if (slotButton.direction == 3) {
                                                slotButton.direction = 4;
                                                break;
                                            }
                                            if (slotButton.direction == 4) {
                                                slotButton.direction = 2;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    this.map.foregroundTiles[slotButton.tileX][slotButton.tileY] = (byte) slotButton.direction;
                                }
                                break;
                            }
                            // Arrow keys jump the cursor to the nearest switch on that side.
                            if (MainCanvas.getUpPressed()) {
                                this.moveCursor(1);
                                break;
                            }
                            if (MainCanvas.getDownPressed()) {
                                this.moveCursor(2);
                                break;
                            }
                            if (MainCanvas.getLeftPressed()) {
                                this.moveCursor(3);
                                break;
                            }
                            if (MainCanvas.getRightPressed()) {
                                this.moveCursor(4);
                            }
                            break;
                        }
                        case 2: {
                            // Result, soft left. On a win before the last level it records the
                            // clear and the best stars, unlocks the next level, saves and loads
                            // it. After the last level it starts the closing dialog. On a loss it
                            // restarts the level.
                            if (MainCanvas.getSoftLeftPressed()) {
                                if (this.levelWon) {
                                    if (currentLevel < 15) {
                                        levelFlags[currentLevel][1] = true;
                                        if (this.starsEarned > levelStars[currentLevel]) {
                                            levelStars[currentLevel] = this.starsEarned;
                                            System.out.println("high point");
                                        }
                                        ++currentLevel;
                                        levelFlags[currentLevel][0] = true;
                                        this.saveProgress();
                                        this.setState((byte) 12);
                                        break;
                                    }
                                    this.phase = 4;
                                    dialogLines = MainCanvas.wrapText(this.finalText, 100);
                                    this.dialogFinished = false;
                                    this.pageComplete = false;
                                    this.typedChars = 0;
                                    this.dialogIndex = 0;
                                    this.typingLine = 0;
                                    this.dialogOffset = 0;
                                    this.speaker = 0;
                                    break;
                                }
                                this.restartLevel();
                                break;
                            }
                            // Result, soft right: returns to level select through the loading
                            // screen. For a win before the last level, it first records and saves
                            // the win the same way as soft left.
                            if (MainCanvas.getSoftRightPressed()) {
                                if (this.levelWon && currentLevel < 15) {
                                    levelFlags[currentLevel][1] = true;
                                    if (this.starsEarned > levelStars[currentLevel]) {
                                        levelStars[currentLevel] = this.starsEarned;
                                        System.out.println("high point");
                                    }
                                    ++currentLevel;
                                    levelFlags[currentLevel][0] = true;
                                    this.saveProgress();
                                    this.setState((byte) 12);
                                }
                                this.backToLevelSelect = true;
                                this.saveProgress();
                                this.setState((byte) 12);
                            }
                            break;
                        }
                        case 3: {
                            // Quiz: soft left picks option 1 and soft right option 2. A correct
                            // pick adds 100, and either pick starts the mark display.
                            if (MainCanvas.getSoftLeftPressed()) {
                                if (MainCanvas.questions[this.questionIndex].correctOption == 1) {
                                    this.score += 100;
                                    this.answerShown = true;
                                    this.answerCorrect = true;
                                    break;
                                }
                                this.answerShown = true;
                                this.answerCorrect = false;
                                break;
                            }
                            if (MainCanvas.getSoftRightPressed()) {
                                if (MainCanvas.questions[this.questionIndex].correctOption == 2) {
                                    this.score += 100;
                                    this.answerShown = true;
                                    this.answerCorrect = true;
                                } else {
                                    this.answerShown = true;
                                    this.answerCorrect = false;
                                }
                            }
                            break;
                        }
                        case 4: {
                            // The closing dialog pages like the pre-level one, and after its last
                            // page it loads the menus.
                            if (MainCanvas.getSelectPressed() && !this.dialogFinished) {
                                if (!this.pageComplete) {
                                    this.pageComplete = true;
                                    if (dialogLines.length - this.dialogOffset >= 2) {
                                        this.typingLine = 2;
                                    } else {
                                        this.typingLine = 1;
                                    }
                                } else if (this.dialogOffset < dialogLines.length - 2) {
                                    this.pageComplete = false;
                                    this.dialogOffset += 2;
                                    this.typingLine = 0;
                                    this.typedChars = 0;
                                } else {
                                    this.setState((byte) 12);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 11: {
                    // Pause: soft left or select runs the highlighted item, soft right resumes
                    // with a fresh startMillis, and up and down move between items 0 and 4.
                    if (!MainCanvas.getSoftLeftPressed() && !MainCanvas.getSelectPressed()) {
                        if (MainCanvas.getSoftRightPressed()) {
                            this.setState((byte) 10);
                            this.startMillis = System.currentTimeMillis();
                            break;
                        }
                        if (MainCanvas.getUpPressed()) {
                            --this.pauseIndex;
                            this.pauseIndex = this.pauseIndex < 0 ? 0 : this.pauseIndex;
                            break;
                        }
                        if (MainCanvas.getDownPressed()) {
                            ++this.pauseIndex;
                            this.pauseIndex = this.pauseIndex > this.pauseMenuItems.length - 1 ? this.pauseMenuItems.length - 1 : this.pauseIndex;
                        }
                        break;
                    }
                    switch (this.pauseIndex) {
                        // Resume restarts the clock; the seconds already used stay in usedSeconds.
                        case 0: {
                            this.startMillis = System.currentTimeMillis();
                            this.setState((byte) 10);
                            break;
                        }
                        case 1: {
                            this.restartLevel();
                            break;
                        }
                        case 2: {
                            this.soundOn = !this.soundOn;
                            if (this.soundOn) {
                                this.music.play();
                                break;
                            }
                            this.music.stop();
                            break;
                        }
                        case 3: {
                            this.setState((byte) 7);
                            break;
                        }
                        case 4: {
                            this.setState((byte) 13);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 13: {
                    // From the main menu, soft left goes to the link screen and soft right goes
                    // back. From elsewhere, soft left saves and returns to the menus through the
                    // loading screen, and soft right goes back to the pause menu.
                    if (this.previousState == 3) {
                        if (MainCanvas.getSoftRightPressed()) {
                            this.setState(this.previousState);
                            break;
                        }
                        if (MainCanvas.getSoftLeftPressed()) {
                            this.setState((byte) 18);
                        }
                        break;
                    }
                    if (MainCanvas.getSoftLeftPressed()) {
                        this.setState((byte) 12);
                        System.out.println("preState13===" + this.previousState);
                        System.out.println("gameState3===" + this.state);
                        this.saveProgress();
                        break;
                    }
                    if (MainCanvas.getSoftRightPressed()) {
                        this.setState((byte) 11);
                    }
                    break;
                }
                case 15: {
                    // Achievements: soft right goes back, and left and right step through the tips
                    // within 1 to tipCount.
                    if (MainCanvas.getSoftRightPressed()) {
                        this.setState(this.previousState);
                    }
                    if (MainCanvas.getLeftPressed()) {
                        --this.achievementIndex;
                        this.achievementIndex = this.achievementIndex <= 0 ? 1 : this.achievementIndex;
                        break;
                    }
                    if (MainCanvas.getRightPressed()) {
                        ++this.achievementIndex;
                        this.achievementIndex = this.achievementIndex > this.tipCount ? this.tipCount : this.achievementIndex;
                    }
                    break;
                }
                case 16: {
                    if (MainCanvas.getSoftLeftPressed()) {
                        this.setState((byte) 12);
                    }
                    break;
                }
                case 17: {
                    // Any key resumes from suspension: it restores state and previousState,
                    // restarts the clock and resumes the music if sound is on.
                    if (this.lastKey != 0) {
                        this.state = this.previousState;
                        this.previousState = this.savedState;
                        this.startMillis = System.currentTimeMillis();
                        if (this.soundOn) {
                            this.music.play();
                        }
                    }
                    break;
                }
                case 18: {
                    // Link screen: soft right exits, and soft left opens the link and then exits.
                    if (MainCanvas.getSoftRightPressed()) {
                        this.running = 0;
                        break;
                    }
                    if (MainCanvas.getSoftLeftPressed()) {
                        Midlet.openUrl("http://portal.games.example/go");
                        this.running = 0;
                    }
                    break;
                }
                default:
                    break;
            }
            // Repaints and waits for the paint, so the logic step inside paint finishes before the
            // frame is timed.
            this.repaint();
            this.serviceRepaints();
            try {
                this.frameTime = System.currentTimeMillis() - this.frameStart;
                // Sleeps only for the rest of the 70 ms frame: a 30 ms frame sleeps 40 ms, and a
                // frame of 70 ms or more does not sleep.
                if (this.frameTime >= 0L && this.frameTime < this.frameDelay) {
                    Thread.sleep(this.frameDelay - this.frameTime);
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // With the loop ended, the application shuts down.
        Midlet.instance.destroyApp(true);
        Midlet.instance.notifyDestroyed();
        Midlet.instance = null;
    }
}
