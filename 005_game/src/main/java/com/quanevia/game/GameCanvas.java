/*
 * Runs a hair-salon management game on a fixed 240x320 full-screen canvas. start() launches a
 * thread that repaints about every 70 ms. paint dispatches on the static scene number to draw one
 * screen and advance its animation counters, and keyPressed and pointerPressed store a code in
 * lastKey and call handleKey, which dispatches on the same scene and, inside the game scene, on
 * phase. setScene always records the scene being left in returnScene, and the loading scene reads
 * that value to swap image batches over eleven frames before moving on. Binary tables read once in
 * init supply the loading tips, the quiz questions and the per-sprite metadata; collectedIds is
 * filled right before GameScreen.saveGame is called.
 */
package com.quanevia.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AnimationData;
import unnamed.GameScreen;
import unnamed.ImageLoader;

import com.quanevia.mc.MusicPlayer;
import com.quanevia.mc.SplashScreen;

/**
 * Drives every screen from two entry points: the frame thread calls paint, which both draws and
 * advances per-frame state, and key or touch input calls handleKey, which only changes state. Both
 * rely on scene, phase and returnScene.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Named scene numbers; paint and handleKey also switch on unnamed literals: 0 sound prompt, 2
     * main menu, 6 achievements, 10 yes/no confirmation, 12 level select, 16 suspended screen set
     * by hideNotify, and 17 and 18 prompts that open a web page.
     */
    private static final int S_GAME_LOADING = 1;
    private static final int S_GAME = 3;
    private static final int S_GAME_HELP_PLOT = 8;
    private static final int S_GAME_ABOUT = 9;
    private static final int S_INTRO = 15;
    /**
     * LOGO shows the splash screen for 59 frames before the first loading screen.
     */
    private static final int LOGO = 40;

    /**
     * Sub-states of S_GAME held in phase: dialog, normal play, end-of-level results, in-game pause
     * menu, quiz question and tutorial slides; drawGame and handleKey each branch on them.
     */
    private static final int P_DIA = 0;
    private static final int P_GAME = 1;
    private static final int P_CUSTOMER_TIP = 2;
    private static final int P_PAUSE = 3;
    private static final int P_WAIT_COMMAND = 4;
    private static final int P_ITEM = 5;

    /**
     * Shown, wrapped and scrolled, in the help scene; it is drawn through TextWrapper.drawWrapped
     * with a 180 px width.
     */
    private String introText = "故事背景：\n"
            + "香香开了家美发店，生意越来越好，顾客也越来越多，你就是她新雇的员工，在这里你可以学到很多知识，你不但要照顾好顾客，回答他们的问题，还要帮助香香解决经营中遇到的问题，好好干吧~本游戏为模拟经营，游戏操作简单，画面明快简洁，音乐轻松活泼，各种美发效果生动有趣，寓教于乐，让您在轻松游戏的同时还能学到很多有关美发的知识。\n\n"
            + "玩法简介：\n"
            + "你需要根据顾客不同的要求，选择不同的工具对顾客进行处理。方向键上下左右/数字键2/8/4/6，选取工具和操作对象确认键/数字键5，确认操作和使用工具右软键：主菜单/返回左软键：确定答对问题越多，获得成就越高，相应的称号也会改变。\n"
            + "答对问题的奖励：" + "事半功倍：所有收入加倍，持续10秒。快马加鞭：每位顾客美发时间减少50%，持续10秒。瞒天过海：允许不顾顾客需求随意选一种美发方式，持续10秒。月光宝盒：每个顾客出现的间隔时间增加为原来的2倍，持续10秒。注意：剪发时不能进行其他没法工作！";

    /**
     * Index 0 is the opening dialog loaded for level 0; index 1 is the closing dialog used on
     * level 15 once its money target is met.
     */
    private String[] dialogTexts = {
        "欢迎来到幻想造型社！开始工作前，我们将进入教程模式，请仔细阅读教程中的注意事项！这是把工作做好的前提！",
        "好样的，做的非常好！想不想做店长？这家店以后就交给你照看了，要努力哦~"
    };

    private String copyrightText = "示例游戏为幻想造型社的软件著作权人。示例游戏授权示例游戏在中国大陆从事本游戏的商业运营。示例游戏同时负责处理本游戏运营的相关客户服务及技术支持。\n";

    private String aboutText = copyrightText + "运营商：示例游戏公司\n简称：示例游戏\n客服邮箱：service@company.example\n客服电话：000-00000000";

    /**
     * Index into customerInfos for the quiz; setScene advances it on every loading screen, so the
     * first loading screen already moves it from 0 to 1.
     */
    private int questionIndex = 0;
    /**
     * Filled from gameTips0.tbd in init; setScene picks one at random for each loading screen and
     * collectedTips keeps references to these same objects.
     */
    private TaggedName[] tipEntries;
    /**
     * Quiz records from Wkbiao.tbd, each with a question, two answers and correctKey; drawQuestion
     * and handleKey only read the entry at questionIndex.
     */
    private CustomerInfo customerInfos[];
    /**
     * Tips already shown on a loading screen, in the order first seen and with no repeated tag;
     * the achievements scene pages through them and saveProgress writes their tags.
     */
    private Vector collectedTips = new Vector(26);
    /**
     * Demo customer used only by the tutorial slides; it is created at loading step 9 with
     * parts[0] set to 0 and placed at 94,75.
     */
    private Role customer = null;

    /**
     * Save buffer for collected tip tags: saveProgress writes up to 25 tags and pads with -1, and
     * continuing a saved game stops at the first -1 and maps each tag back to tipEntries[tag -
     * 61], so tag 61 is entry 0 and tag 65 is entry 4.
     */
    public static int collectedIds[] = new int[25];

    private boolean paused = false;
    private int idleCount = 0;
    /**
     * Set when the visible dialog text is complete; the next fire press then advances to the next
     * pair of lines instead of finishing the typing.
     */
    private boolean textDone;
    /**
     * Dialog typing stage: 0 types the first line of the pair, 1 shows it and types the second, 2
     * shows both lines in full.
     */
    private byte textStage;
    private static String dialogLines[] = null;
    /**
     * Index of the first line of the dialog pair on screen; it moves in steps of two.
     */
    private int lineIndex = 0;
    /**
     * Number of characters of the line being typed that are already visible; drawDialog adds one
     * per frame.
     */
    private int charIndex;
    /**
     * Quiz result state: answerShown starts the result banner, answerRight picks its picture, and
     * answerTimer counts frames until the banner closes after 21.
     */
    private boolean answerShown = false;
    private boolean answerRight = false;
    private int answerTimer;

    /**
     * Screen positions of the nine seat pictures; loading step 3 copies them into slots, with
     * indices 0 to 2 being sofas (kind 0) and 3 to 8 chairs (kind 1).
     */
    private int slotXs[] = {
        99, 131, 163, 58, 115, 174, 48, 106, 164
    };

    private int slotYs[] = {
        32, 32, 32, 102, 102, 102, 167, 167, 167
    };

    /**
     * Hand-cursor positions for the nine seats as a 3x3 grid in row order, so left and right move
     * seatIndex by 1 and up and down by 3; a held customer is drawn at these plus 3,64.
     */
    private int seatXs[] = {
        100, 132, 164, 58, 115, 174, 48, 107, 165
    };

    private int seatYs[] = {
        6, 6, 6, 79, 79, 79, 144, 144, 144
    };

    /**
     * Hand-cursor positions over the three tools at the bottom, used while controlMode is 1.
     */
    private int choiceXs[] = {
        32, 107, 183
    };

    private int choiceYs[] = {
        266, 266, 266
    };

    /**
     * Cursor seat, 0 to 8, clamped in handleKey; choiceIndex is the tool cursor, 0 to 2, and is
     * reset to 0 whenever the tool choice opens or closes.
     */
    private int seatIndex = 0;
    private int choiceIndex = 0;
    /**
     * Text of the short warning box; handleKey replaces it before setting showMessage.
     */
    private String seatMessage = "坐位有人!";
    /**
     * While set, drawGame shows the warning for 5 frames, counting with messageTimer, then clears
     * both.
     */
    private boolean showMessage = false;
    private int messageTimer = 0;
    /**
     * Sprites created with ids 0 to 6 in init; ids 3 to 5 are the result popups for resultType 0,
     * 1 and 2, and id 6 is the buff effect animation.
     */
    static AnimatedSprite sprite0;
    static AnimatedSprite sprite1;
    static AnimatedSprite sprite2;
    private static AnimatedSprite resultSpriteA;
    private static AnimatedSprite resultSpriteB;
    private static AnimatedSprite resultSpriteC;
    /**
     * Plays while showEffect is set and is rewound to frame 0 when it reaches frame 11.
     */
    private static AnimatedSprite effectSprite;
    /**
     * Kind of the active buff, 0 to 3, chosen at random after a right answer: 0 makes any tool
     * count as right, 1 raises the pay per customer from 20 to 40, and 3 sets spawnInterval to 18
     * until the buff ends.
     */
    public static int effectIndex = 0;
    private boolean showEffect = false;
    /**
     * True while a buff runs; drawGame counts buffTimer up each frame and ends the buff once it
     * passes 200.
     */
    public static boolean effectActive = false;
    private int buffTimer = 0;
    /**
     * Result popup drawn at resultX,resultY over a finished customer; resultType picks which of
     * the three sprites plays, and the popup ends at frame 3.
     */
    private boolean showResult = false;
    private int resultType = 0;
    private int resultX = 0;
    private int resultY = 0;
    /**
     * True while the main-menu panel slides up after the intro; menu keys are ignored until paint
     * clears it.
     */
    private boolean menuSliding;
    /**
     * Selected main-menu item, 0 to 7; the select key acts on it in handleKey.
     */
    private int menuIndex = 0;
    /**
     * First menu item shown in the four-row window, 0 to 4, and menuRow is the cursor row inside
     * it, 0 to 3.
     */
    private int menuScrollPos = 0;
    private int menuRow = 0;
    /**
     * Loading-screen frame counter: each frame handles the batch numbered stepIndex, and at 10 the
     * scene changes and it resets to 0.
     */
    private int stepIndex = 0;
    /**
     * Holds the returnScene value that hideNotify pushes aside, so leaving scene 16 restores both
     * scene and returnScene.
     */
    private int savedScene = 0;
    /**
     * ARGB pixels of one 240x32 translucent black strip; overlayImage is built from them and drawn
     * repeatedly to darken parts of the screen.
     */
    private int pixelBuf[];
    private MusicPlayer gameMusic;
    private MusicPlayer titleMusic;
    public static int spareG = 0;
    public static int spareH = 0;
    /**
     * Frames spent on the LOGO scene; at 60 the splash is replaced by loading.
     */
    private int frameCount;
    /**
     * Scene that was current before the last setScene; the loading scene switches on it to choose
     * which batch set to load, and some callers overwrite it right after setScene to force a path.
     */
    private int returnScene = 0;
    /**
     * Current screen; static, and read and written by paint, handleKey, setScene and hideNotify.
     */
    private static int scene = 0;
    /**
     * Game sub-state, one of the P_ constants; public and static.
     */
    public static int phase = 0;
    /**
     * Tutorial slide, 0 to 7; each fire press in P_ITEM advances it and loads the matching slide
     * picture.
     */
    private static int slideIndex = 0;
    /**
     * 0 moves the hand over the seats and 1 over the three tools; drawGame also treats 2 like 0.
     */
    private static int controlMode = 0;
    private boolean soundOn = false;
    /**
     * Player money for the current level; loading step 9 sets it to 100 and finished customers add
     * 20 or 40 or subtract 10.
     */
    private static int money;

    /**
     * Many of these image fields are set to null and reloaded in batches by the loading scene as
     * play moves between the menus and the game, so each is only set while its batch is loaded.
     */
    private Image jcImage;
    private Image effectImage;
    private Image buffImage;
    private Image passImage;
    private Image continueImage;
    private Image ahImage;
    private Image wallImage;
    private Image floorImage;
    private Image[] doorImages = new Image[2];
    private Image buttonImage = null;
    private Image[] choiceBoxImages = new Image[2];
    private Image[] choiceNumImages = new Image[2];
    private Image choiceBgImage;
    private Image pointerImage;
    private Image[] soundYesNoImages = new Image[2];
    private Image keyTipImage;
    private Image normImage;
    private Image newGameTipImage;
    private Image guankImage;
    private Image guanNumImage;
    private Image tiwenImage;
    private Image diuImage;
    private Image assistBgImage;
    private Image innerMenuImage;
    private Image[] ingameMenuImages;
    private Image[] inOnOffImages;
    private Image timeBoardImage;
    private Image numberImage;
    private Image abImage;
    private Image ansImage;
    private Image endkImage;
    private Image scoreBarImage;
    private Image tipkImage;
    private Image endKeyImage;
    private Image headImage;
    private Image diuhuaImage;
    private Image teseImage;
    private Image itemImage;
    private Image sofaImage;
    private Image chairImage;
    private Image loadingImage;
    private Image titleTextImage;
    private Image loadingZImage;
    private Image arrowDownImage;
    private Image menuBgImage;
    private Image protagonistImage;
    private Image arrowImage;
    private Image aboutImage;
    private Image helpImage;
    private Image overlayImage;
    private Image cjImage;
    private Image charChImage;
    private Image chenghaoImage;
    private Image bfsNumberImage;
    private Image dfhImage;
    private Image goldImage = null;
    public static Image thinkImage = null;
    private Image menusBgImage = null;
    private Image[] menuCharImages = null;
    private Image[] carImages = new Image[2];
    private Image gameTitleImage = null;
    private Image anyKeyImage = null;
    /**
     * Public static customer part images, rebuilt as new arrays at loading step 3 and set to null
     * at menu loading step 1.
     */
    public static Image[] hair0Images = new Image[5];
    public static Image[] hair1Images = new Image[5];
    public static Image[] faceImages = new Image[3];
    public static Image[] clothImages = new Image[3];
    public static Image bodyImage;
    public static Image[] supposeImages = new Image[4];
    private Image[] handleImages = new Image[3];
    private Image[] handImages = new Image[2];
    public static Image[] guageImages = new Image[3];
    public static Image yingziImage;
    private Image[] shibaiImages = new Image[2];
    private Image[] diaKeyImages = new Image[2];
    /**
     * Splash shown by the LOGO scene; its images are loaded in init and unloaded when LOGO ends.
     */
    private SplashScreen logoScreen;
    /**
     * Money target per level, index 0 to 15, rising by 70 from 170 to 1220; the results screen
     * compares money against requiredMoney[level].
     */
    private int[] requiredMoney = {
        170, 240, 310, 380, 450, 520, 590, 660, 730, 800, 870, 940, 1010, 1080, 1150, 1220
    };
    /**
     * Customers of the current level in spawn order; each Role's roleId is its spawn count, so the
     * first is 1, and seats refer to them through slot.roleId.
     */
    private static Vector roles = new Vector(10);
    /**
     * The nine SlotInfo seats, rebuilt at loading step 3; slot index equals seatIndex.
     */
    public static Vector slots = new Vector(10);
    /**
     * Current level, 0 to 15; the customer cap is (level + 1) * 5, so level 0 has 5 and level 15
     * has 80.
     */
    private static int level;
    /**
     * Pause-menu cursor, 0 to 4; the loading scene and the confirm scene also read it, and the
     * value 0 makes menu loading end on the intro instead of the main menu.
     */
    private int pauseIndex = 0;
    /**
     * Shared frame counter for bobbing arrows (mod 3), blinking text (mod 10) and the menu notice
     * timeout; several scenes reset or increment it.
     */
    private int animTick;
    private Image logoImage;
    /**
     * Per-sprite ids from npc.tbd, parallel to AnimatedSprite's static arrays.
     */
    private static short npcIds[];
    /**
     * Main-menu overlay: on item 0 with a save it asks to confirm a new game and waits for a soft
     * key; otherwise it shows a notice that closes on its own.
     */
    private boolean choosingMode;
    /**
     * True while the door is open during a spawn cycle; the door picture follows it.
     */
    static boolean customerWaiting = false;
    /**
     * Enables spawning in drawGame; loading step 9 sets it true.
     */
    static boolean autoSpawn = true;
    /**
     * Customers spawned so far on this level, capped at (level + 1) * 5.
     */
    private int roleCount = 0;
    /**
     * Frames counted while the door is shut; drawGame opens the door when it is a multiple of 80.
     */
    private int spawnTimer = 0;
    /**
     * Frames counted while the door is open; a customer appears when it equals spawnInterval and
     * the door shuts when it reaches twice that.
     */
    private int spawnTick = 0;
    /**
     * Door-open frames before a customer enters, 9 normally and 18 while buff 3 runs.
     */
    private int spawnInterval = 0;
    private Thread thread;
    /**
     * Per level: [0] means the level can be chosen, [1] means its money target was reached, which
     * draws a mark on the level-select box.
     */
    public static boolean unlocked[][] = new boolean[16][2];
    /**
     * Level-select cursor, 0 to 15, moved in steps of 1 or 4 over a 4x4 grid.
     */
    private static int chosenLevel;
    /**
     * Y of the first line of help or about text; 105 is the top, and each scroll step moves it by
     * fontHeight.
     */
    private int textScrollY = 105;
    /**
     * Computed by paint each frame from the text length and textScrollY; handleKey only scrolls
     * while the matching flag is set.
     */
    private boolean canScrollUp;
    private boolean canScrollDown;
    /**
     * Tip text shown on the current loading screen, chosen in setScene.
     */
    private String currentTip = null;
    /**
     * Count of correct quiz answers; it picks the title shown in the achievements scene and gives
     * the percentage there.
     */
    private int progressCount = 0;
    /**
     * Shared cache of images and animation data keyed by resource path; the loaders only refill
     * keys already present.
     */
    private static Hashtable imageCache = new Hashtable();
    /**
     * Y of the sliding main-menu panel, starting at 320 and stopping at 130.
     */
    private int slideY = 320;
    /**
     * Y of the intro title, starting at -80 and dropping 10 per frame until it passes 0.
     */
    private int titleY = -80;
    /**
     * Set once the intro title has stopped; only then does the blinking prompt appear.
     */
    private boolean titleDone = false;
    /**
     * Picture index (0 or 1) of each of the two menu cars.
     */
    private int carIndexA = 0;
    private int carIndexB = 1;
    /**
     * X of each car: car A enters at 240 and drives left, car B enters at -120 and drives right.
     */
    private int carXA = 0;
    private int carXB = 0;
    /**
     * Pixels per frame for each car, 5 to 9, redrawn whenever the car wraps around.
     */
    private int carSpeedA = 0;
    private int carSpeedB = 0;
    /**
     * Index into roles of the customer being held or served; handleKey sets it from a seat's
     * roleId.
     */
    private int selectedRole;
    /**
     * Set when tool 0 is chosen for a customer; while set, opening the tool choice for another
     * customer only shows a busy warning.
     */
    static boolean barberBusy = false;
    /**
     * True while a customer picked from a sofa follows the seat cursor, waiting to be dropped on a
     * chair.
     */
    private boolean roleHeld = false;
    /**
     * Only the array lengths are read, to clamp menuIndex and pauseIndex; the items are drawn from
     * images.
     */
    private String[] menuItems = {"新游戏", "继续游戏", "更多游戏", "成救", "设置", "帮助", "关于", "退出"};
    private String[] pauseItems = {"继续游戏", "设置", "帮助", "返回游戏", "退出游戏"};
    /**
     * Achievements page, 1-based; tipPageCount is the number of collected tips when the scene
     * opened.
     */
    private int tipPage = 1;
    private int tipPageCount;
    /**
     * Last input code: -1 to -4 directions, -5 fire, -6 and -7 the left and right soft keys, 50,
     * 56, 52, 54 and 53 the digit keys 2, 8, 4, 6 and 5; -1122 marks a release.
     */
    private int lastKey;
    /**
     * When nonzero, menu loading ends on level select instead of the intro or main menu.
     */
    private int toLevelSelect;
    /**
     * The frame loop runs while nonzero; setting it to 0 ends the loop, which then quits.
     */
    private int running = 1;
    /**
     * Timing of the current frame: run sleeps for frameDelay minus the time the frame took.
     */
    private long frameStart;
    private long frameTime;
    private long frameDelay = 70L;
    /**
     * Small system font used by every text draw here; wrapText measures with it too.
     */
    private static Font font = Font.getFont(0, 0, 8);
    /**
     * Height of font, used for line spacing and scrolling; noWidth is the width of one wide glyph,
     * used to right-align the right soft-key label.
     */
    private static int fontHeight;
    private static int noWidth;
    private String moreText = "更多精彩游戏\n尽在游戏频道\nwap.games.example";
    private Image bgImage = null;

    static {
        // The two calls create fonts that are not stored; the next lines measure font once for all
        // screens.
        Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 16);
        fontHeight = font.getHeight();
        noWidth = font.charWidth('刘');
    }

    /**
     * Turns on full-screen mode, loads tables and startup images through init, then opens scene 0,
     * the sound prompt.
     */
    public GameCanvas() {
        String[] mainMenuLabels = {"城市之旅", "快速游戏", "更多游戏", "排行榜", "游戏设置", "游戏关于", "游戏帮助", "退出游戏"};
        String[] gameLabels = {"游戏1", "游戏2", "游戏3", "游戏4", "游戏5", "游戏6", "游戏7", "游戏8", "游戏9"};
        setFullScreenMode(true);
        init();
        setScene(0);
    }

    /**
     * Order matters: the sprites are created only after loadNpcTable has filled AnimatedSprite's
     * static arrays, and the level flags are cleared before level 0 is unlocked.
     */
    private void init() {
        logoScreen = new SplashScreen();
        logoScreen.loadImages();
        DataInputStream dis = null;
        try {
            // Record format: an int count, then per record a byte tag and a UTF label; all entries
            // are allocated first, so a read failure partway leaves the later entries non-null
            // with default fields.
            dis = new DataInputStream(getClass().getResourceAsStream("/gameTips0.tbd"));
            int count = dis.readInt();
            tipEntries = new TaggedName[count];
            for (int i = 0; i < count; i++) {
                tipEntries[i] = new TaggedName();
            }
            for (int i = 0; i < count; i++) {
                tipEntries[i].tag = dis.readByte();
                tipEntries[i].label = dis.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        loadQuestionTable();
        loadNpcTable();
        arrowDownImage = loadUiImage("jiantou_0", 2, null);
        sprite0 = new AnimatedSprite(0);
        sprite1 = new AnimatedSprite(1);
        sprite2 = new AnimatedSprite(2);
        resultSpriteA = new AnimatedSprite(3);
        resultSpriteB = new AnimatedSprite(4);
        resultSpriteC = new AnimatedSprite(5);
        effectSprite = new AnimatedSprite(6);
        // Clears all 32 flags; only level 0 is unlocked afterward, and continuing a saved game can
        // change them.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 2; j++) {
                unlocked[i][j] = false;
            }
        }
        try {
            // Loaded as plain PNGs, not through the cache; a failure leaves them null and is only
            // printed.
            logoImage = Image.createImage("/logo/GLOGO.png");
            bgImage = Image.createImage("/logo/Gbg.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        gameTitleImage = loadPng("gameTitle");
        unlocked[0][0] = true;
        titleTextImage = loadUiImage("boshi", 2, null);
        loadingImage = loadUiImage("loading", 2, null);
        loadingZImage = loadUiImage("loadingz", 2, null);
    }

    /**
     * Reads npc.tbd: an int count, then per record a short id, three UTF strings and two bytes,
     * stored by index into npcIds and AnimatedSprite's parallel static arrays.
     */
    private void loadNpcTable() {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(getClass().getResourceAsStream("/npc.tbd"));
            int length = dis.readInt();
            npcIds = new short[length];
            AnimatedSprite.names = new String[length];
            AnimatedSprite.spriteFiles = new String[length];
            AnimatedSprite.imageLists = new String[length];
            AnimatedSprite.spriteBytes = new byte[length];
            AnimatedSprite.frameBytes = new byte[length];
            for (int i = 0; i < length; i++) {
                npcIds[i] = dis.readShort();
                AnimatedSprite.names[i] = dis.readUTF();
                AnimatedSprite.spriteFiles[i] = dis.readUTF();
                AnimatedSprite.imageLists[i] = dis.readUTF();
                AnimatedSprite.spriteBytes[i] = dis.readByte();
                AnimatedSprite.frameBytes[i] = dis.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cache key joins the path with the palettes array's string form, so different array
     * instances get separate entries. A cached entry whose images were dropped gets them reloaded
     * here.
     */
    static AnimationData loadAnimation(String sheetName, String[] imageNames, String[] palettes) {
        // The sheet name is lowercased, so Abc and abc share one file and one cache key.
        String path = "/action/" + sheetName.toLowerCase() + ".an";
        AnimationData data;
        // A cached entry whose frameImages are present falls through to the final return
        // unchanged.
        if (imageCache.containsKey(path + palettes)) {
            if ((data = (AnimationData) imageCache.get(path + palettes)).frameImages == null) {
                data.frameImages = new Image[imageNames.length];
                for (int i = 0; i < imageNames.length; i++) {
                    if (palettes == null) {
                        data.frameImages[i] = loadImage(imageNames[i], null);
                    } else {
                        // palettes[i] is read for each image, so a non-null palettes array needs
                        // at least as many entries as imageNames.
                        data.frameImages[i] = loadImage(imageNames[i], palettes[i]);
                    }
                }
                return data;
            }
        } else {
            // Only a new entry is stored; AnimationData.load gets the same names and palettes.
            data = AnimationData.load(path, imageNames, palettes);
            imageCache.put(path + palettes, data);
        }
        return data;
    }

    /**
     * Resolves an action image under /action/ with a .p suffix; on an exception it returns null.
     */
    public static Image loadImage(String imageKey, String palette) {
        Image img = null;
        String name = "/action/" + imageKey + ".p";
        String id;
        if (palette == null) {
            id = name;
        } else {
            // Every non-null palette maps to the same key, name plus "null".
            id = name + null;
        }
        try {
            // A key already present with a null value is reloaded and stored; a miss loads the
            // image without storing it, so each later call loads it again.
            if (imageCache.containsKey(id)) {
                if ((img = (Image) imageCache.get(id)) == null) {
                    img = ImageLoader.loadImage(name);
                    imageCache.put(id, img);
                }
            } else {
                System.out.println(name + "load over");
                img = ImageLoader.loadImage(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Per frame: runs the spawn cycle, draws the room, seats and customers (each Role updates as
     * it draws), then overlays, the HUD and the phase-specific screen; the dialog, pause, results
     * and question phases return before the tutorial overlay.
     */
    private void drawGame(Graphics g) {
        // Opens the door every 80 frames of closed-door time, including the very first frame of a
        // level, when spawnTimer is still 0.
        if (phase == P_GAME && autoSpawn && spawnTimer % 80 == 0 && !customerWaiting) {
            customerWaiting = true;
            spawnTick = 1;
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(floorImage, 23, 26, 0);
        g.drawImage(wallImage, 0, 0, 0);
        // Only counts while fewer than (level + 1) * 5 customers have arrived; level 2 allows 15.
        if (phase == P_GAME && autoSpawn && roleCount < (level + 1) * 5) {
            if (!customerWaiting) {
                spawnTimer++;
            } else {
                spawnTick++;
                // With spawnInterval 9 a customer appears on the 9th open-door frame and the door
                // shuts at tick 18, when 18 / 9 == 2; spawnTimer restarts at 1, so the next
                // opening comes about 79 frames later.
                if (spawnTick == spawnInterval) {
                    Role role = new Role();
                    role.randomize();
                    roleCount++;
                    // every tenth customer brings a question
                    if (roleCount % 10 == 0 && roleCount / 10 > 0) {
                        phase = P_WAIT_COMMAND;
                    }
                    role.roleId = roleCount;
                    roles.addElement(role);
                } else if (spawnTick / spawnInterval == 2) {
                    customerWaiting = false;
                    spawnTimer = 1;
                }
            }
        }
        // Once the cap is reached the door is held shut every frame, ending the cycle.
        if (roleCount == (level + 1) * 5) {
            customerWaiting = false;
            spawnTimer = 1;
        }
        if (!customerWaiting) {
            g.drawImage(doorImages[0], 10, 1, 0);
        } else {
            g.drawImage(doorImages[1], 10, 1, 0);
        }
        // Seat pictures follow slot.kind: kind 0 draws a sofa, anything else a chair.
        for (int i = 0; i < slots.size(); i++) {
            SlotInfo slot = (SlotInfo) slots.elementAt(i);
            if (slot.kind == 0) {
                g.drawImage(sofaImage, slot.posX, slot.posY, 0);
            } else {
                g.drawImage(chairImage, slot.posX, slot.posY, 0);
            }
        }
        // Tracks whether every customer drawn so far is inactive.
        boolean allInactive = true;
        for (int i = 0; i < roles.size(); i++) {
            Role role = (Role) roles.elementAt(i);
            role.updateAndDraw(g);
            if (role.active) {
                allInactive = false;
            }
            // Reached only while the level is played and all (level + 1) * 5 customers exist,
            // because i has to reach that last index.
            if (phase == P_GAME && i == (level + 1) * 5 - 1 && allInactive) {
                phase = P_CUSTOMER_TIP;
            }
        }
        g.setClip(0, 0, 240, 320);
        // Plays the buff announcement over the room until the effect sprite reaches frame 11, then
        // rewinds it.
        if (showEffect) {
            g.drawImage(effectImage, 120, 135, 3);
            effectSprite.update();
            effectSprite.draw(g, 120, 160);
            if (effectSprite.frame == 11) {
                showEffect = false;
                effectSprite.frame = 0;
            }
        }
        // Only one result popup plays at a time; a new result replaces resultType and position.
        if (showResult) {
            if (resultType == 0) {
                resultSpriteA.update();
                resultSpriteA.draw(g, resultX, resultY);
                if (resultSpriteA.frame == 3) {
                    showResult = false;
                    resultSpriteA.frame = 0;
                }
            } else if (resultType == 1) {
                resultSpriteB.update();
                resultSpriteB.draw(g, resultX, resultY);
                if (resultSpriteB.frame == 3) {
                    showResult = false;
                    resultSpriteB.frame = 0;
                }
            } else if (resultType == 2) {
                resultSpriteC.update();
                resultSpriteC.draw(g, resultX, resultY);
                if (resultSpriteC.frame == 3) {
                    showResult = false;
                    resultSpriteC.frame = 0;
                }
            }
        }
        // Draws the level number (level + 1) through 10x12 clip windows over a digit strip with 10
        // px per digit, so for level index 11 the tens window shows digit 1 and the ones window
        // digit 2.
        int boardX = 188;
        int boardY = 8;
        g.setClip(0, 0, 240, 320);
        g.drawImage(guankImage, boardX, boardY, 0);
        int numberValue = level + 1;
        if (numberValue > 9) {
            g.setClip(boardX + 27, boardY, 10, 12);
            g.drawImage(guanNumImage, boardX + 27 - (numberValue / 10 * 10), boardY, 0);
            g.setClip(boardX + 37, boardY, 10, 12);
            g.drawImage(guanNumImage, boardX + 37 - (numberValue % 10 * 10), boardY, 0);
        } else {
            g.setClip(boardX + 27, boardY, 10, 12);
            g.drawImage(guanNumImage, boardX + 27 - (numberValue % 10 * 10), boardY, 0);
        }
        // A buff lasts 201 frames, at least about 14 s with the 70 ms frame delay; its label comes
        // from a strip with one 21 px row per effectIndex.
        if (effectActive) {
            buffTimer++;
            System.out.println("bufftim==" + buffTimer);
            g.setClip(240 - 69 - 4, 30, 69, 21);
            g.drawImage(buffImage, 240 - 69 - 4, 30 - effectIndex * 21, 0);
            if (buffTimer > 200) {
                buffTimer = 0;
                effectActive = false;
                // Ending buff 3 restores the normal spawnInterval of 9.
                if (effectIndex == 3) {
                    spawnInterval = 9;
                }
            }
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(itemImage, 0, 320 - itemImage.getHeight(), 0);
        // The three tool handles at the bottom; their order matches choiceIndex 0 to 2.
        int handleXs[] = {20, 98, 176};
        int handleYs[] = {269, 274, 278};
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < 3; i++) {
            g.drawImage(handleImages[i], handleXs[i], handleYs[i], 0);
        }
        // The hand follows the seat cursor in modes 0 and 2 and the tool cursor in mode 1.
        if (controlMode == 0 || controlMode == 2) {
            g.drawImage(handImages[0], seatXs[seatIndex], seatYs[seatIndex], 0);
        } else {
            if (controlMode == 1) {
                g.drawImage(handImages[0], choiceXs[choiceIndex], choiceYs[choiceIndex], 0);
            }
        }
        // The warning box stays for 5 frames, then the counter resets for the next warning.
        if (showMessage) {
            messageTimer++;
            if (messageTimer < 6) {
                g.drawImage(tipkImage, 120, 150, 17);
                g.drawString(seatMessage, 120, 159, 17);
            } else {
                messageTimer = 0;
                showMessage = false;
            }
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(timeBoardImage, 0, 320 - 94, 0);
        g.drawImage(goldImage, 5, 320 - 88, 0);
        int goldX = 80;
        int goldY = 320 - 79;
        // Money is drawn right-aligned to x 80 by drawNumber.
        drawNumber(g, goldX, goldY, money);
        if (phase == P_GAME) {
            drawSoftKeys(g, false, false, true);
        }
        // While the dialog runs, customers still update above; returning here skips the pause,
        // results and tutorial overlays.
        if (phase == P_DIA) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(headImage, (240 - headImage.getWidth()) / 2, 33, 0);
            g.drawImage(diuhuaImage, (240 - diuhuaImage.getWidth()) / 2, 320 - diuhuaImage.getHeight(), 0);
            g.setClip(0, 0, 240, 320);
            g.drawImage(diaKeyImages[0], 196, 290, 0);
            // The dialog key icon bobs by up to 2 px as animTick counts up.
            g.drawImage(diaKeyImages[1], 198, 282 + animTick % 3, 0);
            animTick++;
            drawDialog(g, 200, 135);
            return;
        }
        // Each of the five rows is clipped to 121x25 from a strip with one 25 px row per item,
        // placed 30 px apart; the selected row is drawn again from the highlighted strip.
        if (phase == P_PAUSE) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(innerMenuImage, 120, 160, 3);
            for (int i = 0; i < 5; i++) {
                g.setClip(60, 86 + i * 30, 121, 25);
                g.drawImage(ingameMenuImages[0], 60, 86 + i * 30 - i * 25, 0);
            }
            g.setClip(60, 86 + pauseIndex * 30, 121, 25);
            g.drawImage(ingameMenuImages[1], 60, 86 + pauseIndex * 30 - pauseIndex * 25, 0);
            // The sound switch is a 25 px window on a two-state picture; moving the picture 25 px
            // left shows the other state, and the highlighted picture is used when row 1 is
            // selected.
            g.setClip(136, 117, 25, 24);
            if (soundOn) {
                if (pauseIndex != 1) {
                    g.drawImage(inOnOffImages[0], 136, 117, 0);
                } else {
                    g.drawImage(inOnOffImages[1], 136, 117, 0);
                }
            } else {
                if (pauseIndex != 1) {
                    g.drawImage(inOnOffImages[0], 111, 117, 0);
                } else {
                    g.drawImage(inOnOffImages[1], 111, 117, 0);
                }
            }
            drawSoftKeys(g, true, true, false);
            return;
        }
        // Results screen: the headline picture depends on whether money reached
        // requiredMoney[level], and the two bars show the target and the money earned.
        if (phase == P_CUSTOMER_TIP) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(endkImage, 120, 100, 17);
            if (requiredMoney[level] <= money) {
                g.drawImage(shibaiImages[0], 120, 40, 17);
            } else {
                g.drawImage(shibaiImages[1], 120, 40, 17);
            }
            g.setClip(50, 140, 101, 20);
            g.drawImage(scoreBarImage, 50, 140, 0);
            drawNumber(g, 165, 141, requiredMoney[level]);
            g.setClip(50, 170, 101, 20);
            g.drawImage(scoreBarImage, 50, 150, 0);
            drawNumber(g, 165, 171, money);
            g.setClip(0, 0, 240, 320);
            g.drawImage(buttonImage, 0, 297, 0);
            g.drawImage(buttonImage, 178, 297, 0);
            g.setClip(5, 300, 52, 14);
            // The left soft-key label is cut from endKeyImage at a different offset when the
            // target is met, so it names the next-level action; the right label is fixed.
            if (requiredMoney[level] <= money) {
                g.drawImage(endKeyImage, 5, 300, 0);
            } else {
                g.drawImage(endKeyImage, 5, 320 - 34, 0);
            }
            g.setClip(183, 300, 52, 14);
            g.drawImage(endKeyImage, 183, 320 - 48, 0);
            return;
        }
        if (phase == P_WAIT_COMMAND) {
            drawQuestion(g);
            return;
        }
        // Tutorial overlays: translucent 32 px strips cover everything except the part being
        // explained. Slide 0 leaves y 32 to 64 uncovered, slide 1 y 96 to 224, and slide 2 only
        // the bottom 64 px with the tools.
        if (phase == P_ITEM) {
            g.setClip(0, 0, 240, 320);
            switch (slideIndex) {
                case 0:
                    g.drawImage(overlayImage, 0, 0, 0);
                    g.setClip(0, 0, 240, 320);
                    for (int i = 0; i < 8; i++) {
                        g.drawImage(overlayImage, 0, (i << 5) + 64, 0);
                    }
                    g.drawImage(jcImage, 120, 80, 17);
                    break;
                case 1:
                    for (int i = 0; i < 3; i++) {
                        g.drawImage(overlayImage, 0, i << 5, 0);
                    }
                    for (int i = 0; i < 3; i++) {
                        g.drawImage(overlayImage, 0, 224 + (i << 5), 0);
                    }
                    g.drawImage(jcImage, 120, 5, 17);
                    break;
                case 2:
                    for (int i = 0; i < 8; i++) {
                        g.drawImage(overlayImage, 0, i << 5, 0);
                    }
                    g.drawImage(jcImage, 120, 100, 17);
                    break;
                // Slides 3 to 5 show the demo customer on a chair with a gauge; handleKey changes
                // its parts[0] on slides 4 and 5.
                case 3:
                    for (int i = 0; i < 10; i++) {
                        g.drawImage(overlayImage, 0, i << 5, 0);
                    }
                    g.drawImage(chairImage, 90, 45, 0);
                    customer.updateAndDraw(g);
                    g.drawImage(guageImages[0], customer.posX + 28, customer.posY - 42, 0);
                    g.drawImage(guageImages[1], customer.posX + 30, customer.posY - 40, 0);
                    g.drawImage(jcImage, 120, 100, 17);
                    break;
                case 4:
                    for (int i = 0; i < 10; i++) {
                        g.drawImage(overlayImage, 0, i << 5, 0);
                    }
                    g.drawImage(chairImage, 90, 45, 0);
                    customer.updateAndDraw(g);
                    g.drawImage(guageImages[0], customer.posX + 28, customer.posY - 42, 0);
                    g.drawImage(guageImages[2], customer.posX + 30, customer.posY - 40, 0);
                    g.drawImage(jcImage, 120, 100, 17);
                    break;
                case 5:
                    for (int i = 0; i < 10; i++) {
                        g.drawImage(overlayImage, 0, i << 5, 0);
                    }
                    g.drawImage(chairImage, 90, 45, 0);
                    customer.updateAndDraw(g);
                    g.drawImage(guageImages[0], customer.posX + 28, customer.posY - 42, 0);
                    g.drawImage(guageImages[2], customer.posX + 30, customer.posY - 40, 0);
                    g.drawImage(jcImage, 120, 100, 17);
                    break;
                case 6:
                    for (int i = 0; i < 10; i++) {
                        g.drawImage(overlayImage, 0, i << 5, 0);
                    }
                    g.drawImage(jcImage, 120, 5, 17);
                    break;
                case 7:
                    for (int i = 0; i < 10; i++) {
                        g.drawImage(overlayImage, 0, i << 5, 0);
                    }
                    g.drawImage(jcImage, 120, 150, 17);
                    break;
                default:
                    break;
            }
            // Every slide shows the continue and skip hints, matching fire and right soft key in
            // handleKey.
            g.drawImage(continueImage, 120, 320 - 20, 17);
            g.drawImage(passImage, 240 - 40, 320 - 20, 0);
        }
    }

    // types the dialog text two lines at a time, one character per frame
    private void drawDialog(Graphics g, int x, int y) {
        // Top of the text box: 200 plus half of what is left of 135 after two lines of fontHeight
        // + 2; with fontHeight 16 that gives 200 + (135 - 36) / 2 + 2 = 251.
        int textY = 200 + (135 - (fontHeight + 2 << 1) >> 1) + 2;
        g.setClip(30, textY, 200, 70);
        // Each frame reveals one more character; every string is drawn four times in green
        // (0x00FF00) offset by one pixel, then once in blue (0x0000FF) on top.
        if (textStage == 0) {
            int length = dialogLines[lineIndex].length();
            // Once the line is complete the stage advances and charIndex resets, and the stage-1
            // block below draws the full line in the same frame.
            if (charIndex <= length - 1) {
                charIndex++;
                String current = dialogLines[lineIndex].substring(0, charIndex);
                g.setColor(65280);
                g.drawString(current, 30 + 1, textY + (lineIndex - lineIndex) * fontHeight, 20);
                g.drawString(current, 30 - 1, textY + (lineIndex - lineIndex) * fontHeight, 20);
                g.drawString(current, 30, textY + (lineIndex - lineIndex) * fontHeight + 1, 20);
                g.drawString(current, 30, textY + (lineIndex - lineIndex) * fontHeight - 1, 20);
                g.setColor(255);
                g.drawString(current, 30, textY + (lineIndex - lineIndex) * fontHeight, 20);
            } else {
                textStage++;
                charIndex = 0;
            }
        }
        if (textStage == 1) {
            g.setColor(65280);
            g.drawString(dialogLines[lineIndex], 30 + 1, textY + (lineIndex - lineIndex) * fontHeight, 20);
            g.drawString(dialogLines[lineIndex], 30 - 1, textY + (lineIndex - lineIndex) * fontHeight, 20);
            g.drawString(dialogLines[lineIndex], 30, textY + (lineIndex - lineIndex) * fontHeight + 1, 20);
            g.drawString(dialogLines[lineIndex], 30, textY + (lineIndex - lineIndex) * fontHeight - 1, 20);
            g.setColor(255);
            g.drawString(dialogLines[lineIndex], 30, textY + (lineIndex - lineIndex) * fontHeight, 20);
            // A final odd line has no partner, so the dialog stops after showing it alone.
            if (dialogLines.length - lineIndex < 2) {
                textDone = true;
                return;
            }
            int length = dialogLines[lineIndex + 1].length();
            if (charIndex <= length - 1) {
                charIndex++;
                String current = dialogLines[lineIndex + 1].substring(0, charIndex);
                g.setColor(65280);
                g.drawString(current, 30 + 1, textY + (lineIndex + 1 - lineIndex) * fontHeight, 20);
                g.drawString(current, 30 - 1, textY + (lineIndex + 1 - lineIndex) * fontHeight, 20);
                g.drawString(current, 30, textY + (lineIndex + 1 - lineIndex) * fontHeight - 1, 20);
                g.drawString(current, 30, textY + (lineIndex + 1 - lineIndex) * fontHeight + 1, 20);
                g.setColor(255);
                g.drawString(current, 30, textY + (lineIndex + 1 - lineIndex) * fontHeight, 20);
            } else {
                textStage++;
                charIndex = 0;
            }
        }
        // Both lines are shown in full, and textDone tells handleKey that the next press moves on.
        if (textStage == 2) {
            textDone = true;
            for (int i = 0; i < 2; i++) {
                g.setColor(65280);
                g.drawString(dialogLines[lineIndex + i], 30 + 1, textY + (lineIndex + i - lineIndex) * fontHeight, 20);
                g.drawString(dialogLines[lineIndex + i], 30 - 1, textY + (lineIndex + i - lineIndex) * fontHeight, 20);
                g.drawString(dialogLines[lineIndex + i], 30, textY + (lineIndex + i - lineIndex) * fontHeight + 1, 20);
                g.drawString(dialogLines[lineIndex + i], 30, textY + (lineIndex + i - lineIndex) * fontHeight - 1, 20);
                g.setColor(255);
                g.drawString(dialogLines[lineIndex + i], 30, textY + (lineIndex + i - lineIndex) * fontHeight, 20);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    // draws up to four digits right-aligned at scoreX from the digit strip
    private void drawNumber(Graphics g, int scoreX, int scoreY, int score) {
        // Digits come from a 15 px wide strip with digit d at offset d * 15, shown one 15x18 clip
        // per digit; the ones digit sits at scoreX and each higher digit one width to the left.
        // Values are meant to be 0 to 9999.
        int digitWidth = 15;
        int digitHeight = 18;
        // For 1220 the thousands window shows 1, hundreds 2, tens 2, and the shared ones step
        // below shows 0.
        if (score > 999) {
            g.setClip(scoreX - 3 * digitWidth, scoreY, digitWidth, digitHeight);
            g.drawImage(numberImage, scoreX - 3 * digitWidth - (score / 1000 * digitWidth), scoreY, 0);
            g.setClip(scoreX - 2 * digitWidth, scoreY, digitWidth, digitHeight);
            g.drawImage(numberImage, scoreX - 2 * digitWidth - (score % 1000 / 100 * digitWidth), scoreY, 0);
            g.setClip(scoreX - digitWidth, scoreY, digitWidth, digitHeight);
            g.drawImage(numberImage, scoreX - digitWidth - (score / 10 % 10 * digitWidth), scoreY, 0);
        } else if (score > 99) {
            g.setClip(scoreX - 2 * digitWidth, scoreY, digitWidth, digitHeight);
            g.drawImage(numberImage, scoreX - 2 * digitWidth - (score / 100 * digitWidth), scoreY, 0);
            g.setClip(scoreX - digitWidth, scoreY, digitWidth, digitHeight);
            g.drawImage(numberImage, scoreX - digitWidth - (score % 100 / 10 * digitWidth), scoreY, 0);
        } else if (score > 9) {
            g.setClip(scoreX - digitWidth, scoreY, digitWidth, digitHeight);
            g.drawImage(numberImage, scoreX - digitWidth - (score / 10 * digitWidth), scoreY, 0);
        }
        // The ones digit is drawn for every value, so 0 still shows a single 0.
        g.setClip(scoreX, scoreY, digitWidth, digitHeight);
        g.drawImage(numberImage, scoreX - (score % 10 * digitWidth), scoreY, 0);
    }

    /**
     * Loads a PNG from the resource root; on failure it prints the error and returns null.
     */
    private static Image loadPng(String imageName) {
        Image img = null;
        try {
            img = Image.createImage("/" + imageName + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Starts the frame loop in run; calling it again would start a second loop thread.
     */
    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    // always centered on the screen; x and anchor are not used
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor) {
        // Four copies offset one pixel diagonally in outlineColor form the outline, then one copy
        // in textColor is drawn on top.
        g.setColor(outlineColor);
        g.drawString(text, 119, y - 1, 17);
        g.drawString(text, 121, y - 1, 17);
        g.drawString(text, 119, y + 1, 17);
        g.drawString(text, 121, y + 1, 17);
        g.setColor(textColor);
        g.drawString(text, 120, y, 17);
    }

    /**
     * Shows the quiz at questionIndex: the question wrapped at 160 px from y 107, then both
     * answers a line apart, with the A and B icons cut from one strip beside the soft keys.
     */
    private void drawQuestion(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(tiwenImage, (240 - tiwenImage.getWidth()) / 2, 67, 0);
        g.drawImage(titleTextImage, 0, 20, 0);
        drawOutlinedText(g, "睿博士学堂", 120, 70, 16777215, 0, 17);
        String[] wrapped = wrapText(customerInfos[questionIndex].question, 160);
        for (int i = 0; i < wrapped.length; i++) {
            drawOutlinedText(g, wrapped[i], 120, 107 + i * fontHeight, 16777215, 0, 17);
        }
        drawOutlinedText(g, customerInfos[questionIndex].firstAnswer, 120, 90 + 4 * fontHeight, 16777215, 0, 17);
        drawOutlinedText(g, customerInfos[questionIndex].secondAnswer, 120, 90 + 5 * fontHeight, 16777215, 0, 17);
        g.setClip(10, 230, 25, 25);
        g.drawImage(abImage, 10, 230, 0);
        // The right icon uses the same 25x25 window size, moved 25 px into abImage so it shows the
        // second icon.
        g.setClip(240 - 35, 230, 25, 25);
        g.drawImage(abImage, 240 - 60, 230, 0);
        g.setClip(0, 0, 240, 320);
        // After an answer the banner is the upper 41 px of ansImage for a wrong answer and the
        // lower 41 px for a right one.
        if (answerShown) {
            if (!answerRight) {
                g.setClip(51, 140, 137, 41);
                g.drawImage(ansImage, 51, 140, 0);
            } else {
                g.setClip(51, 140, 137, 41);
                g.drawImage(ansImage, 51, 140 - 41, 0);
            }
            // The banner stays for 21 frames; then play resumes, and a right answer also starts a
            // buff.
            if (++answerTimer > 20) {
                phase = P_GAME;
                answerShown = false;
                answerTimer = 0;
                if (answerRight) {
                    showEffect = true;
                    effectActive = true;
                    Random random = new Random();
                    // Math.abs of nextInt() % 4 gives 0 to 3, and that kind's effect picture is
                    // loaded.
                    effectIndex = Math.abs(random.nextInt() % 4);
                    effectImage = loadUiImage("texiao" + effectIndex, 2, null);
                    // Buff 3 doubles the door-open wait from 9 to 18 frames until drawGame ends
                    // it.
                    if (effectIndex == 3) {
                        spawnInterval = 18;
                    }
                }
            }
        }
    }

    /**
     * Reads Wkbiao.tbd: an int count, then per record a byte, three UTF strings and a correctKey
     * byte, where 1 makes the left soft key right and 2 the right soft key.
     */
    private void loadQuestionTable() {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(getClass().getResourceAsStream("/Wkbiao.tbd"));
            int count = dis.readInt();
            customerInfos = new CustomerInfo[count];
            for (int i = 0; i < count; i++) {
                customerInfos[i] = new CustomerInfo();
            }
            for (int i = 0; i < count; i++) {
                // The first byte of each record is read and discarded. correctKey is compared in
                // handleKey to choose the correct soft key.
                dis.readByte();
                customerInfos[i].question = dis.readUTF();
                customerInfos[i].firstAnswer = dis.readUTF();
                customerInfos[i].secondAnswer = dis.readUTF();
                customerInfos[i].correctKey = dis.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the tags of up to 25 collected tips into collectedIds, pads the rest with -1 and
     * saves; tips beyond the 25th are not written.
     */
    private void saveProgress() {
        for (int i = 0; i < 25; i++) {
            if (i < collectedTips.size()) {
                TaggedName tip = (TaggedName) collectedTips.elementAt(i);
                collectedIds[i] = tip.tag;
            } else {
                collectedIds[i] = -1;
            }
        }
        GameScreen.saveGame();
    }

    // soft-key buttons: bottom left, bottom right and the raised right one
    private void drawSoftKeys(Graphics g, boolean left, boolean right, boolean upper) {
        // teseImage is a strip of four labels, each h = height / 4 high; the left key shows row 1,
        // the right key row 3 and the raised key row 0, each shifted into a w by h clip.
        int buttonW = buttonImage.getWidth();
        int buttonH = buttonImage.getHeight();
        int w = teseImage.getWidth();
        int h = teseImage.getHeight() / 4;
        // Labels sit 4 px above the bottom of their button.
        int ch = 4;
        if (left) {
            g.setClip(0, 320 - buttonH, buttonW, buttonH);
            g.drawImage(buttonImage, 0, 320 - buttonH, 0);
            g.setClip(12, 320 - h - ch, w, h);
            g.drawImage(teseImage, 12, 320 - h - ch - h, 0);
        }
        if (right) {
            g.setClip(240 - buttonW, 320 - buttonH, buttonW, buttonH);
            g.drawImage(buttonImage, 240 - buttonW, 320 - buttonH, 0);
            g.setClip(240 - w - 12, 320 - h - ch, w, h);
            g.drawImage(teseImage, 240 - w - 12, 320 - h - ch - h * 3, 0);
        }
        if (upper) {
            g.setClip(240 - buttonW, 266 - buttonH, buttonW, buttonH);
            g.drawImage(buttonImage, 240 - buttonW, 266 - buttonH, 0);
            g.setClip(240 - w - 12, 266 - h - ch, w, h);
            g.drawImage(teseImage, 240 - w - 12, 266 - h - ch - 0, 0);
        }
    }

    /**
     * Always records the scene being left in returnScene, so a caller that needs another loading
     * path must overwrite it after this call.
     */
    private void setScene(int newScene) {
        returnScene = scene;
        scene = newScene;
        if (newScene == S_GAME_LOADING) {
            Random random = new Random();
            // Picks tip 0 to 24 at random, so the tips table needs at least 25 entries.
            int index = Math.abs(random.nextInt() % 25);
            currentTip = tipEntries[index].label;
            // Adds the tip only if no collected tip has the same tag: the loop breaks on a match
            // and appends when it reaches the last element without one.
            if (collectedTips.size() != 0) {
                for (int i = 0; i < collectedTips.size(); i++) {
                    TaggedName collected = (TaggedName) collectedTips.elementAt(i);
                    if (tipEntries[index].tag == collected.tag) {
                        break;
                    }
                    if (i == collectedTips.size() - 1) {
                        collectedTips.addElement(tipEntries[index]);
                    }
                }
            } else {
                collectedTips.addElement(tipEntries[index]);
            }
            // questionIndex cycles from 0 to 15 on every loading screen and picks the question shown in
            // drawQuestion, so the question table needs at least 16 records.
            if (++questionIndex > 15) {
                questionIndex = 0;
            }
        }
    }

    /**
     * Clears to black, then draws the current scene; many scenes also advance counters and some
     * change scene from here, so painting also drives the game's timing.
     */
    protected final void paint(Graphics g) {
        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        switch (scene) {
            // Sound prompt: the left soft key means yes and the right no, handled in handleKey
            // case 0.
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(gameTitleImage, 120, 20, 17);
                g.setColor(16777215);
                g.drawImage(logoImage, (240 - logoImage.getWidth()) / 2, 206, 0);
                g.drawString("是否开启声音？", 120, 180, 17);
                g.drawString("是", 3, 320 - fontHeight - 3, 0);
                g.drawString("否", 240 - noWidth - 3, 320 - fontHeight - 3, 0);
                return;
            case S_GAME_LOADING:
                g.setClip(0, 0, 240, 320);
                g.drawImage(loadingImage, 0, 0, 0);
                g.drawImage(titleTextImage, 0, 10, 0);
                g.drawImage(loadingZImage, 10, 250, 0);
                drawOutlinedText(g, "睿博士学堂", 120, 40, 0, 16777215, 17);
                // The loading tip is wrapped at 220 px and drawn line by line from y 90.
                String[] lines = wrapText(currentTip, 220);
                for (int i = 0; i < lines.length; i++) {
                    drawOutlinedText(g, lines[i], 120, 90 + i * fontHeight, 0, 16777215, 17);
                }
                g.setClip(0, 0, 240, 320);
                // resources are swapped over several frames
                switch (returnScene) {
                    // From scene 0, from the game or from LOGO: steps 1 to 9 drop game images and
                    // load menu images, and the frame after step 10 changes scene, so a load spans
                    // eleven frames.
                    case 0:
                        if (stepIndex != 10) {
                            stepIndex++;
                        } else {
                            // Ends on level select when toLevelSelect is set, on the intro when
                            // pauseIndex is 0 (as at first start), otherwise on the main menu.
                            if (toLevelSelect != 0) {
                                setScene(12);
                            } else if (pauseIndex == 0) {
                                setScene(S_INTRO);
                            } else {
                                setScene(2);
                            }
                            stepIndex = 0;
                        }
                        // Step 1 only drops references; the following steps load the menu set.
                        if (stepIndex == 1) {
                            tipkImage = null;
                            ingameMenuImages = null;
                            abImage = null;
                            ansImage = null;
                            bodyImage = null;
                            buttonImage = null;
                            chairImage = null;
                            itemImage = null;
                            floorImage = null;
                            tiwenImage = null;
                            faceImages = null;
                            scoreBarImage = null;
                            guageImages = null;
                            guankImage = null;
                            hair0Images = null;
                            hair1Images = null;
                            handImages = null;
                            handleImages = null;
                            doorImages = null;
                            wallImage = null;
                            shibaiImages = null;
                            numberImage = null;
                            sofaImage = null;
                            supposeImages = null;
                            timeBoardImage = null;
                            yingziImage = null;
                        } else if (stepIndex == 2) {
                            innerMenuImage = null;
                            assistBgImage = loadUiImage("assist_backdrop", 2, null);
                            menuBgImage = loadUiImage("fengmian", 2, null);
                            protagonistImage = loadUiImage("protagonist", 2, null);
                            arrowImage = loadUiImage("arrowhead", 2, null);
                            thinkImage = loadUiImage("think", 2, null);
                        } else if (stepIndex == 3) {
                            diuImage = loadUiImage("diu", 2, null);
                            gameTitleImage = loadPng("gameTitle");
                            menusBgImage = loadUiImage("menusbg", 2, null);
                            menuCharImages = new Image[2];
                            carImages = new Image[2];
                            for (int i = 0; i < 2; i++) {
                                menuCharImages[i] = loadUiImage("menuschar" + i, 2, null);
                                carImages[i] = loadUiImage("car" + i, 2, null);
                            }
                        } else if (stepIndex == 4) {
                            aboutImage = loadUiImage("about", 2, null);
                            helpImage = loadUiImage("help", 2, null);
                            buttonImage = loadUiImage("button", 2, null);
                            teseImage = loadUiImage("tese", 2, null);
                            ahImage = loadUiImage("ah_k", 2, null);
                        } else if (stepIndex == 5) {
                            choiceBgImage = loadUiImage("choice", 2, null);
                            choiceBoxImages = new Image[2];
                            choiceNumImages = new Image[2];
                            for (int i = 0; i < 2; i++) {
                                choiceBoxImages[i] = loadUiImage("gkkuang_" + i, 2, null);
                                choiceNumImages[i] = loadUiImage("gkshu_" + i, 2, null);
                            }
                        } else if (stepIndex == 6) {
                            pointerImage = loadUiImage("pointer", 2, null);
                            for (int i = 0; i < 2; i++) {
                                soundYesNoImages[i] = loadUiImage("sound_yesno" + i, 2, null);
                            }
                            goldImage = loadUiImage("gold", 2, null);
                        } else if (stepIndex == 7) {
                            endKeyImage = loadUiImage("endkey", 2, null);
                            keyTipImage = loadUiImage("keytip", 2, null);
                            normImage = loadUiImage("normss", 2, null);
                            newGameTipImage = loadUiImage("newgametips", 2, null);
                            // Every pixel is 0xD0000000, black with alpha 0xD0, about 82% opaque,
                            // so overlay strips dim without hiding.
                            pixelBuf = new int[240 * 32];
                            for (int i = 0; i < pixelBuf.length; i++) {
                                pixelBuf[i] = 0xD0000000;
                            }
                            overlayImage = Image.createRGBImage(pixelBuf, 240, 32, true);
                        } else if (stepIndex == 8) {
                            anyKeyImage = loadUiImage("anykey", 2, null);
                            cjImage = loadUiImage("cj", 2, null);
                            charChImage = loadUiImage("char_ch", 2, null);
                            chenghaoImage = loadUiImage("chenghao", 2, null);
                            bfsNumberImage = loadUiImage("bfs", 2, null);
                            dfhImage = loadUiImage("dfh", 2, null);
                            wrapText(introText, 200);
                            wrapText(aboutText, 200);
                            chosenLevel = 0;
                            // Both cars start just off-screen on opposite sides with a random
                            // picture and speed.
                            carXA = 240;
                            carXB = -120;
                            carIndexA = randomCarIndex();
                            carSpeedA = randomCarSpeed();
                            carIndexB = randomCarIndex();
                            carSpeedB = randomCarSpeed();
                        } else if (stepIndex == 9 && soundOn) {
                            gameMusic.play();
                        }
                        break;
                    // From the main menu or level select: steps 1 to 9 drop menu images, load the
                    // room and customer sets and reset the level state, then S_GAME starts.
                    case 2:
                        if (stepIndex != 10) {
                            stepIndex++;
                        } else {
                            setScene(S_GAME);
                            stepIndex = 0;
                        }
                        if (stepIndex == 1) {
                            aboutImage = null;
                            anyKeyImage = null;
                            arrowImage = null;
                            charChImage = null;
                            chenghaoImage = null;
                            choiceBgImage = null;
                            cjImage = null;
                            dfhImage = null;
                            floorImage = null;
                            menuBgImage = null;
                            choiceBoxImages = null;
                            choiceNumImages = null;
                            protagonistImage = null;
                            keyTipImage = null;
                            normImage = null;
                            newGameTipImage = null;
                            // Collects garbage right after the menu images are released, before
                            // the game images are loaded.
                            System.gc();
                        } else if (stepIndex == 2) {
                            wallImage = loadUiImage("wall", 2, null);
                            chairImage = loadUiImage("chair", 2, null);
                            guankImage = loadUiImage("guank", 2, null);
                            guanNumImage = loadUiImage("guans", 2, null);
                            // Levels 0 to 3 use the first floor and levels 4 and up the second.
                            if (level < 4) {
                                floorImage = loadUiImage("diban_0", 2, null);
                            } else {
                                floorImage = loadUiImage("diban_1", 2, null);
                            }
                            doorImages = new Image[2];
                            for (int i = 0; i < 2; i++) {
                                doorImages[i] = loadUiImage("men_" + i, 2, null);
                            }
                            innerMenuImage = loadUiImage("neicaidan", 2, null);
                            itemImage = loadUiImage("daoju", 2, null);
                            sofaImage = loadUiImage("sofa", 2, null);
                        } else if (stepIndex == 3) {
                            hair0Images = new Image[5];
                            hair1Images = new Image[5];
                            for (int i = 0; i < 5; i++) {
                                hair0Images[i] = loadUiImage("hair0_" + i, 2, null);
                                hair1Images[i] = loadUiImage("hair1_" + i, 2, null);
                            }
                            bodyImage = loadUiImage("body", 2, null);
                            faceImages = new Image[3];
                            clothImages = new Image[3];
                            for (int i = 0; i < 3; i++) {
                                faceImages[i] = loadUiImage("face" + i, 2, null);
                                clothImages[i] = loadUiImage("cloth" + i, 2, null);
                            }
                            // Rebuilds the nine seats from slotXs and slotYs, all free, with the
                            // first three as sofas.
                            slots.removeAllElements();
                            for (int i = 0; i < 9; i++) {
                                SlotInfo slot = new SlotInfo();
                                slot.posX = slotXs[i];
                                slot.posY = slotYs[i];
                                if (i < 3) {
                                    slot.kind = 0;
                                } else {
                                    slot.kind = 1;
                                }
                                slot.free = true;
                                slots.addElement(slot);
                            }
                        } else if (stepIndex == 4) {
                            supposeImages = new Image[4];
                            handleImages = new Image[3];
                            for (int i = 0; i < 4; i++) {
                                supposeImages[i] = loadUiImage("suppose_" + i, 2, null);
                                if (i < 3) {
                                    handleImages[i] = loadUiImage("handle_" + i, 2, null);
                                }
                            }
                            timeBoardImage = loadUiImage("time_board", 2, null);
                            jcImage = loadUiImage("jc0", 2, null);
                            continueImage = loadUiImage("continue", 2, null);
                            passImage = loadUiImage("pass", 2, null);
                        } else if (stepIndex == 5) {
                            handImages = new Image[2];
                            ingameMenuImages = new Image[2];
                            inOnOffImages = new Image[2];
                            for (int i = 0; i < 2; i++) {
                                handImages[i] = loadUiImage("hand_" + i, 2, null);
                                ingameMenuImages[i] = loadUiImage("ingamemenu" + i, 2, null);
                                inOnOffImages[i] = loadUiImage("inonoff" + i, 2, null);
                            }
                            yingziImage = loadUiImage("yingzi", 2, null);
                            loadUiImage("employee", 2, null);
                            loadUiImage("employeet", 2, null);
                        } else if (stepIndex == 6) {
                            numberImage = loadUiImage("shuzi", 2, null);
                            abImage = loadUiImage("ab", 2, null);
                            ansImage = loadUiImage("ans", 2, null);
                            guageImages = new Image[3];
                            for (int i = 0; i < guageImages.length; i++) {
                                guageImages[i] = loadUiImage("guage_" + i, 2, null);
                            }
                            tiwenImage = loadUiImage("tiwenw", 2, null);
                            buffImage = loadUiImage("buff", 2, null);
                        } else if (stepIndex == 7) {
                            headImage = loadUiImage("touxiang", 2, null);
                            // Dialog images and text are loaded only for level 0 (opening dialog)
                            // and level 15 (closing dialog).
                            if (level == 0 || level == 15) {
                                diaKeyImages = new Image[2];
                                endKeyImage = loadUiImage("endkey", 2, null);
                                for (int i = 0; i < 2; i++) {
                                    diaKeyImages[i] = loadUiImage("dia_key" + i, 2, null);
                                }
                                diuhuaImage = loadUiImage("diuhua", 2, null);
                                if (level == 0) {
                                    dialogLines = wrapText(dialogTexts[0], 170);
                                } else {
                                    dialogLines = wrapText(dialogTexts[1], 170);
                                }
                            }
                        } else if (stepIndex == 8) {
                            endkImage = loadUiImage("endk", 2, null);
                            scoreBarImage = loadUiImage("fenbiao", 2, null);
                            shibaiImages = new Image[2];
                            for (int i = 0; i < 2; i++) {
                                shibaiImages[i] = loadUiImage("shibai_" + i, 2, null);
                            }
                            tipkImage = loadUiImage("tipk", 2, null);
                        } else if (stepIndex == 9) {
                            // Prepares the tutorial customer at a fixed spot with parts[0] 0 and
                            // state 2.
                            customer = new Role();
                            customer.randomize();
                            customer.parts[0] = 0;
                            customer.state = 2;
                            customer.posX = 94;
                            customer.posY = 75;
                            slideIndex = 0;
                            // Resets every per-level counter; money starts at 100, so level 0
                            // needs 70 more to reach 170.
                            spawnInterval = 9;
                            showEffect = false;
                            pauseIndex = 0;
                            customerWaiting = false;
                            autoSpawn = true;
                            roleCount = 0;
                            spawnTimer = 0;
                            spawnTick = 0;
                            roleHeld = false;
                            controlMode = 0;
                            selectedRole = 0;
                            money = 100;
                            roles.removeAllElements();
                            // Only level 0 starts with the dialog, which leads into the tutorial;
                            // other levels start in play.
                            if (level == 0) {
                                phase = P_DIA;
                            } else {
                                phase = P_GAME;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Flushes pending paints while still in paint before the next loading step.
                serviceRepaints();
                return;
            case 2:
                g.setClip(0, 0, 240, 320);
                g.drawImage(menuBgImage, 0, 0, 0);
                animTick++;
                // The panel rises 10 px per frame from 320 and stops at 130 after 19 frames; only
                // then can menu keys act.
                if (slideY > 135) {
                    slideY -= 10;
                } else {
                    menuSliding = false;
                }
                drawCars(g);
                drawMainMenu(g, slideY);
                if (!menuSliding) {
                    // The up arrow is hidden on the first item and the down arrow on the last.
                    if (menuIndex != 0) {
                        g.setClip(38, 117 - animTick % 3, 27, 20);
                        g.drawImage(arrowImage, 38, 117 - animTick % 3, 0);
                    }
                    if (menuIndex != menuItems.length - 1) {
                        g.setClip(38, 290 + animTick % 3, 27, 20);
                        g.drawImage(arrowImage, 38, 270 + animTick % 3, 0);
                    }
                }
                g.setClip(0, 0, 240, 320);
                if (choosingMode) {
                    g.setClip(0, 0, 240, 320);
                    for (int i = 0; i < 10; i++) {
                        g.drawImage(overlayImage, 0, i * 32, 0);
                    }
                    // The new-game confirm stays until a soft key is pressed, so it leaves the
                    // switch before the timeout.
                    if (menuIndex == 0) {
                        g.drawImage(newGameTipImage, 120, 160, 3);
                        g.setClip(12, 285, 25, 25);
                        g.drawImage(keyTipImage, 12, 285, 0);
                        g.setClip(203, 285, 25, 25);
                        g.drawImage(keyTipImage, 178, 285, 0);
                        break;
                    }
                    g.drawImage(normImage, 120, 160, 3);
                    // animTick also rises at the top of this case, so it grows by two per frame
                    // here and the notice closes after about 16 frames.
                    if (++animTick > 30) {
                        animTick = 0;
                        choosingMode = false;
                    }
                    return;
                }
                return;
            case S_GAME:
                drawGame(g);
                return;
            case 4:
                return;
            case 5:
                drawQuestion(g);
                break;
            case 6:
                drawAchievements(g);
                return;
            case S_GAME_HELP_PLOT:
                g.drawImage(assistBgImage, 0, 0, 0);
                g.drawImage(helpImage, 120, 5, 17);
                g.drawImage(ahImage, 120, 95, 17);
                // Help text is drawn from textScrollY inside a 180 px tall window starting at y
                // 105, using TextWrapper.lineCount right after the draw.
                g.setClip(0, 105, 240, 180);
                TextWrapper.drawWrapped(g, introText, 120, textScrollY, 180, 17, 2884355, font);
                g.setClip(0, 105, 240, 180 / fontHeight * fontHeight);
                // Scrolling is only offered when the text has more lines than 150 / fontHeight;
                // with fontHeight 16 and 20 lines the lowest allowed textScrollY is 105 - (20 - 9)
                // * 16 = -71.
                if (TextWrapper.lineCount > 150 / fontHeight) {
                    if (textScrollY < 105) {
                        canScrollUp = true;
                    } else {
                        canScrollUp = false;
                    }
                    if (textScrollY > 105 - (TextWrapper.lineCount - 150 / fontHeight) * fontHeight) {
                        canScrollDown = true;
                    } else {
                        canScrollDown = false;
                    }
                } else {
                    canScrollUp = false;
                    canScrollDown = false;
                }
                // The up and down arrows are two 25 px halves of one picture, each shown only when
                // that direction can scroll.
                if (canScrollUp) {
                    g.setClip(124, 296, 27, 25);
                    g.drawImage(arrowDownImage, 124, 296, 0);
                }
                if (canScrollDown) {
                    g.setClip(96, 296, 27, 25);
                    g.drawImage(arrowDownImage, 96, 271, 0);
                }
                drawSoftKeys(g, false, true, false);
                return;
            case S_GAME_ABOUT:
                g.drawImage(assistBgImage, 0, 0, 0);
                g.drawImage(aboutImage, 120, 10, 17);
                g.drawImage(ahImage, 120, 95, 17);
                g.setClip(0, 105, 240, 180);
                TextWrapper.drawWrapped(g, aboutText, 120, textScrollY, 180, 17, 2884355, font);
                g.setClip(0, 105, 240, 180 / fontHeight * fontHeight);
                if (TextWrapper.lineCount > 150 / fontHeight) {
                    if (textScrollY < 105) {
                        canScrollUp = true;
                    } else {
                        canScrollUp = false;
                    }
                    if (textScrollY > 105 - (TextWrapper.lineCount - 150 / fontHeight) * fontHeight) {
                        canScrollDown = true;
                    } else {
                        canScrollDown = false;
                    }
                } else {
                    canScrollUp = false;
                    canScrollDown = false;
                }
                if (canScrollUp) {
                    g.setClip(124, 296, 27, 25);
                    g.drawImage(arrowDownImage, 124, 296, 0);
                }
                if (canScrollDown) {
                    g.setClip(96, 296, 27, 25);
                    g.drawImage(arrowDownImage, 96, 271, 0);
                }
                drawSoftKeys(g, false, true, false);
                return;
            // Yes/no confirmation; the question depends on where it was opened from: the main menu
            // or pause item 4 ask about quitting, and pause item 3 or any other source asks about
            // returning to the main menu.
            case 10:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFFFFFF);
                if (returnScene == 2) {
                    g.drawImage(bgImage, 120, 160, 3);
                    g.drawString("是否退出游戏？", 120, 160, 17);
                } else if (returnScene == S_GAME && pauseIndex != 3) {
                    if (pauseIndex == 4) {
                        g.drawImage(bgImage, 120, 160, 3);
                        g.drawString("是否退出游戏？", 120, 160, 17);
                    }
                } else {
                    g.drawString("是否返回主菜单？", 120, 160, 17);
                }
                g.drawString("是", 3, 320 - fontHeight - 3, 0);
                g.drawString("否", 240 - noWidth - 3, 320 - fontHeight - 3, 0);
                return;
            case 12:
                g.drawImage(assistBgImage, 0, 0, 0);
                g.drawImage(choiceBgImage, 120, 2, 17);
                // Draws a 4x4 grid of level boxes 59 px wide and 50 px tall, where index = row * 4
                // + col; unlocked levels use the second box and digit pictures, locked ones the
                // first.
                for (int row = 0; row < 4; row++) {
                    for (int col = 0; col < 4; col++) {
                        int index = (row << 2) + col;
                        // The numbers bob with animTick, and digits are 16 px wide strips; one
                        // digit is centered, and two digits, as for level 12, are shown side by
                        // side.
                        int numY = 114 + row * 50 - 8 - animTick % 3;
                        if (unlocked[index][0]) {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(choiceBoxImages[1], 4 + col * 59, 94 + row * 50, 0);
                            if (index + 1 < 10) {
                                g.setClip(12 + col * 59 + 12, numY, 16, 24);
                                g.drawImage(choiceNumImages[1], 12 + col * 59 + 12 - (index + 1 << 4), numY, 0);
                            } else {
                                g.setClip(12 + col * 59 + 4, numY, 16, 24);
                                g.drawImage(choiceNumImages[1], 12 + col * 59 + 4 - ((index + 1) / 10 << 4), numY, 0);
                                g.setClip(12 + col * 59 + 16, numY, 16, 24);
                                g.drawImage(choiceNumImages[1], 12 + col * 59 + 16 - ((index + 1) % 10 << 4), numY, 0);
                            }
                            if (index == chosenLevel) {
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(pointerImage, 2 + col * 59, 92 + row * 50, 0);
                            }
                            if (unlocked[index][1]) {
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(diuImage, 17 + col * 59, 109 + row * 50, 0);
                            }
                        } else {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(choiceBoxImages[0], 4 + col * 59, 94 + row * 50, 0);
                            if (index + 1 < 10) {
                                g.setClip(12 + col * 59 + 12, numY, 16, 24);
                                g.drawImage(choiceNumImages[0], 12 + col * 59 + 12 - (index + 1 << 4), numY, 0);
                            } else {
                                g.setClip(12 + col * 59 + 4, numY, 16, 24);
                                g.drawImage(choiceNumImages[0], 12 + col * 59 + 4 - ((index + 1) / 10 << 4), numY, 0);
                                g.setClip(12 + col * 59 + 16, numY, 16, 24);
                                g.drawImage(choiceNumImages[0], 12 + col * 59 + 16 - ((index + 1) % 10 << 4), numY, 0);
                            }
                        }
                    }
                    g.setClip(0, 0, 240, 320);
                }
                drawSoftKeys(g, true, true, false);
                return;
            case S_INTRO:
                // The title drops 10 px per frame from -80 and stops once titleY passes 0.
                if (titleY <= 0) {
                    titleY += 10;
                } else {
                    titleDone = true;
                }
                g.drawImage(menuBgImage, 0, 0, 0);
                g.drawImage(gameTitleImage, 120, titleY, 17);
                drawCars(g);
                animTick++;
                // The any-key prompt blinks, shown 6 of every 10 frames after the title stops.
                if (titleDone && animTick % 10 < 6) {
                    g.drawImage(anyKeyImage, 120, 280, 17);
                }
                return;
            // Suspended screen from hideNotify; any key in handleKey restores the previous scene.
            case 16:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(-1);
                g.drawString("按任意键继续", 120, 160, 17);
                return;
            case 17:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(bgImage, 120, 160, 3);
                g.setColor(255);
                g.drawString("更多精彩游戏", 120, 140, 17);
                g.drawString("尽在游戏频道", 120, 160, 17);
                g.drawString("是", 3, 320 - fontHeight - 3, 0);
                g.drawString("否", 240 - noWidth - 3, 320 - fontHeight - 3, 0);
                return;
            case 18:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(-1);
                g.drawString("更多精彩游戏", 120, 140, 17);
                g.drawString("尽在游戏频道", 120, 160, 17);
                g.drawString("wap.games.example", 120, 180, 17);
                g.drawString("是", 3, 320 - fontHeight - 3, 0);
                g.drawString("否", 240 - noWidth - 3, 320 - fontHeight - 3, 0);
                return;
            case LOGO:
                // The splash runs for 59 frames; on the 60th it is unloaded and the first loading
                // screen starts.
                if (++frameCount < 60) {
                    logoScreen.paintIntro(g);
                    break;
                }
                logoScreen.unloadImages();
                setScene(S_GAME_LOADING);
                // returnScene is forced to 0 so loading builds the menu set and, with pauseIndex
                // still 0, ends on the intro.
                returnScene = 0;
                titleMusic = null;
                // The title music is dropped and the game music is created here, playing or
                // stopped to match the choice made on the sound prompt.
                gameMusic = new MusicPlayer("/game.mid", "audio/midi", true);
                if (soundOn) {
                    gameMusic.play();
                } else {
                    gameMusic.stop();
                }
                returnScene = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Draws four visible rows 32 px apart, each clipped to 88x24 from a strip with one 24 px label
     * per item, starting at menuScrollPos; the cursor row is redrawn from the highlighted strip at
     * menuIndex.
     */
    private void drawMainMenu(Graphics g, int menuY) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(gameTitleImage, 120, titleY, 17);
        g.drawImage(protagonistImage, 46, menuY + 8, 0);
        g.drawImage(menusBgImage, 0, menuY, 0);
        for (int h = 0; h < 4; h++) {
            g.setClip(8, menuY + 19 + (h << 5), 88, 24);
            g.drawImage(menuCharImages[0], 8, menuY + 19 + (h << 5) - (menuScrollPos + h) * 24, 0);
        }
        g.setClip(8, menuY + 19 + (menuRow << 5), 88, 24);
        g.drawImage(menuCharImages[1], 8, menuY + 19 + (menuRow << 5) - menuIndex * 24, 0);
        // the sound item shows its on/off state
        if (menuScrollPos > 0 && menuScrollPos < 5) {
            if (menuIndex == 4) {
                g.setClip(60, menuY + 20 + (4 - menuScrollPos << 5), 22, 22);
                if (soundOn) {
                    g.drawImage(soundYesNoImages[1], 60, menuY + 20 + (4 - menuScrollPos << 5), 0);
                } else {
                    g.drawImage(soundYesNoImages[1], 38, menuY + 20 + (4 - menuScrollPos << 5), 0);
                }
            } else {
                g.setClip(60, menuY + 20 + (4 - menuScrollPos << 5), 22, 22);
                if (soundOn) {
                    g.drawImage(soundYesNoImages[0], 60, menuY + 20 + (4 - menuScrollPos << 5), 0);
                } else {
                    g.drawImage(soundYesNoImages[0], 38, menuY + 20 + (4 - menuScrollPos << 5), 0);
                }
            }
        }
    }

    /**
     * Shows the title earned from progressCount, the percentage of 16 correct answers and one
     * collected tip per page.
     */
    private void drawAchievements(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(assistBgImage, 0, 0, 0);
        g.drawImage(cjImage, 120, 10, 17);
        g.drawImage(charChImage, 20, 100, 0);
        g.setClip(78, 100, 70, 19);
        // Titles come from a strip of 19 px rows: up to 5 right answers shows one row, 6 to 10 the
        // next, more than 10 the third.
        if (progressCount > 5 && progressCount <= 10) {
            g.drawImage(chenghaoImage, 78, 81, 0);
        } else if (progressCount > 10) {
            g.drawImage(chenghaoImage, 78, 62, 0);
        } else if (progressCount <= 5) {
            g.drawImage(chenghaoImage, 78, 100, 0);
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(dfhImage, 200, 100, 0);
        // Four right answers give 25 and sixteen give 100; progressCount has no cap here, so the
        // value can exceed 100, drawn with 17 px digits.
        int percent = (int) (progressCount / 16.0 * 100.0);
        if (percent > 999) {
            g.setClip(129, 100, 17, 17);
            g.drawImage(bfsNumberImage, 129 - percent / 1000 * 17, 100, 0);
            g.setClip(146, 100, 17, 17);
            g.drawImage(bfsNumberImage, 146 - percent % 1000 / 100 * 17, 100, 0);
            g.setClip(163, 100, 17, 17);
            g.drawImage(bfsNumberImage, 163 - percent / 10 % 10 * 17, 100, 0);
        } else if (percent > 99) {
            g.setClip(146, 100, 17, 17);
            g.drawImage(bfsNumberImage, 146 - percent / 100 * 17, 100, 0);
            g.setClip(163, 100, 17, 17);
            g.drawImage(bfsNumberImage, 163 - percent % 100 / 10 * 17, 100, 0);
        } else if (percent > 9) {
            g.setClip(163, 100, 17, 17);
            g.drawImage(bfsNumberImage, 163 - percent / 10 * 17, 100, 0);
        }
        g.setClip(180, 100, 17, 17);
        g.drawImage(bfsNumberImage, 180 - percent % 10 * 17, 100, 0);
        g.setClip(0, 0, 240, 320);
        // tipPage is 1-based, so page 1 shows element 0; at least one collected tip is needed.
        TaggedName tip = (TaggedName) collectedTips.elementAt(tipPage - 1);
        String[] lines = wrapText(tip.label, 200);
        for (int i = 0; i < lines.length; i++) {
            drawOutlinedText(g, lines[i], 120, 130 + i * fontHeight, 16777215, 0, 17);
        }
        drawOutlinedText(g, tipPage + "/" + tipPageCount, 120, 300, 0, 11142405, 17);
        drawSoftKeys(g, false, true, false);
    }

    /**
     * Lowercases the name and loads /ui/<name>.p through the shared cache; the second and third
     * arguments are not read. On an exception it returns a new 2x2 image instead of null.
     */
    private static Image loadUiImage(String name, int unused, String key) {
        if (name != null) {
            name = name.toLowerCase();
        }
        try {
            String path = "/ui/" + name + ".p";
            Image image;
            // Only a key already present with a null value is reloaded and stored; a miss loads
            // without caching.
            if (imageCache.containsKey(path)) {
                if ((image = (Image) imageCache.get(path)) == null) {
                    image = ImageLoader.loadImage(path);
                    imageCache.put(path, image);
                }
            } else {
                image = ImageLoader.loadImage(path);
            }
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return Image.createImage(2, 2);
        }
    }

    private static int randomCarIndex() {
        Random random = new Random();
        // Gives 0 or 1, the index of a car picture.
        return Math.abs(random.nextInt() % 2);
    }

    private static int randomCarSpeed() {
        Random random = new Random();
        // Math.abs of a remainder by 5 is 0 to 4, so speeds are 5 to 9 px per frame.
        return Math.abs(random.nextInt() % 5) + 5;
    }

    // two cars drive across the bottom of the menu in opposite directions
    private void drawCars(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Car A wraps once it passes x -120, entering again from 240 with a new picture and speed.
        carXA -= carSpeedA;
        if (carXA < -120) {
            carXA = 240;
            carIndexA = randomCarIndex();
            carSpeedA = randomCarSpeed();
        }
        carXB += carSpeedB;
        if (carXB > 240) {
            carXB = -120;
            carIndexB = randomCarIndex();
            carSpeedB = randomCarSpeed();
        }
        // Anchor 36 is BOTTOM|LEFT; car B is drawn with transform 2, a horizontal mirror, so it
        // faces its direction of travel.
        g.drawImage(carImages[carIndexA], carXA, 256, 36);
        g.drawRegion(carImages[carIndexB], 0, 0, carImages[carIndexB].getWidth(), carImages[carIndexB].getHeight(), 2,
                carXB, 292, 36);
    }

    /**
     * Keeps returnScene as the current scene, the main menu, so loading takes the game path and
     * starts level 0.
     */
    private void startNewGame() {
        level = 0;
        setScene(S_GAME_LOADING);
    }

    /**
     * Acts on lastKey for the current scene and phase; most branches change scene or state and
     * return at once, and it is called from keyPressed and pointerPressed.
     */
    private void handleKey() {
        switch (scene) {
            case 0:
                // The left soft key turns sound on and starts the title music; either key moves on
                // to the splash.
                if (lastKey == -6) {
                    setScene(LOGO);
                    soundOn = true;
                    titleMusic = new MusicPlayer("/g.mid", "audio/midi", false);
                    titleMusic.play();
                    return;
                }
                if (lastKey == -7) {
                    setScene(LOGO);
                    soundOn = false;
                    return;
                }
                break;
            case 2:
                if (!choosingMode && !menuSliding) {
                    // Up and down are clamped to the eight items; the cursor row changes first,
                    // and the window scrolls only when the row would leave 0 to 3.
                    if (lastKey == -1 || lastKey == 50) {
                        menuIndex--;
                        menuRow--;
                        menuIndex = menuIndex < 0 ? 0 : menuIndex;
                        if (menuRow < 0) {
                            if (menuScrollPos > 0) {
                                menuScrollPos--;
                            }
                            menuRow = 0;
                        }
                    } else if (lastKey == -2 || lastKey == 56) {
                        menuIndex++;
                        menuRow++;
                        menuIndex = menuIndex > menuItems.length - 1 ? menuItems.length - 1 : menuIndex;
                        // menuRow is the cursor row inside the visible window (0 to 3).
                        // menuScrollPos is the top item (0 to 4), so 8 items fit a 4-row window.
                        if (menuRow > 3) {
                            if (menuScrollPos < 4) {
                                menuScrollPos++;
                            }
                            menuRow = 3;
                        }
                    }
                    // Only fire or key 5 selects; all other keys end here.
                    if (lastKey != -5 && lastKey != 53) {
                        break;
                    }
                    switch (menuIndex) {
                        case 0:
                            // With a saved game, a new game first asks for confirmation through
                            // the overlay.
                            if (GameScreen.hasSavedGame()) {
                                choosingMode = true;
                                animTick = 0;
                                return;
                            }
                            startNewGame();
                            return;
                        case 1:
                            // Continuing reloads the save, moves the level cursor to the highest
                            // unlocked level and rebuilds collectedTips from collectedIds until
                            // the first -1, then opens level select.
                            if (GameScreen.hasSavedGame()) {
                                collectedTips.removeAllElements();
                                GameScreen.loadGame();
                                for (int i = 0; i < 16; i++) {
                                    if (unlocked[i][0]) {
                                        chosenLevel = i;
                                    }
                                }
                                for (int i = 0; i < 25 && collectedIds[i] != -1; i++) {
                                    collectedTips.addElement(tipEntries[collectedIds[i] - 61]);
                                }
                                setScene(12);
                                return;
                            }
                            // Without a save, continuing only shows the notice overlay.
                            choosingMode = true;
                            animTick = 0;
                            return;
                        case 2:
                            wrapText(moreText, 160);
                            setScene(17);
                            return;
                        case 3:
                            tipPageCount = collectedTips.size();
                            tipPage = 1;
                            setScene(6);
                            return;
                        case 4:
                            // Toggles sound and the game music created when the splash ended.
                            soundOn = !soundOn;
                            if (soundOn) {
                                gameMusic.play();
                                return;
                            }
                            gameMusic.stop();
                            return;
                        case 5:
                            setScene(S_GAME_HELP_PLOT);
                            return;
                        case 6:
                            setScene(S_GAME_ABOUT);
                            return;
                        case 7:
                            setScene(10);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // In the new-game confirm, the left soft key starts level 0 over the save and the
                // right soft key cancels.
                if (choosingMode && !menuSliding && menuIndex == 0) {
                    if (lastKey == -6) {
                        startNewGame();
                        choosingMode = false;
                    }
                    if (lastKey == -7) {
                        choosingMode = false;
                        return;
                    }
                }
                break;
            case S_GAME:
                // Fire or key 5 finishes the typing at once, showing the whole pair, or a final
                // single line when fewer than two remain.
                if (phase == P_DIA) {
                    if (lastKey != -5 && lastKey != 53) {
                        break;
                    }
                    if (!textDone) {
                        textDone = true;
                        if (dialogLines.length - lineIndex >= 2) {
                            textStage = 2;
                            return;
                        }
                        textStage = 1;
                        return;
                    }
                    if (lineIndex < dialogLines.length - 2) {
                        textDone = false;
                        lineIndex += 2;
                        textStage = 0;
                        charIndex = 0;
                        return;
                    }
                    phase = P_ITEM;
                    textDone = false;
                    textStage = 0;
                    charIndex = 0;
                    lineIndex = 0;
                    diaKeyImages = null;
                    headImage = null;
                    diuhuaImage = null;
                    dialogLines = null;
                    // The closing dialog on level 15 marks the final level as completed, saves and
                    // returns to the menus through loading.
                    if (level >= 15) {
                        unlocked[15][1] = true;
                        saveProgress();
                        setScene(S_GAME_LOADING);
                        returnScene = 0;
                        toLevelSelect = 0;
                        return;
                    }
                    break;
                }
                if (phase == P_GAME) {
                    if (lastKey == -5 || lastKey == 53) {
                        if (controlMode == 0) {
                            // A held customer can only be dropped on a free chair (seat 3 to 8);
                            // dropping on its own seat puts it back, and any other seat shows a
                            // warning.
                            if (roleHeld) {
                                SlotInfo slot = (SlotInfo) slots.elementAt(seatIndex);
                                if (slot.free) {
                                    // waiting customers may only be seated on the chairs
                                    if (seatIndex > 2) {
                                        Role role = (Role) roles.elementAt(selectedRole);
                                        role.state = 2;
                                        role.posX = slot.posX + 4;
                                        role.posY = slot.posY + 30;
                                        roleHeld = false;
                                        selectedRole = 0;
                                        // The old seat is freed before the new one is taken.
                                        SlotInfo oldSlot = (SlotInfo) slots.elementAt(role.slotIndex);
                                        oldSlot.free = true;
                                        role.slotIndex = seatIndex;
                                        slot.free = false;
                                        slot.roleId = role.roleId;
                                        // Seating restarts the customer's stage, step and timer
                                        // counters for the new seat.
                                        role.stage = 0;
                                        role.stepCount = 0;
                                        role.timer = 0;
                                        return;
                                    }
                                    showMessage = true;
                                    seatMessage = "不可放到此座位上！";
                                    return;
                                }
                                if (!slot.free) {
                                    Role role = (Role) roles.elementAt(selectedRole);
                                    if (role.slotIndex == seatIndex) {
                                        role.posX = slot.posX + 4;
                                        role.posY = slot.posY + 30;
                                        roleHeld = false;
                                        selectedRole = 0;
                                        return;
                                    }
                                    showMessage = true;
                                    seatMessage = "此座位有人！";
                                    return;
                                }
                                break;
                            }
                            // With nothing held, an occupied sofa picks up its customer, found by
                            // roleId, who then follows the cursor.
                            SlotInfo slot = (SlotInfo) slots.elementAt(seatIndex);
                            if (seatIndex < 3) {
                                if (!slot.free) {
                                    for (int i = 0; i < roles.size(); i++) {
                                        Role candidate = (Role) roles.elementAt(i);
                                        if (candidate.roleId == slot.roleId) {
                                            candidate.state = 3;
                                            candidate.posX = seatXs[seatIndex] + 3;
                                            candidate.posY = seatYs[seatIndex] + 64;
                                            selectedRole = i;
                                            roleHeld = true;
                                            return;
                                        }
                                    }
                                    return;
                                }
                                break;
                            }
                            // On an occupied chair the customer is found by roleId; if none
                            // matches, selectedRole keeps its previous value.
                            if (!slot.free) {
                                for (int i = 0; i < roles.size(); i++) {
                                    Role candidate = (Role) roles.elementAt(i);
                                    if (candidate.roleId == slot.roleId) {
                                        selectedRole = i;
                                        break;
                                    }
                                }
                                Role role = (Role) roles.elementAt(selectedRole);
                                // A customer not yet finished either opens the tool choice (state
                                // 2) or, in state 6 with a tool other than 0 and progress at least
                                // 30, is stopped early with progress set to 41; a busy barber
                                // blocks both.
                                if (role.state != 7) {
                                    if (!barberBusy) {
                                        if (role.state == 2) {
                                            controlMode = 1;
                                        } else if (role.state == 6 && role.tool != 0 && role.progress >= 30) {
                                            role.ready = true;
                                            role.progress = 41;
                                            System.out.println("is stop");
                                        }
                                    } else {
                                        showMessage = true;
                                        seatMessage = "理发师忙碌中！";
                                    }
                                    choiceIndex = 0;
                                    return;
                                }
                                // finished customer pays and leaves
                                if (role.passed) {
                                    // A right result pays 20, or 40 under buff 1, and a wrong one
                                    // costs 10; the customer then walks out from 40,55 and the
                                    // seat is freed.
                                    if (effectActive && effectIndex == 1) {
                                        resultType = 1;
                                        money += 40;
                                    } else {
                                        resultType = 0;
                                        money += 20;
                                    }
                                    showResult = true;
                                } else {
                                    resultType = 2;
                                    showResult = true;
                                    money -= 10;
                                }
                                resultX = role.posX;
                                resultY = role.posY - 60;
                                role.state = 4;
                                role.posX = 40;
                                role.posY = 55;
                                role.frameTimer = 1;
                                SlotInfo freed = (SlotInfo) slots.elementAt(seatIndex);
                                freed.free = true;
                                return;
                            }
                            break;
                        }
                        // Confirms the tool for a customer still in state 2: tool 0 makes the
                        // barber busy, and the result counts as right when the tool equals
                        // parts[0] or buff 0 is active.
                        if (controlMode == 1) {
                            Role role = (Role) roles.elementAt(selectedRole);
                            if (role.state == 2) {
                                role.tool = choiceIndex;
                                if (role.tool == 0) {
                                    barberBusy = true;
                                } else {
                                    barberBusy = false;
                                }
                                if (effectActive && effectIndex == 0) {
                                    role.passed = true;
                                } else if (role.parts[0] == choiceIndex) {
                                    role.passed = true;
                                } else {
                                    role.passed = false;
                                }
                                role.state = 6;
                            }
                            controlMode = 0;
                            choiceIndex = 0;
                            return;
                        }
                        break;
                    }
                    // In seat mode left and right move along the nine seats in row order, so
                    // moving right from seat 2 goes to seat 3; a held customer follows.
                    if (lastKey == -3 || lastKey == 52) {
                        if (controlMode == 0) {
                            if (seatIndex > 0) {
                                seatIndex--;
                            }
                            if (roleHeld) {
                                Role role = (Role) roles.elementAt(selectedRole);
                                role.posX = seatXs[seatIndex] + 3;
                                role.posY = seatYs[seatIndex] + 64;
                                return;
                            }
                            break;
                        }
                        // In tool mode left and right move between the three tools; up and down do
                        // nothing there.
                        if (controlMode == 1 && choiceIndex > 0) {
                            choiceIndex--;
                            return;
                        }
                        break;
                    }
                    if (lastKey == -4 || lastKey == 54) {
                        if (controlMode == 0) {
                            if (seatIndex < 8) {
                                seatIndex++;
                            }
                            if (roleHeld) {
                                Role role = (Role) roles.elementAt(selectedRole);
                                role.posX = seatXs[seatIndex] + 3;
                                role.posY = seatYs[seatIndex] + 64;
                                return;
                            }
                            break;
                        }
                        if (controlMode == 1 && choiceIndex < 2) {
                            choiceIndex++;
                            return;
                        }
                        break;
                    }
                    // Down moves one row (+3) only from rows 0 and 1, up moves one row (-3) only
                    // from rows 1 and 2.
                    if (lastKey == -2 || lastKey == 56) {
                        if (controlMode == 0) {
                            if (seatIndex < 6) {
                                seatIndex += 3;
                            }
                            if (roleHeld) {
                                System.out.println("choice==" + selectedRole);
                                Role role = (Role) roles.elementAt(selectedRole);
                                role.posX = seatXs[seatIndex] + 3;
                                role.posY = seatYs[seatIndex] + 64;
                                return;
                            }
                        }
                        break;
                    }
                    if (lastKey == -1 || lastKey == 50) {
                        if (controlMode == 0) {
                            if (seatIndex > 2) {
                                seatIndex -= 3;
                            }
                            if (roleHeld) {
                                Role role = (Role) roles.elementAt(selectedRole);
                                role.posX = seatXs[seatIndex] + 3;
                                role.posY = seatYs[seatIndex] + 64;
                                return;
                            }
                        }
                        break;
                    }
                    // The right soft key opens the pause menu; customers still update while it is
                    // shown.
                    if (lastKey == -7) {
                        phase = P_PAUSE;
                        return;
                    }
                    break;
                }
                if (phase == P_PAUSE) {
                    // Pause cursor is clamped to 0 to 4; the left soft key, fire or 5 select, and
                    // the right soft key resumes play.
                    if (lastKey == -1 || lastKey == 50) {
                        pauseIndex--;
                        pauseIndex = pauseIndex < 0 ? 0 : pauseIndex;
                    } else if (lastKey == -2 || lastKey == 56) {
                        pauseIndex++;
                        pauseIndex = pauseIndex > pauseItems.length - 1 ? pauseItems.length - 1 : pauseIndex;
                    }
                    if (lastKey != -6 && lastKey != -5 && lastKey != 53) {
                        if (lastKey == -7) {
                            phase = P_GAME;
                            return;
                        }
                        break;
                    }
                    switch (pauseIndex) {
                        case 0:
                            phase = P_GAME;
                            return;
                        case 1:
                            soundOn = !soundOn;
                            if (soundOn) {
                                gameMusic.play();
                                return;
                            }
                            gameMusic.stop();
                            return;
                        // Help opened from here returns to the game, because the help scene checks
                        // whether returnScene is the main menu.
                        case 2:
                            setScene(S_GAME_HELP_PLOT);
                            return;
                        // Both exit items open the confirmation; item 3 also clears toLevelSelect
                        // so the later loading ends on the main menu.
                        case 3:
                            setScene(10);
                            toLevelSelect = 0;
                            return;
                        case 4:
                            setScene(10);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (phase == P_CUSTOMER_TIP) {
                    if (lastKey == -6) {
                        // On the last level, once its target is reached, the left soft key shows
                        // the closing dialog instead of advancing.
                        if (level >= 15 && money >= requiredMoney[level]) {
                            phase = P_DIA;
                            dialogLines = wrapText(dialogTexts[1], 170);
                            return;
                        }
                        // Meeting the target marks the level, unlocks the next and saves, then
                        // loads the game set directly; for level 14 with 1150 the game moves to
                        // level 15. Missing it replays the same level.
                        if (money >= requiredMoney[level]) {
                            unlocked[level][1] = true;
                            level++;
                            unlocked[level][0] = true;
                            saveProgress();
                            setScene(S_GAME_LOADING);
                            returnScene = 2;
                            return;
                        }
                        setScene(S_GAME_LOADING);
                        returnScene = 2;
                        return;
                    }
                    // The right soft key records progress the same way, but level stops at 15, and
                    // it goes to level select through menu loading.
                    if (lastKey == -7) {
                        if (requiredMoney[level] <= money) {
                            unlocked[level][1] = true;
                            if (level < 15) {
                                level++;
                            }
                        }
                        unlocked[level][0] = true;
                        saveProgress();
                        setScene(S_GAME_LOADING);
                        returnScene = 0;
                        toLevelSelect = 1;
                        return;
                    }
                    break;
                }
                if (phase == P_WAIT_COMMAND) {
                    // The left soft key chooses answer 1 and the right answer 2; after answering,
                    // keys are ignored until drawQuestion returns to play 21 frames later.
                    if (!answerShown) {
                        if (lastKey == -6) {
                            if (customerInfos[questionIndex].correctKey == 1) {
                                answerRight = true;
                                progressCount++;
                            } else {
                                answerRight = false;
                            }
                            answerShown = true;
                            System.out.println("fuck");
                            return;
                        }
                        if (lastKey == -7) {
                            if (customerInfos[questionIndex].correctKey == 2) {
                                answerRight = true;
                                progressCount++;
                            } else {
                                answerRight = false;
                            }
                            answerShown = true;
                            return;
                        }
                    }
                    break;
                }
                if (phase == P_ITEM) {
                    if (lastKey != -5 && lastKey != 53) {
                        // The right soft key skips the rest of the tutorial at any slide.
                        if (lastKey == -7) {
                            phase = P_GAME;
                            jcImage = null;
                            return;
                        }
                        break;
                    }
                    // Fire moves through slides 1 to 7 and loads each slide picture; slides 4 and
                    // 5 step the demo customer's parts[0] to 1 and then 2.
                    if (slideIndex < 7) {
                        if (++slideIndex > 3 && slideIndex < 6) {
                            customer.parts[0]++;
                        }
                        jcImage = loadUiImage("jc" + slideIndex, 2, null);
                        return;
                    }
                    phase = P_GAME;
                    jcImage = null;
                    return;
                }
                break;
            case 4:
                return;
            case 5:
                return;
            case 6:
                // Left and right page through the collected tips, clamped to 1 and tipPageCount.
                if (lastKey == -7) {
                    setScene(2);
                }
                if (lastKey == -3 || lastKey == 52) {
                    tipPage--;
                    tipPage = tipPage <= 0 ? 1 : tipPage;
                    return;
                }
                if (lastKey == -4 || lastKey == 54) {
                    tipPage++;
                    tipPage = tipPage > tipPageCount ? tipPageCount : tipPage;
                }
                break;
            case S_GAME_HELP_PLOT:
                // Leaving help returns to the main menu and resets the scroll when opened from the
                // menu; otherwise it returns to the game with the scroll left as is.
                if (returnScene == 2) {
                    if (lastKey == -7) {
                        textScrollY = 105;
                        setScene(2);
                    }
                } else if (lastKey == -7) {
                    setScene(S_GAME);
                }
                // Up moves the text down one line and down moves it up, each only when paint
                // allowed it on the last frame.
                if ((lastKey == -1 || lastKey == 50) && canScrollUp) {
                    textScrollY += fontHeight;
                    return;
                }
                if ((lastKey == 56 || lastKey == -2) && canScrollDown) {
                    textScrollY -= fontHeight;
                    return;
                }
                break;
            case S_GAME_ABOUT:
                if (lastKey == -7) {
                    textScrollY = 105;
                    setScene(2);
                }
                if ((lastKey == -1 || lastKey == 50) && canScrollUp) {
                    textScrollY += fontHeight;
                    return;
                }
                if ((lastKey == 56 || lastKey == -2) && canScrollDown) {
                    textScrollY -= fontHeight;
                    return;
                }
                break;
            case 10:
                // From the main menu the left soft key ends the frame loop, which quits, and the
                // right soft key returns.
                if (returnScene == 2) {
                    if (lastKey == -6) {
                        running = 0;
                        return;
                    }
                    if (lastKey == -7) {
                        setScene(2);
                        return;
                    }
                    break;
                }
                if (phase == P_PAUSE) {
                    // From pause item 3 the left soft key saves and loads the menu set; since
                    // pauseIndex is 3, not 0, loading ends on the main menu.
                    if (pauseIndex == 3) {
                        if (lastKey == -6) {
                            setScene(S_GAME_LOADING);
                            returnScene = 0;
                            saveProgress();
                        } else if (lastKey == -7) {
                            setScene(S_GAME);
                        }
                    }
                    if (pauseIndex == 4) {
                        if (lastKey == -6) {
                            running = 0;
                            return;
                        }
                        if (lastKey == -7) {
                            setScene(S_GAME);
                            return;
                        }
                    }
                    break;
                }
                // Any other source: the left soft key saves and returns to the menus, the right
                // soft key returns to the game.
                if (lastKey == -6) {
                    setScene(S_GAME_LOADING);
                    returnScene = 0;
                    saveProgress();
                    return;
                }
                if (lastKey == -7) {
                    setScene(S_GAME);
                    return;
                }
                break;
            case 12:
                // Selecting loads the chosen level through the game path by forcing returnScene to
                // 2.
                if (lastKey == 53 || lastKey == -6 || lastKey == -5) {
                    setScene(S_GAME_LOADING);
                    returnScene = 2;
                    level = chosenLevel;
                } else if (lastKey == -7) {
                    setScene(2);
                }
                if (lastKey == -1 || lastKey == 50) {
                    if (chosenLevel > 3) {
                        chosenLevel -= 4;
                        return;
                    }
                    break;
                }
                if (lastKey == -2 || lastKey == 56) {
                    // Down and right only move onto levels already unlocked; up and left just stay
                    // inside the grid.
                    if (chosenLevel < 12 && unlocked[chosenLevel + 4][0]) {
                        chosenLevel += 4;
                        return;
                    }
                    break;
                }
                if (lastKey == -3 || lastKey == 52) {
                    if (chosenLevel > 0) {
                        chosenLevel--;
                        return;
                    }
                    break;
                }
                if ((lastKey == -4 || lastKey == 54) && chosenLevel < 15 && unlocked[chosenLevel + 1][0]) {
                    chosenLevel++;
                    return;
                }
                break;
            case 13:
                return;
            case S_INTRO:
                // Any key except the release marker leaves the intro and starts the menu slide-in.
                if (lastKey != -1122) {
                    setScene(2);
                    menuSliding = true;
                    return;
                }
                break;
            case 16:
                // Restores the scene saved by hideNotify and the returnScene before it, resumes
                // music when sound is on, and maps scene 17 to the main menu.
                if (lastKey != 1122) {
                    scene = returnScene;
                    returnScene = savedScene;
                    if (soundOn && gameMusic != null) {
                        gameMusic.play();
                    }
                    if (scene == 17) {
                        scene = 2;
                        return;
                    }
                }
                break;
            case 17:
                // The left soft key asks the platform to open a fixed web page, then suspends
                // through hideNotify; the right soft key returns to the menu.
                if (lastKey == -6) {
                    String url = "http://wap.games.example/gamecms/go/jpgd?cpId=C00000&contentId=000000000000";
                    try {
                        Midlet.instance.platformRequest(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hideNotify();
                    return;
                }
                if (lastKey == -7) {
                    scene = 2;
                    return;
                }
                break;
            case 18:
                // Both soft keys end by quitting; the left one first asks the platform to open a
                // web page.
                if (lastKey == -6) {
                    String url = "http://gamepie.games.example/gamecms/go/jpgd";
                    try {
                        Midlet.instance.platformRequest(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Midlet.quit();
                    return;
                }
                if (lastKey == -7) {
                    Midlet.quit();
                    return;
                }
                break;
            case LOGO:
                return;
            case 41:
                return;
            default:
                break;
        }
    }

    /**
     * Every key press is handled at once, on the event thread, while paint runs on the frame
     * thread.
     */
    public final void keyPressed(int key) {
        lastKey = key;
        handleKey();
    }

    public final void keyReleased(int key) {
        // Release sets the marker code that the intro scene ignores.
        lastKey = -1122;
    }

    public final void pointerDragged(int px, int py) {
    }

    /**
     * Touch regions act as keys: a band at y 51 to 91 sends code 35, the bottom-left corner the
     * left soft key and the bottom-right corner the right soft key; each region is checked
     * separately.
     */
    public final void pointerPressed(int x, int y) {
        if (x > 15 && x < 229 && y > 51 && y < 91) {
            System.out.println("pointerPressed按下 x:" + x + "y:" + y);
            lastKey = 35;
            handleKey();
        }
        if (x > 0 && x < 50 && y > 280 && y < 320) {
            lastKey = -6;
            handleKey();
        }
        if (x > 190 && x < 240 && y > 280 && y < 320) {
            lastKey = -7;
            handleKey();
        }
        repaint();
    }

    public final void pointerReleased(int x, int y) {
        lastKey = -1122;
        repaint();
    }

    public final void run() {
        // Each frame paints synchronously, then sleeps for the rest of frameDelay; a frame longer
        // than 70 ms is followed by the next at once.
        while (running != 0) {
            frameStart = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            try {
                frameTime = System.currentTimeMillis() - frameStart;
                if (frameTime >= 0L && frameTime < frameDelay) {
                    Thread.sleep(frameDelay - frameTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached once running is 0, from the exit confirmation.
        Midlet.quit();
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        // Saves the scene in returnScene and the older returnScene in savedScene, then shows scene
        // 16; a second call while suspended keeps the saved values.
        if (scene != 16) {
            savedScene = returnScene;
            returnScene = scene;
            // Music is stopped unless the intro was showing.
            if (soundOn && scene != S_INTRO && gameMusic != null) {
                gameMusic.stop();
            }
        }
        scene = 16;
    }

    // splits text into lines of at most maxWidth pixels; text inside {} has no width
    private static String[] wrapText(String text, int maxWidth) {
        // Scans each character, adding its width after the first counted one; a line ends when the
        // width reaches maxWidth or at a newline, and the character that broke it starts the next
        // line.
        int lineStart = 0;
        int lineEnd = 0;
        int width = 0;
        boolean inBrace = false;
        boolean started = false;
        Vector lines = new Vector(90);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '{') {
                inBrace = true;
            }
            // Characters from an opening brace through the closing brace add no width but stay in
            // the text.
            if (!inBrace) {
                if (!started) {
                    started = true;
                } else {
                    width += font.charWidth(text.charAt(i));
                }
            }
            if (text.charAt(i) == '}') {
                inBrace = false;
            }
            if (width >= maxWidth || text.charAt(i) == '\n') {
                lineEnd = i;
                lines.addElement(new String(text.substring(lineStart, lineEnd)));
                lineStart = i;
                width = 0;
            }
        }
        // The remainder after the last break becomes the final line, skipping a newline at its
        // start; for "ab\ncd" this gives "ab" and "cd". Empty text gives an empty array.
        if (lineEnd < text.length()) {
            if (text.charAt(lineEnd) == '\n') {
                lineEnd++;
            }
            lines.addElement(new String(text.substring(lineEnd, text.length())));
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
            // Lines other than the last lose the newline that began them.
            if (i != lines.size() - 1 && result[i].charAt(0) == '\n') {
                result[i] = result[i].substring(1, result[i].length());
            }
        }
        return result;
    }
}
