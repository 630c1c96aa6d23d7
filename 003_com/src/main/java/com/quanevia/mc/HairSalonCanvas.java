/*
 * Runs a 128 by 160 pixel hair-salon management game. A background thread repaints about every 70
 * ms, paint draws whichever screen the static gameState names, and key and pointer events go
 * through handleInput, which changes that state. Entering the loading screen with setState(1)
 * swaps whole image sets one step per frame, and lastGameState picks the set: 0 loads the menu set
 * and 2 the play set, so callers often overwrite lastGameState right after setState(1). During
 * play, customers are Avatar objects in the waiting vector and the four seats are Slot objects in
 * seated, while money, level and roundPhase steer spawning, quizzes and the level result. Tip,
 * quiz and avatar tables are read once at construction, and saveProgress copies unlocked tips into
 * savedTipIds before calling ChordStore.save.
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

import unnamed.ActionSequence;
import unnamed.ChordStore;
import unnamed.ImageLoader;

/**
 * The canvas is also the Runnable behind its own frame loop, started by start. Many fields are
 * public or package static, so flags, image arrays and the customer vectors are reachable from
 * outside any one instance.
 */
public final class HairSalonCanvas extends Canvas implements Runnable {
    /**
     * Help text split into display lines by wrapText at loading step 8 of the menu set, then drawn
     * and scrolled on the help screen.
     */
    private String[] storyLines;
    /**
     * Help body; its newline characters become line breaks in wrapText.
     */
    private String storyText;
    /**
     * Two narration texts: index 0 is wrapped for the opening dialogue of level 0, index 1 for
     * level 15 and for the ending shown after that level.
     */
    private String[] welcomeText;
    private String copyrightText;
    private String aboutText;
    /**
     * Index into quizzes; each setState(1) moves it on by one and wraps it from 16 back to 0.
     */
    private int currentQuiz;
    /**
     * Tip table read from gameTips0.tbd; setState(1) shows the label of a random one of the first
     * 25 on each loading screen.
     */
    private Badge[] tipEntries;
    private Quiz[] quizzes;
    /**
     * Tips already shown on loading screens, at most one per kind, paged through on the
     * achievements screen and written to savedTipIds by saveProgress.
     */
    private Vector unlockedTips;
    /**
     * Built at the last step of loading the play set with fixed position and state values.
     */
    private Avatar currentCustomer;
    /**
     * Kinds of the first 25 unlocked tips, with -1 marking every unused slot; the continue path
     * reads entries until the first -1.
     */
    public static int[] savedTipIds = new int[25];
    /**
     * Set to false in the constructor and not read anywhere in this class.
     */
    private boolean stateFlag;
    private int stateCounter;
    /**
     * True once every line of the current narration page is on screen; the next confirm key then
     * turns the page instead of finishing it.
     */
    private boolean pageComplete;
    /**
     * Typewriter stage of the page: 0 reveals the first line, 1 shows it whole and reveals the
     * second, 2 shows both whole.
     */
    private byte narrationStage;
    private static String[] narrationData = null;
    /**
     * Index of the first line on the current two-line narration page; it advances by 2 per page.
     */
    private int narrationIndex;
    /**
     * Number of characters of the line being typed out; one is added per frame.
     */
    private int charIndex;
    /**
     * Set once the player answers a quiz question; it blocks further answers until drawQuizPage
     * returns to play.
     */
    private boolean answerShown;
    private boolean answerCorrect;
    /**
     * Frames the quiz verdict has been shown; play resumes after it passes 20.
     */
    private int answerTimer;
    /**
     * Top-left corners of the four seats, laid out 2 by 2: indices 0 and 1 on the top row, 2 and 3
     * below.
     */
    private int[] seatX;
    private int[] seatY;
    /**
     * Hand cursor position for each seat index; the cursor for index i + 2 sits directly below the
     * one for i.
     */
    private int[] cursorX;
    private int[] cursorY;
    /**
     * Hand cursor positions over the three tool tabs drawn along the bottom strip.
     */
    private int[] tabX;
    private int[] tabY;
    /**
     * Selected seat, 0 to 3.
     */
    private int cursorIndex;
    /**
     * Selected tool, 0 to 2; applying it copies this value into the customer's type.
     */
    private int selectedOption;
    private String popupMessage;
    private boolean popupVisible;
    /**
     * Frames the popup has been visible; drawGameScene hides it on the sixth.
     */
    private int popupFrame;
    /**
     * Animations are built by number 0 to 4 in loadAppResources; the pay effects play over a
     * customer when a finished job is collected.
     */
    static Animation cutTool;
    static Animation dyeTool;
    static Animation permTool;
    private static Animation payEffect;
    private static Animation doublePayEffect;
    /**
     * Random bonus 0 to 3 granted by a correct quiz answer: 0 makes any tool count as the wish, 1
     * doubles pay from 20 to 40, and 3 doubles spawnDelay while it lasts.
     */
    public static int buffType = 0;
    /**
     * Bonus is active while true; drawGameScene clears it after 200 frames, about 14 seconds at
     * the 70 ms frame delay.
     */
    public static boolean isBuffed = false;
    private int buffTimer;
    /**
     * While true, the pay effect chosen by actionId is drawn at actionX, actionY each frame until
     * its animation reaches frame 2.
     */
    private boolean isActionPlaying;
    private int actionId;
    private int actionX;
    private int actionY;
    /**
     * Set when leaving the title screen and cleared once the menu's slide counter reaches 20, so
     * the key that closed the title does not also act in the menu.
     */
    private boolean ignoreInput;
    /**
     * Index into mainMenuItems, clamped to 0 through 6; it also picks the action when the menu is
     * confirmed.
     */
    private int menuCursor;
    /**
     * Loading step, 0 to 10; step n runs its loads once on the frame the counter reaches n, and
     * the screen draws that many progress boxes.
     */
    private int loadStep;
    /**
     * State that was in lastGameState when hideNotify suspended the game; the resume screen puts
     * it back.
     */
    private int previousState;
    /**
     * 4096 entries, one per pixel of a 128 by 32 image, all set to the same translucent black.
     */
    private int[] overlayPixels;
    private int splashCounter;
    /**
     * Written by setState with the state being left, then often overwritten by callers; the
     * loading screen, the confirmation screen, the help screen and the resume screen all branch on
     * it.
     */
    private int lastGameState;
    /**
     * Screen shown by paint and read by handleInput: 0 title, 1 loading, 2 main menu, 3 play, 5
     * quiz, 6 achievements, 8 help, 9 about, 10 quit or return check, 12 level select, 15 title
     * drop-in, 16 resume prompt, 17 and 18 more-games prompts, 40 logo.
     */
    private static int gameState = 0;
    // 0 dialogue, 1 playing, 2 level end, 3 pause menu, 4 quiz
    public static int roundPhase = 0;
    // 0 choosing a seat, 1 choosing a tool
    private static int actionMode = 0;
    /**
     * Reset to 100 when a level loads; collecting a finished customer adds 20 (40 under bonus 1)
     * or takes 10, and the level is won when it reaches levelTargets[level].
     */
    private static int money;
    private Image wall;
    private Image[] doorImages;
    private Image controlPanel;
    private Image[] levelBoxImages;
    private Image[] levelNumberImages;
    private Image selectknob;
    private Image counterFrame;
    /**
     * Digit strip cut into 10-pixel cells, with digit d at x = d * 10, for the level counter and
     * the level-select numbers.
     */
    private Image levelDigits;
    /**
     * Digit strip cut into 15-pixel cells, with digit d at x = d * 15, used by drawNumber.
     */
    private Image digits;
    private Image bannerStat;
    private Image endKeyImage;
    /**
     * Four soft-key labels stacked in rows of equal height; drawSideButtons shows one row per
     * button.
     */
    private Image softKeyLabels;
    private Image sofaImage;
    private Image chairImage;
    private Image coverImage;
    public static Image thinkImage = null;
    private Image titleImage;
    public static Image[] hairFrontImages = new Image[5];
    public static Image[] hairBackImages = new Image[5];
    public static Image[] faceImages = new Image[3];
    public static Image[] clothImages = new Image[3];
    public static Image body;
    public static Image[] wishImages = new Image[4];
    private Image[] toolImages;
    private Image[] handImages;
    public static Image[] gaugeImages = new Image[3];
    public static Image shadow;
    private Image[] diaKeyImages;
    private Image arrowImage;
    /**
     * Money needed to clear each of the 16 levels: 170 for the first level and 70 more for each
     * one after it, so level index 15 needs 1220.
     */
    private int[] levelTargets;
    /**
     * Every customer spawned in the current level, in spawn order, including ones that have
     * already been served.
     */
    public static Vector waiting = new Vector(10);
    /**
     * The four Slot seats, rebuilt from seatX and seatY each time the play set loads.
     */
    public static Vector seated = new Vector(10);
    /**
     * Current level index, 0 to 15; the level's customer quota is (level + 1) * 5.
     */
    private static int level;
    /**
     * Index into pauseMenuItems; the confirmation screen and the menu-set loader also read it, the
     * loader going to the title drop-in only when it is 0.
     */
    private int pauseCursor;
    private int frameCounter;
    private Image logoBackground;
    private Image splashImage;
    private static short[] avatarIds;
    private boolean displayFlag;
    /**
     * Free-running counter; the main-menu arrows shift by 2 pixels on frames where it is a
     * multiple of 4.
     */
    private int menuState;
    private Image menuArrowImage;
    /**
     * True while the main menu shows its overlay, either the new-game confirmation (cursor 0) or
     * the no-save notice.
     */
    private boolean saveMenuOpen;
    /**
     * True while the door is open and a customer is about to arrive or has just arrived.
     */
    static boolean spawning = false;
    /**
     * Must be true for customers to spawn; the play set loader sets it.
     */
    static boolean spawnEnabled = true;
    /**
     * Customers spawned so far this level; spawning stops at the quota of (level + 1) * 5.
     */
    private int spawnedCount;
    /**
     * Frames since the door last closed; a new door opening starts whenever it is a multiple of 80
     * during play.
     */
    private int spawnTimer;
    /**
     * Frames since the door opened; the customer appears when it equals spawnDelay.
     */
    private int doorTimer;
    /**
     * Door delay before a customer appears: 9 normally and 18 under bonus 3. The door closes once
     * doorTimer / spawnDelay is 2, so 18 frames after opening with a delay of 9.
     */
    private int spawnDelay;
    /**
     * Two floor palettes of three RGB values each: background, tile edge and tile face.
     */
    private int[][] floorColours;
    private Thread thread;
    // [level][0] unlocked, [level][1] cleared
    public static boolean[][] levelUnlocked = new boolean[16][2];
    /**
     * Cursor on the level-select grid, 0 to 15; it also picks the floor palette during play.
     */
    private static int levelCursor;
    /**
     * Y of the first text line on the scrolling screens; 30 is the top and each scroll step moves
     * it by one font height.
     */
    private int scrollY;
    private boolean canScrollUp;
    private boolean canScrollDown;
    private String currentTip;
    /**
     * Correct quiz answers; the achievements screen turns it into a rank and a percentage of 16.
     */
    private int correctAnswers;
    /**
     * Shared image and animation cache keyed by resource path.
     */
    private static Hashtable resourceCache = new Hashtable();
    /**
     * Starts at 160 and drops by 10 per main-menu frame to 20, at which point menu input is
     * accepted; the pause screen also offsets a clip by it.
     */
    private int menuSlide;
    /**
     * Title y on the drop-in screen, starting above the top edge and rising by 10 per frame.
     */
    private int titleY;
    private boolean titleArrived;
    /**
     * Cloud positions moved by drawBackgroundMotion; each cloud's speed is 5 to 9 pixels per
     * frame.
     */
    private int cloudX1;
    private int cloudX2;
    private int cloudSpeed1;
    private int cloudSpeed2;
    /**
     * Index in waiting of the customer last matched to a seat; tool selection uses it.
     */
    private int customerIndex;
    /**
     * True while a customer is being served with tool 0; while it is true, confirming another seat
     * shows the busy popup instead of acting.
     */
    static boolean stylistBusy = false;
    private String[] mainMenuItems;
    private String[] pauseMenuItems;
    /**
     * Achievements page, counted from 1 to pageCount, which is the number of unlocked tips when
     * the screen opens.
     */
    private int currentPage;
    private int pageCount;
    /**
     * Last key code; release events set it to -1122, which no state reads as a key.
     */
    private int lastKey;
    /**
     * When nonzero, finishing the menu-set load goes to level select instead of the title or the
     * menu.
     */
    private int levelSelectFlag;
    /**
     * The frame loop runs while this is nonzero; the quit confirmations set it to 0.
     */
    private int running;
    private long frametime;
    private long timetemp;
    /**
     * Target frame length in milliseconds.
     */
    private long delay;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Font line height, used as the text line spacing and as the scroll step.
     */
    private static int fntHeight;
    /**
     * Width of one CJK character, used to right-align the one-character soft-key labels.
     */
    private static int fntWidth;
    private Image logoImage;
    private Image bgImage;
    private String[] aboutLines;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // The font metrics are taken once, here, and all later layout uses these cached values.
        fntHeight = font.getHeight();
        fntWidth = font.charWidth('\u5218');
    }

    public HairSalonCanvas() {
        String[] menuLabels = {"\u57ce\u5e02\u4e4b\u65c5", "\u5feb\u901f\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
                "\u6392\u884c\u699c", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5173\u4e8e",
                "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
        String[] gameLabels = {"\u6e38\u620f1", "\u6e38\u620f2", "\u6e38\u620f3", "\u6e38\u620f4", "\u6e38\u620f5",
                "\u6e38\u620f6", "\u6e38\u620f7", "\u6e38\u620f8", "\u6e38\u620f9"};
        storyLines = null;
        // Newlines split the text into sections and blank lines when wrapped.
        storyText = "\u6545\u4e8b\u80cc\u666f\uff1a\n\u9999\u9999\u5f00\u4e86\u5bb6\u7f8e\u53d1\u5e97\uff0c\u751f\u610f\u8d8a\u6765\u8d8a\u597d\uff0c\u987e\u5ba2\u4e5f\u8d8a\u6765\u8d8a\u591a\uff0c\u4f60\u5c31\u662f\u5979\u65b0\u96c7\u7684\u5458\u5de5\uff0c\u5728\u8fd9\u91cc\u4f60\u53ef\u4ee5\u5b66\u5230\u5f88\u591a\u77e5\u8bc6\uff0c\u4f60\u4e0d\u4f46\u8981\u7167\u987e\u597d\u987e\u5ba2\uff0c\u56de\u7b54\u4ed6\u4eec\u7684\u95ee\u9898\uff0c\u8fd8\u8981\u5e2e\u52a9\u9999\u9999\u89e3\u51b3\u7ecf\u8425\u4e2d\u9047\u5230\u7684\u95ee\u9898\uff0c\u597d\u597d\u5e72\u5427~\u672c\u6e38\u620f\u4e3a\u6a21\u62df\u7ecf\u8425\uff0c\u6e38\u620f\u64cd\u4f5c\u7b80\u5355\uff0c\u753b\u9762\u660e\u5feb\u7b80\u6d01\uff0c\u97f3\u4e50\u8f7b\u677e\u6d3b\u6cfc\uff0c\u5404\u79cd\u7f8e\u53d1\u6548\u679c\u751f\u52a8\u6709\u8da3\uff0c\u5bd3\u6559\u4e8e\u4e50\uff0c\u8ba9\u60a8\u5728\u8f7b\u677e\u6e38\u620f\u7684\u540c\u65f6\u8fd8\u80fd\u5b66\u5230\u5f88\u591a\u6709\u5173\u7f8e\u53d1\u7684\u77e5\u8bc6\u3002\n\n\u73a9\u6cd5\u7b80\u4ecb\uff1a\n\u4f60\u9700\u8981\u6839\u636e\u987e\u5ba2\u4e0d\u540c\u7684\u8981\u6c42\uff0c\u9009\u62e9\u4e0d\u540c\u7684\u5de5\u5177\u5bf9\u987e\u5ba2\u8fdb\u884c\u5904\u7406\u3002\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3/\u6570\u5b57\u952e2/8/4/6\uff0c\u9009\u53d6\u5de5\u5177\u548c\u64cd\u4f5c\u5bf9\u8c61\u786e\u8ba4\u952e/\u6570\u5b57\u952e5\uff0c\u786e\u8ba4\u64cd\u4f5c\u548c\u4f7f\u7528\u5de5\u5177\u53f3\u8f6f\u952e\uff1a\u4e3b\u83dc\u5355/\u8fd4\u56de\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a\u7b54\u5bf9\u95ee\u9898\u8d8a\u591a\uff0c\u83b7\u5f97\u6210\u5c31\u8d8a\u9ad8\uff0c\u76f8\u5e94\u7684\u79f0\u53f7\u4e5f\u4f1a\u6539\u53d8\u3002\n\u7b54\u5bf9\u95ee\u9898\u7684\u5956\u52b1\uff1a\u4e8b\u534a\u529f\u500d\uff1a\u6240\u6709\u6536\u5165\u52a0\u500d\uff0c\u6301\u7eed10\u79d2\u3002\u5feb\u9a6c\u52a0\u97ad\uff1a\u6bcf\u4f4d\u987e\u5ba2\u7f8e\u53d1\u65f6\u95f4\u51cf\u5c1150%\uff0c\u6301\u7eed10\u79d2\u3002\u7792\u5929\u8fc7\u6d77\uff1a\u5141\u8bb8\u4e0d\u987e\u987e\u5ba2\u9700\u6c42\u968f\u610f\u9009\u4e00\u79cd\u7f8e\u53d1\u65b9\u5f0f\uff0c\u6301\u7eed10\u79d2\u3002\u6708\u5149\u5b9d\u76d2\uff1a\u6bcf\u4e2a\u987e\u5ba2\u51fa\u73b0\u7684\u95f4\u9694\u65f6\u95f4\u589e\u52a0\u4e3a\u539f\u6765\u76842\u500d\uff0c\u6301\u7eed10\u79d2\u3002\u6ce8\u610f\uff1a\u526a\u53d1\u65f6\u4e0d\u80fd\u8fdb\u884c\u5176\u4ed6\u6ca1\u6cd5\u5de5\u4f5c\uff01";
        welcomeText = new String[]{"\u6b22\u8fce\u6765\u5230\u5e7b\u60f3\u9020\u578b\u793e\uff01\u8fd9\u5bb6\u5e97\u4ee5\u540e\u5c31\u4ea4\u7ed9\u4f60\u7167\u770b\u4e86\uff0c\u8981\u52aa\u529b\u54e6~",
                "\u597d\u6837\u7684\uff0c\u505a\u7684\u975e\u5e38\u597d\uff01\u60f3\u4e0d\u60f3\u505a\u5e97\u957f\uff1f\u8fd9\u5bb6\u5e97\u4ee5\u540e\u5c31\u4ea4\u7ed9\u4f60\u7167\u770b\u4e86\uff0c\u8981\u52aa\u529b\u54e6~"};
        String[][] helpSections = {{"\u987e\u5ba2\u7b49\u5f85\u533a\uff1a",
                "\u5f53\u5ea7\u6905\u4e0a\u6709\u987e\u5ba2\u65f6\uff0c\u9700\u73a9\u5bb6\u5728\u89c4\u5b9a\u7684\u65f6\u95f4\u5185\uff0c\u5c06\u987e\u5ba2\u79fb\u52a8\u5230",
                "\u7f8e\u53d1\u5de5\u4f5c\u533a\uff01"},
                {"\u7f8e\u53d1\u5de5\u4f5c\u533a\uff1a",
                "\u5f53\u5ea7\u6905\u4e0a\u6709\u987e\u5ba2\u65f6\uff0c\u9700\u73a9\u5bb6\u5728\u89c4\u5b9a\u7684\u65f6\u95f4\u5185\uff0c\u8fdb\u884c\u76f8\u5e94\u7684",
                "\u7f8e\u53d1\u64cd\u4f5c\uff01"},
                {"\u7f8e\u53d1\u5de5\u5177\u533a\uff1a",
                "\u9009\u53d6\u76f8\u5e94\u7684\u7f8e\u53d1\u5de5\u5177\uff0c\u5bf9\u987e\u5ba2\u8fdb\u884c",
                "\u7f8e\u53d1\u64cd\u4f5c\uff01"},
                {"\u526a\u53d1\uff1a",
                "\u9009\u7528\u526a\u5200\u5de5\u5177\u5bf9\u987e\u5ba2\u8fdb\u884c\u526a\u53d1\uff01\u5f53\u8fdb\u5ea6\u6761\u8d70\u6ee1\u65f1\uff0c\u65e0\u9700\u8fdb\u884c\u5176\u4ed6\u64cd\u4f5c\uff0c\u5373\u53ef\u5b8c\u6210\u526a\u53d1\u5de5\u4f5c\uff01"},
                {"\u67d3\u53d1\uff1a",
                "\u9009\u7528\u67d3\u53d1\u5de5\u5177\u5bf9\u987e\u5ba2\u8fdb\u884c\u6881\u53d1\uff01\u5f53\u8fdb\u5ea6\u6761\u8d70\u5230\u7ea2\u8272\u533a\u57df\u65f6\uff0c\u9700\u8981\u70b9\u51fb\u786e\u8ba4\u8fdb\u884c\u505c\u6b62\u64cd\u4f5c\uff0c\u65b9\u53ef\u5b8c\u6210\u67d3\u53d1\u5de5\u4f5c\uff01"},
                {"\u70eb\u53d1\uff1a",
                "\u9009\u7528\u70eb\u53d1\u5de5\u5177\u5bf9\u987e\u5ba2\u8fdb\u884c\u70eb\u53d1\uff01\u5f53\u8fdb\u5ea6\u6761\u8d70\u5230\u7ea2\u8272\u533a\u57df\u65f6\uff0c\u9700\u70b9\u51fb\u786e\u8ba4\u8fdb\u884c\u505c\u6b62\u64cd\u4f5c\uff0c\u65b9\u53ef\u5b8c\u6210\u70eb\u53d1\u5de5\u4f5c\uff01"},
                {"\u89e6\u53d1\u7279\u6548\u4ecb\u7ecd", "\u4e8b\u534a\u529f\u500d\uff1a",
                "\u6240\u6709\u6536\u5165\u52a0\u500d\uff0c\u6301\u7eed10\u5999\u3002",
                "\u5feb\u9a6c\u52a0\u97ad\uff1a",
                "\u6bcf\u4f4d\u987e\u5ba2\u7f8e\u53d1\u65f6\u95f4\u51cf\u5c1150%\uff0c\u5f85\u7eed10\u5999\u3002",
                "\u7792\u5929\u8fc7\u6d77:",
                "\u5141\u8bb8\u4e0d\u987e\u987e\u5ba2\u9700\u6c42\u968f\u610f\u9009\u4e00\u79cd\u7f8e\u53d1\u65b9\u5f0f\uff0c\u6301\u7eed10\u5999\u3002",
                "\u6708\u5149\u5b9d\u76d2\uff1a",
                "\u6bcf\u4eec\u987e\u5ba2\u51fa\u73b0\u7684\u95f4\u9694\u65f6\u95f4\u589e\u52a0\u4e3a\u539f\u6765\u76842\u500d\uff0c\u6301\u7eed\u65f6\u95f410\u5999\u3002"}};
        copyrightText = "星海互娱\u4e3a\u5e7b\u60f3\u9020\u578b\u793e\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\u3002星海互娱\u6388\u6743星海互娱\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002星海互娱\u540c\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301\u3002\n";
        aboutText = copyrightText
                + "\u8fd0\u8425\u5546\uff1a星海互娱网络有限公司\n\u7b80\u79f0\uff1a星海互娱\n\u5ba2\u670d\u90ae\u7bb1\uff1aservice@company.example\n\u5ba2\u670d\u7535\u8bdd\uff1a010-00000000";
        currentQuiz = 0;
        unlockedTips = new Vector(26);
        currentCustomer = null;
        stateFlag = false;
        stateCounter = 0;
        narrationIndex = 0;
        answerShown = false;
        answerCorrect = false;
        // Seat positions and cursor positions share x values, so the hand sits over the seat's
        // column.
        seatX = new int[]{20, 80, 20, 80};
        seatY = new int[]{30, 30, 70, 70};
        cursorX = new int[]{20, 80, 20, 80};
        cursorY = new int[]{0, 0, 35, 35};
        tabX = new int[]{8, 50, 90};
        tabY = new int[]{130, 130, 130};
        cursorIndex = 0;
        selectedOption = 0;
        popupMessage = "\u5750\u4f4d\u6709\u4eba!";
        popupVisible = false;
        popupFrame = 0;
        buffTimer = 0;
        isActionPlaying = false;
        actionId = 0;
        actionX = 0;
        actionY = 0;
        menuCursor = 0;
        loadStep = 0;
        previousState = 0;
        lastGameState = 0;
        doorImages = new Image[2];
        controlPanel = null;
        levelBoxImages = new Image[2];
        levelNumberImages = new Image[2];
        titleImage = null;
        toolImages = new Image[3];
        handImages = new Image[2];
        diaKeyImages = new Image[2];
        arrowImage = null;
        // Each level's target is 70 above the previous one.
        levelTargets = new int[]{170, 240, 310, 380, 450, 520, 590, 660, 730, 800, 870, 940, 1010, 1080, 1150, 1220};
        pauseCursor = 0;
        displayFlag = false;
        menuState = 0;
        spawnedCount = 0;
        spawnTimer = 0;
        doorTimer = 0;
        spawnDelay = 0;
        floorColours = new int[][]{{4371448, 1406384, 2591431}, {16287554, 11554837, 13067303}};
        scrollY = 30;
        currentTip = null;
        correctAnswers = 0;
        // Menu input stays blocked until this has counted down to 20, which takes 14 menu frames.
        menuSlide = 160;
        // The title starts 80 pixels above the screen and arrives after 9 frames at +10 per frame:
        // from -80 up to 0, then 10.
        titleY = -80;
        titleArrived = false;
        cloudX1 = 0;
        cloudX2 = 0;
        cloudSpeed1 = 0;
        cloudSpeed2 = 0;
        mainMenuItems = new String[]{"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u6210\u5c31",
                "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
        pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "   \u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355",
                "\u9000\u51fa\u6e38\u620f"};
        currentPage = 1;
        running = 1;
        // 70 ms per frame is about 14 frames per second.
        delay = 70L;
        aboutLines = null;

        // Resources must be loaded before setState(0), because the first screen draws titleImage
        // and logoImage.
        setFullScreenMode(true);
        loadAppResources();
        setState(0);
    }

    /**
     * Loads everything needed before the first frame: the tip table, quizzes, avatar table,
     * animations and the logo images. Each read failure is printed and leaves the affected array
     * null or partly filled. The unlock table is cleared and then only level 0 is unlocked.
     */
    private void loadAppResources() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(getClass().getResourceAsStream("/gameTips0.tbd"));
            // Table format: an int count, then per entry a byte kind and a UTF label.
            int n = in.readInt();
            // All entries are created before reading, so a read failure part way through leaves
            // the rest as empty Badge objects rather than null.
            tipEntries = new Badge[n];
            for (int i = 0; i < n; i++) {
                tipEntries[i] = new Badge();
            }
            for (int i = 0; i < n; i++) {
                tipEntries[i].kind = in.readByte();
                tipEntries[i].label = in.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The npc table fills Animation's static arrays here, before any Animation below is
        // constructed.
        loadQuizData();
        loadNpcData();

        cutTool = new Animation(0);
        dyeTool = new Animation(1);
        permTool = new Animation(2);
        payEffect = new Animation(3);
        doublePayEffect = new Animation(4);
        new Animation(5);

        // A fresh start has every level locked and uncleared until level 0 is unlocked below;
        // loading a saved game may change this later.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 2; j++) {
                levelUnlocked[i][j] = false;
            }
        }
        try {
            logoImage = Image.createImage("/logo/GLOGO.png");
            bgImage = Image.createImage("/logo/Gbg.png");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Kind 7 makes loadUiImage read from the logo folder.
        menuArrowImage = loadUiImage("menuindex", 2, null);
        logoBackground = loadUiImage("gbackground", 7, null);
        loadUiImage("kong", 7, null);
        splashImage = loadUiImage("sp", 7, null);
        titleImage = loadPngImage("gameTitle");
        levelUnlocked[0][0] = true;
    }

    /**
     * Reads npc.tbd: an int count, then per avatar a short id, three UTF strings (label, sprite
     * name, sprite arguments) and two bytes (frame index, action index). These fill avatarIds and
     * Animation's static arrays as parallel arrays indexed by avatar number.
     */
    private void loadNpcData() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(getClass().getResourceAsStream("/npc.tbd"));
            int totalAvatars = in.readInt();
            avatarIds = new short[totalAvatars];
            Animation.labels = new String[totalAvatars];
            Animation.spriteNames = new String[totalAvatars];
            Animation.spriteArgs = new String[totalAvatars];
            Animation.frameIndexes = new byte[totalAvatars];
            Animation.actionIndexes = new byte[totalAvatars];
            for (int i = 0; i < totalAvatars; i++) {
                avatarIds[i] = in.readShort();
                Animation.labels[i] = in.readUTF();
                Animation.spriteNames[i] = in.readUTF();
                Animation.spriteArgs[i] = in.readUTF();
                Animation.frameIndexes[i] = in.readByte();
                Animation.actionIndexes[i] = in.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the animation at /action/<lower-case path>.an, building it with ActionSequence.load
     * on first use and caching it. The cache key joins the path with actfile's string form, so a
     * different actfile array gives a different entry. A cached entry whose images are null gets
     * one image per action name reloaded before it is returned.
     */
    static ActionSequence loadAnimation(String path, String[] actname, String[] actfile) {
        // The incoming path is lower-cased before the directory and extension are added.
        path = "/action/" + path.toLowerCase() + ".an";
        ActionSequence r;
        if (resourceCache.containsKey(path + actfile)) {
            r = (ActionSequence) resourceCache.get(path + actfile);
            if (r.images == null) {
                r.images = new Image[actname.length];
                for (int i = 0; i < actname.length; i++) {
                    if (actfile == null) {
                        r.images[i] = loadActionImage(actname[i], null);
                    } else {
                        r.images[i] = loadActionImage(actname[i], actfile[i]);
                    }
                }
                return r;
            }
        } else {
            r = ActionSequence.load(path, actname, actfile);
            resourceCache.put(path + actfile, r);
        }
        return r;
    }

    /**
     * Returns the image /action/<name>.p, drawn through the colour file when col is not null. An
     * image already in the cache under the key is reused. A newly loaded one is returned without
     * being added to the cache. Any exception is printed and null is returned.
     */
    public static Image loadActionImage(String name, String col) {
        Image img = null;
        String path = "/action/" + name + ".p";
        // a coloured variant is cached under the path followed by its colour file
        String key = col == null ? path : path + col;

        try {
            if (!resourceCache.containsKey(key)) {
                System.out.println(path + "load over");
                if (col == null) {
                    img = ImageLoader.loadImage(path);
                } else {
                    img = ImageLoader.loadColoredImage(path, col);
                }
            } else {
                img = (Image) resourceCache.get(key);
                if (img == null) {
                    if (col == null) {
                        img = ImageLoader.loadImage(path);
                    } else {
                        img = ImageLoader.loadColoredImage(path, col);
                    }
                    resourceCache.put(key, img);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return img;
    }

    /**
     * Draws one frame of play and also advances the play logic: door and spawn timers, the pay
     * effects, the bonus timer, customer rendering and the end-of-level check. After the salon it
     * overlays whatever roundPhase asks for: the dialogue box, pause menu, level result or quiz
     * page.
     */
    private void drawGameScene(Graphics g) {
        // spawnTimer is 0 when a level starts, so the door opens on the first frame of play; after
        // each closing it restarts at 1 and the next opening comes when it reaches 80.
        if (roundPhase == 1 && spawnEnabled && spawnTimer % 80 == 0 && !spawning) {
            spawning = true;
            doorTimer = 1;
        }

        g.setClip(0, 0, 128, 160);
        // Floor colours: levels 0 to 3 use the first palette of floorColours, and later levels use
        // the second.
        int palette = levelCursor < 4 ? 0 : 1;
        g.setColor(floorColours[palette][0]);
        g.fillRect(0, 0, 128, 160);

        // Tiles are 62 by 12 on a 63 by 13 grid of 4 columns and 18 rows; odd rows shift 31 pixels
        // left for a brick pattern. The inner face uses i << 6, which is i * 64, so it drifts one
        // pixel right per column.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 18; j++) {
                g.setColor(floorColours[palette][1]);
                if (j % 2 == 0) {
                    g.fillRect(0 + i * 63, 0 + j * 13, 62, 12);
                } else {
                    g.fillRect(0 + i * 63 - 31, 0 + j * 13, 62, 12);
                }

                g.setColor(floorColours[palette][2]);
                if (j % 2 == 0) {
                    g.fillRect(0 + (i << 6), 0 + j * 13 + 1, 60, 10);
                } else {
                    g.fillRect(0 + (i << 6) - 31, 0 + j * 13 + 1, 60, 10);
                }
            }
        }
        // Band behind the tool tabs at the bottom of the screen.
        g.setColor(2173935);
        g.fillRect(0, 125, 128, 40);
        g.drawImage(wall, 0, 0, 0);

        // The door sequence runs only during play and until the quota is met. Example with
        // spawnDelay 9: the customer appears when doorTimer is 9, and from 18 onwards the division
        // gives 2, so the door closes.
        if (roundPhase == 1 && spawnEnabled && spawnedCount < (level + 1) * 5) {
            if (!spawning) {
                spawnTimer++;
            } else {
                doorTimer++;
                if (doorTimer == spawnDelay) {
                    Avatar customer = new Avatar();
                    customer.randomize();
                    spawnedCount++;
                    // 5 / 4 is already 1, so every fifth customer, including the last one of the
                    // quota, switches to the quiz. Spawning pauses until the quiz returns to phase
                    // 1, because the door logic requires phase 1.
                    if (spawnedCount % 5 == 0 && spawnedCount / 4 > 0) {
                        roundPhase = 4;
                    }
                    // Customers are numbered from 1 in spawn order, and seats refer to them by
                    // this number.
                    customer.slotId = spawnedCount;
                    waiting.addElement(customer);
                } else if (doorTimer / spawnDelay == 2) {
                    spawning = false;
                    spawnTimer = 1;
                }
            }
        }
        // Once the quota is met the door stays shut for the rest of the level.
        if (spawnedCount == (level + 1) * 5) {
            spawning = false;
            spawnTimer = 1;
        }
        if (!spawning) {
            g.drawImage(doorImages[0], 10, 1, 0);
        } else {
            g.drawImage(doorImages[1], 10, 1, 0);
        }

        // Seats of lane 0 are drawn as sofas and all others as chairs; the loader sets every seat
        // to lane 1.
        for (int i2 = 0; i2 < seated.size(); i2++) {
            Slot seat = (Slot) seated.elementAt(i2);
            if (seat.lane == 0) {
                g.drawImage(sofaImage, seat.x, seat.y, 0);
            } else {
                g.drawImage(chairImage, seat.x, seat.y, 0);
            }
        }
        g.setClip(0, 0, 128, 160);
        // Each pay effect advances one frame per game frame and stops, reset to frame 0, once it
        // reaches frame 2.
        if (isActionPlaying) {
            if (actionId == 0) {
                payEffect.advanceFrame();
                payEffect.drawSprite(g, actionX, actionY);
                if (payEffect.frame == 2) {
                    isActionPlaying = false;
                    payEffect.frame = 0;
                }
            } else if (actionId == 1) {
                doublePayEffect.advanceFrame();
                doublePayEffect.drawSprite(g, actionX, actionY);
                if (doublePayEffect.frame == 2) {
                    isActionPlaying = false;
                    doublePayEffect.frame = 0;
                }
            }
        }
        g.setClip(0, 0, 128, 160);
        // Level counter: levelDigits is drawn shifted left by digit * 10 under a 10-pixel clip so
        // one cell shows. Example: level index 11 shows 12; the tens cell draws at 95 and shows
        // cell 1, and the units cell draws at 95 and shows cell 2.
        g.drawImage(counterFrame, 80, 3, 0);
        int shownLevel = level + 1;
        if (shownLevel > 9) {
            g.setClip(105, 3, 10, 12);
            g.drawImage(levelDigits, 105 - shownLevel / 10 * 10, 3, 0);
            g.setClip(115, 3, 10, 12);
            g.drawImage(levelDigits, 115 - shownLevel % 10 * 10, 3, 0);
        } else {
            g.setClip(105, 3, 10, 12);
            g.drawImage(levelDigits, 105 - shownLevel % 10 * 10, 3, 0);
        }
        // The bonus lasts 200 frames; when it ends, the delay raised by bonus 3 returns to 9.
        if (isBuffed) {
            buffTimer++;
            System.out.println("buffTimer==" + buffTimer);
            g.setClip(167, 30, 69, 21);
            if (buffTimer > 200) {
                buffTimer = 0;
                isBuffed = false;
                if (buffType == 3) {
                    spawnDelay = 9;
                }
            }
        }
        g.setClip(0, 0, 128, 160);

        // Any customer still active while the list is walked clears this, so the level-end test
        // below can fire only after every customer checked so far is inactive.
        boolean levelOver = true;
        System.out.println("\u6e38\u620f\u7ed3\u675f\uff1a" + waiting.size());
        for (int i3 = 0; i3 < waiting.size(); i3++) {
            Avatar customer = (Avatar) waiting.elementAt(i3);
            System.out.println("\u662f\u5426\u5b58\u6d3b\u3000ID= " + i3 + "," + customer.active);
            customer.render(g);
            if (customer.active) {
                levelOver = false;
            }
            // The level ends only when the loop reaches the last customer of the quota and none of
            // the customers checked so far is still active. A level with fewer waiting customers
            // than the quota never ends here, and no level ends here outside play (phase 1).
            if (roundPhase == 1 && i3 == (level + 1) * 5 - 1 && levelOver) {
                System.out.println("isLevelOver\uff1a" + levelOver);
                roundPhase = 2;
            }
        }

        g.setClip(0, 0, 128, 160);
        // Money panel in the lower-left corner.
        g.setColor(14677528);
        g.fillRect(0, 106, 62, 22);
        g.setColor(11977504);
        g.fillRect(0, 107, 60, 20);
        g.setColor(15928075);
        g.drawString("G:" + money, 3, 109, 0);

        int[] tabx = {8, 50, 90};
        int[] taby = {130, 130, 130};

        g.setClip(0, 0, 128, 160);
        for (int i5 = 0; i5 < 3; i5++) {
            g.drawImage(toolImages[i5], tabx[i5], taby[i5], 0);
        }
        // popupFrame is raised before the test, so the popup shows on frames 1 to 5 and is hidden
        // on the sixth.
        if (popupVisible) {
            popupFrame++;
            if (popupFrame < 6) {
                g.setColor(14677528);
                g.fillRect(8, 65, 110, 30);
                g.setColor(1533892);
                g.fillRect(10, 67, 106, 26);
                g.setColor(15548176);
                g.drawString(popupMessage, 64, 70, 17);
            } else {
                popupFrame = 0;
                popupVisible = false;
            }
        }

        // The hand follows the seat cursor in seat mode and the tool tab in tool mode.
        if (actionMode == 0 || actionMode == 2) {
            g.drawImage(handImages[0], cursorX[cursorIndex], cursorY[cursorIndex], 0);
        } else if (actionMode == 1) {
            g.drawImage(handImages[0], tabX[selectedOption], tabY[selectedOption], 0);
        }
        if (roundPhase == 1) {
            drawSideButtons(g, false, false, true);
        }

        // Dialogue box: the key icon bobs by frameCounter % 3 pixels while drawDialogue types out
        // the current page.
        if (roundPhase == 0) {
            g.setClip(0, 0, 128, 160);
            g.setColor(14152258);
            g.fillRect(0, 100, 128, 60);
            g.drawImage(diaKeyImages[0], 116, 153, 0);
            g.drawImage(diaKeyImages[1], 118, 145 + frameCounter % 3, 0);
            frameCounter++;
            drawDialogue(g, 80, 105);
        } else if (roundPhase == 3) {
            g.setClip(0, 0, 128, 160);
            g.setColor(0);
            g.fillRect(0, 0, 128, 160);
            for (int i5 = 0; i5 < pauseMenuItems.length; i5++) {
                g.setColor(-1);
                g.drawString(pauseMenuItems[i5], 40, 40 + i5 * 20, 0);
            }
            g.setClip(0, 0, 128, 160);
            g.drawImage(arrowImage, 24, 40 + 20 * pauseCursor, 0);
            g.drawRegion(arrowImage, 0, 0, 16, 18, javax.microedition.lcdui.game.Sprite.TRANS_ROT180, 92, 40 + 20 * pauseCursor, 0);
            g.setClip(106, 117 - menuSlide, 25, 24);
            drawSideButtons(g, true, true, false);
        } else if (roundPhase == 2) {
            System.out.println("\u6210\u529f\u7684\u8fdb\u5165GAMEING_END");
            g.setClip(0, 0, 128, 160);
            g.setColor(16075475);
            g.fillRect(0, 0, 128, 160);
            if (levelTargets[level] <= money) {
                g.setColor(15425846);
                g.drawString("\u6210    \u529f", 65, 30, 17);
                g.drawString("\u6210    \u529f", 63, 30, 17);
                g.drawString("\u6210    \u529f", 64, 31, 17);
                g.drawString("\u6210    \u529f", 64, 29, 17);
                g.setColor(1045231);
                g.drawString("\u6210    \u529f", 64, 30, 17);
            } else {
                g.setColor(1045231);
                g.drawString("\u5931    \u8d25", 65, 30, 17);
                g.drawString("\u5931    \u8d25", 63, 30, 17);
                g.drawString("\u5931    \u8d25", 64, 31, 17);
                g.drawString("\u5931    \u8d25", 64, 29, 17);
                g.setColor(15425846);
                g.drawString("\u5931    \u8d25", 64, 30, 17);
            }
            // Two rows of the stats banner: the target on top and the money earned below, each
            // printed by drawNumber.
            g.setClip(0, 55, 101, 20);
            g.drawImage(bannerStat, 0, 55, 0);
            drawNumber(g, 110, 56, levelTargets[level]);
            g.setClip(0, 80, 101, 20);
            g.drawImage(bannerStat, 0, 60, 0);
            drawNumber(g, 110, 81, money);
            g.setClip(0, 0, 128, 160);
            g.drawImage(controlPanel, 0, 137, 0);
            g.drawImage(controlPanel, 66, 137, 0);
            g.setClip(5, 138, 52, 14);
            // The label region of endKeyImage depends on the result: win and loss draw the strip
            // 14 pixels apart under the same clip.
            if (levelTargets[level] <= money) {
                g.drawImage(endKeyImage, 5, 138, 0);
            } else {
                g.drawImage(endKeyImage, 5, 124, 0);
            }
            g.setClip(70, 138, 52, 14);
            g.drawImage(endKeyImage, 70, 110, 0);
        } else if (roundPhase == 4) {
            drawQuizPage(g);
        }
    }

    /**
     * Types out the current two-line narration page one character per frame. A stage that finishes
     * in a frame raises narrationStage, and the next stage's block runs in that same frame, so
     * drawing does not stall between lines. The y origin ff centres two lines of fntHeight + 2 in
     * a 105-pixel band below y 80. Example with a font height of 12: (105 - 28) >> 1 is 38, so ff
     * is 120. Every line is drawn in green at four one-pixel offsets and then in blue on top.
     */
    private void drawDialogue(Graphics g, int cw, int ch) {
        int ff = 80 + (105 - (fntHeight + 2 << 1) >> 1) + 2;
        g.setClip(10, ff, 200, 70);
        if (narrationStage == 0) {
            int max = narrationData[narrationIndex].length();
            if (charIndex <= max - 1) {
                charIndex++;
                String i = narrationData[narrationIndex].substring(0, charIndex);
                g.setColor(0x00ff00);
                // narrationIndex - narrationIndex is 0, so the first line sits at ff and the
                // second one font height below it.
                g.drawString(i, 11, ff + (narrationIndex - narrationIndex) * fntHeight, 20);
                g.drawString(i, 9, ff + (narrationIndex - narrationIndex) * fntHeight, 20);
                g.drawString(i, 10, ff + (narrationIndex - narrationIndex) * fntHeight + 1, 20);
                g.drawString(i, 10, ff + (narrationIndex - narrationIndex) * fntHeight - 1, 20);
                g.setColor(0xff);
                g.drawString(i, 10, ff + (narrationIndex - narrationIndex) * fntHeight, 20);
            } else {
                narrationStage++;
                charIndex = 0;
            }
        }
        if (narrationStage == 1) {
            g.setColor(0x00ff00);
            g.drawString(narrationData[narrationIndex], 11, ff + (narrationIndex - narrationIndex) * fntHeight, 20);
            g.drawString(narrationData[narrationIndex], 9, ff + (narrationIndex - narrationIndex) * fntHeight, 20);
            g.drawString(narrationData[narrationIndex], 10, ff + (narrationIndex - narrationIndex) * fntHeight + 1, 20);
            g.drawString(narrationData[narrationIndex], 10, ff + (narrationIndex - narrationIndex) * fntHeight - 1, 20);
            g.setColor(0xff);
            g.drawString(narrationData[narrationIndex], 10, ff + (narrationIndex - narrationIndex) * fntHeight, 20);
            // When fewer than two lines remain from narrationIndex, the page has one line and is
            // complete as soon as that line is whole.
            if (narrationData.length - narrationIndex < 2) {
                pageComplete = true;
                return;
            }
            int max = narrationData[narrationIndex + 1].length();
            if (charIndex <= max - 1) {
                charIndex++;
                String i = narrationData[narrationIndex + 1].substring(0, charIndex);
                g.setColor(0x00ff00);
                g.drawString(i, 11, ff + (narrationIndex + 1 - narrationIndex) * fntHeight, 20);
                g.drawString(i, 9, ff + (narrationIndex + 1 - narrationIndex) * fntHeight, 20);
                g.drawString(i, 10, ff + (narrationIndex + 1 - narrationIndex) * fntHeight - 1, 20);
                g.drawString(i, 10, ff + (narrationIndex + 1 - narrationIndex) * fntHeight + 1, 20);
                g.setColor(0xff);
                g.drawString(i, 10, ff + (narrationIndex + 1 - narrationIndex) * fntHeight, 20);
            } else {
                narrationStage++;
                charIndex = 0;
            }
        }
        // Both lines are whole; pageComplete lets the next confirm key turn the page.
        if (narrationStage == 2) {
            pageComplete = true;
            for (int i = 0; i < 2; i++) {
                g.setColor(0x00ff00);
                g.drawString(narrationData[narrationIndex + i], 11, ff + (narrationIndex + i - narrationIndex) * fntHeight, 20);
                g.drawString(narrationData[narrationIndex + i], 9, ff + (narrationIndex + i - narrationIndex) * fntHeight, 20);
                g.drawString(narrationData[narrationIndex + i], 10, ff + (narrationIndex + i - narrationIndex) * fntHeight + 1, 20);
                g.drawString(narrationData[narrationIndex + i], 10, ff + (narrationIndex + i - narrationIndex) * fntHeight - 1, 20);
                g.setColor(0xff);
                g.drawString(narrationData[narrationIndex + i], 10, ff + (narrationIndex + i - narrationIndex) * fntHeight, 20);
            }
        }
        g.setClip(0, 0, 128, 160);
    }

    /**
     * Prints a value up to four digits wide, right-aligned so the units cell ends at x 125, using
     * 15-pixel cells of the digits strip. Example: 1220 gives 1 at 65, 2 at 80 (220 / 100), 2 at
     * 95 (122 % 10) and 0 at 110. Values 0 to 9 draw only the units cell. The x parameter is not
     * used for placement.
     */
    private void drawNumber(Graphics g, int x, int y, int money) {
        if (money > 999) {
            g.setClip(65, y, 15, 18);
            g.drawImage(digits, 65 - money / 1000 * 15, y, 0);
            g.setClip(80, y, 15, 18);
            g.drawImage(digits, 80 - money % 1000 / 100 * 15, y, 0);
            g.setClip(95, y, 15, 18);
            g.drawImage(digits, 95 - money / 10 % 10 * 15, y, 0);
        } else if (money > 99) {
            g.setClip(80, y, 15, 18);
            g.drawImage(digits, 80 - money / 100 * 15, y, 0);
            g.setClip(95, y, 15, 18);
            g.drawImage(digits, 95 - money % 100 / 10 * 15, y, 0);
        } else if (money > 9) {
            g.setClip(95, y, 15, 18);
            g.drawImage(digits, 95 - money / 10 * 15, y, 0);
        }
        g.setClip(110, y, 15, 18);
        g.drawImage(digits, 110 - money % 10 * 15, y, 0);
    }

    /**
     * Loads /<name>.png directly and returns null if it cannot be read.
     */
    private static Image loadPngImage(String img) {
        Image image = null;
        try {
            image = Image.createImage("/" + img + ".png");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return image;
    }

    /**
     * Each call starts a new thread running the frame loop in run.
     */
    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Draws the text in borderColour at the four diagonal one-pixel offsets and then in fillColour
     * at the point itself. The anchor used is 17, horizontal centre and top.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int borderColour, int fillColour, int anchor) {
        g.setColor(borderColour);
        g.drawString(text, x - 1, y - 1, 17);
        g.drawString(text, x + 1, y - 1, 17);
        g.drawString(text, x - 1, y + 1, 17);
        g.drawString(text, x + 1, y + 1, 17);
        g.setColor(fillColour);
        g.drawString(text, x, y, 17);
    }

    /**
     * Draws the current quiz: the question wrapped to width 100, answer A on row 4 and answer B on
     * row 5 of the font height, and the A and B labels by the left and right soft keys. After an
     * answer the verdict stays for 20 frames, then play resumes.
     */
    private void drawQuizPage(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(-1);
        g.fillRect(0, 0, 128, 160);
        drawOutlinedText(g, "\u777f\u535a\u58eb\u5b66\u5802", 64, 10, 16777215, 0, 17);
        String[] quizEntry = wrapText(quizzes[currentQuiz].question, 100);
        for (int i = 0; i < quizEntry.length; i++) {
            drawOutlinedText(g, quizEntry[i], 64, 40 + i * fntHeight - 10, 16777215, 0, 17);
        }
        drawOutlinedText(g, quizzes[currentQuiz].answerA, 64, 30 + 4 * fntHeight - 10, 16777215, 0, 17);
        drawOutlinedText(g, quizzes[currentQuiz].answerB, 64, 30 + 5 * fntHeight - 10, 16777215, 0, 17);
        g.setColor(15928075);
        g.drawString("A", 10, 130, 0);
        g.drawString("B", 103, 130, 0);
        g.setClip(0, 0, 128, 160);
        if (answerShown) {
            if (!answerCorrect) {
                g.drawString("\u56de\u7b54--\u9519\u8bef", 64, 80, 17);
            } else {
                g.drawString("\u56de\u7b54--\u6b63\u786e", 64, 80, 17);
            }
            answerTimer++;

            if (answerTimer > 20) {
                roundPhase = 1;
                answerShown = false;
                answerTimer = 0;
                // Math.abs of a remainder by 4 gives 0 to 3, so each of the four bonuses can be
                // drawn.
                if (answerCorrect) {
                    isBuffed = true;
                    Random rand = new Random();
                    buffType = Math.abs(rand.nextInt() % 4);

                    if (buffType == 3) {
                        spawnDelay = 18;
                    }
                }
            }
        }
    }

    /**
     * Each quiz record starts with a byte that is skipped. The rightAnswer field holds the answer:
     * 1 means A (left key), 2 means B (right key).
     */
    private void loadQuizData() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(getClass().getResourceAsStream("/Wkbiao.tbd"));

            // Format: an int count, then per quiz a byte, three UTF strings and a byte answer.
            int totalQuizzes = in.readInt();

            quizzes = new Quiz[totalQuizzes];
            for (int i = 0; i < totalQuizzes; i++) {
                quizzes[i] = new Quiz();
            }
            for (int i = 0; i < totalQuizzes; i++) {
                in.readByte();
                quizzes[i].question = in.readUTF();
                quizzes[i].answerA = in.readUTF();
                quizzes[i].answerB = in.readUTF();
                quizzes[i].rightAnswer = in.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills all 25 slots of savedTipIds: kinds of unlocked tips in order, then -1 for every
     * remaining slot. ChordStore.save is called after the array is filled.
     */
    private void saveProgress() {
        for (int i = 0; i < 25; i++) {
            if (i < unlockedTips.size()) {
                Badge tip = (Badge) unlockedTips.elementAt(i);
                savedTipIds[i] = tip.kind;
            } else {
                savedTipIds[i] = -1;
            }
        }
        ChordStore.save();
    }

    /**
     * Draws up to three soft-key buttons, each a controlPanel backing plus one row of
     * softKeyLabels. The left button (bottom left) shows row 1, the right button (bottom right)
     * row 3, and the tag button (bottom right, raised 30 pixels) row 0; the row is picked by
     * moving the strip up by row * ssh under a clip one row high.
     */
    private void drawSideButtons(Graphics g, boolean left, boolean right, boolean tag) {
        int sw = controlPanel.getWidth();
        int sh = controlPanel.getHeight();
        int ssw = softKeyLabels.getWidth();
        int ssh = softKeyLabels.getHeight() / 4;
        if (left) {
            g.setClip(0, 160 - sh, sw, sh);
            g.drawImage(controlPanel, 0, 160 - sh, 0);
            g.setClip(12, 160 - ssh - 4, ssw, ssh);
            g.drawImage(softKeyLabels, 12, 160 - ssh - 4 - ssh, 0);
        }
        if (right) {
            g.setClip(128 - sw, 160 - sh, sw, sh);
            g.drawImage(controlPanel, 128 - sw, 160 - sh, 0);
            g.setClip(128 - ssw - 12, 160 - ssh - 4, ssw, ssh);
            g.drawImage(softKeyLabels, 128 - ssw - 12, 160 - ssh - 4 - ssh * 3, 0);
        }
        if (tag) {
            g.setClip(128 - sw, 130 - sh, sw, sh);
            g.drawImage(controlPanel, 128 - sw, 130 - sh, 0);
            g.setClip(128 - ssw - 12, 130 - ssh - 4, ssw, ssh);
            g.drawImage(softKeyLabels, 128 - ssw - 12, 130 - ssh - 4 - 0, 0);
        }
    }

    /**
     * Switches screens and records the screen being left in lastGameState. Entering the loading
     * screen also picks its tip and moves on to the next quiz.
     */
    private void setState(int newState) {
        lastGameState = gameState;
        gameState = newState;

        if (newState == 1) {
            Random rand = new Random();
            // Picks one of tipEntries 0 to 24, so the tip table needs at least 25 entries.
            int tipIndex = Math.abs(rand.nextInt() % 25);
            currentTip = tipEntries[tipIndex].label;
            if (unlockedTips.size() != 0) {
                // The tip is added only when the loop reaches the last unlocked tip without
                // meeting its kind, so each kind is kept once.
                for (int i = 0; i < unlockedTips.size(); i++) {
                    Badge tip = (Badge) unlockedTips.elementAt(i);
                    if (tipEntries[tipIndex].kind == tip.kind) {
                        break;
                    }
                    if (i == unlockedTips.size() - 1) {
                        unlockedTips.addElement(tipEntries[tipIndex]);
                    }
                }
            } else {
                unlockedTips.addElement(tipEntries[tipIndex]);
            }
            currentQuiz++;
            // Quiz indices run 0 to 15 and then wrap.
            currentQuiz = currentQuiz > 15 ? 0 : currentQuiz;
        }
    }

    /**
     * Clears to black and draws the screen named by gameState. Several screens also advance their
     * own counters and state changes here, so paint is part of the game logic, not only drawing.
     */
    protected final void paint(Graphics g) {
        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        switch (gameState) {
            case 0: {
                // Title splash: shown for 39 frames; the logo image is then released and the logo
                // screen takes over.
                splashCounter++;
                if (splashCounter < 40) {
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                    g.drawImage(titleImage, 64, 5, 17);
                    g.setColor(16777215);
                    g.drawImage(logoImage, 64, 80, 3);
                    return;
                }
                splashCounter = 0;
                logoImage = null;
                setState(40);
                return;
            }
            case 1: {
                // Loading screen: the current tip plus a progress bar of up to ten 13-pixel boxes
                // spaced 14 pixels apart.
                g.setClip(0, 0, 128, 160);
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
                drawOutlinedText(g, "\u777f\u535a\u58eb\u5b66\u5802", 64, 10, 0, 16777215, 17);
                String[] text = wrapText(currentTip, 100);
                for (int i = 0; i < text.length; i++) {
                    drawOutlinedText(g, text[i], 64, 30 + i * fntHeight, 0, 16777215, 17);
                }
                g.setClip(0, 0, 128, 160);
                g.setColor(-1);
                g.fillRect(0, 138, 128, 15);
                for (int i = 0; i < loadStep; i++) {
                    g.setColor(12861961);
                    g.fillRect(1 + i * 14, 139, 13, 13);
                }
                // resources are swapped in one step per frame
                switch (lastGameState) {
                    // Menu set. The counter rises before the step block runs, so steps 1 to 8 each
                    // run once and steps 9 and 10 only add progress boxes. On the frame after step
                    // 10, the destination is level select when levelSelectFlag is set, the title
                    // drop-in when pauseCursor is 0, and the main menu otherwise.
                    case 0:
                        if (loadStep != 10) {
                            loadStep++;
                        } else {
                            if (levelSelectFlag != 0) {
                                setState(12);
                            } else if (pauseCursor == 0) {
                                setState(15);
                            } else {
                                setState(2);
                            }
                            loadStep = 0;
                        }

                        // Step 1 releases the play images so their memory can go to the menu set.
                        if (loadStep == 1) {
                            arrowImage = null;
                            body = null;
                            controlPanel = null;
                            chairImage = null;
                            faceImages = null;
                            bannerStat = null;
                            gaugeImages = null;
                            counterFrame = null;
                            hairFrontImages = null;
                            hairBackImages = null;
                            handImages = null;
                            toolImages = null;
                            doorImages = null;
                            wall = null;
                            digits = null;
                            sofaImage = null;
                            wishImages = null;
                            shadow = null;
                        } else if (loadStep == 2) {
                            endKeyImage = loadUiImage("endkey", 2, null);
                            coverImage = loadUiImage("fengmian", 2, null);
                            thinkImage = loadUiImage("think", 2, null);
                        } else if (loadStep == 3) {
                            titleImage = loadPngImage("gameTitle");
                        } else if (loadStep == 4) {
                            controlPanel = loadUiImage("button", 2, null);
                            softKeyLabels = loadUiImage("tese", 2, null);
                        } else if (loadStep == 5) {
                            levelBoxImages = new Image[2];
                            levelNumberImages = new Image[2];
                            for (int i = 0; i < 2; i++) {
                                levelBoxImages[i] = loadUiImage("gkkuang_" + i, 2, null);
                                levelNumberImages[i] = loadUiImage("gkshu_" + i, 2, null);
                            }
                        } else if (loadStep == 6) {
                            selectknob = loadUiImage("pointer", 2, null);
                        } else if (loadStep == 7) {
                            // 128 * 32 is 4096, one value per pixel of the overlay image.
                            overlayPixels = new int[4096];
                            for (int i = 0; i < overlayPixels.length; i++) {
                                overlayPixels[i] = 0xd0000000;
                            }
                            Image.createRGBImage(overlayPixels, 128, 32, true);
                        } else if (loadStep == 8) {
                            loadUiImage("bfs", 2, null);
                            // The help and about lines are wrapped here, so they exist before
                            // either screen can be opened from the menu.
                            storyLines = wrapText(storyText, 100);
                            aboutLines = wrapText(aboutText, 100);
                            // Clouds restart at the edges: one to the right, moving left, and one
                            // to the left, moving right, each at a random 5 to 9 pixels per frame.
                            levelCursor = 0;
                            cloudX1 = 240;
                            cloudX2 = -120;
                            randomBit();
                            cloudSpeed1 = randomOffset();
                            randomBit();
                            cloudSpeed2 = randomOffset();
                        }
                        break;
                    // Play set: after step 10 the game screen opens. Step 1 drops the menu images
                    // and calls System.gc before the play images load.
                    case 2:
                        if (loadStep != 10) {
                            loadStep++;
                        } else {
                            setState(3);
                            loadStep = 0;
                        }
                        if (loadStep == 1) {
                            selectknob = null;
                            titleImage = null;
                            coverImage = null;
                            levelBoxImages = null;
                            levelNumberImages = null;
                            System.gc();
                        } else if (loadStep == 2) {
                            wall = loadUiImage("wall", 2, null);
                            chairImage = loadUiImage("chair", 2, null);
                            counterFrame = loadUiImage("guank", 2, null);
                            levelDigits = loadUiImage("guans", 2, null);
                            doorImages = new Image[2];
                            for (int i = 0; i < 2; i++) {
                                doorImages[i] = loadUiImage("men_" + i, 2, null);
                            }
                            sofaImage = loadUiImage("sofa", 2, null);
                        } else if (loadStep == 3) {
                            hairFrontImages = new Image[5];
                            hairBackImages = new Image[5];
                            for (int i = 0; i < 5; i++) {
                                hairFrontImages[i] = loadUiImage("hair0_" + i, 2, null);
                                hairBackImages[i] = loadUiImage("hair1_" + i, 2, null);
                            }
                            body = loadUiImage("body", 2, null);
                            faceImages = new Image[3];
                            clothImages = new Image[3];
                            for (int i = 0; i < 3; i++) {
                                faceImages[i] = loadUiImage("face" + i, 2, null);
                                clothImages[i] = loadUiImage("cloth" + i, 2, null);
                            }
                            seated.removeAllElements();
                            // Builds the four seats from the seat position tables. All of them
                            // start as chairs (lane 1) and free.
                            for (int i = 0; i < seatX.length; i++) {
                                Slot slot = new Slot();
                                slot.x = seatX[i];
                                slot.y = seatY[i];
                                slot.lane = 1;
                                slot.ready = true;
                                seated.addElement(slot);
                            }
                        } else if (loadStep == 4) {
                            wishImages = new Image[4];
                            toolImages = new Image[3];
                            for (int i = 0; i < 4; i++) {
                                wishImages[i] = loadUiImage("suppose_" + i, 2, null);
                                if (i < 3) {
                                    toolImages[i] = loadUiImage("handle_" + i, 2, null);
                                }
                            }
                            loadUiImage("time_board", 2, null);
                            loadUiImage("pass", 2, null);
                        } else if (loadStep == 5) {
                            handImages = new Image[2];
                            arrowImage = loadUiImage("jiantou", 2, null);
                            for (int i = 0; i < 2; i++) {
                                handImages[i] = loadUiImage("hand_" + i, 2, null);
                            }
                            shadow = loadUiImage("yingzi", 2, null);
                        } else if (loadStep == 6) {
                            digits = loadUiImage("shuzi", 2, null);
                            gaugeImages = new Image[3];
                            for (int i = 0; i < gaugeImages.length; i++) {
                                gaugeImages[i] = loadUiImage("guage_" + i, 2, null);
                            }
                        } else if (loadStep == 7) {
                            // Dialogue images and narration are loaded only for the first and last
                            // levels, the only levels where the dialogue phase is used.
                            if (level == 0 || level == 15) {
                                diaKeyImages = new Image[2];
                                endKeyImage = loadUiImage("endkey", 2, null);
                                for (int i = 0; i < 2; i++) {
                                    diaKeyImages[i] = loadUiImage("dia_key" + i, 2, null);
                                }
                                if (level == 0) {
                                    narrationData = wrapText(welcomeText[0], 100);
                                } else {
                                    narrationData = wrapText(welcomeText[1], 100);
                                }
                            }
                        } else if (loadStep == 8) {
                            bannerStat = loadUiImage("fenbiao", 2, null);
                        } else if (loadStep == 9) {
                            // Step 9 resets everything one level needs: spawn counters, the seat
                            // cursor mode, the busy flag, money back to 100 and an empty waiting
                            // list. Level 0 opens in the dialogue phase; every other level starts
                            // in play.
                            currentCustomer = new Avatar();
                            currentCustomer.randomize();
                            currentCustomer.partIds[0] = 0;
                            currentCustomer.state = 2;
                            currentCustomer.posX = 10;
                            currentCustomer.posY = 65;
                            spawnDelay = 9;
                            pauseCursor = 0;
                            spawning = false;
                            spawnEnabled = true;
                            spawnedCount = 0;
                            spawnTimer = 0;
                            doorTimer = 0;
                            actionMode = 0;
                            stylistBusy = false;
                            customerIndex = 0;
                            money = 100;
                            waiting.removeAllElements();
                            if (level == 0) {
                                roundPhase = 0;
                            } else {
                                roundPhase = 1;
                            }
                        }
                        break;
                    default:
                        break;
                }
                serviceRepaints();
                return;
            }

            // Main menu: the cover, the title and the current item label centred in a bar, with
            // item 2 drawn in red. menuSlide counts down here and unblocks input once it reaches
            // 20. The save overlay replaces the menu while saveMenuOpen is set.
            case 2: {
                g.setClip(0, 0, 128, 160);
                g.drawImage(coverImage, 0, 0, 0);
                frameCounter++;
                if (menuSlide > 20) {
                    menuSlide -= 10;
                } else {
                    ignoreInput = false;
                }
                drawBackgroundMotion(g);

                g.setClip(0, 0, 128, 160);
                g.drawImage(titleImage, 64, titleY, 17);
                g.setColor(16753152);
                g.fillRect(34, 133 - font.getHeight() - 10, 60, font.getHeight());
                g.setColor(0);
                if (menuCursor == 2) {
                    g.setColor(16711680);
                }
                g.drawString(mainMenuItems[menuCursor], 64 - font.stringWidth(mainMenuItems[menuCursor]) / 2, 133 - font.getHeight() - 10, 0);
                int move = 0;
                menuState++;
                if (menuState % 4 == 0) {
                    move = 2;
                }
                // Each arrow clip is half the arrow image wide; the right arrow is drawn 8 pixels
                // left of its clip, so the two sides show different parts of the same image.
                g.setClip(18 - move, 111, menuArrowImage.getWidth() / 2, menuArrowImage.getHeight());
                g.drawImage(menuArrowImage, 18 - move, 111, 0);
                g.setClip(move + 100, 111, menuArrowImage.getWidth() / 2, menuArrowImage.getHeight());
                g.drawImage(menuArrowImage, move + 100 - 8, 111, 0);
                g.setClip(0, 0, 128, 160);
                g.setClip(0, 0, 128, 160);
                if (saveMenuOpen) {
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                    // New-game confirmation: the left and right soft labels answer it in
                    // handleInput.
                    if (menuCursor == 0) {
                        g.setColor(-1);
                        g.drawString("\u5f00\u59cb\u65b0\u6e38\u620f\u5c06", 64, 60 - fntHeight, 17);
                        g.drawString("\u5220\u9664\u539f\u6765\u5b58\u6863", 64, 60, 17);
                        g.drawString("\u662f\u5426\u5f00\u59cb\u65b0\u6e38\u620f\uff1f", 64, 60 + fntHeight, 17);
                        g.drawString("\u662f", 3, 160 - fntHeight - 3, 0);
                        g.drawString("\u5426", 128 - fntWidth - 3, 160 - fntHeight - 3, 0);
                        return;
                    }
                    // No-save notice: it closes itself after 30 frames, with no key needed.
                    g.setColor(-1);
                    g.drawString("\u6ca1\u6709\u5b58\u6863", 64, 60 + fntHeight, 17);
                    frameCounter++;
                    if (frameCounter > 30) {
                        frameCounter = 0;
                        saveMenuOpen = false;
                    }
                }
                return;
            }

            case 3:
                drawGameScene(g);
                return;
            case 4:
                return;
            case 5:
                drawQuizPage(g);
                break;
            case 6:
                drawAchievementPage(g);
                return;
            // Help screen. Only whole lines fit in the 100-pixel window: with a font height of 12,
            // visibleHeight is 96. The bottom limit is 30 - lines * h + visibleHeight; 20 lines of
            // 12 pixels stop at -114, which scrolling from 30 in 12-pixel steps reaches in exactly
            // 12 steps.
            case 8: {
                g.setColor(8300012);
                g.fillRect(0, 0, 128, 160);
                g.setColor(16749312);
                g.drawString("\u5e2e            \u52a9", 65, 10, 17);
                g.drawString("\u5e2e            \u52a9", 63, 10, 17);
                g.drawString("\u5e2e            \u52a9", 64, 11, 17);
                g.drawString("\u5e2e            \u52a9", 64, 9, 17);
                g.setColor(30700);
                g.drawString("\u5e2e            \u52a9", 64, 10, 17);
                int visibleHeight = 100 / fntHeight * fntHeight;
                g.setClip(0, 30, 128, visibleHeight);
                for (int i = 0; i < storyLines.length; i++) {
                    drawOutlinedText(g, storyLines[i], 64, scrollY + i * fntHeight, 16777215, 0, 17);
                }
                if (storyLines.length * fntHeight > visibleHeight) {
                    if (scrollY == 30) {
                        canScrollUp = false;
                    } else {
                        canScrollUp = true;
                    }
                    if (scrollY == 30 - storyLines.length * fntHeight + visibleHeight) {
                        canScrollDown = false;
                    } else {
                        canScrollDown = true;
                    }
                } else {
                    canScrollUp = false;
                    canScrollDown = false;
                }
                drawSideButtons(g, false, true, false);
                return;
            }
            // About screen, with the same window and scroll limits as help, over aboutLines.
            case 9: {
                g.setColor(8300012);
                g.fillRect(0, 0, 128, 160);
                g.setColor(16749312);
                g.drawString("\u5173            \u4e8e", 65, 10, 17);
                g.drawString("\u5173            \u4e8e", 63, 10, 17);
                g.drawString("\u5173            \u4e8e", 64, 11, 17);
                g.drawString("\u5173            \u4e8e", 64, 9, 17);
                g.setColor(30700);
                g.drawString("\u5173            \u4e8e", 64, 10, 17);
                int visibleHeight = 100 / fntHeight * fntHeight;
                g.setClip(0, 30, 128, visibleHeight);
                for (int i = 0; i < aboutLines.length; i++) {
                    drawOutlinedText(g, aboutLines[i], 64, scrollY + i * fntHeight, 16777215, 0, 17);
                }
                if (aboutLines.length * fntHeight > visibleHeight) {
                    if (scrollY == 30) {
                        canScrollUp = false;
                    } else {
                        canScrollUp = true;
                    }
                    if (scrollY == 30 - aboutLines.length * fntHeight + visibleHeight) {
                        canScrollDown = false;
                    } else {
                        canScrollDown = true;
                    }
                } else {
                    canScrollUp = false;
                    canScrollDown = false;
                }
                drawSideButtons(g, false, true, false);
                return;
            }
            // Quit or return check. From the menu it asks about quitting, from the pause menu with
            // item 3 it asks about quitting, and from pause item 2 it falls to the return-to-menu
            // question. Pause items 0 and 1 show only the soft labels.
            case 10: {
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
                g.setColor(16777215);
                if (lastGameState == 2) {
                    g.drawImage(bgImage, 64, 80, 3);
                    g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 64, 80, 17);
                } else if (lastGameState == 3 && pauseCursor != 2) {
                    if (pauseCursor == 3) {
                        g.drawImage(bgImage, 64, 80, 3);
                        g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 64, 80, 17);
                    }
                } else {
                    g.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 64, 80, 17);
                }
                g.drawString("\u662f", 3, 160 - fntHeight - 3, 0);
                g.drawString("\u5426", 128 - fntWidth - 3, 160 - fntHeight - 3, 0);
                return;
            }
            case 12: {
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
                g.setColor(16749312);
                g.drawString("\u5173 \u5361 \u9009 \u62e9", 65, 10, 17);
                g.drawString("\u5173 \u5361 \u9009 \u62e9", 63, 10, 17);
                g.drawString("\u5173 \u5361 \u9009 \u62e9", 64, 11, 17);
                g.drawString("\u5173 \u5361 \u9009 \u62e9", 64, 9, 17);
                g.setColor(30700);
                g.drawString("\u5173 \u5361 \u9009 \u62e9", 64, 10, 17);
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        // Draws the nine levels of the cursor's page as a 3 x 3 grid of 39 x 30
                        // cells; the last page holds levels 10 to 16. Unlocked and locked cells use
                        // different frames, and the number bobs by frameCounter % 3.
                        int index = levelCursor / 9 * 9 + row * 3 + col;
                        // break leaves only the column loop; index 15 is the first cell of the
                        // last page's third row, so that page shows seven cells.
                        if (index > 15) {
                            break;
                        }
                        if (levelUnlocked[index][0]) {
                            g.setClip(0, 0, 128, 160);
                            g.drawImage(levelBoxImages[1], 7 + col * 39, 32 + row * 30, 0);
                            // One-digit numbers sit in a cell 12 pixels in; two-digit numbers use
                            // cells at 4 and 16. Each uses the 10-pixel digit strip shifted by
                            // digit * 10.
                            if (index + 1 < 10) {
                                g.setClip(5 + col * 39 + 12, 52 + row * 30 - 12 - frameCounter % 3, 10, 15);
                                g.drawImage(levelNumberImages[1], 5 + col * 39 + 12 - (index + 1) * 10,
                                        52 + row * 30 - 12 - frameCounter % 3, 0);
                            } else {
                                g.setClip(5 + col * 39 + 4, 52 + row * 30 - 12 - frameCounter % 3, 10, 15);
                                g.drawImage(levelNumberImages[1], 5 + col * 39 + 4 - (index + 1) / 10 * 10,
                                        52 + row * 30 - 12 - frameCounter % 3, 0);
                                g.setClip(5 + col * 39 + 16, 52 + row * 30 - 12 - frameCounter % 3, 10, 15);
                                g.drawImage(levelNumberImages[1], 5 + col * 39 + 16 - (index + 1) % 10 * 10,
                                        52 + row * 30 - 12 - frameCounter % 3, 0);
                            }
                            // The selection knob is drawn only on an unlocked cell; the cursor
                            // cannot move down or right onto a locked one.
                            if (index == levelCursor) {
                                g.setClip(0, 0, 128, 160);
                                g.drawImage(selectknob, 5 + col * 39, 30 + row * 30, 0);
                            }
                        } else {
                            g.setClip(0, 0, 128, 160);
                            g.drawImage(levelBoxImages[0], 7 + col * 39, 32 + row * 30, 0);
                            if (index + 1 < 10) {
                                g.setClip(5 + col * 39 + 12, 52 + row * 30 - 12 - frameCounter % 3, 10, 15);
                                g.drawImage(levelNumberImages[0], 5 + col * 39 + 12 - (index + 1) * 10,
                                        52 + row * 30 - 12 - frameCounter % 3, 0);
                            } else {
                                g.setClip(5 + col * 39 + 4, 52 + row * 30 - 12 - frameCounter % 3, 10, 15);
                                g.drawImage(levelNumberImages[0], 5 + col * 39 + 4 - (index + 1) / 10 * 10,
                                        52 + row * 30 - 12 - frameCounter % 3, 0);
                                g.setClip(5 + col * 39 + 16, 52 + row * 30 - 12 - frameCounter % 3, 10, 15);
                                g.drawImage(levelNumberImages[0], 5 + col * 39 + 16 - (index + 1) % 10 * 10,
                                        52 + row * 30 - 12 - frameCounter % 3, 0);
                            }
                        }
                    }
                    g.setClip(0, 0, 128, 160);
                }
                drawSideButtons(g, true, true, false);
                return;
            }
            // Title drop-in: the title rises into place, and then the press-any-key prompt blinks,
            // visible on 6 of every 10 frames.
            case 15: {
                if (titleY <= 0) {
                    titleY += 10;
                } else {
                    titleArrived = true;
                }
                g.drawImage(coverImage, 0, 0, 0);
                g.drawImage(titleImage, 64, titleY, 17);
                drawBackgroundMotion(g);
                frameCounter++;
                if (titleArrived && frameCounter % 10 < 6) {
                    g.setColor(13372353);
                    g.drawString("\u6309  \u4efb  \u610f  \u952e  \u7ee7  \u7eed", 64, 120, 17);
                }
                return;
            }
            // Shown after hideNotify; any key restores the suspended screen.
            case 16: {
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
                g.setColor(-1);
                g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 64, 80, 17);
                return;
            }
            case 17: {
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
                g.drawImage(bgImage, 64, 80, 3);
                g.setColor(255);
                g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 64, 60, 17);
                g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 64, 80, 17);
                g.drawString("\u662f", 3, 160 - fntHeight - 3, 0);
                g.drawString("\u5426", 128 - fntWidth - 3, 160 - fntHeight - 3, 0);
                return;
            }
            case 18: {
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
                g.setColor(-1);
                g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 64, 60, 17);
                g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 64, 80, 17);
                g.drawString("wap.portal.example", 64, 100, 17);
                g.drawString("\u662f", 3, 160 - fntHeight - 3, 0);
                g.drawString("\u5426", 128 - fntWidth - 3, 160 - fntHeight - 3, 0);
                return;
            }
            // Logo screen: the background for frames 1 to 19, the splash image for frames 20 to
            // 59, then the loading screen with lastGameState 0 so that the menu set loads. The
            // logo images are released here because no later screen uses them.
            case 40: {
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
                splashCounter++;
                if (splashCounter < 20) {
                    g.drawImage(logoBackground, 0, 0, 0);
                    break;
                }
                if (splashCounter < 40) {
                    g.drawImage(splashImage, 64, 74 - splashImage.getHeight() / 2, 17);
                    break;
                }
                if (splashCounter < 60) {
                    g.drawImage(splashImage, 64, 74 - splashImage.getHeight() / 2, 17);
                    break;
                }
                setState(1);
                lastGameState = 0;
                logoBackground = null;
                splashImage = null;
                splashCounter = 0;
                return;
            }
            default:
                break;
        }
    }

    /**
     * Achievements: a rank from correctAnswers (up to 5, 6 to 10, above 10), the share of 16
     * questions as a whole percentage (5 correct gives 31), and the unlocked tip for currentPage.
     * At least one tip is unlocked by then, because the first loading screen after the logo adds
     * one.
     */
    private void drawAchievementPage(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(16749312);
        g.drawString("\u6210            \u5c31", 65, 3, 17);
        g.drawString("\u6210            \u5c31", 63, 3, 17);
        g.drawString("\u6210            \u5c31", 64, 4, 17);
        g.drawString("\u6210            \u5c31", 64, 2, 17);
        g.setColor(30700);
        g.drawString("\u6210            \u5c31", 64, 3, 17);
        g.setColor(16007190);
        g.drawString("\u79f0\u53f7", 5, 20, 0);
        if (correctAnswers > 5 && correctAnswers <= 10) {
            g.drawString("\u7f8e\u53d1\u5e08", 38, 20, 0);
        } else if (correctAnswers > 10) {
            g.drawString("\u7f8e\u53d1\u5927\u5e08", 38, 20, 0);
        } else if (correctAnswers <= 5) {
            g.drawString("\u7f8e\u53d1\u5b66\u5f92", 38, 20, 0);
        }
        int percent = (int) (correctAnswers / 16.0 * 100.0);
        g.drawString(percent + "%", 100, 20, 0);
        g.setClip(0, 0, 128, 160);
        Badge tip = (Badge) unlockedTips.elementAt(currentPage - 1);
        String[] lines = wrapText(tip.label, 100);
        // The window is the number of whole lines that fit in 160 pixels, less 20; the scroll
        // limits use the full visibleHeight.
        int visibleHeight = 160 / fntHeight * fntHeight;
        g.setClip(0, 40, 128, visibleHeight - 20);
        for (int i = 0; i < lines.length; i++) {
            drawOutlinedText(g, lines[i], 64, scrollY + i * fntHeight + 10, 16777215, 0, 17);
        }
        if (lines.length * fntHeight > visibleHeight) {
            if (scrollY == 30) {
                canScrollUp = false;
            } else {
                canScrollUp = true;
            }
            if (scrollY == 30 - lines.length * fntHeight + visibleHeight) {
                canScrollDown = false;
            } else {
                canScrollDown = true;
            }
        } else {
            canScrollUp = false;
            canScrollDown = false;
        }
        drawOutlinedText(g, currentPage + "/" + pageCount, 64, 160 - fntHeight - 3, 0, 11142405, 17);
        drawSideButtons(g, false, true, false);
    }

    /**
     * Builds the resource path from kind (2 is the ui folder, 7 the logo folder) and loads it
     * through ImageLoader. A cached image is reused, but only kind 3 adds a newly loaded image to
     * the cache. Any failure is printed and a blank 2 by 2 image is returned, so callers get an
     * image even when the file is missing.
     */
    private static Image loadUiImage(String name, int kind, String unused) {
        String path = null;
        if (name != null) {
            // Names are lower-cased, so every caller's resource files use lower-case names.
            name = name.toLowerCase();
        }
        try {
            switch (kind) {
                case 0:
                    path = "/action/" + name + ".p";
                    break;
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
            String key = path;
            Image image;
            if (resourceCache.containsKey(key)) {
                image = (Image) resourceCache.get(key);
                if (image == null) {
                    image = ImageLoader.loadImage(path);
                    resourceCache.put(key, image);
                }
            } else {
                image = ImageLoader.loadImage(path);
                if (kind == 3) {
                    resourceCache.put(key, image);
                }
            }
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return Image.createImage(2, 2);
        }
    }

    /**
     * Returns 0 or 1, from the magnitude of a remainder by 2.
     */
    private static int randomBit() {
        return Math.abs(new Random().nextInt() % 2);
    }

    /**
     * Returns 5 to 9: the magnitude of a remainder by 5 is 0 to 4.
     */
    private static int randomOffset() {
        return Math.abs(new Random().nextInt() % 5) + 5;
    }

    /**
     * Moves the two cloud positions in opposite directions. Cloud 1 wraps from below -57 back to
     * 233 and cloud 2 from above 233 back to -57, each drawing a fresh speed when it wraps.
     */
    private void drawBackgroundMotion(Graphics g) {
        g.setClip(0, 0, 128, 160);
        cloudX1 -= cloudSpeed1;
        if (cloudX1 < -57) {
            cloudX1 = 233;
            randomBit();
            cloudSpeed1 = randomOffset();
        }
        cloudX2 += cloudSpeed2;
        if (cloudX2 > 233) {
            cloudX2 = -57;
            randomBit();
            cloudSpeed2 = randomOffset();
        }
    }

    /**
     * Called from the main menu, so setState records state 2 in lastGameState and the loader
     * builds the play set for level 0.
     */
    private void startNewGame() {
        level = 0;
        setState(1);
    }

    /**
     * Acts on lastKey for the current screen. Negative codes are the handset's directions (-1 up,
     * -2 down, -3 left, -4 right), fire (-5) and the left (-6) and right (-7) soft keys; the digit
     * keys act as a second set of directions and 5 as fire.
     */
    private void handleInput() {
        switch (gameState) {
            // Either soft key skips the title splash and goes straight to the logo screen.
            case 0: {
                if (lastKey == -6) {
                    setState(40);
                } else if (lastKey == -7) {
                    setState(40);
                }
                break;
            }

            case 2: {
                if (!saveMenuOpen && !ignoreInput) {
                    // The menu shows one item at a time, so left or 2 steps back and right or 8
                    // steps forward; menuState is nudged with it, which shifts the arrow bob.
                    if (lastKey == -3 || lastKey == '2') {
                        menuCursor--;
                        menuCursor = menuCursor < 0 ? 0 : menuCursor;
                        menuState--;
                        menuState = menuState < 0 ? 2 : menuState;
                    } else if (lastKey == -4 || lastKey == '8') {
                        menuState++;
                        menuState = menuState > 2 ? 0 : menuState;
                        menuCursor++;
                        menuCursor = menuCursor > mainMenuItems.length - 1 ? mainMenuItems.length - 1 : menuCursor;
                    }

                    if (lastKey == -5 || lastKey == '5') {
                        switch (menuCursor) {
                            // New game asks for confirmation only when a save exists, since
                            // starting over replaces it.
                            case 0: {
                                if (ChordStore.hasStore()) {
                                    saveMenuOpen = true;
                                    frameCounter = 0;
                                } else {
                                    startNewGame();
                                }
                                break;
                            }

                            // Continue loads the save, puts the level cursor on the highest
                            // unlocked level and rebuilds the tip list from savedTipIds up to the
                            // first -1. Each saved kind k is looked up at tipEntries[k - 61], so
                            // entry n of the table must have kind n + 61.
                            case 1: {
                                if (ChordStore.hasStore()) {
                                    unlockedTips.removeAllElements();
                                    ChordStore.load();
                                    for (int i = 0; i < 16; i++) {
                                        if (levelUnlocked[i][0]) {
                                            levelCursor = i;
                                        }
                                    }
                                    for (int i = 0; i < 25 && savedTipIds[i] != -1; i++) {
                                        unlockedTips.addElement(tipEntries[savedTipIds[i] - 61]);
                                    }
                                    setState(12);
                                } else {
                                    saveMenuOpen = true;
                                    frameCounter = 0;
                                }
                                break;
                            }
                            case 2: {
                                setState(17);
                                break;
                            }
                            case 3: {
                                // The achievements screen pages through the tips unlocked at this
                                // moment, starting from the first page at the top.
                                pageCount = unlockedTips.size();
                                currentPage = 1;
                                scrollY = 30;
                                setState(6);
                                break;
                            }
                            case 4: {
                                setState(8);
                                break;
                            }
                            case 5: {
                                setState(9);
                                break;
                            }
                            // State 10 entered from the menu has lastGameState 2, which makes it
                            // the quit question.
                            case 6: {
                                setState(10);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } else if (saveMenuOpen && !ignoreInput && menuCursor == 0) {
                    if (lastKey == -6) {
                        startNewGame();
                        saveMenuOpen = false;
                    }
                    if (lastKey == -7) {
                        saveMenuOpen = false;
                    }
                }
                break;
            }

            case 3: {
                // Dialogue: the first confirm completes the page at once, the next turns to the
                // following two lines, and a confirm on the last page starts play. For level 15 it
                // instead marks the level cleared, saves and goes back to the menu through the
                // loading screen.
                if (roundPhase == 0) {
                    if (lastKey == -5 || lastKey == '5') {
                        if (!pageComplete) {
                            pageComplete = true;
                            if (narrationData.length - narrationIndex >= 2) {
                                narrationStage = 2;
                            } else {
                                narrationStage = 1;
                            }
                        } else if (narrationIndex < narrationData.length - 2) {
                            pageComplete = false;
                            narrationIndex += 2;
                            narrationStage = 0;
                            charIndex = 0;
                        } else {
                            roundPhase = 1;
                            narrationStage = 0;
                            charIndex = 0;
                            narrationIndex = 0;
                            diaKeyImages = null;
                            narrationData = null;
                            if (level >= 15) {
                                levelUnlocked[15][1] = true;
                                saveProgress();
                                setState(1);
                                lastGameState = 0;
                                levelSelectFlag = 0;
                            }
                        }
                    }
                } else if (roundPhase == 1) {
                    if (lastKey == -5 || lastKey == '5') {
                        if (actionMode == 0) {
                            // Seat mode: confirming an occupied seat (ready is false) finds the
                            // customer whose spawn number the seat holds. If none matches,
                            // customerIndex keeps its previous value.
                            Slot seat = (Slot) seated.elementAt(cursorIndex);
                            if (!seat.ready) {
                                for (int i = 0; i < waiting.size(); i++) {
                                    Avatar candidate = (Avatar) waiting.elementAt(i);
                                    if (candidate.slotId == seat.slot) {
                                        customerIndex = i;
                                        break;
                                    }
                                }
                                Avatar customer = (Avatar) waiting.elementAt(customerIndex);
                                // For a customer not in state 7: state 2 opens tool selection, and
                                // state 6 with a non-zero tool and a gauge of at least 30 is
                                // stopped by setting ready and a gauge of 41. Both need the
                                // stylist to be free.
                                if (customer.state != 7) {
                                    if (!stylistBusy) {
                                        if (customer.state == 2) {
                                            actionMode = 1;
                                        } else if (customer.state == 6 && customer.type != 0 && customer.gauge >= 30) {
                                            customer.ready = true;
                                            customer.gauge = 41;
                                            System.out.println("is stop");
                                        }
                                    } else {
                                        popupVisible = true;
                                        popupMessage = "\u7406\u53d1\u5e08\u5fd9\u788c\u4e2d\uff01";
                                    }
                                    selectedOption = 0;
                                } else {
                                    // State 7: the job is collected. A matching job pays 20, or 40
                                    // under bonus 1, and a mismatched one costs 10. The customer
                                    // is moved to (40, 55) in state 4 and the seat is freed.
                                    if (customer.pending) {
                                        if (isBuffed && buffType == 1) {
                                            actionId = 1;
                                            money += 40;
                                        } else {
                                            actionId = 0;
                                            money += 20;
                                        }
                                        isActionPlaying = true;
                                    } else {
                                        actionId = 2;
                                        isActionPlaying = true;
                                        money -= 10;
                                    }
                                    actionX = customer.posX;
                                    actionY = customer.posY - 60;
                                    customer.state = 4;
                                    customer.posX = 40;
                                    customer.posY = 55;
                                    customer.counter = 1;
                                    seat.ready = true;
                                }
                            }
                        } else if (actionMode == 1) {
                            // Tool mode: applies the chosen tool to a customer still in state 2.
                            // Tool 0 makes the stylist busy. The job is marked matching when bonus
                            // 0 is active or the tool equals the customer's first part id; the
                            // customer then moves to state 6.
                            Avatar customer = (Avatar) waiting.elementAt(customerIndex);
                            System.out.println("chas.roleState = " + customer.state);
                            System.out.println("chas.isRight = " + customer.pending);
                            System.out.println("chas.workType = " + customer.type);
                            System.out.println("chas.cliph = " + customer.gauge);

                            if (customer.state == 2) {
                                customer.type = selectedOption;
                                if (customer.type == 0) {
                                    stylistBusy = true;
                                } else {
                                    stylistBusy = false;
                                }
                                if (isBuffed && buffType == 0) {
                                    customer.pending = true;
                                } else if (customer.partIds[0] == selectedOption) {
                                    customer.pending = true;
                                } else {
                                    customer.pending = false;
                                }
                                customer.state = 6;
                            }
                            actionMode = 0;
                            selectedOption = 0;
                        }
                    } else if (lastKey == -3 || lastKey == '4') {
                        if (actionMode == 0) {
                            if (cursorIndex > 0) {
                                cursorIndex--;
                            }
                        } else if (actionMode == 1) {
                            if (selectedOption > 0) {
                                selectedOption--;
                            }
                        }
                    } else if (lastKey == -4 || lastKey == '6') {
                        if (actionMode == 0) {
                            if (cursorIndex < 3) {
                                cursorIndex++;
                            }
                        } else if (actionMode == 1) {
                            if (selectedOption < 2) {
                                selectedOption++;
                            }
                        }
                    } else if (lastKey == -2 || lastKey == '8') {
                        if (actionMode == 0 && cursorIndex < 2) {
                            cursorIndex += 2;
                        }
                    } else if (lastKey == -1 || lastKey == '2') {
                        if (actionMode == 0 && cursorIndex > 1) {
                            cursorIndex -= 2;
                        }
                    } else if (lastKey == -7) {
                        roundPhase = 3;
                    }
                } else if (roundPhase == 3) {
                    if (lastKey == -1 || lastKey == '2') {
                        pauseCursor--;
                        pauseCursor = pauseCursor < 0 ? 0 : pauseCursor;
                    } else if (lastKey == -2 || lastKey == '8') {
                        pauseCursor++;
                        pauseCursor = pauseCursor > pauseMenuItems.length - 1 ? pauseMenuItems.length - 1 : pauseCursor;
                    }
                    if (lastKey == -6 || lastKey == -5 || lastKey == '5') {
                        switch (pauseCursor) {
                            case 0: {
                                roundPhase = 1;
                                break;
                            }
                            case 1: {
                                setState(8);
                                break;
                            }
                            case 2: {
                                setState(10);
                                levelSelectFlag = 0;
                                break;
                            }
                            case 3: {
                                setState(10);
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (lastKey == -7) {
                        roundPhase = 1;
                    }
                } else if (roundPhase == 2) {
                    // Left soft on the result: after level 15 it plays the ending dialogue. A win
                    // clears the level, unlocks the next one, saves and loads the play set for it;
                    // a loss reloads the same level.
                    if (lastKey == -6) {
                        if (level >= 15) {
                            roundPhase = 0;
                            narrationData = wrapText(welcomeText[1], 100);
                        } else if (money >= levelTargets[level]) {
                            levelUnlocked[level][1] = true;
                            level++;
                            levelUnlocked[level][0] = true;
                            saveProgress();
                            setState(1);
                            lastGameState = 2;
                        } else {
                            setState(1);
                            lastGameState = 2;
                        }
                    } else if (lastKey == -7) {
                        if (levelTargets[level] <= money) {
                            levelUnlocked[level][1] = true;
                            if (level < 15) {
                                level++;
                            }
                        }
                        levelUnlocked[level][0] = true;
                        saveProgress();
                        setState(1);
                        lastGameState = 0;
                        levelSelectFlag = 1;
                    }
                } else if (roundPhase == 4) {
                    // One answer per question: left soft picks A (rightAnswer 1) and right soft
                    // picks B (rightAnswer 2). drawQuizPage then shows the verdict and returns to
                    // play.
                    if (!answerShown) {
                        if (lastKey == -6) {
                            if (quizzes[currentQuiz].rightAnswer == 1) {
                                answerCorrect = true;
                                correctAnswers++;
                            } else {
                                answerCorrect = false;
                            }
                            answerShown = true;
                            System.out.println("fuck");
                        } else if (lastKey == -7) {
                            if (quizzes[currentQuiz].rightAnswer == 2) {
                                answerCorrect = true;
                                correctAnswers++;
                            } else {
                                answerCorrect = false;
                            }
                            answerShown = true;
                        }
                    }
                }
                break;
            }

            case 4: {
                break;
            }

            case 5: {
                break;
            }

            case 6: {
                // Up moves the text down and down moves it up, one font height per press, within
                // the limits the paint step computed.
                if ((lastKey == -1 || lastKey == '2') && canScrollUp) {
                    scrollY += fntHeight;
                } else if ((lastKey == '8' || lastKey == -2) && canScrollDown) {
                    scrollY -= fntHeight;
                }
                if (lastKey == -7) {
                    setState(2);
                }
                // Each tip scrolls within its own length, so a new page starts at the top.
                if (lastKey == -3 || lastKey == '4') {
                    currentPage--;
                    currentPage = currentPage <= 0 ? 1 : currentPage;
                    scrollY = 30;
                } else if (lastKey == -4 || lastKey == '6') {
                    currentPage++;
                    currentPage = currentPage > pageCount ? pageCount : currentPage;
                    scrollY = 30;
                }
                break;
            }

            case 8: {
                // Help returns to the menu when opened from it, and otherwise to the game it was
                // opened from; only the menu path resets the scroll.
                if (lastGameState == 2) {
                    if (lastKey == -7) {
                        scrollY = 30;
                        setState(2);
                    }
                } else if (lastKey == -7) {
                    setState(3);
                }
                if ((lastKey == -1 || lastKey == '2') && canScrollUp) {
                    scrollY += fntHeight;
                } else if ((lastKey == '8' || lastKey == -2) && canScrollDown) {
                    scrollY -= fntHeight;
                }
                break;
            }

            // About returns only to the main menu, with the scroll reset.
            case 9: {
                if ((lastKey == -1 || lastKey == '2') && canScrollUp) {
                    scrollY += fntHeight;
                } else if ((lastKey == '8' || lastKey == -2) && canScrollDown) {
                    scrollY -= fntHeight;
                }
                if (lastKey == -7) {
                    scrollY = 30;
                    setState(2);
                }
                break;
            }

            case 10: {
                // From the menu, left soft ends the frame loop, which then quits the program. From
                // the pause menu, item 2 saves and loads the menu set and item 3 quits. Right soft
                // goes back to the game in each case.
                if (lastGameState == 2) {
                    if (lastKey == -6) {
                        running = 0;
                    } else if (lastKey == -7) {
                        setState(2);
                    }
                } else if (roundPhase == 3) {
                    if (pauseCursor == 2) {
                        if (lastKey == -6) {
                            setState(1);
                            lastGameState = 0;
                            saveProgress();
                        } else if (lastKey == -7) {
                            setState(3);
                        }
                    }
                    if (pauseCursor == 3) {
                        if (lastKey == -6) {
                            running = 0;
                        } else if (lastKey == -7) {
                            setState(3);
                        }
                    }
                } else {
                    if (lastKey == -6) {
                        setState(1);
                        lastGameState = 0;
                        saveProgress();
                    } else if (lastKey == -7) {
                        setState(3);
                    }
                }
                break;
            }

            case 12: {
                // Level select moves by 3 for a row, as the grid is drawn, and by 1 for a column.
                // Moving down or right is allowed only onto an unlocked level.
                if (lastKey == '5' || lastKey == -6 || lastKey == -5) {
                    // level is set after setState(1), which is soon enough: the loader reads level
                    // only at steps 7 and 9 on later frames.
                    setState(1);
                    lastGameState = 2;
                    level = levelCursor;
                } else if (lastKey == -7) {
                    setState(2);
                }
                if (lastKey == -1 || lastKey == '2') {
                    // Up needs no unlock check: any cell above an unlocked level belongs to a
                    // lower level.
                    if (levelCursor > 2) {
                        levelCursor -= 3;
                    }
                } else if (lastKey == -2 || lastKey == '8') {
                    if (levelCursor < 13 && levelUnlocked[levelCursor + 3][0]) {
                        levelCursor += 3;
                    }
                } else if (lastKey == -3 || lastKey == '4') {
                    if (levelCursor > 0) {
                        levelCursor--;
                    }
                } else if (lastKey == -4 || lastKey == '6') {
                    if (levelCursor < 15 && levelUnlocked[levelCursor + 1][0]) {
                        levelCursor++;
                    }
                }
                break;
            }

            case 13: {
                break;
            }

            // Any real key leaves the title drop-in; ignoreInput keeps this key press from also
            // acting in the menu.
            case 15: {
                if (lastKey != -1122) {
                    setState(2);
                    ignoreInput = true;
                }
                break;
            }

            // Restores the screen saved by hideNotify and the state recorded before it.
            case 16: {
                if (lastKey != 1122) {
                    gameState = lastGameState;
                    lastGameState = previousState;
                }
                break;
            }

            case 17: {
                // Left soft hands the portal address to the platform and then suspends the game
                // via hideNotify; right soft returns to the menu without touching lastGameState.
                if (lastKey == -6) {
                    String url = "http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID";
                    try {
                        Midlet.instance.platformRequest(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hideNotify();
                } else if (lastKey == -7) {
                    gameState = 2;
                }
                break;
            }

            case 18: {
                // Both soft keys end the program; the left one first hands the portal address to
                // the platform.
                if (lastKey == -6) {
                    String url = "http://gamepie.portal.example/gamecms/go/jpgd";
                    try {
                        Midlet.instance.platformRequest(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Midlet.quit();
                } else if (lastKey == -7) {
                    Midlet.quit();
                }
                break;
            }

            case 40: {
                break;
            }

            case 41: {
                break;
            }

            default:
                break;
        }
    }

    /**
     * Input is handled at once on the event thread, not queued for the frame loop.
     */
    public final void keyPressed(int keyCode) {
        lastKey = keyCode;
        handleInput();
    }

    public final void keyReleased(int keyCode) {
        // -1122 is the no-key marker that states 15 and 16 test against.
        lastKey = -1122;
    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * Three touch zones: the middle band sends the pound key, and the bottom corners send the left
     * and right soft keys. Each runs handleInput, then a repaint is requested.
     */
    public final void pointerPressed(int x, int y) {
        if (x > 15 && x < 229 && y > 51 && y < 91) {
            System.out.println("pointerPressed\u6309\u4e0b x:" + x + "y:" + y);
            lastKey = KEY_POUND;
            handleInput();
        }
        if (x > 0 && x < 50 && y > 120 && y < 160) {
            lastKey = -6;
            handleInput();
        }
        if (x > 78 && x < 128 && y > 120 && y < 160) {
            lastKey = -7;
            handleInput();
        }
        repaint();
    }

    public final void pointerReleased(int x, int y) {
        lastKey = -1122;
        repaint();
    }

    /**
     * Frame loop: it repaints, waits for the paint to finish, then sleeps for what is left of the
     * 70 ms frame. Example: a 25 ms frame sleeps 45 ms; a frame that takes 70 ms or more does not
     * sleep. When running drops to 0, the loop ends and the program quits.
     */
    public final void run() {
        while (running != 0) {
            frametime = System.currentTimeMillis();
            this.repaint();
            this.serviceRepaints();
            try {
                timetemp = System.currentTimeMillis() - frametime;
                if ((timetemp >= 0) && (timetemp < delay)) {
                    Thread.sleep(delay - timetemp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Midlet.quit();
    }

    public final void showNotify() {
    }

    /**
     * The platform calls this when the canvas is hidden, and the more-games screen calls it
     * directly. The current screen is saved for the resume prompt. The guard stops a second call
     * from overwriting that with state 16 itself.
     */
    public final void hideNotify() {
        if (gameState != 16) {
            previousState = lastGameState;
            lastGameState = gameState;
        }
        gameState = 16;
    }

    /**
     * Splits text into lines about 100 pixels wide, measured with the shared font. Text between
     * braces adds no width, and the first character counted adds none either. A line ends before
     * the character that brings the width to 100 or more, or at a newline, so that character
     * starts the next line. Example: "ab\ncd" gives "ab" and "cd". An empty string gives an empty
     * array. The length parameter is not used for the limit.
     */
    private static String[] wrapText(String str, int length) {
        int index = 0;
        int start = 0;
        int stringLength = 0;
        char strChar;
        Vector lines = new Vector(90);
        // text inside braces does not count toward the line width
        boolean inBraces = false;
        boolean started = false;
        for (int i = 0; i < str.length(); i++) {
            strChar = str.charAt(i);
            if (strChar == '{') {
                inBraces = true;
            }
            if (!inBraces) {
                if (!started) {
                    started = true;
                } else {
                    stringLength += font.charWidth(str.charAt(i));
                }
            }
            if (str.charAt(i) == '}') {
                inBraces = false;
            }
            if (stringLength >= 100 || str.charAt(i) == '\n') {
                index = i;
                lines.addElement(str.substring(start, index));
                start = i;
                stringLength = 0;
            }
        }
        // The tail runs from the last break to the end; a newline at the break is skipped because
        // it only ended the previous line.
        if (index < str.length()) {
            if (str.charAt(index) == '\n') {
                index++;
            }
            lines.addElement(str.substring(index, str.length()));
        }
        String[] retStrArray = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            retStrArray[i] = (String) lines.elementAt(i);
            // Every line but the last may begin with the newline that ended the line before it,
            // and that newline is removed here. In "a\n\nb" the middle line becomes empty, which
            // keeps the blank line.
            if (i != lines.size() - 1 && retStrArray[i].charAt(0) == '\n') {
                retStrArray[i] = retStrArray[i].substring(1, retStrArray[i].length());
            }
        }

        return retStrArray;
    }
}
