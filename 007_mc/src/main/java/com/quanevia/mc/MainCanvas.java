/*
 * Runs a conveyor-sorting puzzle on a fixed 240x320 canvas. One thread in run() polls keys through
 * KeyInput, updates a state machine held in gameState and prevState, and then forces a repaint;
 * paint() draws the current state and, in LEVEL_RUN, also moves stones and trucks and spawns new
 * stones. Every scene change passes through LOADING_SCREEN, where advanceLoad does one step per
 * frame: it releases one image set, loads menu or level images, and finally picks the next state
 * from prevState, backToLevelSelect and subState. The button, truck and tip tables are read once
 * from binary resources into static arrays, and each level filters them by its group, stage / 4 +
 * 1. Switch buttons steer stones tile by tile; a stone that reaches a truck of its own colour
 * counts toward the goal, and one that reaches any other truck loses the level.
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
 * paint() and run() share the fields below. run() calls serviceRepaints right after repaint, so
 * each loop iteration first handles input and then lets one paint pass advance the level
 * simulation.
 */
public final class MainCanvas extends Canvas implements Runnable {
/// Media
    //图片缓存
    private static Hashtable imageCache = new Hashtable();
    //声音播放器
    private MusicPlayer music = null;
    //是否播放音乐
    private boolean musicOn = false;

/// 其它
    //结束后是否返回关卡选择
    private boolean backToLevelSelect = false;
    //帧计数
    private int frameCounter = 0;
    //场景
    public static int stage = 0;
    //每关需要的矿石种类和数量
    private int[][] levelGoals = {
        {0, 10}, {1, 15}, {2, 20}, {3, 25}, {4, 20}, {1, 25}, {0, 30}, {3, 35},
        {5, 25}, {2, 30}, {4, 35}, {3, 40}, {6, 30}, {4, 35}, {7, 40}, {2, 45}
    };
    //已经收集矿石
    private int stonesCollected = 0;
    //故事页数
    private int[] pageCounts = {
        2, 2, 4, 7, 4, 2, 4, 2, 2, 2, 2, 3, 2, 3, 2, 2
    };
    //第5-8关的矿石类型
    private int[][] typeSlotsA = {
        {0, 6, 1, 2, 1, 6, 2, 0},
        {1, 6, 1, 6, 6, 1},
        {0, 2, 6, 1, 2, 0, 6, 1},
        {6, 0, 2, 1, 2, 6, 0, 1}
    };
    //第9-12关的矿石类型
    private int[][] typeSlotsB = {
        {1, 2, 6, 2, 3, 6, 1, 3, 2, 6, 2, 1},
        {3, 2, 1, 2, 7, 1, 2, 7, 3, 1, 7, 2},
        {0, 2, 1, 6, 2, 1, 0, 6, 1, 2, 0, 6},
        {1, 2, 6, 0, 6, 1, 2, 1, 0, 6, 2, 0}
    };
    //第13-16关的矿石类型
    private int[][] typeSlotsC = {
        {0, 1, 3, 2, 4, 0, 7, 4, 2, 3, 1, 7, 0, 2, 3, 7, 1, 4},
        {2, 1, 7, 4, 0, 3, 6, 0, 3, 1, 4, 6, 7, 1, 2, 7, 2, 3, 0, 4, 6},
        {4, 0, 2, 7, 1, 6, 5, 3, 0, 1, 7, 4, 2, 6, 3, 5, 5, 6, 2, 7, 4, 0, 1, 3},
        {4, 1, 5, 2, 6, 7, 3, 7, 6, 2, 1, 4, 5, 3, 3, 2, 6, 4, 7, 1, 5}
    };
    //每关矿石总数
    private int[] stoneTotal = {
        2, 3, 4, 4, 8, 6, 8, 8, 12, 12, 12, 12, 18, 21, 24, 21
    };
    public static int[] stoneCounts = {
        3, 3, 3, 3, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7
    };
    //卡车图片顺序
    private int[] shuffle = null;
    //关卡加锁,参数0解锁，1已通过
    public static boolean[][] levelFlags = new boolean[16][2];
    //关卡最高分
    public static int[] levelStars = new int[16];
    //rms保存的提示信息
    public static int[] savedTips = new int[32];
    //输入锁
    private boolean inputLock = false;
    private int menuSlot = 0;

/// 游戏
    //游戏车辆静态表
    private static Truck[] allTrucks;
    //半透明遮罩的颜色缓存
    private int[] screenBuffer = null;
    //选择的关卡
    private int selectedLevel = 0;
    //矿石发车计时
    private int timer = 0;
    //是否显示菜单提示
    private boolean showMenuNotice = false;
    //关卡是否成功
    private boolean levelWon = false;
    //是否开始了新游戏
    private boolean gameStarted = false;
    //调试状态
    private static boolean debugMode = false;
    //关卡中所有的按钮
    private Vector buttons = new Vector(10);
    //矿石
    private Vector stones = new Vector(20);
    //当前活动的卡车
    private Vector activeTrucks = new Vector(10);
    //选中的提示
    private Vector selectedTips = new Vector(32);
    //按钮总表
    private static SlotButton[] buttonTable;
    //当前关卡矿石表
    private static Cargo[] stoneTable;
    //游戏提示静态表
    private static Tip[] tipTable;
    //场景地图
    private TileMap map = null;
    //加载步骤
    private byte loadStep = 0;
    //游标
    private int cursorX = 0;
    //游标
    private int cursorY = 0;
/// MIDlet
    //帧开始时间，帧所用时间，帧间隔
    private long frameStart;
    private long frameElapsed;
    /**
     * Target frame length in milliseconds. run() sleeps for whatever part of it the frame did not
     * use, so the loop runs at most about 14 frames per second (1000 / 70).
     */
    private long frameDelay = 70;
    //游戏在运行
    private int running = 1;

/// Screen
    private long stateStart;
    private int animTick;
    private int stateCounter;
    private Thread gameThread;
    public static int menuFocus = 0;
    public static int screenMode = 0;

/// Drawing resources	
    // splash
    private SplashScreen splash;
    /**
     * Counts paint passes spent in SPLASH. The intro is drawn while it is below 60, and the first
     * pass at 60 moves on to the loading screen.
     */
    private int splashTimer;
    /** Background image of the help and about screens. */
    private Image helpBackground = null;
    /** Y-coordinate for the main title. */
    private int titleY = -70;
    //对话框在左边还是右边
    private int tipSide = 0;
    /** Current scroll position of the help text. */
    private int helpScroll = 0;
    /** Individual help text lines for scrolling. */
    private String[] helpLines = null;
    /** Individual about text lines for scrolling. */
    private String[] aboutLines = null;
    /** Current scroll position of the about text. */
    private int aboutScroll = 0;
    /** menu Y-coordinate for moving display. */
    private int menuY = 175;
    /** Reload the level after a lost game? */
    private boolean restartRequested = false;
    /** The story is over and the level waits to start. */
    private boolean dialogFinished = false;
    /** Story page */
    private int storyPage = 0;
    /** The current lines are fully typed. */
    private boolean lineDone = false;
    /** type story page */
    private byte typeStage = 0;
    /** Story text */
    private static String[] storyLines = null;
    /** The line number the story is at. */
    private int storyIndex = 0;
    /** The character index the story is at. */
    private int charIndex = 0;
    /** The last key pressed. 上一次按下的键 */
    private int lastKey = 0;
    /**
     * Face 0 and style 0 are the MIDP system face and plain style. Every text width and height
     * measure in this class comes from this small font.
     */
    private static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    private static Font largeFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * Cached once, because layout code divides by it, such as 230 / fontHeight for the number of
     * visible help lines.
     */
    private static int fontHeight = font.getHeight();
    /**
     * Width of a single Han glyph in the small font. It is used to right-align one- and
     * two-character soft-key labels against the 240 px edge.
     */
    private static int hanWidth = font.charWidth('刘');
/// State
    private byte gameState = SPLASH;
    /**
     * Phase inside LEVEL_RUN: 0 is the opening story, 1 is play, 2 is the win or loss panel, 3 is
     * the goal tip before play, and 4 is the closing story after the last stage.
     */
    private byte subState = 0;
    /**
     * Written by setGameState with the state being left. Back buttons return to it, and the
     * loading screen reads it to decide which assets to load and where to go afterwards.
     */
    private byte prevState = SPLASH;
    /**
     * Holds prevState while the game is suspended, so resuming can restore both the interrupted
     * state and the state before it.
     */
    private byte savedState = SPLASH;
    
    //游戏状态
    private static final byte SPLASH = 0;//插入画面
    private static final byte MUSIC_CHOOSE = 1;//是否播放音乐界面
    private static final byte MAIN_MENU = 2;
    private static final byte MENU_SELECT = 3;
    private static final byte SELECT_SCREEN = 4;
    private static final byte QUICK_MENU = 5;
    private static final byte OPTION_SCREEN = 6;
    private static final byte HELP_SCREEN = 7;
    private static final byte ABOUT_SCREEN = 8;
    private static final byte EXIT_TO_NET = 9;
    /**
     * The only state whose paint pass also changes game objects: stone positions, truck positions,
     * the spawn timer and the win or loss result.
     */
    private static final byte LEVEL_RUN = 10;
    private static final byte LEVEL_MENU = 11;
    private static final byte LOADING_SCREEN = 12;
    private static final byte EXIT_TO_MENU = 13;
    private static final byte REVIEW_NOTICE = 16;
    private static final byte SUSPENDED = 17;
    private static final byte EXIT_TO_PREMENU = 18;
   
    /**
     * Only its length is read, to clamp menuIndex to 0..6. The labels on screen come from
     * menuStrImage, and run() handles each index by number.
     */
    private String[] mainMenuItems = {
        "新游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出"
    };
    /**
     * Only its length is read, to clamp pauseIndex to 0..3, matching the four cases handled in
     * LEVEL_MENU.
     */
    private String[] pauseMenuItems = {
        "继续游戏", "设置", "帮助", "返回主菜单"
    };
    /**
     * Indexed as storyText[stage / 4][storyPage]. The row lengths 2, 2, 4 and 7 match
     * pageCounts[0..3], which bounds storyPage. Each entry is wrapped to 100 px and typed out two
     * lines at a time.
     */
    private String[][] storyText = {
        {
            "早上好。",
            "嗯，早上好，这些是从矿井里运出来的各种矿物和水晶，你负责控制转向器吧矿石分别运到对应的卡车那里，车身都漆上了跟矿石颜色对应的标记，不要搞混了啊。虽说我们这里以开采水晶为主，但一些伴生矿也是有价值的，所以也需要收集运送，你刚来还不太熟练，先在我们的一号矿场做吧，这是个小贫矿，产量很低的，应该很容易的。再次提醒你--不要搞混了哦，分拣很麻烦的。",},
        {
            "干的不错，你已经很熟练了啊，可以胜任更复杂的系统了，所以我们决定让你去比较忙的二号矿场--波塞冬之戟。",
            "呵呵，好威风的名，好的，没问题。"},
        {
            "你应该早就注意到了那边始终有一股高高的灰尘柱吧？",
            "是啊，那是什么呢？看起来像龙卷风，但是又不移动。",
            "那是一股旋风，就在我们的一个露天矿场里，因为长期开采，那里变成了一个大坑，很大的坑，因为螺旋地形的关系造成了那个奇观。现在你有机会近距离的观赏那个“奇迹”了，最近有个调度员抱怨在那里做的时间长了有眩晕感，所以我们决定让调度员轮流去那里控制。去试试我们的“疯狂大坑”吧，希望你会喜欢那里。",
            "好吧，‘希望我会喜欢那里’。"},
        {
            "多漂亮的水晶啊！","是啊。。。",
            "噢！这里嵌着一块月光粉晶，很稀有啊，喜欢吗？送给你了。","这多不好意思~",
            "算是给你的奖励吧。我们最开发现了一个新的矿脉，储量很大，你是我们的王牌调度员，没有人会比你做得更好。。。","啊，我明白了，又想调我去那边了吧？",
            "是啊，希望你还没喜欢上“疯狂大坑”，哈哈。"},
        };
    /**
     * Wrapped to 200 px and drawn from the centre line downward by drawReviewNotice.
     */
    private String reviewNotice =
           "此版本为评审版，敬请期待正式版！";
    //关于
    private String operatorInfo =
           "运营商: 示例网络科技有限公司\n简称：示例网络\n客服邮箱：service@operator.example\n客服电话：010-00000000";
    //帮助
    private String helpText =
           "在美丽的大山里有一座美丽的矿场-水晶矿场，一车车各种颜色漂亮的水晶矿正被开采出来，你就是新来的调度员，你要控制转向器改变矿车的运行路线，把矿物运送到对应的卡车那里，睁大眼睛注意看哦，挑战你的观察力和反应力吧！\n操作说明：方向键上，下，左，右/数字键2,8,4,6选择转向器，ok键/数字键5改变转向器方向，注意转向器有可控和不可控两种。";
    //通关文字
    private String promotionText =
           "干得非常棒，恭喜你，由于你出色的工作能力，你被提升了，不用再在这里操作控制器了！";
    //主菜单选项
    private int menuIndex = 0;
    //游戏菜单选项
    private int pauseIndex = 0;
           
/// Resources
//图片

    private Image cursorImage = null;
    /**
     * A horizontal strip of 16 px switch frames. The frame for a button is picked by shifting the
     * image left by (direction - 1) * 16.
     */
    private Image switchImage = null;
    private Image logoImage = null;
    // 主界面游戏名称LOGO
    private Image titleImage = null;

    /**
     * Loaded at startup and again at menu load step 1, because loading level assets releases it.
     */
    private Image logoBackground = null;
    private Image[] beltImages = new Image[2];
    private Image[] beltUpImages = new Image[2];
    private Image menuBackground = null;
    //关数数字
    private Image numImage = null;
    //汉字
    private Image charImage = null;

    /** Career background images. */
    private Image careerBackground = null;
/// Career screen images
    /** Title image for the career screen. */
    private Image careerTitle = null;
    /** Images for the level numbers, locked and unlocked. */
    private Image[] levelNumImages = new Image[2];
    /** Boxes for the levels. */
    private Image[] boxImages = new Image[3];
    /** "读取中。。。"图片 */
    private Image loadingText = null;
    /** Press any key image. */
    private Image anyKeyImage = null;
    //矿石图片
    private static Image[] boxIcons = new Image[8];
    //游戏中所有的车图片
    public static Image[] carImages = new Image[8];

    /** selecting box */
    private Image selectImage = null;
    /** Menu frame image. */
    private Image menuKeyImage = null;
    /** Menu text image. */
    private Image menuStrImage = null;
    //声音开关
    private Image onOffImage = null;
    /** Image for the about text. */
    private Image aboutTitle = null;
    /** Image for the help text. */
    private Image helpTitle = null;
    /**
     * A strip of 21 px rows. drawMenuKeys shows one row through a 41x21 clip by moving the image
     * up by 0, 21 or 42 px.
     */
    private Image softKeyImage = null;
    // 游戏菜单
    private Image ingameMenuImage = null;
    //对话框
    private Image[] headImages = new Image[2];
    /**
     * Index 0 is the dialog panel. Index 1 holds two 39 px wide variants: the left-side layout
     * shows the first one, and the right-side layout draws the image 39 px left of its clip to
     * show the second.
     */
    private Image[] diaBackgrounds = new Image[2];
    /**
     * Index 0 is drawn fixed and index 1 bobs by frameCounter % 3 pixels beside it.
     */
    private Image[] diaKeys = new Image[2];
    //半透明遮罩
    private Image dimOverlay = null;
    //游戏提示界面的提示
    private Image newGameTip = null;
    //游戏提示界面的提示
    private Image keyTip = null;
    //没有存档的提示
    private Image noRecordImage = null;
    //游戏结束键
    private Image endKeyImage = null;
    //游戏失败图片
    private Image endLoseImage = null;
    //游戏胜利图片
    private Image endWinImage = null;
    /**
     * Index 0 is drawn in full and index 1 is drawn over it, clipped to loadStep * 18 px from x =
     * 31, so the second image grows as loading proceeds.
     */
    private Image[] loadingTopImages = new Image[2];
    private Image[] loadingBottomImages = new Image[2];
    /** 向上下箭头*/
    private Image upDownArrow = null;
    //不可控的转向器图片
    private Image fixedSwitchImage = null;
    //提示界面
    private Image tipBackground = null;
    //"游戏提示"
    private Image tipTitle = null;

    /**
     * A strip of 18 px stone icons, one per stone type. An icon is chosen by drawing the strip
     * type * 18 px left of an 18x18 clip.
     */
    private Image stoneImage = null;
    /**
     * Drawn only in the first level group, stages 0 to 3, at y = 224.
     */
    private Image zhsImage = null;
    //数字
    private Image stoneNumImage = null;
    //错误
    private Image wrongImage = null;

    /**
     * Initializes the GameCanvas.
     */
    public MainCanvas() {
        // All drawing code assumes the full 240x320 area, which only full-screen mode leaves free
        // of the status and soft-key bars.
        this.setFullScreenMode(true);
        // run() starts looping here. gameState becomes MUSIC_CHOOSE only inside loadResources
        // below, and the tables it reads are filled there as well.
        gameThread = new Thread(this);
        gameThread.start();
        
        splash = new SplashScreen();	// init splash screen 初始化启动界面
        splash.loadImages();
        
        // Loads the button, truck and tip tables and the images the sound prompt and the first
        // loading screen need.
        loadResources();
    }

    /**
     * Loads the button, truck and tip tables and the first images.
     */
    private void loadResources() {
        // The game opens on the sound prompt; the splash and the first loading pass follow it.
        setGameState(MUSIC_CHOOSE);
        //载入游戏按钮表
        DataInputStream input = null;
        // Record layout: an int count, then per button a short level, byte tileX, byte tileY, byte
        // type, byte direction and byte active. An active value of 1 marks a switch the player can
        // turn.
        try {
            input = new DataInputStream(getClass().getResourceAsStream(
                    "/buttonEx.tbd"));
            buttonTable = new SlotButton[input.readInt()];
            for (int i = 0; i < buttonTable.length; i++) {
                // Every entry is created before any record is read, so a read failure part way
                // leaves the remaining buttons with default field values rather than null.
                buttonTable[i] = new SlotButton();
            }
            for (int i = 0; i < buttonTable.length; i++) {
                buttonTable[i].level = input.readShort();
                buttonTable[i].tileX = input.readByte();
                buttonTable[i].tileY = input.readByte();
                buttonTable[i].type = input.readByte();
                buttonTable[i].direction = input.readByte();
                buttonTable[i].active = input.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // The stream is closed on both success and failure. A failed close is only printed.
            try {
                if (input != null) {
                    input.close();
                }
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            
        }
        
        //载入游戏汽车表
        loadTrucks();
        //载入游戏提示表
        loadGameTips();
        // Locks every level, clears the passed flag and sets levelStars to 1. Saved progress is
        // restored later by TileMap.loadRecord when Continue is chosen.
        for (int i = 0; i < 16; i++) {
            for (int n = 0; n < 2; n++) {
                levelFlags[i][n] = false;
                levelStars[i] = 1;
            }
        }
        // Level 0 is unlocked, so a new career can always enter the first stage.
        levelFlags[0][0] = true;
        // readImageFile takes a full resource path. loadImage below builds the path from a short
        // name and a folder code; folder 2 gives "/ui/<name>.p".
        logoImage = readImageFile("/GLOGO.png");
        titleImage = readImageFile("/gameTitle.png");
        logoBackground = readImageFile("/logo/Gbg.png");
        // The loading screen draws these on its first frame, before advanceLoad has loaded
        // anything.
        loadingText = loadImage("loadindcha", 2, null);
        for (int i = 0; i < 2; i++) {
            loadingTopImages[i] = loadImage("loading0" + i, 2, null);
            loadingBottomImages[i] = loadImage("loading1" + i, 2, null);
        }
    }

    /** 保存游戏状态到 Record Store. */
    private void saveProgress() {
        // Writes the ids of at most 32 selected tips into savedTips, then pads with -1 as an end
        // marker. Loading stops at the first -1.
        Tip gameTip;
       
        for (int i = 0; i < savedTips.length; i++) {
            if (i < selectedTips.size()) {
                gameTip = (Tip) selectedTips.elementAt(i);
                savedTips[i] = gameTip.id;
            } else {
                savedTips[i] = -1;
            }
        }
        // TileMap.saveRecord does the actual record store write, so savedTips has to be filled
        // before this call.
        TileMap.saveRecord();
    }

    /**
     * Starts a new career game.
     */
    private void startNewGame() {
        
        // gameStarted steers the loading screen to level assets and then, at step 11, into
        // LEVEL_RUN at stage 0.
        stage = 0;
        gameStarted = true;
        setGameState(LOADING_SCREEN);
    }

    /**
     * Loads an image from a given path.
     *
     * @param path of the image file.
     * @return the loaded image, or null if it could not be loaded
     */
    private static Image readImageFile(String path) {
        // Returns null when the image cannot be created, unlike loadImage, which returns a 2x2
        // placeholder.
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return img;
    }

    protected final void paint(Graphics g) {
        // Every state starts from a black 240x320 frame, so no state needs to clear what the
        // previous one drew.
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setFont(font);
        switch (gameState) {
            case SPLASH:
                // splashTimer grows by one per paint, so at 70 ms frames the intro lasts about 60
                // frames, roughly 4 seconds.
                splashTimer++;
                if (splashTimer < 60) {
                    splash.paintIntro(g);
                } else {
                    // Stops and closes the player created at the sound prompt before creating the
                    // player for the game tune. The new one only starts if sound was chosen.
                    if (music != null) {
                        music.stop();
                        music.close();
                        music = null;
                    }
                    music = new MusicPlayer("/game.mid", "audio/midi", true);
                    setGameState(LOADING_SCREEN);
                    //加载完成后进入主界面
                    prevState = MUSIC_CHOOSE;
                    if (musicOn) {
                        music.play();
                    }
                    splash.unloadImages();
                }
                break;
            //选择是否有声音
            case MUSIC_CHOOSE:
                g.setClip(0, 0, 240, 320);
                // Anchor 17 is HCENTER | TOP, so x = 120 centres the image on the 240 px screen.
                g.drawImage(titleImage, 120, 20, 17);
                g.drawImage(logoImage, 120, 220, 17);
                g.setColor(0x3366FF);
                g.drawString("是否开启音乐", 120, 270, 17);
                g.setColor(0x0000ff);
                g.fillRect(0, 290, 240, 4);
                drawYesNo(g);
                break;
            case MAIN_MENU:
                g.setClip(0, 0, 240, 320);
                g.drawImage(menuBackground, 0, 0, 0);

                frameCounter++;
                // The title slides down 5 px per frame from -70. It reaches 10 after 16 frames and
                // then stays there.
                if (titleY < 10) {
                    titleY += 5;
                }
                else {
                    // run() accepts the any-key press only once the slide has ended, because it
                    // checks inputLock.
                    inputLock = false;
                    // The prompt shows on 6 of every 8 frames, which makes it blink.
                    if (frameCounter % 8 < 6) {
                        g.drawImage(anyKeyImage, 120, 265, 17);
                    }
                }
                g.drawImage(titleImage, 120, titleY, 17);
                break;
            case MENU_SELECT://主菜单
                g.drawImage(menuBackground, 0, 0, 0);
                g.drawImage(titleImage, 120, 10, 17);

                // The menu panel slides up 10 px per frame: 175, 165, 155, 145, 135, then 125,
                // where the test fails and input is unlocked.
                if (menuY > 130) {
                    menuY += -10;
                } else {
                    inputLock = false;
                }
                g.drawImage(menuKeyImage, 120, menuY, 17);
                g.drawImage(menuStrImage, 120, menuY + 9, 17);
                //按钮框
                g.drawImage(selectImage, 46, menuY + 11 + 25 * menuIndex, 0);
                g.drawImage(selectImage, 177, menuY + 11 + 25 * menuIndex, 0);
                //声音开关
                g.setClip(129, menuY + 59 + 25, 26, 25);
                if (musicOn) {
                    g.drawImage(onOffImage, 129, menuY + 59 + 25, 0);
                } else {
                    g.drawImage(onOffImage, 103, menuY + 59 + 25, 0);
                }
                ++frameCounter;
                // Overlay shown after OK on New Game with a save present, or on Continue without
                // one.
                if (showMenuNotice) {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(dimOverlay, 0, 0, 0);
                    if (menuIndex == 0) {
                        g.drawImage(newGameTip, 120, 160, 3);
                        // keyTip is shown in two 25x25 windows. The right window at x = 203 draws
                        // the image at 178, 25 px to the left, so it shows the image's second
                        // half.
                        g.setClip(12, 285, 25, 25);
                        g.drawImage(keyTip, 12, 285, 0);
                        g.setClip(203, 285, 25, 25);
                        g.drawImage(keyTip, 178, 285, 0);
                    } else {
                        g.drawImage(noRecordImage, 120, 160, 3);
                        // The no-record notice hides itself after about 30 frames.
                        if (++frameCounter > 30) {
                            frameCounter = 0;
                            showMenuNotice = false;
                        }
                    }
                }
                break;

            case SELECT_SCREEN:
                g.setClip(0, 0, 240, 320);
                g.drawImage(careerBackground, 0, 0, 0);
                g.setClip(0, 0, 240, 320);
                g.drawImage(careerTitle, 120, 10, 17);
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 4; j++) {
                        // Level index is i * 4 + j for row i and column j. Cells are 55 px apart
                        // starting at (20, 75).
                        if (levelFlags[(i << 2) + j][0]) {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(boxImages[1], 20 + j * 55, 75 + 55 * i,
                                    0);
                            // The selection frame is drawn only over an unlocked level, which is
                            // all SELECT_SCREEN input lets selectedLevel reach by moving down or
                            // right.
                            if (((i << 2) + j) == selectedLevel) {
                                g.drawImage(boxImages[2], 20 + j * 55,
                                        75 + 55 * i, 0);
                            }
                            //第一个数字
                            g.setClip(25 + j * 55, 100 + i * 55, 13, 11);
                            g.drawImage(levelNumImages[1],
                                    25 + j * 55 - (i + 1) * 13,
                                    100 + i * 55, 0);
                            //第二个数字
                            g.setClip(37 + j * 55, 101 + i * 55, 13, 11);
                            g.drawImage(levelNumImages[1], 37 + j * 55,
                                    101 + i * 55, 0);
                            //第三个数字
                            g.setClip(50 + j * 55, 100 + i * 55, 13, 11);
                            g.drawImage(levelNumImages[1],
                                    50 + j * 55 - (j + 1) * 13,
                                    100 + i * 55, 0);
                        } else {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(boxImages[0], 20 + j * 55, 75 + 55 * i,
                                    0);

                            //第一个数字
                            g.setClip(25 + j * 55, 100 + i * 55, 13, 11);
                            g.drawImage(levelNumImages[0],
                                    25 + j * 55 - (i + 1) * 13,
                                    100 + i * 55, 0);
                            //第二个数字
                            g.setClip(37 + j * 55, 101 + i * 55, 13, 11);
                            g.drawImage(levelNumImages[0], 37 + j * 55,
                                    101 + i * 55, 0);
                            //第三个数字
                            g.setClip(50 + j * 55, 100 + i * 55, 13, 11);
                            g.drawImage(levelNumImages[0],
                                    50 + j * 55 - (j + 1) * 13,
                                    100 + i * 55, 0);
                        }
                    }
                }
                drawMenuKeys(g, true, true, false);
                break;
            case QUICK_MENU://游戏快速菜单
                g.setColor(0xffffff);
                g.drawString("QUICK", 120, 160, 17);
                break;
            case OPTION_SCREEN://屏幕设置
                g.setColor(0xffffff);
                g.drawString("option", 120, 64, 17);
                if (musicOn) {
                    g.drawString("声音：开", 120, 160, 17);
                } else {
                    g.drawString("声音：关", 120, 160, 17);
                }
                // Right-aligns the two-character label: two Han widths plus a 3 px margin in from
                // the 240 px edge, on the bottom text line.
                g.drawString("返回", 240 - (hanWidth << 1) - 3, 320 - fontHeight, 0);
                break;
            case HELP_SCREEN:
                // 帮助界面
                helpLines = wrapText(helpText, 200);
                g.drawImage(helpBackground, 0, 0, 0);
                g.drawImage(helpTitle, 120, 10, 17);
                // Rounds 230 px down to whole lines. With a 16 px font this gives 14 lines, 224
                // px, clipped from y = 60.
                int helpHeight = 230 / fontHeight * fontHeight;
                g.setClip(0, 60, 240, helpHeight);
                for (int i = 0; i < this.helpLines.length; i++) {
                    // helpScroll is 0 or negative, and it moves every line up by whole font
                    // heights.
                    drawOutlinedText(g, helpLines[i], 120,
                            helpScroll + 60 + i * fontHeight, 0, 0xFFF200,
                            17);
                }
                // The arrows are shown only when there are more lines than fit in the clip.
                if (helpLines.length > (helpHeight / fontHeight)) {
                    // Two 12x12 windows onto upDownArrow. The second draws the image 12 px left of
                    // its window (111 against 123), so it shows the image's other half.
                    g.setClip(105, 300, 12, 12);
                    g.drawImage(upDownArrow, 105, 300, 0);
                    g.setClip(123, 300, 12, 12);
                    g.drawImage(upDownArrow, 111, 300, 0);
                }
                drawMenuKeys(g, false, true, false);
                break;
            case ABOUT_SCREEN:
                aboutLines = wrapText(operatorInfo, 200);
                g.drawImage(helpBackground, 0, 0, 0);
                g.drawImage(aboutTitle, 120, 10, 17);
                int aboutHeight = 230 / fontHeight * fontHeight;
                g.setClip(0, 60, 240, aboutHeight);
                for (int i = 0; i < this.aboutLines.length; i++) {
                    drawOutlinedText(g, aboutLines[i], 120,
                            aboutScroll + 60 + i * fontHeight, 0, 0xFFF200,
                            17);
                }
                if (aboutLines.length > (aboutHeight / fontHeight)) {
                    g.setClip(105, 300, 12, 12);
                    g.drawImage(upDownArrow, 105, 300, 0);
                    g.setClip(123, 300, 12, 12);
                    g.drawImage(upDownArrow, 111, 300, 0);
                }
                drawMenuKeys(g, false, true, false);
                break;
                //退出到网络
            case EXIT_TO_NET:
                //提示背景
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("是否联网?", 120, 160 - font.getHeight(), 17);
                g.drawString("是", 0, 320 - font.getHeight(), 0);
                // The width of a single glyph positions this label; anchor 17 centres it on that
                // x.
                g.drawString("否",
                        240 - font.stringWidth("退"),
                        320 - font.getHeight(),
                        17);
                break;
            case LEVEL_RUN:
                if (map != null) {
                    // The level fits the screen, so the map is always drawn from origin (0, 0)
                    // with no scrolling.
                    map.setViewport(0, 0);
                    map.paintBack(g, 0, 0);
                }
                //画按钮
                SlotButton button;
                for (int i = 0; i < buttons.size(); i++) {
                    button = (SlotButton) buttons.elementAt(i);
                    // Button positions are tile coordinates; << 4 converts them to pixels of a 16
                    // px tile.
                    g.setClip(button.tileX << 4, button.tileY << 4, 16, 16);
                    if (button.active == 1) {
                        // Worked example: a button at tileX 5 with direction 3 is drawn at x = 80
                        // - 32 = 48, so the 16x16 clip at x = 80 shows the third frame.
                        g.drawImage(switchImage,
                                ((button.tileX << 4) - ((byte) (button.direction - 1) << 4)),
                                button.tileY << 4, 0);
                    } else {
                        g.drawImage(fixedSwitchImage,
                                ((button.tileX << 4) - ((byte) (button.direction - 1) << 4)),
                                button.tileY << 4, 0);
                    }
                }
                //the cursor
                g.setClip(0, 0, 240, 320);
                // The cursor image is drawn 3 px up and left of the tile, so it frames the tile
                // with a border.
                g.drawImage(cursorImage, (cursorX << 4) - 3,
                        (cursorY << 4) - 3, 0);
                //画矿石
                Truck truck;
                // The first active truck acts as a gate. Stones are drawn and moved only while it
                // is parked, which is after the trucks have driven in and before they drive away
                // when a level ends.
                truck = (Truck) activeTrucks.elementAt(0);
                if (truck.moving != true) {
                    Cargo stone;
                    // Walks from the last stone to the first, so removeElementAt(j) only shifts
                    // stones that have already been visited.
                    for (int j = (stones.size() - 1); j >= 0; j--) {
                        stone = (Cargo) stones.elementAt(j);
                        if (stone.active) {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(boxIcons[stone.color], stone.x, stone.y, 0);
                            // Stones move only during play; in every other phase they are drawn
                            // where they stopped.
                            if (subState == 1) {
                                for (int i = 0; i < buttons.size(); i++) {
                                    button = (SlotButton) buttons.elementAt(i);
                                    // A stone turns only on a button of the current group, and
                                    // only when its centre sits exactly on a tile centre
                                    // (coordinate % 16 == 8). Example: x = 32 gives centerX = 40,
                                    // which is tile 2 with remainder 8.
                                    if (button.level == (stage / 4) + 1
                                            && stone.centerX % 16 == 8
                                            && stone.centerY % 16 == 8
                                            && (stone.centerX / 16) == button.tileX
                                            && (stone.centerY / 16) == button.tileY) {
                                        // Button direction codes are 1 up, 2 right, 3 down and 4
                                        // left, and every turn sets a speed of 2 px per frame.
                                        if (button.direction == 1) {//up
                                            stone.dx = 0;

                                            stone.dy = -2;
                                        } else if (button.direction == 2) {// right
                                            stone.dx = 2;
                                            stone.dy = 0;
                                        } else if (button.direction == 3) {// down
                                            stone.dx = 0;
                                            stone.dy = 2;
                                        } else if (button.direction == 4) {// left
                                            stone.dx = -2;
                                            stone.dy = 0;
                                        }
                                    }
                                }
                                // At 2 px per frame a stone crosses one 16 px tile in 8 frames.
                                // centerX and centerY are refreshed from the new top-left so the
                                // next tile-centre test uses them.
                                stone.x += stone.dx;
                                stone.y += stone.dy;
                                stone.centerX = stone.x + 8;
                                stone.centerY = stone.y + 8;
                                for (int i = 0; i < activeTrucks.size(); i++) {
                                    truck = (Truck) activeTrucks.elementAt(i);
                                    // A stone is delivered when its top-left tile is the cell just
                                    // below the truck's tileX and tileY.
                                    if (stone.x / 16 == truck.tileX
                                            && stone.y / 16 == truck.tileY + 1) {
                                        // A matching colour is accepted, but only the level's goal
                                        // type is counted. For stage 1, goal {1, 15}, it takes 15
                                        // type-1 deliveries to win, while other matched types pass
                                        // without counting.
                                        if (stone.color == truck.color) {
                                            if (stone.color == levelGoals[stage][0]) {
                                                stonesCollected++;
                                            }
                                            if (stonesCollected >= levelGoals[stage][1]) {
                                                subState = 2;
                                                levelWon = true;
                                            }
                                        } else {
                                            // Delivering to a truck of another colour ends the
                                            // level as lost.
                                            subState = 2;
                                            levelWon = false;
                                        }
                                        stones.removeElementAt(j);
                                    }
                                }
                            }
                            // Once the level ends, every active truck is set to phase 1 and drives
                            // back out. That trips the gate above, so stones freeze in place.
                            if (subState == 2) {
                                for (int i = 0; i < activeTrucks.size(); i++) {
                                    Truck car = (Truck) activeTrucks.elementAt(i);
                                    car.moving = true;
                                    car.phase = 1;
                                }
                            }
                        }
                    }
                }
                //画车辆
                if (subState == 1 || subState == 2
                        || subState == 3) {
                    for (int i = 0; i < activeTrucks.size(); i++) {
                        Truck car = (Truck) activeTrucks.elementAt(i);
                        g.setClip(0, 0, 240, 320);
                        if (car.facing == 0) {
                            g.drawImage(carImages[car.color],
                                    car.x, car.y, 0);
                        } else {
                            // Transform 2 is Sprite.TRANS_MIRROR, so facing values other than 0
                            // draw the truck flipped horizontally.
                            g.drawRegion(carImages[car.color],
                                    0, 0,
                                    carImages[car.color].getWidth(),
                                    carImages[car.color].getHeight(),
                                    2, car.x, car.y, 0);
                        }
                        if (car.moving == true) {
                            // Phase 0 drives in until x equals tileX * 16, which needs an exact
                            // match, so startX - tileX * 16 must divide by forwardStep. Phase 1
                            // drives back by backStep and stops at startX.
                            if (car.phase == 0) {
                                car.x += car.forwardStep;
                                if (car.x == car.tileX << 4) {
                                    car.moving = false;
                                    car.phase = 1;
                                }

                            } else {

                                car.x += car.backStep;
                                // The return ends as soon as x passes startX and is then clamped
                                // to it, so backStep does not need to divide the distance, but it
                                // must move x toward startX.
                                if (car.x > car.startX) {
                                    car.x = car.startX;
                                    car.moving = false;
                                    car.phase = 0;
                                }
                            }

                        }
                    }
                }
                //图片提示
                if (stage / 4 == 0) {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(zhsImage, 0, 224, 0);
                }


                if (map != null) {
                    // The front layer is drawn after stones and trucks, so they pass underneath
                    // it.
                    map.paintFront(g, 0, 0);
                }
                
                g.setClip(0, 0, 240, 320);
                g.drawImage(charImage, 3, 3, 0);
                //大关数
                g.setClip(29, 7, 19, 21);
                // numImage is a strip of 19 px glyphs. The first window shows glyph stage / 4 + 1,
                // the middle window shows the strip's first glyph, and the third shows stage % 4 +
                // 1. For stage 6 that is 2 and 3.
                g.drawImage(numImage, 29 - ((stage / 4 + 1) * 19), 7, 0);
                g.setClip(48, 7, 19, 21);
                g.drawImage(numImage, 48, 7, 0);
                //小关数
                g.setClip(67, 7, 19, 21);
                g.drawImage(numImage, 67 - ((stage % 4 + 1) * 19), 7, 0);
                g.setClip(0, 0, 240, 320);
                //需要的矿石
                g.setClip(162, 6, 18, 18);
                // Shows the goal stone type through an 18x18 window onto stoneImage.
                g.drawImage(stoneImage, 162 - levelGoals[stage][0] * 18,6, 0);
                // Collected count and goal count, with each units digit at the given x.
                drawNumber(g, 194, 10, stonesCollected);
                drawNumber(g, 224, 10, levelGoals[stage][1]);
                //分隔符
                g.setClip(204, 10, 10, 12);
                // The image sits 100 px left of the 10 px window, so the window shows the eleventh
                // cell of the 10 px digit strip, the one after digits 0 to 9.
                g.drawImage(stoneNumImage, 104, 10, 0);
                //剧情图片与对话框
                switch (subState) {
                    //对话
                    case 0:
                    // The opening story and the closing promotion story share this dialog drawing.
                    case 4:
                        g.setClip(0, 0, 240, 320);
                        // The first level group places speakers on the opposite sides from later
                        // groups for the same tipSide. This matches drawStoryBox, which swaps its
                        // text x for that group.
                        if (stage / 4 == 0) {
                            if (tipSide == 1) {
                                g.drawImage(headImages[0], 0, 320 - headImages[0].getHeight(), 0);
                                g.drawImage(diaBackgrounds[0], 108, 174, 0);
                                g.setClip(110, 257, 39, 25);
                                g.drawImage(diaBackgrounds[1], 110, 257, 0);
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(diaKeys[0], 211, 245, 0);
                                // frameCounter % 3 bobs the marker by 0, 1 or 2 px.
                                g.drawImage(diaKeys[1], 213, 237 + (frameCounter % 3), 0);
                            } else if (tipSide == 0) {
                                g.drawImage(headImages[1], 240 - headImages[1].getWidth(),
                                        320 - headImages[tipSide].getHeight(), 0);
                                g.drawImage(diaBackgrounds[0], 8, 174, 0);
                                g.setClip(91, 257, 39, 25);
                                g.drawImage(diaBackgrounds[1], 52, 257, 0);
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(diaKeys[0], 16, 245, 0);
                                g.drawImage(diaKeys[1], 18, 237 + (frameCounter % 3), 0);
                            }
                            frameCounter++;
                            drawStoryBox(g, 180, 70);
                            // This break leaves the switch, so the drawing below for later groups
                            // is skipped.
                            break;
                        }
                        if (tipSide == 0) {
                            g.drawImage(headImages[tipSide], 0, 320 - headImages[tipSide].getHeight(), 0);
                            g.drawImage(diaBackgrounds[0], 108, 174, 0);
                            g.setClip(110, 257, 39, 25);
                            g.drawImage(diaBackgrounds[1], 110, 257, 0);
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(diaKeys[0], 211, 245, 0);
                            g.drawImage(diaKeys[1], 213, 237 + (frameCounter % 3), 0);
                        } else if (tipSide == 1) {
                            g.drawImage(headImages[tipSide], 240 - headImages[tipSide].getWidth(),
                                    320 - headImages[tipSide].getHeight(), 0);
                            g.drawImage(diaBackgrounds[0], 8, 174, 0);
                            g.setClip(91, 257, 39, 25);
                            g.drawImage(diaBackgrounds[1], 52, 257, 0);
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(diaKeys[0], 16, 245, 0);
                            g.drawImage(diaKeys[1], 18, 237 + (frameCounter % 3), 0);
                        }
                        frameCounter++;
                        drawStoryBox(g, 180, 70);
                        break;
                    //矿石发车
                    case 1:
                        if (truck.moving != true) {
                            int r = 0;
                            // timer counts play frames, and a stone spawns when timer % 60 == 1:
                            // on the first frame and then every 60 frames, about every 4.2
                            // seconds.
                            timer++;
                            if (timer % 60 == 1) {
                                Cargo stone = new Cargo();
                                Random rand = new Random();
                                // The range of stone types grows with the group: 4, 5, 6 and then
                                // 8 types for groups 0 to 3. Math.abs turns negative remainders
                                // into positive type numbers.
                                if (stage / 4 == 0) {
                                    r = Math.abs(rand.nextInt() % 4);
                                } else if (stage / 4 == 1) {
                                    r = Math.abs(rand.nextInt() % 5);
                                } else if (stage / 4 == 2) {
                                    r = Math.abs(rand.nextInt() % 6);
                                } else if (stage / 4 == 3) {
                                    r = Math.abs(rand.nextInt() % 8);
                                }

                                stone.init(r);
                                // No stone is queued once the level is won.
                                if (levelWon != true) {
                                    stones.addElement(stone);
                                }
                            }
                        }
                        drawMenuKeys(g, false, false, true);
                        break;
                    case 2:
                        drawEndScreen(g);
                        break;
                    //提示界面
                    case 3:
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(tipBackground, 120, 160, 3);
                        g.drawImage(tipTitle, 120, 130, 3);
                        g.setClip(85, 160, 18, 18);
                        // Same icon and count layout as the win panel, so the goal looks the same
                        // before and after play.
                        g.drawImage(stoneImage, 85 - levelGoals[stage][0] * 18, 160, 0);
                        drawNumber(g, 127, 164, levelGoals[stage][1]);
                        drawMenuKeys(g, true, false, false);
                        break;
                }
                break;
            case LEVEL_MENU:
                g.setClip(0, 0, 240, 320);
                g.drawImage(careerBackground, 0, 0, 0);
                g.drawImage(menuKeyImage, 120, 160, 3);
                g.drawImage(ingameMenuImage, 120, 160, 3);
                //按钮框
                g.drawImage(selectImage, 36, 113 + 25 * pauseIndex, 0);
                g.drawImage(selectImage, 187, 113 + 25 * pauseIndex, 0);
                g.setClip(130, 135, 26, 25);
                if (musicOn) {
                    g.drawImage(onOffImage, 130, 135, 0);
                } else {
                    g.drawImage(onOffImage, 105, 135, 0);
                }
                drawMenuKeys(g, true, true, false);
                break;
            case LOADING_SCREEN://加载界面
                g.setClip(0, 0, 240, 320);
                g.drawImage(loadingText, 120, 280, 17);
                g.drawImage(loadingTopImages[0], 120, 150, 17);
                g.drawImage(loadingBottomImages[0], 120, 260, 17);
                // The filled bar grows 18 px per step. loadStep runs from 0 to 11, so the bar is
                // at most 198 px wide.
                g.setClip(31, 150, loadStep * 18, 170);
                g.drawImage(loadingTopImages[1], 120, 150, 17);
                g.drawImage(loadingBottomImages[1], 120, 262, 17);

                // Menu assets (option 1) load when the source is the sound prompt, the title, a
                // return to level select, the review notice, the exit prompt or the closing story.
                // Any other source loads level assets (option 2): in that branch backToLevelSelect
                // is false, so !backToLevelSelect holds.
                if (prevState == MUSIC_CHOOSE || prevState == MAIN_MENU
                        || backToLevelSelect || prevState == REVIEW_NOTICE
                        || prevState == EXIT_TO_MENU || subState == 4) {
                    // One load step runs per paint pass, so a full load takes twelve frames, steps
                    // 0 to 11.
                    advanceLoad(1);
                } else if (prevState == SELECT_SCREEN || gameStarted
                        || !backToLevelSelect || restartRequested) {
                    advanceLoad(2);
                }
                serviceRepaints();
                break;
            //退出到菜单
            case EXIT_TO_MENU:
                g.setColor(0x0000ff);
                // The same prompt serves quitting from the main menu and leaving a level from the
                // pause menu. prevState tells them apart.
                if (prevState == MENU_SELECT) {
                    g.drawString("是否退出游戏", 120, 160, 17);
                } else {
                    g.drawString("是否返回主菜单", 120, 160, 17);
                }
                g.setColor(0x0000ff);
                g.fillRect(0, 290, 240, 4);
                drawYesNo(g);
                break;
            case REVIEW_NOTICE:
                drawReviewNotice(g);
            case EXIT_TO_PREMENU:
                //提示背景
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                // Anchor 17 plus a y of 160 minus half the height centres the logo vertically on
                // the screen.
                g.drawImage(logoBackground, 120, 160 - logoBackground.getHeight() / 2, 17);
                g.drawString("更多精彩游戏", 120, 160 - font.getHeight(), 17);
                g.drawString("尽在游戏频道", 120, 160 - font.getHeight() + 20, 17);
                g.drawString("wap.games.example", 120, 160 - font.getHeight() + 40, 17);
                g.drawString("确认", 0, 320 - font.getHeight(), 0);
                g.drawString("退出", 240 - (font.stringWidth("退") << 1)+12, 320 - font.getHeight(), 17);
                break;
            case SUSPENDED:
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("按任意键继续", 120, 160, 17);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the reviewing notice.
     *
     * @param g graphics to be painted
     */
    private void drawReviewNotice(Graphics g) {
        // Wrapped to 200 px on every paint; lines run downward from the vertical centre.
        String[] reviewLines = wrapText(reviewNotice, 200);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
        for (int i = 0; i < reviewLines.length; i++) {
            String line = reviewLines[i];
            g.drawString(line, 120, 160 + (i * fontHeight), 17);
        }
        g.drawString("确认", 5, 315 - fontHeight, 0);
    }

    /**
     * Loads an image by name from one of the resource folders.
     * Images of type 3 are kept in the cache.
     *
     * @param path name of the image
     * @param fileType resource folder of the image
     * @param encoding not used
     * @return the loaded image, or a 2x2 image on failure
     */
    public static Image loadImage(String path, int fileType, String encoding) {

        // The file name is lower-cased first, so "helpTitle" is looked up as "helptitle". Worked
        // path: loadImage("menubg", 2, null) reads "/ui/menubg.p".
        String realPath = null;
        if (path != null) {
            path = path.toLowerCase();
        }
        try {
            switch (fileType) {
                case 0:
                    realPath = new StringBuffer("/action/").append(path).append(".p").
                            toString();
                    break;
                case 1:
                    // Folder code 1 adds neither a slash nor an extension, so the caller supplies
                    // the rest of the path.
                    realPath = new StringBuffer("/map").append(path).toString();
                    break;
                case 2:
                    realPath = new StringBuffer("/ui/").append(path).append(".p").
                            toString();
                    break;
                case 3:
                    realPath = new StringBuffer("/").append(path).append(".p").toString();
                    break;
                case 4:
                    realPath = new StringBuffer("/Ui/").append(path).append(".p").
                            toString();
                    break;
                case 5:
                    realPath = new StringBuffer("/fightUi/").append(path).append(".p").toString();
                    break;
                case 6:
                    realPath = new StringBuffer("/loading/").append(path).append(".p").toString();
                    break;
                case 7:
                    realPath = new StringBuffer("/logo/").append(path).append(".p").toString();
                    break;
                default:
                    break;
            }
            Image img = null;
            // An unknown fileType leaves realPath null. The Hashtable lookup with a null key then
            // throws, and the catch returns the 2x2 placeholder.
            String key = realPath;
            if (imageCache.containsKey(key)) {
                img = (Image) imageCache.get(key);
                if (img == null) {
                    img = ImageLoader.loadImage(realPath);
                    // Hashtable does not accept null values, so a null result from ImageLoader
                    // also ends in the catch and returns the placeholder.
                    imageCache.put(key, img);
                }
            } else {
                System.out.println(realPath + "load over");
                img = ImageLoader.loadImage(realPath);
                // Only folder type 3 is cached. Every other type is read again on each call, which
                // is why releaseStage can drop the menu or level images.
                if (fileType == 3) {
                    imageCache.put(key, img);
                }
            }

            return img;
        } catch (Exception e) {
            e.printStackTrace();
            return Image.createImage(2, 2);
        }
    }

    /** 游戏结束界面 */
    private void drawEndScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // The translucent overlay darkens the frozen level behind the result panel.
        g.drawImage(dimOverlay, 0, 0, 0);
        g.drawImage(tipBackground, 120, 160, 3);
        
        // A win repeats the goal icon and count; a loss shows the error image instead.
        if(levelWon){
            g.drawImage(endWinImage, 120, 120, 17);
            //矿石需要
            g.setClip(85, 160, 18, 18);
            g.drawImage(stoneImage, 85 - levelGoals[stage][0] * 18, 160, 0);
            drawNumber(g, 127, 164, levelGoals[stage][1]);
        }else{
            g.drawImage(endLoseImage, 120, 120, 17);
            g.drawImage(wrongImage, 120, 170, 17);
        }
        if (levelWon) {
            drawEndKeys(g, true, false);
        } else {
            drawEndKeys(g, false, true);
        }
    }

    /** 游戏结束界面按钮绘制 */
    private void drawEndKeys(Graphics g, boolean isWon, boolean isLose) {
        // endKeyImage is a strip of 21 px rows. The left 84x21 window shows row 0 on a win and row
        // 1 on a loss, because drawing at y = 273 shifts the image up 21 px.
        g.setClip(5, 294, 84, 21);
        if (isWon) {
            g.drawImage(endKeyImage, 5, 294, 0);
        }
        if (isLose) {
            g.drawImage(endKeyImage, 5, 273, 0);
        }
        g.setClip(151, 294, 84, 21);
        // The right window always shows the third row, 42 px up.
        g.drawImage(endKeyImage, 151, 252, 0);


    }

    /** 绘制软键提示 */
    private void drawMenuKeys(Graphics g, boolean isLeft, boolean isRight,
            boolean isCent) {

        // Left shows row 0 of softKeyImage, right shows the row 21 px down (296 - 275), and the
        // centre option shows the row 42 px down in the left slot.
        if (isLeft) {
            g.setClip(3, 296, 41, 21);
            g.drawImage(softKeyImage, 3, 296, 0);
        }
        if (isRight) {
            g.setClip(196, 296, 41, 21);
            g.drawImage(softKeyImage, 196, 275, 0);
        }

        if (isCent) {
            g.setClip(3, 296, 41, 21);
            g.drawImage(softKeyImage, 3, 254, 0);
        }
    }
    
    /**
     * Resuming is not done here: the SUSPENDED state waits for a key press in run() instead.
     */
    public final void showNotify() {}

    public final void hideNotify() {
        // A second hide while already suspended must not overwrite the remembered states, or the
        // game could not return to the screen it left.
        if (gameState != SUSPENDED) {
            savedState = prevState;
            prevState = gameState;
            animTick = 0;
            stateStart = 0;
            // The musicOn guard also keeps this away from music when sound was declined, because
            // the player stays null until the splash ends.
            if (musicOn) {
                music.stop();
            }
        }
        gameState = SUSPENDED;
    }

    /** 绘制 是 与否。 */
    private static void drawYesNo(Graphics g) {
        g.setColor(0x3366FF);
        g.drawString("是", 3, 320 - fontHeight, 0);
        // Right-aligns one glyph 3 px in from the right edge, on the bottom text line.
        g.drawString("否", 240 - hanWidth - 3, 320 - fontHeight, 0);
    }

    /** 描绘一个带边框的字符串 */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int color, int anchor) {
        // Four black copies offset 1 px diagonally, with the coloured text on top, form a 1 px
        // outline.
        g.setColor(0x000000); //描绘边框
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);//描绘文本
        g.drawString(text, x, y, anchor);
    }

    /** 设置游戏新状态. The old state is remembered.
     * @param state 游戏状态 */
    private void setGameState(byte state) {
        // Only one level of history is kept: each call overwrites prevState, so back navigation
        // returns one step at most.
        prevState = gameState;
        gameState = state;

    }

    /** 包裹文本，确保宽度不超过maxWidth 像素。
     * 换行符另起一行，花括号内的字符不计宽度。
     *
     * @param text to be displayed
     * @param maxWidth 最大的描绘宽度
     * @return the wrapped lines
     */
    private static String[] wrapText(String text, int maxWidth) {
        // Sums character widths until the total reaches maxWidth or a newline comes. The character
        // at that point starts the next line, and the width count restarts from the character
        // after it.
        int strWidth = 0;
        int curLineStart = 0;
        int curLineEnd = 0;
        boolean inBraces = false;
        //第一个字符不计宽度
        boolean started = false;
        Vector lines = new Vector(90);
        for (int i = 0; i < text.length(); i++) {
            // Braces and everything between them add no width, because '{' sets the flag before
            // the width step and '}' clears it only after that step.
            if (text.charAt(i) == '{') {
                inBraces = true;
            }
            if (!inBraces) {
                if (!started) {
                    started = true;
                } else {
                    strWidth += font.charWidth(text.charAt(i));
                }
            }
            if (text.charAt(i) == '}') {
                inBraces = false;
            }
            // Worked example with 12 px glyphs and maxWidth 100: the count reaches 108 at index 9,
            // so the first line is characters 0 to 8, and each later line also holds nine
            // characters.
            if (strWidth >= maxWidth || text.charAt(i) == '\n') {
                curLineEnd = i;
                lines.addElement(new String(text.substring(curLineStart,
                        curLineEnd)));
                curLineStart = i;
                strWidth = 0;
            }
        }
        // Adds the rest after the last break. Because curLineEnd equals curLineStart after any
        // break, this picks up exactly where the last line ended, skipping a leading newline.
        if (curLineEnd < text.length()) {
            if (text.charAt(curLineEnd) == '\n') {
                curLineEnd++;
            }
            lines.addElement(new String(text.substring(curLineEnd,
                    text.length())));
        }
        //copy the snippets into an array to have fast access
        String[] result = new String[lines.size()];
        // A line created by a newline break begins with that newline. It is removed here for every
        // line but the last, which the tail step above already handled.
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
            //delete line breaks that start a new line
            if (i != lines.size() - 1) {
                if (result[i].charAt(0) == '\n') {
                    result[i] = result[i].substring(1,
                            result[i].length());
                }
            }
        }
        return result;
    }

    private void shuffleOrder() {
        // Fills shuffle with 0 to 7 in order, so load step 7 gives the i-th active truck colour i.
        shuffle = new int[8];
        for (int i = 0; i < shuffle.length; i++) {
            shuffle[i] = i;
        }
    }

    /** 绘制数字。
     * @param g graphics的对象
     * @param x 个位的X
     * @param y 绘制部位Y
     * @param number */
    private void drawNumber(Graphics g, int x, int y, int number) {

        // stoneNumImage is a strip of 10x12 digits. Each digit shows through its own 10 px window
        // to the left of x, with the strip shifted by digit * 10.
        if (number > 999) {
            g.setClip(x - 30, y, 10, 12);
            g.drawImage(stoneNumImage, x - 30 - ((number / 1000) * 10), y, 0);
            g.setClip(x - 20, y, 10, 12);
            g.drawImage(stoneNumImage, x - 20 - (((number % 1000) / 100) * 10), y, 0);

            g.setClip(x - 10, y, 10, 12);
            g.drawImage(stoneNumImage, x - 10 - (((number / 10) % 10) * 10), y, 0);
        } else if (number > 99) {

            
            g.setClip(x - 20, y, 10, 12);
            g.drawImage(stoneNumImage, x - 20 - (((number / 100)) * 10), y, 0);
            g.setClip(x - 10, y, 10, 12);
            g.drawImage(stoneNumImage, x - 10 - ((number % 100) / 10) * 10, y, 0);
        }
        else if(number>9){
            // Example: 45 at x = 224 shows digit 4 in the window at 214, where the strip is drawn
            // at 174, and digit 5 in the window at 224.
            g.setClip(x - 10, y, 10, 12);
            g.drawImage(stoneNumImage, x - 10 - ((number / 10)) * 10, y, 0);
        }
        // The units digit is always drawn, so 0 shows as a single 0.
        g.setClip(x, y, 10, 12);
        g.drawImage(stoneNumImage, x - ((number % 10)) * 10, y, 0);
        
    }

    /** 分步加载资源, 1为菜单资源, 2为关卡资源。 */
    private void advanceLoad(int loadOption) {
        // Called once per loading-screen paint, each call does one step and moves loadStep
        // forward. Option 1 loads menu assets and option 2 level assets; for option 0 each step
        // does nothing but still advances.
        switch (loadStep) {
            case 0:
                switch (loadOption) {
                    case 0:
                        break;
                    case 1:
                        // Step 0 releases the other set: option 1 drops level images and option 2
                        // drops menu images. Objects from the last level are cleared either way.
                        releaseStage(loadOption);
                        break;
                    case 2:
                        releaseStage(loadOption);
                        break;
                }
                activeTrucks.removeAllElements();
                stones.removeAllElements();
                ++loadStep;
                break;
            case 1:
                switch (loadOption) {
                    case 0:System.out.println("00000000000000000");break;
                    case 1:
                        logoBackground = readImageFile("/logo/Gbg.png");
                        anyKeyImage = loadImage("anykey", 2,
                                null);
                        titleImage = readImageFile("/gameTitle.png");
                        menuBackground = loadImage("menubg", 2,
                                null);
                        for (int m = 0; m < boxImages.length; m++) {
                            boxImages[m] = loadImage("c_box" + m, 2,
                                    null);
                        }
                        newGameTip = loadImage("newgametip",2,
                                null);
                        keyTip = loadImage("keytip",2,
                                null);
                        noRecordImage = loadImage("norms",2,
                                null);
                        break;
                    case 2:
                        System.out.println("2222222222222222");
                        // Builds "/map" + group + ".m", and the TileMap is then given "/map" plus
                        // that, so stage 5 (group 2) loads "/map/map2.m".
                        String mapPath = new StringBuffer("/map").append((stage / 4) + 1).
                                append(".m").toString();
                        if (map == null) {
                            // The first level load creates the 240x320 map. Later loads reuse it
                            // through load.
                            map = new TileMap(
                                    new StringBuffer("/map").append(mapPath).
                                    toString(), 240, 320, true);
                        } else {
                            map.load(new StringBuffer("/map").append(mapPath).
                                    toString(), false);
                        }
                        cursorImage = loadImage("xz", 2,
                                null);
                        switchImage = loadImage("bus", 2,
                                null);
                        stoneImage = loadImage("stones",2,
                                null);
                        zhsImage = loadImage("zhs",2,
                                null);
                        stoneNumImage = loadImage("stone_num",2,
                                null);
                        wrongImage = loadImage("wrong",2,
                                null);
                        break;
                }
                ++loadStep;
                break;
            case 2:
                switch (loadOption) {
                    case 0:
                        break;
                    case 1:
                         careerBackground = loadImage("careerbg", 2,
                                null);
                       
                        // Every pixel is 0xa0000000: black with alpha 0xa0 (160 of 255), so the
                        // overlay darkens the screen to about 37 % brightness.
                        screenBuffer = new int[320 * 240];
                        for (int i = 0; i < screenBuffer.length; i++) {
                            screenBuffer[i] = 0xa0000000;
                        }
                        dimOverlay = Image.createRGBImage(screenBuffer, 240,
                                320, true);
                        break;
                    case 2:
                        // New arrays are needed because releasing level assets sets these array
                        // fields to null.
                        headImages = new Image[2];
                        beltImages = new Image[2];
                        beltUpImages = new Image[2];
                        diaBackgrounds = new Image[2];
                        diaKeys = new Image[2];
                        for (int i = 0; i < 2; i++) {
                            beltImages[i] = loadImage("ldai_" + i, 2,
                                    null);
                            beltUpImages[i] = loadImage("ldaiu_" + i, 2,
                                    null);
                            
                            headImages[i] = loadImage("head" + i, 2,
                                    null);
                            
                            diaBackgrounds[i] = loadImage("diabg" + i, 2,
                                    null);
                            diaKeys[i] = loadImage("dia_key" + i, 2,
                                    null);
                        }

                        fixedSwitchImage = loadImage("bus1", 2,
                                null);
                        break;
                }
                ++loadStep;

                break;
            case 3:
                switch (loadOption) {
                    case 0:
                        break;
                    case 1:
                        
                        selectImage = loadImage("menuselect", 2,
                                null);
                        menuKeyImage = loadImage("menuk", 2,
                                null);
                        careerTitle = loadImage("careertitle", 2,
                                null);
                        for (int m = 0; m < levelNumImages.length; m++) {
                            levelNumImages[m] = loadImage("levelnum" + m, 2,
                                    null);
                        }
                        break;
                    case 2:
                        // These static arrays are nulled whenever menu assets load, so each level
                        // load rebuilds them before filling eight images.
                        boxIcons = new Image[8];
                        carImages = new Image[8];
                        for (int i = 0; i < boxIcons.length; i++) {
                            boxIcons[i] = loadImage("box" + i, 2, null);
                        }
                        for (int i = 0; i < carImages.length; i++) {
                            carImages[i] = loadImage("car" + i, 2, null);
                        }
                        tipBackground = loadImage("tipbg", 2,
                                null);
                        tipTitle = loadImage("tiptitle", 2,
                                null);
                        break;
                }
                ++loadStep;

                break;
            case 4:
                switch (loadOption) {
                    case 0:
                        break;
                    case 1:
                        
                        helpBackground = loadImage("habg", 2, null);
                        menuStrImage = loadImage("menustr", 2, null);
                        onOffImage = loadImage("mainonoff", 2, null);
                        upDownArrow = loadImage("updown", 2,
                                null);
                        break;
                    case 2:
                        numImage = loadImage("uinum", 2, null);
                        charImage = loadImage("uichar", 2, null);

                        break;
                }
                ++loadStep;
                break;

            case 5:
                switch (loadOption) {
                    case 0:
                        break;
                    case 1:
                        aboutTitle = loadImage("aboutitle", 2,
                                null);
                        helpTitle = loadImage("helpTitle", 2,
                                null);
                        softKeyImage = loadImage("softkey", 2,
                                null);
                        break;
                    case 2:
                        loadImage("point40",2, null);
                        loadImage("point100",2, null);
                        endKeyImage = loadImage("endkey",2,
                                null);
                        endLoseImage = loadImage("endlose",2,
                                null);
                        endWinImage = loadImage("endwin",2,
                                null);
                        break;
                }
                ++loadStep;
                break;
            case 6:
                switch (loadOption) {
                    case 0:
                        
                        break;
                    case 1:
                        loadImage("num_cj",2, null);
                       
                        break;
                    
                    case 2:
                        ingameMenuImage = loadImage("ingamemenu", 2, null);
                        // Must run before step 7, which colours the trucks from shuffle.
                        shuffleOrder();
                        break;
                }
                ++loadStep;
                break;
            case 7:
                switch (loadOption) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        // Every truck is reset to its start position and marked moving in phase 0,
                        // so it drives in until it reaches tileX * 16. Only trucks whose level
                        // equals the stage group plus 1 become active.
                        for (int i = 0; i < allTrucks.length; i++) {
                            allTrucks[i].x = allTrucks[i].startX;
                            allTrucks[i].y = allTrucks[i].startY;
                            allTrucks[i].phase = 0;
                            allTrucks[i].moving = true;
                            System.out.println("gameLevels=" + stage);
                            System.out.println("level=" + allTrucks[i].level);
                            // Trucks of other groups are still reset above but are not added.
                            if (allTrucks[i].level == (stage / 4) + 1) {
                                activeTrucks.addElement(allTrucks[i]);
                            }
                        }
                        // shuffle holds eight entries, so a group may have at most eight active
                        // trucks.
                        for (int i = 0; i < activeTrucks.size(); i++) {
                            Truck truck = (Truck) activeTrucks.elementAt(i);
                            truck.color = shuffle[i];
                        }
                        break;
                }
                ++loadStep;
                break;
            case 8:
                switch (loadOption) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        // The per-stage type rows have exactly stoneTotal[stage] entries: the rows
                        // of typeSlotsA hold 8, 6, 8 and 8, every row of typeSlotsB holds 12, and
                        // the rows of typeSlotsC hold 18, 21, 24 and 21. The first group uses the
                        // types 0 to n - 1 directly.
                        stoneTable = new Cargo[stoneTotal[stage]];
                        if (stage >= 0 && stage < 4) {
                            for (int i = 0; i < stoneTable.length; i++) {
                                stoneTable[i] = new Cargo();
                                stoneTable[i].init(i);
                            }
                        } else if (stage >= 4 && stage < 8) {
                            for (int i = 0; i < stoneTable.length; i++) {
                                stoneTable[i] = new Cargo();
                                int type = typeSlotsA[stage - 4][i];
                                stoneTable[i].init(type);
                            }
                        } else if (stage >= 8 && stage < 12) {
                            for (int i = 0; i < stoneTable.length; i++) {
                                stoneTable[i] = new Cargo();
                                int type = typeSlotsB[stage - 8][i];
                                stoneTable[i].init(type);
                            }
                        } else if (stage >= 12 && stage < 16) {
                            for (int i = 0; i < stoneTable.length; i++) {
                                stoneTable[i] = new Cargo();
                                int type = typeSlotsC[stage - 12][i];
                                stoneTable[i].init(type);
                            }
                        }
                        break;
                }
                ++loadStep;
                break;
            case 9:
                switch (loadOption) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        buttons.removeAllElements();
                        System.out.println("buttons.length==" + buttonTable.length);
                        // Collects the buttons of the current group. The scan ends at the first
                        // button that is not in the group and whose level is greater than stage
                        // itself.
                        for (int i = 0; i < buttonTable.length; i++) {
                            if (buttonTable[i].level == (stage / 4)
                                    + 1) {
                                buttons.addElement(buttonTable[i]);
                            } else if (buttonTable[i].level > stage) {
                                break;
                            }
                        }
                        System.out.println("button_v.size==" + buttons.size());
                        SlotButton button;
                        // The cursor starts on the group's first button, so every group needs at
                        // least one button in the table.
                        button = (SlotButton) buttons.elementAt(0);
                        cursorX = button.tileX;
                        cursorY = button.tileY;
                        break;
                }
                ++loadStep;
                break;
            case 10:
                switch (loadOption) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        // Resets the win flag, the spawn timer, the goal count and the story
                        // typing state, so a restarted or next level starts at the first story
                        // page.
                        levelWon = false;

                        stateStart = 0;
                        animTick = 0;
                        stateCounter = 0;
                        timer = 0;
                        dialogFinished = false;
                        lineDone = false;
                        charIndex = 0;
                        storyPage = 0;
                        typeStage = 0;
                        storyIndex = 0;
                        tipSide = 0;
                        stonesCollected = 0;
                        break;
                }
                ++loadStep;
                break;
            case 11:
                // The branch is picked by the state that called the load. It goes from the music
                // prompt to the title screen. It goes from the title screen, the exit prompt, the
                // review notice or the final promotion story (subState 4) to the main menu.
                // Otherwise it goes to the level select when backToLevelSelect is set, or into a
                // level.
                if (prevState == MUSIC_CHOOSE) {
                    // The first menu load after the splash ends on the title screen.
                    setGameState(MAIN_MENU);
                } else if (prevState != EXIT_TO_MENU && prevState != MAIN_MENU
                        && prevState != REVIEW_NOTICE && subState != 4) {
                    if (backToLevelSelect) {
                        setGameState(SELECT_SCREEN);
                        backToLevelSelect = false;
                    } else if (prevState == SELECT_SCREEN || gameStarted
                            || !backToLevelSelect || restartRequested) {
                        setGameState(LEVEL_RUN);
                        // Every level entry starts with the group's story; its first page is
                        // wrapped here.
                        subState = 0;
                        storyLines = wrapText(storyText[stage / 4][storyPage], 100);
                        restartRequested = false;
                    }
                } else {
                    // inputLock stays set until MENU_SELECT's paint has finished sliding the menu
                    // panel in.
                    inputLock = true;
                    setGameState(MENU_SELECT);
                    subState = 0;
                }
                // Resetting loadStep here lets the next loading screen start again at step 0.
                loadStep = 0;
                break;
            default:
                break;
        }
    }

    /** 释放图片资源 */
    private void releaseStage(int loadOption) {
        switch (loadOption) {
            case 0:
                break;
            case 1:
                // Option 1 releases level images before menu assets load. The static boxIcons and
                // carImages arrays are also set to null and are rebuilt only by a level load.
                boxIcons = null;
                switchImage = null;
                fixedSwitchImage = null;
                carImages = null;
                diaKeys = null;
                diaBackgrounds = null;
                endLoseImage=null;
                endWinImage = null;
                headImages = null;
                ingameMenuImage = null;
                beltImages = null;
                beltUpImages = null;
                
                zhsImage = null;
                stoneImage = null;
                wrongImage = null;
                endKeyImage = null;
                charImage = null;
                numImage = null;
                break;

            case 2:
                
                // Option 2 releases menu images before level assets load. The menu load later
                // reloads them.
                newGameTip = null;
                titleImage = null;
                menuBackground = null;
                menuStrImage = null;
                aboutTitle = null;
                anyKeyImage = null;
               
                logoImage = null;
                noRecordImage = null;
                keyTip = null;
                logoBackground = null;
                break;
            default:
                break;
        }
    }

    //剧情对话，逐字显示两行
    private void drawStoryBox(Graphics g, int top, int height) {
        // The top of the text area is derived from top and height. For example, with top=180,
        // height=70 and a 16 px font, 180 + (70 - 36) / 2 + 2 = 199.
        int textY = top + (((height - ((fontHeight + 2) << 1)) >> 1)) + 2;
        int textX = 0;
        // Even and odd story pages switch the text x between 116 and 16 px. The first level group
        // swaps them again, to match its swapped speaker sides.
        if (storyPage % 2 == 0) {
            textX = 116;
        } else {
            textX = 16;
        }
        if (stage / 4 == 0) {
            if (storyPage % 2 == 0) {
                textX = 16;
            } else {
                textX = 116;
            }
        }

        g.setClip(textX, textY, 110, 70);
        // typeStage 0 types the first line one character per paint, so at 70 ms frames about 14
        // characters show per second. When the line is complete it moves on to stage 1.
        if (typeStage == 0) {
            int strLength = storyLines[storyIndex].length();
            int i;
            if (charIndex <= strLength - 1) {
                i = charIndex;
                ++charIndex;
                g.drawString(storyLines[storyIndex].substring(0, i + 1), textX, textY + ((0) * fontHeight), 20);
            } else {
                charIndex = 0;
                typeStage += 1;
            }
        }


        if (typeStage == 1) {
            g.drawString(storyLines[storyIndex], textX, textY + ((0) * fontHeight), 20);
            if ((storyLines.length - storyIndex) < 2) {
                lineDone = true;

                return;
            }
            int strLength = storyLines[storyIndex + 1].length();
            int i;
            if (charIndex <= strLength - 1) {
                i = charIndex;
                ++charIndex;
                g.drawString(storyLines[storyIndex + 1].substring(0, i + 1), textX, textY + ((1) * fontHeight), 20);
            } else {
                charIndex = 0;
                typeStage += 1;
            }
        }
        // Stage 2 shows both lines in full and marks the page as read, which lets the next OK
        // press move on.
        if (typeStage == 2) {
            lineDone = true;
            for (int i = 0; i < 2; i++) {
                g.drawString(storyLines[storyIndex + i], textX, textY + ((i) * fontHeight), 20);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /** 移动游标到该方向上最近的可控按钮
     * @param direction 1上 2下 3左 4右
     *    */
    private void moveCursor(int direction) {
        // Picks the controllable button (active == 1) nearest to the cursor by squared tile
        // distance among buttons strictly on that side. Ties go to the earlier button in the list.
        // Note that these direction codes differ from a button's own direction codes.
        int min = 100 * 100;
        int nearest = -1;
        SlotButton button;
        switch (direction) {
            //上
            case 1:
                for (int i = 0; i < buttons.size(); i++) {
                    button = (SlotButton) buttons.elementAt(i);
                    if (button.tileY < cursorY && button.active == 1) {
                        if (((button.tileY - cursorY) * (button.tileY - cursorY))
                                + ((button.tileX - cursorX) * (button.tileX - cursorX)) < min) {
                            min = ((button.tileY - cursorY) * (button.tileY - cursorY))
                                    + ((button.tileX - cursorX) * (button.tileX - cursorX));
                            nearest = i;
                        }
                    }
                }
                // Example: with the cursor at (5, 5) and buttons at (5, 2) and (3, 4), moving up
                // picks (3, 4), distance 5 against 9. With no candidate the cursor stays put.
                if (nearest != -1) {
                    button = (SlotButton) buttons.elementAt(nearest);
                    cursorX = button.tileX;
                    cursorY = button.tileY;
                }
                break;
            //下
            case 2:
                System.out.println("button_v.size()==" + buttons.size());
                for (int i = 0; i < buttons.size(); i++) {
                    button = (SlotButton) buttons.elementAt(i);
                    if (button.tileY > cursorY && button.active == 1) {
                        if (((button.tileY - cursorY) * (button.tileY - cursorY))
                                + ((button.tileX - cursorX) * (button.tileX - cursorX)) < min) {
                            min = ((button.tileY - cursorY) * (button.tileY - cursorY))
                                    + ((button.tileX - cursorX) * (button.tileX - cursorX));
                            nearest = i;
                            System.out.println(i);
                        }
                    }
                }
                if (nearest != -1) {
                    button = (SlotButton) buttons.elementAt(nearest);
                    cursorX = button.tileX;
                    cursorY = button.tileY;
                }
                break;
            //左
            case 3:
                for (int i = 0; i < buttons.size(); i++) {
                    button = (SlotButton) buttons.elementAt(i);
                    if (button.tileX < cursorX && button.active == 1) {
                        if (((button.tileY - cursorY) * (button.tileY - cursorY))
                                + ((button.tileX - cursorX) * (button.tileX - cursorX)) < min) {
                            min = ((button.tileY - cursorY) * (button.tileY - cursorY))
                                    + ((button.tileX - cursorX) * (button.tileX - cursorX));
                            nearest = i;
                        }
                    }
                }
                if (nearest != -1) {
                    button = (SlotButton) buttons.elementAt(nearest);
                    cursorX = button.tileX;
                    cursorY = button.tileY;
                }
                break;

            //右
            case 4:
                for (int i = 0; i < buttons.size(); i++) {
                    button = (SlotButton) buttons.elementAt(i);
                    if (button.tileX > cursorX && button.active == 1) {
                        if (((button.tileY - cursorY) * (button.tileY - cursorY))
                                + ((button.tileX - cursorX) * (button.tileX - cursorX)) < min) {
                            min = ((button.tileY - cursorY) * (button.tileY - cursorY))
                                    + ((button.tileX - cursorX) * (button.tileX - cursorX));
                            nearest = i;
                        }
                    }
                }
                if (nearest != -1) {
                    button = (SlotButton) buttons.elementAt(nearest);
                    cursorX = button.tileX;
                    cursorY = button.tileY;
                }
                break;
            default:
                break;
        }
    }

    /** 当一个key被按下的时
     *@param keyCode the pressed key
     */
    public final void keyPressed(int keyCode) {
        // Keys pressed during loading are dropped, so they cannot carry over into the next state.
        if (gameState != LOADING_SCREEN) {
            lastKey = keyCode;
            KeyInput.press(keyCode);
        }
    }

    /**
     * 按键释放时清除按键状态。
     * @param keyCode code of the key which is released.
     */
    public final void keyReleased(int keyCode) {
        // Clearing lastKey ends any-key detection. The title screen and SUSPENDED react only while
        // a key is held.
        lastKey = 0;
        KeyInput.release();
    }

    /** Checks if the left soft key is pressed. */
    private static boolean isSoftLeft() {
        if (KeyInput.isPressed(9, true)) {
            return true;
        }
        return false;
    }

    /** Checks if the right soft key is pressed. */
    private static boolean isSoftRight() {
        if (KeyInput.isPressed(10, true)) {
            return true;
        }
        return false;
    }

    /** Checks if the OK key is pressed. */
    private static boolean isOk() {
        // OK also accepts the left soft key. States that test isOk therefore react to a left soft
        // key too, unless they test isSoftLeft first, as LEVEL_RUN play does.
        if (isSoftLeft() || KeyInput.isPressed(4, true)
                || KeyInput.isPressed(16, true)) {
            return true;
        }
        return false;
    }

    /** Checks if the 'up' key is pressed. */
    private static boolean isUp() {
        if (KeyInput.isPressed(0, true) || KeyInput.isPressed(13, true)) {
            return true;
        }
        return false;
    }

    /** Checks if the 'down' key is pressed. */
    private static boolean isDown() {
        if (KeyInput.isPressed(1, true) || KeyInput.isPressed(19, true)) {
            return true;
        }
        return false;
    }
    
    /** Checks if the 'left' key is pressed. */
    private static boolean isLeft() {
        if (KeyInput.isPressed(2, true) || KeyInput.isPressed(15, true)) {
            return true;
        }
        return false;
    }
    
    /** Checks if the 'right' key is pressed. */
    private static boolean isRight() {
        if (KeyInput.isPressed(3, true) || KeyInput.isPressed(17, true)) {
            return true;
        }
        return false;
    }

     //载入游戏提示
    private void loadGameTips() {
        DataInputStream input = null;
        try {
            input = new DataInputStream(getClass().getResourceAsStream(
                    "/gameTips.tbd"));
            // Record layout: an int count, then per tip a byte id and a UTF description that is
            // read and discarded.
            tipTable = new Tip[input.readInt()];
            for (int n = 0; n < tipTable.length; n++) {
                tipTable[n] = new Tip();
            }
            for (int n = 0; n < tipTable.length; n++) {
                tipTable[n].id = input.readByte(); //id
                input.readUTF(); //description
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (input != null) {
                input.close();
                }
            }  catch (IOException e2) {
                e2.printStackTrace();               
            }
        }
        
    }

    //载入游戏车辆
    private void loadTrucks() {
        DataInputStream input = null;
        try {
            input = new DataInputStream(getClass().getResourceAsStream(
                    "/carControl.tbd"));
            // Each truck record is: byte level, byte x and y in 16 px cells, int forward step,
            // byte back step, byte facing, and bytes tileX and tileY for the unload cell. The start
            // position is remembered so a level reload can put the truck back.
            allTrucks = new Truck[input.readInt()];
            for (int i = 0; i < allTrucks.length; i++) {
                allTrucks[i] = new Truck();
            }
            for (int i = 0; i < allTrucks.length; i++) {
                allTrucks[i].level = input.readByte();
                allTrucks[i].x = input.readByte() << 4;
                allTrucks[i].y = input.readByte() << 4;
                // The forward step is an int, while the back step is a single byte.
                allTrucks[i].forwardStep = input.readInt();
                allTrucks[i].backStep = input.readByte();
                allTrucks[i].facing = input.readByte();
                allTrucks[i].tileX = input.readByte();
                allTrucks[i].tileY = input.readByte();
                allTrucks[i].startX = allTrucks[i].x;
                allTrucks[i].startY = allTrucks[i].y;
            }
            System.out.println("car.sprNum = " + allTrucks.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public final void run() {
        // Each pass handles input for the current state, then repaints and waits until the paint
        // is done, then sleeps the rest of the frame.
        while (running != 0) {
            frameStart = System.currentTimeMillis();
            switch (gameState) {
                case MUSIC_CHOOSE:
                    // Left soft key turns sound on and right turns it off. The logo is dropped
                    // because only this screen draws it.
                    if (isSoftLeft()) {
                        logoImage = null;
                        music = new MusicPlayer("/g.mid", "audio/midi", false);
                        music.play();
                        musicOn = true;
                        setGameState(SPLASH);
                    } else if (isSoftRight()) {
                        logoImage = null;
                        setGameState(SPLASH);
                        musicOn = false;
                    }
                    break;
                case MAIN_MENU:
                    // Any key is accepted once paint has cleared inputLock at the end of the title
                    // slide. Re-locking keeps the menu inert until its own slide finishes.
                    if (lastKey != 0) {
                        if (!inputLock) {
                            setGameState(LOADING_SCREEN);
                            lastKey = 0;
                            inputLock = true;
                        }
                    }
                    break;
                case MENU_SELECT:
                    if (inputLock == false) {
                        if (showMenuNotice == false) {
                            if (isUp()) {
                                this.menuIndex--;
                                // The menu index is clamped to 0..6 rather than wrapping around.
                                menuIndex = menuIndex < 0 ? 0 : menuIndex;
                            } else if (isDown()) {
                                this.menuIndex++;
                                menuIndex = menuIndex > this.mainMenuItems.length - 1 ? this.mainMenuItems.length - 1 : menuIndex;
                            } else if (isOk()) {
                                switch (menuIndex) {
                                    case 0:
                                        // New game with an existing save first shows a
                                        // confirmation overlay. The soft keys handled in the
                                        // showMenuNotice branch then start or cancel.
                                        if (TileMap.hasRecord()) {
                                            showMenuNotice = true;
                                            frameCounter = 0;
                                        } else {
                                            startNewGame();
                                        }
                                        break;
                                    case 1:
                                        if (TileMap.hasRecord()) {
                                            selectedTips.removeAllElements();
                                            TileMap.loadRecord();
                                            // Restores tips up to the first -1 marker, at most 32.
                                            // Tip ids map to table entries as id - 61, so saved
                                            // ids must fall between 61 and 60 + tipTable.length.
                                            for (int i = 0; i < 32 && savedTips[i] != -1; i++) {
                                                selectedTips.addElement(tipTable[savedTips[i] - 61]);
                                            }
                                            System.out.println("loadRMS is OK");
                                            setGameState(SELECT_SCREEN);
                                        } else {
                                            showMenuNotice = true;
                                            frameCounter = 0;
                                        }
                                        break;
                                    case 2:
                                        setGameState(EXIT_TO_NET);
                                        break;
                                    case 3:
                                        // Toggles sound and starts or stops the shared player to
                                        // match.
                                        musicOn = !(musicOn ? true : false);
                                        if (musicOn) {
                                            music.play();
                                        } else {
                                            music.stop();
                                        }
                                        break;
                                    case 4:
                                        setGameState(HELP_SCREEN);
                                        break;
                                    case 5:
                                        setGameState(ABOUT_SCREEN);
                                        break;
                                    //退出
                                    case 6:
                                        setGameState(EXIT_TO_MENU);
                                        break;

                                }
                            }
                        } else {
                            if (menuIndex == 0) {
                                if (isSoftLeft()) {
                                    startNewGame();
                                    showMenuNotice = false;
                                }
                                if (isSoftRight()) {
                                    showMenuNotice = false;
                                }
                            }
                        }
                    }
                    break;
                case SELECT_SCREEN:
                    // OK is checked before movement, so the level entered is the one highlighted
                    // when OK was read.
                    if (isOk()) {
                        stage = selectedLevel;
                        setGameState(LOADING_SCREEN);
                    }
                    // Moving up or left needs no unlock check. Moving down or right is allowed
                    // only onto an unlocked level, so selectedLevel stays on unlocked levels when
                    // unlocks are contiguous.
                    if (isUp()) {
                        if (selectedLevel > 3) {
                            selectedLevel -= 4;
                        }
                    } else if (isDown()) {
                        if ((selectedLevel < 12) && (levelFlags[selectedLevel + 4][0])) {
                            selectedLevel += 4;
                        }
                    } else if (isLeft()) {
                        if (selectedLevel > 0) {
                            selectedLevel -= 1;
                        }
                    } else if (isRight()) {
                        if ((selectedLevel < 15) && (levelFlags[selectedLevel + 1][0])) {
                            selectedLevel += 1;
                        }
                    }
                    if (isSoftRight()) {
                        setGameState(MENU_SELECT);
                    }
                    break;
                case QUICK_MENU://快速菜单
                    if (isOk()) {
                        setGameState(LEVEL_RUN);
                    }
                    break;
                case OPTION_SCREEN://屏幕设置
                    if (isSoftRight()) {
                        // Returns to whichever state opened the options.
                        setGameState(prevState);
                    }
                    if (isLeft() || isRight()) {
                        musicOn = !musicOn;
                        if (musicOn) {
                            music.play();
                        } else {
                            music.stop();
                        }
                    }
                    break;
                case HELP_SCREEN:
                    if (isSoftRight()) {
                        setGameState(prevState);
                    }
                    if (isUp()) {
                        if (helpScroll < 0) {
                            helpScroll += fontHeight;
                        }
                    } else if (isDown() ) {
                        // The scroll offset stays between 0 and -(lines - visible) * fontHeight.
                        // For 20 lines with a 16 px font, 14 lines fit, so the lowest offset is
                        // -96.
                        if (helpScroll > (-(helpLines.length - (230 / fontHeight)) * fontHeight)) {
                            helpScroll -= fontHeight;
                        }
                    }
                    break;
                case ABOUT_SCREEN:
                    if (isSoftRight()) {
                        // Unlike help, which returns to prevState, about always returns to the
                        // main menu.
                        setGameState(MENU_SELECT);
                    }
                    if (isUp()) {
                        if (aboutScroll < 0) {
                            aboutScroll += fontHeight;
                        }
                    } else if (isDown() ) {
                        if (aboutScroll > (-(aboutLines.length - (230 / fontHeight)) * fontHeight)) {
                            aboutScroll -= fontHeight;
                        }
                    }
                    break;
                //是否联系网络
                case EXIT_TO_NET:
                    if (isOk()) {
                        String url = "http://games.example/go";
                        // After the link is handed to the MIDlet the loop ends, and the
                        // application is destroyed below.
                        Midlet.openUrl(url);
                        running = 0;
                        break;
                    }
                    if (isSoftRight()) {
                        setGameState(MENU_SELECT);
                    }
                    break;
                case LEVEL_RUN:
                    switch (subState) {
                        //对话
                        case 0:
                            // Each OK first completes the typing, then turns to the next two
                            // lines, then the next page, and after the last page shows the goal
                            // tip (subState 3).
                            if (isOk()) {
                                if (!dialogFinished) {
                                    if (!lineDone) {
                                        //直接显示全部
                                        lineDone = true;
                                        if ((storyLines.length - storyIndex) >= 2) {
                                            typeStage = 2;
                                        } else {
                                            typeStage = 1;
                                        }
                                    } else if (storyIndex < (storyLines.length - 2)) {
                                        lineDone = false;
                                        storyIndex += 2;
                                        typeStage = 0;
                                        charIndex = 0;
                                    } else if (storyPage < (pageCounts[stage / 4] - 1)) {
                                        storyPage++;
                                        // Speakers alternate sides from page to page.
                                        tipSide = storyPage % 2;
                                        storyIndex = 0;
                                        typeStage = 0;
                                        charIndex = 0;
                                        storyLines = null;
                                        storyLines = wrapText(storyText[stage / 4][storyPage], 100);
                                        lineDone = false;
                                    } else {
                                        subState = 3;
                                        stateStart = System.currentTimeMillis();
                                        storyPage = 0;
                                        dialogFinished = true;
                                    }
                                }
                            }
                            break;
                        //矿石运行中
                        case 1:
                            if (isSoftLeft()) {
                                setGameState(LEVEL_MENU);
                            } else if (isOk()) {
                                //切换转向器方向
                                SlotButton button;
                                for (int i = 0; i < buttons.size(); i++) {
                                    button = (SlotButton) buttons.elementAt(i);
                                    if (button.level == ((stage / 4) + 1) && button.active == 1) {
                                        if (cursorX == button.tileX && cursorY == button.tileY) {
                                            // Each switch type toggles between two of the codes 1
                                            // up, 2 right, 3 down and 4 left; type 6 cycles right,
                                            // down, left. A direction outside the type's pair is
                                            // left unchanged.
                                            switch (button.type) {
                                                case 0:
                                                    if (button.direction == 3) {
                                                        button.direction = 4;
                                                    } else if (button.direction == 4) {
                                                        button.direction = 3;
                                                    }
                                                    break;
                                                case 1:
                                                    if (button.direction == 1) {
                                                        button.direction = 4;
                                                    } else if (button.direction == 4) {
                                                        button.direction = 1;
                                                    }
                                                    break;
                                                case 2:
                                                    if (button.direction == 3) {
                                                        button.direction = 2;
                                                    } else if (button.direction == 2) {
                                                        button.direction = 3;
                                                    }
                                                    break;
                                                case 3:
                                                    if (button.direction == 1) {
                                                        button.direction = 2;
                                                    } else if (button.direction == 2) {
                                                        button.direction = 1;
                                                    }
                                                    break;
                                                case 4:
                                                    if (button.direction == 4) {
                                                        button.direction = 2;
                                                    } else if (button.direction == 2) {
                                                        button.direction = 4;
                                                    }
                                                    break;
                                                case 5:
                                                    if (button.direction == 1) {
                                                        button.direction = 3;
                                                    } else if (button.direction == 3) {
                                                        button.direction = 1;
                                                    }
                                                    break;
                                                case 6:
                                                    if (button.direction == 2) {
                                                        button.direction = 3;
                                                    } else if (button.direction == 3) {
                                                        button.direction = 4;
                                                    } else if (button.direction == 4) {
                                                        button.direction = 2;
                                                    }
                                                    break;
                                            }
                                            // The new direction is also written into the map's
                                            // front layer at that tile, indexed [x][y].
                                            map.foregroundTiles[button.tileX][button.tileY] = (byte) button.direction;
                                        }
                                    }
                                }
                            } else if (isUp()) {
                                moveCursor(1);
                            } else if (isDown()) {
                                moveCursor(2);
                            } else if (isLeft()) {
                                moveCursor(3);
                            } else if (isRight()) {
                                moveCursor(4);
                            }
                            break;
                        //结束判断
                        case 2:
                            if (isSoftLeft()) {
                                if (levelWon) {
                                    // A win before the last stage marks the stage passed, unlocks
                                    // the next one, saves and loads it. The load goes to level
                                    // assets and then into LEVEL_RUN at the new stage.
                                    if (stage < 15) {
                                        levelFlags[stage][1] = true;
                                        if (0 > levelStars[stage]) {
                                            levelStars[stage] = 0;
                                            System.out.println("high point");
                                        }
                                        stage += 1;
                                        levelFlags[stage][0] = true;
                                        saveProgress();
                                        setGameState(LOADING_SCREEN);
                                    } else {
                                        //全部通关
                                        subState = 4;
                                        storyLines = wrapText(promotionText, 100);
                                        dialogFinished = false;
                                        lineDone = false;
                                        charIndex = 0;
                                        storyPage = 0;
                                        typeStage = 0;
                                        storyIndex = 0;
                                        tipSide = 0;
                                        stonesCollected = 0;
                                    }
                                } else {
                                    // A loss reloads the same level. restartRequested steers the load
                                    // to the level assets.
                                    stonesCollected = 0;
                                    restartRequested = true;
                                    setGameState(LOADING_SCREEN);
                                }
                            } else if (isSoftRight()) {
                                // On a win this also advances and unlocks. The second setGameState
                                // leaves prevState as LOADING_SCREEN, and routing still reaches
                                // the level select through backToLevelSelect.
                                if (levelWon == true && stage < 15) {
                                    levelFlags[stage][1] = true;
                                    stage += 1;
                                    levelFlags[stage][0] = true;
                                    saveProgress();
                                    setGameState(LOADING_SCREEN);
                                }
                                backToLevelSelect = true;
                                saveProgress();
                                setGameState(LOADING_SCREEN);
                            }
                            break;
                        //开始前的提示
                        case 3:
                            if (isSoftLeft()) {
                                // Play starts only from this tip screen, and only on the left soft
                                // key.
                                subState = 1;
                                
                            }
                            break;
                        case 4:
                            if (isOk()) {
                                if (!dialogFinished) {
                                    if (!lineDone) {
                                        lineDone = true;
                                        if ((storyLines.length - storyIndex) >= 2) {
                                            typeStage = 2;
                                        } else {
                                            typeStage = 1;
                                        }
                                    } else if (storyIndex < (storyLines.length - 2)) {
                                        lineDone = false;
                                        storyIndex += 2;
                                        typeStage = 0;
                                        charIndex = 0;
                                    } else {
                                        setGameState(LOADING_SCREEN);
                                    }
                                }
                            }
                            break;
                    }
                    break;
                case LEVEL_MENU:
                    // Up, down and right soft key are handled here. OK or the left soft key runs
                    // the highlighted pause item below.
                    if (!isSoftLeft() && !isOk()) {
                        if (isSoftRight()) {
                            setGameState(LEVEL_RUN);
                            stateStart = System.currentTimeMillis();
                        } else if (isUp()) {
                            pauseIndex--;
                            pauseIndex = pauseIndex < 0 ? 0 : pauseIndex;
                        } else if (isDown()) {
                            pauseIndex++;
                            pauseIndex = pauseIndex > pauseMenuItems.length - 1 ? pauseMenuItems.length - 1 : pauseIndex;
                        }
                        break;
                    }
                    switch (pauseIndex) {
                        case 0:
                            // Resuming returns to LEVEL_RUN with subState unchanged, so play
                            // continues where it stopped.
                            stateStart = System.currentTimeMillis();
                            setGameState(LEVEL_RUN);
                            break;
                        case 1:
                            musicOn = !musicOn;
                            if (musicOn) {
                                music.play();
                            } else {
                                music.stop();
                            }
                            break;
                        case 2:
                            setGameState(HELP_SCREEN);
                            break;
                        case 3:
                            setGameState(EXIT_TO_MENU);
                            break;
                        default:
                            break;
                    }
                    break;
                case EXIT_TO_MENU:
                    // From the main menu this asks whether to quit: yes leads to the exit screen
                    // and no goes back.
                    if (prevState == MENU_SELECT) {
                        //退出游戏
                        if (isSoftRight()) {
                            setGameState(prevState);
                            break;
                        }
                        if (isSoftLeft()) {
                            setGameState(EXIT_TO_PREMENU);
                        }
                    } else {
                        //返回主菜单
                        if (isSoftLeft()) {
                            
                            // From the pause menu, yes loads menu assets and saves progress. With
                            // prevState EXIT_TO_MENU, step 11 ends on the main menu.
                            setGameState(LOADING_SCREEN);
                            System.out.println("preState13===" + prevState);
                            System.out.println("gameState3===" + gameState);
                            saveProgress();
                        }
                        else if (isSoftRight()) {
                            setGameState(LEVEL_MENU);
                        }
                    }
                    break;
                case REVIEW_NOTICE:
                    //评审提示
                    if (isSoftLeft()) {
                        setGameState(LOADING_SCREEN);
                    }
                    break;

                case SUSPENDED:
                    //游戏暂停，按任意键继续
                    if (lastKey != 0) {
                        // Restores the state that was interrupted and the state before it, and
                        // resumes music if it is on.
                        gameState = prevState;
                        prevState = savedState;
                        stateStart = System.currentTimeMillis();
                        if (musicOn) {
                            music.play();
                        }
                    }
                    break;
                case EXIT_TO_PREMENU:
                    if (isSoftRight()) {
                        // Ending the loop leads to the MIDlet teardown after it.
                        running = 0;
                        break;
                    }
                    if (isSoftLeft()) {
                        String url = "http://games.example/go";
                        Midlet.openUrl(url);
                        running = 0;
                        break;
                    }
                    break;
                default:
                    break;
            }

            repaint();
            // serviceRepaints returns only after paint has run, so each frame's simulation step in
            // paint finishes before the next input pass.
            serviceRepaints();
            try {
                frameElapsed = System.currentTimeMillis() - frameStart;


                // A negative elapsed time, such as after a clock change, skips the sleep instead
                // of sleeping too long.
                if ((frameElapsed >= 0) && (frameElapsed < frameDelay)) {
                    Thread.sleep(frameDelay - frameElapsed);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Once running is 0 the MIDlet is destroyed and its static instance cleared.
        Midlet.instance.destroyApp(true);
        Midlet.instance.notifyDestroyed();
        Midlet.instance = null;
    }
}
