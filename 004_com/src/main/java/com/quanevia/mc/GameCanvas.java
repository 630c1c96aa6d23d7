/*
 * Runs a complete tower-defence game on one full-screen 240 x 320 canvas. A worker thread started
 * in the constructor loops in run: it reads keys through KeyState, changes the byte fields state
 * and gameSubState, then repaints and sleeps to hold about 90 ms per frame. paint draws the
 * current state and also advances much of the game, including spawning, wave timing, tower
 * targeting, damage and enemy movement, so game speed is tied to the repaint rate. Screen changes
 * mostly go through setState, which records prevState; the loading state 12 then calls loadStage
 * once per paint and uses prevState and gameSubState to choose between preparing the menus and
 * preparing a level. Level data sits in static lists of enemies and towers, in a per-level copy of
 * a build grid held in mapGrid, and in the npc table that initGame reads into ActionSprite's
 * static arrays.
 */
package com.quanevia.mc;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FrameSet;
import unnamed.ImageLoader;
import unnamed.KeyState;
import unnamed.SpriteSheet;
import unnamed.TileMap;

public final class GameCanvas extends Canvas implements Runnable {
  /**
   * Shared by loadAction, loadActionImage and loadTileImage. Keys are resource paths, and
   * loadAction also appends its args to the path.
   */
  private static Hashtable imageCache = new Hashtable();
  /**
   * Counts painted frames of the state 110 splash; after 60 frames it resets to 0 and the game
   * moves on to loading.
   */
  private int splashTimer;
  public static int shakeOffset = 0;
  public static int unusedCounter = 0;
  private SplashScreen splash;
  private MusicPlayer bgMusic;
  private MusicPlayer menuMusic;
  /**
   * Set from the answer on the first screen and toggled from the main menu, the options screen and
   * the in-game menu. It is checked before bgMusic is played or restarted.
   */
  private boolean soundOn = false;
  /**
   * Static so the static key helpers can read it: while it is true, every isXxxPressed helper
   * returns false. It is raised when the title slides in or the menu slides up, and paint clears
   * it once that animation has finished.
   */
  private static boolean transitioning = false;
  /**
   * Main-menu popup flag; while it is set, run skips normal menu navigation and only handles the
   * popup's own keys.
   */
  private boolean showPopup = false;
  /**
   * Step counter for loadStage. Each call raises it by one, and step 10 resets it to 0.
   * drawLoading widens the progress-bar clip by 18 px for each step.
   */
  private byte loadStep = (byte) 0;
  private long frameStart;
  private long frameElapsed;
  /**
   * Target frame time in ms for run; a pass that finishes sooner sleeps for the rest.
   */
  private long frameDelay = 90L;
  /**
   * run keeps looping while this is non-zero.
   */
  private int running = 1;
  /**
   * System time when the current wave began; paint starts the next wave 43 s after it.
   */
  private long waveStart;
  private long nowTime;
  /**
   * Frames painted during play since the last spawn; an enemy is added once this passes 20.
   */
  private int spawnTimer = 0;
  private Thread gameThread;
  /**
   * Level being played. loadStage copies levelIndex into it, and paint reads it to pick the spawn
   * lanes.
   */
  private int stage = 0;
  /**
   * cursorCol and cursorRow address mapGrid (row 0 to 8, column 0 to 13). viewCol is the cursor's
   * column on screen, 0 to 5, and the gap between cursorCol and viewCol, times 32, is the distance
   * scrollX has scrolled.
   */
  private int cursorCol = 0;
  private int cursorRow = 0;
  private int viewCol = 0;
  /**
   * Horizontal map scroll in pixels. It only changes by 32 at a time or is reset to 0, so it stays
   * a multiple of 32. The tile map, towers, enemies and effects subtract it when drawn.
   */
  public static int scrollX = 0;
  /**
   * Enemies spawned in the current wave. It is capped at 10, and the next wave resets it to 0.
   */
  private int spawnCount = 0;
  /**
   * Current wave number. Level load sets it to 1 and it stops at 30. It is shown in the HUD and
   * picks each spawned enemy's sprite id.
   */
  public static int waveCount = 0;
  /**
   * Gold balance. It is set to 20 on each level load, raised by kills and sales, and spent on
   * building and upgrades.
   */
  private static int gold = 0;
  /**
   * Set at the second spawn of wave 30. Together with an empty enemyList, it ends the level as a
   * win.
   */
  private boolean spawningDone = false;
  /**
   * Lives left. Level load sets it to 20, and it drops by one for each enemy that walks off the
   * right side of the map.
   */
  private int lives = 0;
  /**
   * Build menu page. Page 0 offers sell on the left or build/upgrade on the right, chosen by
   * buildChoice. Page 1 lists the build or upgrade options, chosen by upgradeChoice.
   */
  private int buildMode = 0;
  private int buildChoice = 0;
  private int upgradeChoice = 0;
  /**
   * Unit objects in spawn order. Tower target slots store indexes into this list, so every removal
   * is followed by dropTarget to keep those indexes valid.
   */
  private static Vector enemyList = new Vector(50);
  /**
   * towerList holds Effect objects, and towerInfoList holds the ActionSprite drawn while each
   * tower is building. Every add, insert and removal touches both lists at the same index, so
   * entry t of one belongs to entry t of the other.
   */
  private static Vector towerList = new Vector(50);
  private static Vector towerInfoList = new Vector(50);
  /**
   * Marker objects, appended when a tower that has finished building locks onto an enemy on its
   * own layer.
   */
  private static Vector projectileList = new Vector(50);
  /**
   * Frame counter that setState resets to 0. It drives blinking through animTick % 7 and arrow
   * wobble through animTick % 3.
   */
  private int animTick = 0;
  /**
   * Shared frame counter for timed popups: the continue tip closes after 30 frames and the
   * no-money banner after 20.
   */
  private int popupTimer = 0;
  /**
   * introY is the title image's y during the intro slide and starts at -70. menuY is the menu
   * panel's y during the menu slide and starts at 320.
   */
  private int introY = 0;
  private int menuY = 0;
  /**
   * True when the outcome dialogue follows a win and false after a loss. It picks the background
   * in drawStartMenu and the branch run takes when the dialogue ends.
   */
  private boolean waveWon = false;
  /**
   * Keeps the no-money banner visible until popupTimer passes 20.
   */
  private boolean noMoney = false;
  /**
   * Which of the four levels the level select lets the player start. Index 0 is never cleared
   * here. A new game clears indexes 1 to 3, and winning a level sets the next index.
   */
  public static boolean[] levelUnlocked = new boolean[] { true, false, false, false };
  /**
   * Upgrade and refusal animations. Level-load step 2 creates them, and they are drawn over the
   * map at upgradeFxX/Y or failFxX/Y until their frame reaches 6.
   */
  private ActionSprite upgradeFx = null;
  private ActionSprite failFx = null;
  private boolean showUpgradeFx = false;
  private boolean showFailFx = false;
  private int upgradeFxX = 0;
  private int upgradeFxY = 0;
  private int failFxX = 0;
  private int failFxY = 0;
  /**
   * Intro dialogue pages per level, matching the two entries in each row of levelIntroTexts.
   */
  private int[] textPageCount = new int[] { 2, 2, 2, 2 };
  /**
   * Win dialogue pages per level, matching the single entry in each row of levelWinTexts.
   */
  private int[] winPageCount = new int[] { 1, 1, 1, 1 };
  /**
   * x position of the scrolling tower description. It moves 5 px left per frame and wraps from
   * below -240 back to 240.
   */
  private int helpScroll = 0;
  // Per-level build grid: negative cells cannot be built on, 0 is an empty plot, 1-6 a tower type.
  private int[][] mapGridLevel0 = new int[][] {
      { -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2 },
      { -2, -2, 0, 0, 0, 0, -2, -2, -2, 0, 0, 0, -2, -2 },
      { -1, -1, -1, -1, -1, 0, -2, -2, -2, 0, -1, -1, -1, -1 },
      { 0, 0, 0, 0, -1, 0, -2, 0, -2, 0, -1, 0, -2, -2 },
      { -2, -2, 0, 0, -1, 0, -2, 0, -2, 0, -1, 0, 0, 0 },
      { -2, -2, 0, 0, -1, 0, 0, 0, 0, 0, -1, 0, -2, -2 },
      { -2, -2, 0, 0, -1, -1, -1, -1, -1, -1, -1, 0, -2, -2 },
      { -2, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2, -2 },
      { -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2 }, };
  /**
   * Every template is 9 rows by 14 columns, which matches the cursor limits of row 8 and column 13
   * in run.
   */
  private int[][] mapGridLevel1 = new int[][] {
      { -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2 },
      { -2, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2, -2 },
      { -1, -1, -1, 0, -1, -1, -1, 0, -1, -1, -1, 0, -2, -2 },
      { 0, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, -1 },
      { -2, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, -2 },
      { -2, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, -2 },
      { -2, 0, -1, -1, -1, 0, -1, -1, -1, 0, -1, -1, -1, 0 },
      { -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
      { -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2 }, };
  /**
   * Column 0 holds -1 on rows 1 and 7. These are the two stage-2 spawn rows: (48 - 16) / 32 = 1
   * and (240 - 16) / 32 = 7.
   */
  private int[][] mapGridLevel2 = new int[][] {
      { -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2, -2, -2 },
      { -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, 0, -2, -2, -2 },
      { 0, -1, 0, -1, 0, 0, 0, 0, 0, -1, 0, -2, -2, -2 },
      { 0, -1, -1, -1, 0, -2, -2, -2, 0, -1, 0, 0, 0, -2 },
      { 0, 0, 0, 0, 0, -2, -2, -2, 0, -1, -1, -1, -1, -1 },
      { 0, -1, -1, -1, 0, -2, -2, -2, 0, -1, 0, 0, 0, -2 },
      { -2, -1, 0, -1, 0, 0, 0, 0, 0, -1, 0, -2, -2, -2 },
      { -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, };
  /**
   * Column 0 holds -1 on rows 1, 4 and 7. These match the three stage-3 spawn heights 48, 144 and
   * 240, since (144 - 16) / 32 = 4.
   */
  private int[][] mapGridLevel3 = new int[][] {
      { -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2, -2 },
      { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, -2, -2 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, -2, -2 },
      { -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0 },
      { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0 },
      { -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, -2, -2 },
      { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, -2, -2 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2, -2 }, };
  /**
   * Working copy of the current level's template, made in loadStage step 8. Building and selling
   * write only to this copy, so a replayed level starts again from its original layout.
   */
  private static int[][] mapGrid = null;
  private Image gbgImage;
  private Image logoImage;
  /**
   * Id column of the npc table. Its length sizes every ActionSprite table array that initGame
   * fills.
   */
  private static short[] npcIds;
  /**
   * Lane for the coming wave's spawns on stages 2 and 3. It is computed during the two-second
   * warning before each wave and used by every spawn until the next warning.
   */
  private int spawnLane = 0;
  /**
   * Scratch flag for the targeting loop. It is set when the enemy already sits in one of the
   * tower's slots and cleared right after the check.
   */
  private boolean alreadyTracked = false;
  /**
   * Vertical offset of the help or about text. It is 0 or a negative multiple of lineH.
   */
  private int scrollOffset = 0;
  private String[] helpLines = null;
  /**
   * Speaker side for the dialogue box: 0 puts the portrait on the left and 1 on the right. It is
   * set to textPageIndex % 2, so pages alternate sides.
   */
  private int textSide = 0;
  /**
   * True while the level's intro dialogue is shown, false for the win or lose dialogue.
   */
  private boolean introPhase = true;
  /**
   * Set when the intro dialogue hands over to play; while it is set, fire no longer advances the
   * dialogue.
   */
  private boolean textDone = false;
  private int textPageIndex = 0;
  /**
   * Set once both visible lines are fully shown. The next fire then turns the page instead of
   * finishing the typing.
   */
  private boolean pageFull;
  /**
   * Typing stage of drawTextBox: 0 types the first line, 1 types the second, 2 shows both.
   */
  private byte textPhase;
  /**
   * Lines of the dialogue page on screen, produced by wrapText at a width of 100 px.
   */
  private static String[] currentText = null;
  private int textLineIndex = 0;
  /**
   * Number of characters already revealed of the line being typed.
   */
  private int textCharIndex;
  private TileMap tileMap = null;
  private static Font smallFont;
  /**
   * Height of a small-font line and width of one CJK character. They drive text layout and the
   * right alignment of single-glyph labels.
   */
  private static int lineH;
  private static int charW;
  /**
   * Screen state: 1 sound prompt, 2 title, 3 main menu, 4 new game, 5 level select, 6 options, 7
   * help, 8 about, 10 play, 11 in-game menu, 12 loading, 13 exit confirm, 15 paused, 16 notice,
   * 110 splash, 111 more games. prevState is the state before the last setState, and savedState
   * keeps prevState across a pause.
   */
  private byte state = 0;
  private byte prevState = 0;
  /**
   * Phase inside state 10: 0 dialogue, 2 play, 3 build menu, 4 won, 5 lost. Values 4 and 5 also
   * tell drawLoading which phase to load.
   */
  private byte gameSubState = 0;
  private byte savedState = 0;
  /**
   * menuItems.length bounds menuIndex. menuRow is the selected row among the four visible rows,
   * and menuScroll is how many entries are scrolled off the top. The drawn labels come from rows
   * of menuChaImage.
   */
  private String[] menuItems = new String[] { "开始游戏", "继续游戏", "更多游戏", "声音设置", "帮助", "关于", "退出" };
  /**
   * settingsItems.length bounds subMenuIndex in the in-game menu.
   */
  private String[] settingsItems = new String[] { "继续游戏", "设置", "帮助", "返回主菜单", "退出游戏" };
  private int menuIndex = 0;
  private int menuRow = 0;
  private int menuScroll = 0;
  private int subMenuIndex = 0;
  /**
   * Level chosen for play, 0 to 3. It indexes levelUnlocked, the dialogue tables and the page
   * counts.
   */
  private int levelIndex = 0;
  public static Image[] towerImages = null;
  private static Image selectImage = null;
  private Image shadowImage = null;
  private Image[] towerFrontImages = new Image[3];
  private Image[] towerBaseImages = new Image[3];
  public static Image bloodBarImage = null;
  public static Image shadowBlobImage = null;
  private Image goldIcon = null;
  private Image lifeIcon = null;
  private Image numberImages = null;
  private Image bigNumberImages = null;
  private Image mainBgImage = null;
  private Image anyKeyImage = null;
  private Image arrowXImage = null;
  private Image arrowYImage = null;
  private Image titleImage = null;
  /**
   * The two layers of the loading bar: [0] is drawn whole, and [1] is revealed by a clip that
   * widens with loadStep.
   */
  private Image[] loadingImages = new Image[2];
  private Image loadingBar = null;
  private Image menuBgImage = null;
  private Image menuChaImage = null;
  private Image otherBgImage = null;
  private Image helpTitleImage = null;
  private Image aboutTitleImage = null;
  private Image levelTitleImage = null;
  private Image softKeyImage = null;
  private Image onOffImage = null;
  private Image[] levelImages0 = new Image[4];
  private Image[] levelImages1 = new Image[4];
  private Image bigMapKeyImage = null;
  private Image smallMapKeyImage = null;
  private Image lockImage = null;
  private Image fogImage = null;
  /**
   * ARGB pixels for fogImage: 240 x 32 = 7680 entries, all set to one value. The image is tiled
   * ten times to cover the 320 px height behind popups.
   */
  private int[] fogPixels = null;
  private Image normTipImage = null;
  private Image newGameTipImage = null;
  private Image keyTipImage = null;
  private Image[] buildCharImages = new Image[2];
  private Image[] headImages = new Image[2];
  private Image[] diakImages = new Image[2];
  private Image introKeyImage = null;
  private Image[] diaKeyImages = new Image[2];
  private Image noMoneyImage = null;
  private Image attUpImage = null;
  private Image speedUpImage = null;
  private Image numUpImage = null;
  private Image inGameBg = null;
  private Image inGameChar = null;
  private Image loseImage = null;
  private Image winImage = null;
  private Image winBgImage = null;
  private Image loseBgImage = null;
  private Image[] levelUpImages = null;
  private Image outImage = null;
  /**
   * Two dialogue pages per level. Each page is wrapped to 100 px and typed out by drawTextBox.
   */
  private String[][] levelIntroTexts = new String[][] {
		  { "头领，不好了，森林里的动物们暴动了，一群群地向我们冲过来。","大家听我指挥，敲鼓，召集所有部落里的人赶快回来，老人和孩子躲起来，其他人拿起武器准备好抵御野兽，不想成为它们的食物就只有让它们成为我们的食物！" },
		  { "头领，杨树村看来很平静啊。","嗯，我们赶来的还算及时，马上通知村里的人，做好准备抵御兽群进攻。" },
		  { "头领，石头部落看来很平静啊。","嗯，我们赶来的还算及时，马上通知村里的人，做好准备抵御兽群进攻。" },
		  { "头领，黑牛村看来很平静啊。","嗯，我们赶来的还算及时，马上通知村里的人，做好准备抵御兽群进攻。" } };
  /**
   * One page per level, shown once the last wave has been cleared.
   */
  private String[][] levelWinTexts = new String[][] {
		  { "好了，这里安全了。兽群又开始进攻杨树部落了，我们得赶去救援！" },
		  { "好了，这里安全了。兽群又开始进攻石头部落了，我们得赶去救援！" },
		  { "好了，这里安全了。兽群又开始进攻黑牛部落了，我们得赶去救援！" },
		  { "由于我们的共同努力，兽群被击退了，部落的生存得以延续，你们非常勇敢，大家都是好样的。" } };
  private String loseText = "野兽冲进了部落，部落被毁了。";
  /**
   * paint shows entry upgradeChoice plus an offset chosen by the grid value under the cursor: 0
   * for an empty plot (entries 0 and 1), 2 for value 1 (entries 2 and 3), 4 for value 2 (entries 4
   * and 5), and 7 for values 3 to 6 (entries 7 to 9).
   */
  private String[] towerDescs = new String[] {
      "基础箭塔：对空，单体攻击，伤害：5，攻速：2，所需金钱：10",
      "基础地堡：对地，单体攻击，伤害：5，攻速：2，所需金钱：10",
      "速射箭塔：对空，单体攻击，伤害：5，攻速：1，所需金钱：20",
      "火球箭塔：对空，主目标伤害5，主目标前后伤害2，攻速：2，所需金钱：20",
      "速射地堡：对地，单体攻击，伤害：5，攻速：1，所需金钱：20",
      "火焰地堡：对地，伤害1%，攻速：2，所需金钱：20",
      "烟雾地堡：对地，范围施毒，每秒伤害：2，持续6秒；降低移动速度50%，持续3秒；攻速：6",
      "伤害值提高100%（可以升级2次），所需金钱：30",
      "攻击速度缩短50%（可以升级2次），所需金钱：30",
      "攻击目标数量加倍（共可升级2次），所需金钱：100",
      "建筑已升到最高级" };
  /**
   * Wrapped to 200 px for the help screen; the \n in it becomes a line break in wrapText.
   */
  private String storyText = "远古时期，祖先们为了生存不但要克服艰苦的自然环境，还要随时做好应对野兽的准备。森林里的野兽又来进攻部落了，赶快建造防御设施消灭他们，保护村里的老幼妇孺免受伤害。本游戏是一个塔防类游戏，野兽分地面野兽和飞行野兽，扮演指挥者--酋长的就是你，要合理建造各种防御设施来抵抗兽群入侵，注意升级防御设施才能更多的消灭野兽哦。\n操作：方向键上，下，左，右/数字键2,8,4,6控制光标移动，ok键/数字键5对光标内土地或建筑进行操作。";
  private String aboutBase = "示例工作室为《远古战纪-史前部落》的软件著作权人。示例工作室授权样本运营社在中国大陆从事本游戏的商业运营。样本运营社同时负责处理本游戏运营的相关客户服务及技术支持。\n";
  /**
   * Built once per canvas. wrapText at 200 px turns its \n separators into line breaks for the
   * about screen.
   */
  private String aboutText = new StringBuffer(String.valueOf(aboutBase))
          .append("运营商：样本运营社\n客服负责人：某某\n客服电话:000-00000000\n传真：000-00000001 0000000000\n客服手机：00000000000\n客服邮相：service@mail.example")
          .toString();

  static {
      // Measured once for the class. wrapText, drawYesNo, the dialogue box and the help scroll
      // limits all rely on lineH and charW.
      smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      lineH = smallFont.getHeight();
      charW = smallFont.charWidth('动');
  }

  /**
   * The worker thread starts before initGame runs. run does nothing in state 0, so it waits until
   * initGame switches to state 1.
   */
  public GameCanvas() {
      setFullScreenMode(true);
      gameThread = new Thread(this);
      gameThread.start();
      initGame();
  }

  /**
   * Reads /npc.tbd: an int record count, then for each record a short id, three UTF strings, a
   * byte layer, an int for hit points, an int reward, a byte speed and a byte of frame columns.
   * Each column goes into a parallel ActionSprite array at the same index, and paint later reads
   * these arrays with sprite ids such as 5 + waveCount.
   */
  private void initGame() {
      splash = new SplashScreen();
      splash.loadImages();
      // State 1 is set before the table and the title images are read. The worker thread is
      // already running, so it starts polling for the state 1 keys at once.
      setState((byte) 1);
      DataInputStream dataInputStream = null;
      try {
          dataInputStream = new DataInputStream(getClass().getResourceAsStream("/npc.tbd"));
          npcIds = new short[dataInputStream.readInt()];
          ActionSprite.unitNames = new String[npcIds.length];
          ActionSprite.sheetFiles = new String[npcIds.length];
          ActionSprite.argLists = new String[npcIds.length];
          ActionSprite.layers = new byte[npcIds.length];
          ActionSprite.hitPoints = new int[npcIds.length];
          ActionSprite.rewards = new int[npcIds.length];
          ActionSprite.speeds = new byte[npcIds.length];
          ActionSprite.frameCols = new byte[npcIds.length];
          int count = 0;
          while (count < npcIds.length) {
              npcIds[count] = dataInputStream.readShort();
              ActionSprite.unitNames[count] = dataInputStream.readUTF();
              ActionSprite.sheetFiles[count] = dataInputStream.readUTF();
              ActionSprite.argLists[count] = dataInputStream.readUTF();
              ActionSprite.layers[count] = dataInputStream.readByte();
              ActionSprite.hitPoints[count] = dataInputStream.readInt();
              ActionSprite.rewards[count] = dataInputStream.readInt();
              ActionSprite.speeds[count] = dataInputStream.readByte();
              ActionSprite.frameCols[count] = dataInputStream.readByte();
              count++;
          }
      }
      catch (Exception e) {
          e.printStackTrace();
      }
      finally {
          // Closing in finally releases the stream on both the normal and the failure path.
          if (dataInputStream != null) {
              try {
                  dataInputStream.close();
              }
              catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }
      // The loading-bar images are loaded here because the loading screen (state 12) is drawn
      // before loadStage has prepared anything.
      for (int i = 0; i < 2; i++) {
          loadingImages[i] = loadTileImage(new StringBuffer().append("loading").append(i).toString(), 2, null);
      }
      loadingBar = loadTileImage("loading_cha", 2, null);
      titleImage = loadImage("/title.png");
      logoImage = loadImage("/logo/GLOGO.png");
  }

  /**
   * Returns a SpriteSheet cached under its .an path plus args. On a hit whose images have been
   * released (null), it reloads one image per action name, through the coloured loader when args
   * is given. On a miss it builds the sheet with SpriteSheet.load and caches it.
   */
  static SpriteSheet loadAction(String sheetName, String[] actionNames, String[] args) {
      // Sheet names are lowercased, so the path has the form /action/<name>.an.
      String key = new StringBuffer().append("/action/").append(sheetName.toLowerCase()).append(".an").toString();
      SpriteSheet object = null;
      if (imageCache.containsKey(new StringBuffer().append(key).append(args).toString())) {
          object = (SpriteSheet) imageCache.get(new StringBuffer().append(key).append(args).toString());

          if (object.images == null) {
              object.images = new Image[actionNames.length];
              for (int j = 0; j < actionNames.length; j++) {
                  if (args == null) object.images[j] = loadActionImage(actionNames[j], null);
                  else {
                      object.images[j] = loadActionImage(actionNames[j], args[j]);
                  }
              }
              return object;
          }
      } else {
          object = SpriteSheet.load(key, actionNames, args);
          imageCache.put(new StringBuffer().append(key).append(args).toString(), object);
      }
      return object;
  }

  /**
   * Loads /action/<name>.p through ImageLoader: the plain loader when num is null,
   * loadColoredImage otherwise. A key already in imageCache returns its stored image; an unknown
   * key is loaded and returned without being stored.
   */
  public static Image loadActionImage(String imageName, String num) {
      Image image = null;
      String key = new StringBuffer().append("/action/").append(imageName).append(".p").toString();
      String cacheKey = null;
      if (num == null) cacheKey = key;
      else {
          cacheKey = new StringBuffer().append(key).append((String) null).toString();
      }
      try {
          if (imageCache.containsKey(cacheKey)) {
              image = (Image) imageCache.get(cacheKey);
              if (image == null) {
                  if (num == null) {
                      image = ImageLoader.loadImage(key);
                  } else {
                      image = ImageLoader.loadColoredImage(key, null);
                  }

                  imageCache.put(cacheKey, image);
              }
          } else {
              System.out.println(new StringBuffer().append(key).append("load over").toString());
              if (num == null) {
                  image = ImageLoader.loadImage(key);
              } else {
                  image = ImageLoader.loadColoredImage(key, null);
              }
          }

      } catch (Exception e) {
          e.printStackTrace();
      }
      return image;
  }

  public final void showNotify() {
  }

  /**
   * The guard stops a second hide from overwriting the saved pair. savedState keeps the old
   * prevState and prevState keeps the interrupted state, and run's state 15 handler puts both back
   * when fire is pressed. Music is stopped only when sound is on and bgMusic exists.
   */
  public final void hideNotify() {
      if (state != 15) {
          savedState = prevState;
          prevState = state;
          if (soundOn && bgMusic != null) bgMusic.stop();
      }
      state = 15;
  }

  /**
   * Enemy i has left enemyList: the tower slots that held it are freed and those holding a later
   * enemy move down one, as the list does.
   */
  private static void dropTarget(int i) {
      for (int t = 0; t < towerList.size(); t++) {
          Effect e = (Effect) towerList.elementAt(t);
          // Example: with slots {2, 5} and i = 2, the slots become {-1, 4} and the first flag is
          // cleared.
          for (int l = 0; l < e.slots.length; l++) {
              if (e.slots[l] == i) {
                  e.flags[l] = false;
                  e.slots[l] = -1;
              } else if (e.slots[l] > i) {
                  e.slots[l]--;
              }
          }
      }
  }

  /**
   * Static page with two text lines and yes/no labels in the bottom corners; run's state 111
   * handles its keys.
   */
  private void drawMoreGames(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(gbgImage, 120, 160, 3);
      graphics.setColor(255);
      graphics.drawString("更多精彩游戏", 120, 140, 17);
      graphics.drawString("尽在游戏频道", 120, 160, 17);
      graphics.drawString("是", 3, 320 - lineH - 3, 0);
      graphics.drawString("否", 240 - charW - 3, 320 - lineH - 3, 0);
  }

  /**
   * Clears the screen to black in the small font, then draws the current state. Several states
   * also change game data here, so each repaint is one step of the title and menu animations, of
   * loading, and in state 10 of the simulation itself.
   */
  protected final void paint(Graphics graphics) {
      graphics.setFont(smallFont);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      switch (state) {
      case 0:
          break;
      case 1:
          graphics.drawImage(titleImage, 120, 64, 3);
          graphics.drawImage(logoImage, 120, 160, 3);
          graphics.setColor(16777215);
          graphics.drawString("是否开启声音？", 120, 190, 17);
          // The matching keys are read in run's state 1: confirm turns sound on and back leaves it
          // off.
          drawYesNo(graphics);
          break;
      case 2:
          animTick++;
          graphics.setClip(0, 0, 240, 320);
          graphics.drawImage(mainBgImage, 0, 0, 0);
          // introY moves 5 px per frame from -70 until it reaches 5, which takes 15 frames. Then
          // transitioning is cleared and the any-key prompt starts blinking.
          if (introY < 5) {
              introY += 5;
          } else {
              transitioning = false;
              // The prompt is visible when animTick % 7 is 4, 5 or 6, so three frames out of every
              // seven.
              if (animTick % 7 > 3) {
                  graphics.drawImage(anyKeyImage, 120, 320 - anyKeyImage.getHeight() - 20, 17);
              }
          }
          graphics.drawImage(titleImage, 120, introY, 17);
          break;
      case 3: {
          // menuTop is the top of the first of four 36 px menu rows. The panel slides from menuY
          // 320 up to 120 in 10 px steps, 20 frames, and input stays blocked until it arrives.
          int menuTop = menuY + 21;
          graphics.drawImage(mainBgImage, 0, 0, 0);
          graphics.drawImage(titleImage, 120, 5, 17);
          if (menuY > 120) {
              menuY -= 10;
              menuTop = menuY + 21;
          } else {
              transitioning = false;
          }
          graphics.drawImage(menuBgImage, 120, menuY, 17);
          // menuChaImage is a strip of 25 px labels. Row i shows label i + menuScroll by shifting
          // the image up 25 px per label inside a 98 x 25 clip.
          for (int i = 0; i < 4; i++) {
              graphics.setClip(71, menuTop + i * 36, 98, 25);
              graphics.drawImage(menuChaImage, 71, menuTop + i * 36 - 25 * (i + menuScroll), 0);
          }
          animTick++;
          if (soundOn) {
              // The sound switch sits on entry 3's row, (3 - menuScroll) rows down. Its 24 px clip
              // shows the first half of onOffImage when sound is on, and the second half, drawn 24
              // px further left, when it is off.
              graphics.setClip(135, menuTop + (3 - menuScroll) * 36, 24, 25);
              graphics.drawImage(onOffImage, 135, menuTop + (3 - menuScroll) * 36, 0);
          } else {
              graphics.setClip(135, menuTop + (3 - menuScroll) * 36, 24, 25);
              graphics.drawImage(onOffImage, 111, menuTop + (3 - menuScroll) * 36, 0);
          }
          if (!transitioning) {
              // The side arrows wobble with animTick % 3. The right one is drawn 21 px left of its
              // clip so that the second frame of arrowXImage shows.
              graphics.setClip(45 - animTick % 3, menuY + 30 + menuRow * 36, 21, 10);
              graphics.drawImage(arrowXImage, 45 - animTick % 3, menuY + 30 + menuRow * 36, 0);
              graphics.setClip(174 + animTick % 3, menuY + 30 + menuRow * 36, 21, 10);
              graphics.drawImage(arrowXImage, 174 + animTick % 3 - 21, menuY + 30 + menuRow * 36, 0);
              // The up and down arrows appear only when an entry exists above or below. The down
              // arrow is drawn 19 px left of its clip to show the second frame of arrowYImage.
              if (menuIndex != 0) {
                  graphics.setClip(110, 105 - animTick % 3, 19, 36);
                  graphics.drawImage(arrowYImage, 110, 105 - animTick % 3, 0);
              }
              if (menuIndex != menuItems.length - 1) {
                  graphics.setClip(110, 288 + animTick % 3, 19, 36);
                  graphics.drawImage(arrowYImage, 91, 288 + animTick % 3, 0);
              }
          }
          if (showPopup) {
              graphics.setClip(0, 0, 240, 320);
              // Ten 32 px bands of fogImage darken the full 320 px height behind the popup.
              for (int i = 0; i < 10; i++) {
                  graphics.drawImage(fogImage, 0, i << 5, 0);
              }
              // Entry 0, a new game over an existing save, waits for confirm or back in run. Entry
              // 1, continue without a save, closes itself once popupTimer passes 30.
              if (menuIndex == 0) {
                  graphics.drawImage(newGameTipImage, 120, 160, 3);
                  graphics.setClip(3, 292, 25, 25);
                  graphics.drawImage(keyTipImage, 3, 292, 0);
                  graphics.setClip(212, 292, 25, 25);
                  graphics.drawImage(keyTipImage, 187, 292, 0);
              } else if (menuIndex == 1) {
                  graphics.drawImage(normTipImage, 120, 160, 3);
                  popupTimer++;
                  if (popupTimer > 30) {
                      showPopup = false;
                      popupTimer = 0;
                  }
              }
          }
          break;
      }
      case 4:
          // State 4 only forwards to loading, so drawLoading sees prevState 4 and loads a level.
          setState((byte) 12);
          break;
      case 5:
          graphics.setClip(0, 0, 240, 320);
          graphics.drawImage(otherBgImage, 0, 0, 0);
          graphics.drawImage(levelTitleImage, 120, 10, 17);
          graphics.drawImage(smallMapKeyImage, 120, 90, 17);
          // The neighbouring levels are shown small above and below the selected one, wrapping
          // from 0 to 3. Level 3 sits above level 0, and level 0 below level 3.
          if (levelIndex == 0) {
              graphics.drawImage(levelImages0[3], 120, 95, 17);
          } else {
              graphics.drawImage(levelImages0[levelIndex - 1], 120, 95, 17);
          }
          graphics.drawImage(smallMapKeyImage, 120, 195, 17);
          if (levelIndex == 3) {
              graphics.drawImage(levelImages0[0], 120, 200, 17);
          } else {
              graphics.drawImage(levelImages0[levelIndex + 1], 120, 200, 17);
          }
          graphics.drawImage(bigMapKeyImage, 120, 133, 17);
          graphics.drawImage(levelImages1[levelIndex], 120, 140, 17);
          // A locked level shows the lock and only the right soft key; run loads a level on fire
          // only when it is unlocked.
          if (!levelUnlocked[levelIndex]) {
              graphics.drawImage(lockImage, 120, 185, 3);
          }
          animTick++;
          graphics.setClip(110, 105 - animTick % 3, 19, 36);
          graphics.drawImage(arrowYImage, 110, 105 - animTick % 3, 0);
          graphics.setClip(110, 238 + animTick % 3, 19, 36);
          graphics.drawImage(arrowYImage, 91, 238 + animTick % 3, 0);
          if (!levelUnlocked[levelIndex]) {
              drawSoftKeys(graphics, false, true, false, false);
          } else {
              drawSoftKeys(graphics, true, true, false, false);
          }
          break;
      case 6: {
          graphics.setColor(16777215);
          graphics.drawString("option", 120, 64, 17);
          graphics.drawString("????????", 120, 160, 17);
          graphics.drawString("????", 240 - (charW << 1) - 3, 320 - lineH, 0);
          break;
      }
      case 7:
          graphics.setClip(0, 0, 240, 320);
          graphics.drawImage(otherBgImage, 0, 0, 0);
          graphics.drawImage(helpTitleImage, 120, 10, 17);
          // The clip height is a whole number of lines, 230 / lineH * lineH, so no line is cut at
          // the bottom. With lineH 16 that is 14 lines, 224 px.
          graphics.setClip(0, 60, 240, 230 / lineH * lineH);
          for (int i = 0; i < helpLines.length; i++) {
              // scrollOffset is 0 or negative and moves in lineH steps, so all lines scroll
              // together.
              drawOutlinedText(graphics, helpLines[i], 120, scrollOffset + 60 + i * lineH, 0, 16777215, 17);
          }
          graphics.setClip(86, 294, 19, 26);
          graphics.drawImage(arrowYImage, 86, 294, 0);
          graphics.setClip(115, 294, 19, 26);
          graphics.drawImage(arrowYImage, 96, 294, 0);
          drawSoftKeys(graphics, false, true, false, false);
          break;
      case 8:
          graphics.setClip(0, 0, 240, 320);
          graphics.drawImage(otherBgImage, 0, 0, 0);
          graphics.drawImage(aboutTitleImage, 120, 10, 17);
          graphics.setClip(0, 60, 240, 230 / lineH * lineH);
          for (int i = 0; i < helpLines.length; i++) {
              drawOutlinedText(graphics, helpLines[i], 120, scrollOffset + 60 + i * lineH, 0, 16777215, 17);
          }
          graphics.setClip(86, 294, 19, 26);
          graphics.drawImage(arrowYImage, 86, 294, 0);
          graphics.setClip(115, 294, 19, 26);
          graphics.drawImage(arrowYImage, 96, 294, 0);
          drawSoftKeys(graphics, false, true, false, false);
          break;
      case 9:
          break;
      case 10: {
          graphics.setColor(16777215);
          if (tileMap != null) {
              tileMap.setScroll(scrollX, 0);
              tileMap.paint(graphics, 0, 0);
          }
          // Spawning and wave checks run only in subState 2. waveStart is wall-clock time, so time
          // spent in the build menu still counts toward the 43 s wave length.
          if (gameSubState == 2) {
              spawnTimer++;
              nowTime = System.currentTimeMillis();
              // Win check: spawning has finished and no enemy is left. The outcome dialogue then
              // starts with page textPageIndex of the level's win text.
              if (spawningDone && enemyList.size() == 0) {
                  gameSubState = 0;
                  introPhase = false;
                  waveWon = true;
                  currentText = wrapText(levelWinTexts[levelIndex][textPageIndex], 100);
                  textDone = false;
                  textLineIndex = 0;
                  textSide = 0;
              }
              // Every 43 s a new wave starts with a fresh allowance of 10 spawns; waveCount stops
              // rising at 30.
              if (nowTime - waveStart > 43000L) {
                  spawnCount = 0;
                  if (waveCount < 30) ++waveCount;
                  waveStart = System.currentTimeMillis();
                  nowTime = System.currentTimeMillis();
              } else if (nowTime - waveStart > 41000L) {
                  // Warn where the next wave will come in.
                  graphics.setClip(0, 0, 240, 320);
                  if (stage == 2) {
                      // The lane for the coming wave is (waveCount + 1) % 2, so stage 2 alternates
                      // between two lanes. With waveCount 3, the next wave 4 gives lane 0, the top
                      // one.
                      spawnLane = (waveCount + 1) % 2;
                      if (spawnLane != 0) {
                          graphics.drawImage(outImage, 20 - scrollX, 240 + spawnTimer % 3, 0);
                      } else {
                          graphics.drawImage(outImage, 20 - scrollX, 50 + spawnTimer % 3, 0);
                      }
                  } else if (stage == 3) {
                      // The three lanes are taken in turn. With waveCount 4, the next wave 5 gives
                      // 5 % 3 = 2, the bottom lane at 240.
                      spawnLane = (waveCount + 1) % 3;
                      if (spawnLane != 0) {
                          if (spawnLane == 1) {
                              graphics.drawImage(outImage, 20 - scrollX, 140 + spawnTimer % 3, 0);
                          } else {
                              graphics.drawImage(outImage, 20 - scrollX, 240 + spawnTimer % 3, 0);
                          }
                      } else {
                          graphics.drawImage(outImage, 20 - scrollX, 50 + spawnTimer % 3, 0);
                      }
                  } else {
                      graphics.drawImage(outImage, 20 - scrollX, 50 + spawnTimer % 3, 0);
                  }
              }
              // An enemy spawns on every 21st frame while the wave has had fewer than 10. At the
              // 90 ms frame time that is about 1.9 s apart.
              if (spawnCount < 10 && spawnTimer > 20 && waveCount < 31) {
                  // Sprite id 5 + waveCount gives each wave its own npc entry: 6 for wave 1, up to
                  // 35 for wave 30.
                  Unit e = new Unit();
                  e.healthBar = 30;
                  e.body = new ActionSprite(5 + waveCount);
                  // Enemy stats come from the npc table columns loaded in initGame.
                  e.hp = ActionSprite.hitPoints[e.body.spriteId];
                  e.maxHp = e.hp;
                  e.speed = ActionSprite.speeds[e.body.spriteId];
                  e.reward = ActionSprite.rewards[e.body.spriteId];
                  e.layer = ActionSprite.layers[e.body.spriteId];
                  e.attack = new ActionSprite(38);
                  // Enemies start off-screen at x = -32, moving right by speed pixels per frame.
                  e.x = -32;
                  e.y = 80;
                  e.stepX = e.speed;
                  e.stepY = 0;
                  // Stages 0 and 1 keep y 80. Stages 2 and 3 move the new enemy to the lane chosen
                  // during the warning.
                  if (stage == 2) {
                      if (spawnLane == 0) {
                          e.setY(48);
                      } else {
                          e.setY(240);
                      }
                  } else if (stage == 3) {
                      if (spawnLane == 0) {
                          e.setY(48);
                      } else if (spawnLane == 1) {
                          e.setY(144);
                      } else {
                          e.setY(240);
                      }
                  }
                  enemyList.addElement(e);
                  spawnTimer = 0;
                  ++spawnCount;
                  // spawningDone turns true at the second spawn of wave 30, since the check
                  // follows the increment. Spawning itself continues while spawnCount is below 10.
                  if (waveCount == 30 && spawnCount > 1) {
                      spawningDone = true;
                  }
              }
              // The cursor is drawn at screen column viewCol. On a cell that cannot be built on,
              // the image is shifted 32 px left inside the clip so that its second frame shows.
              if (mapGrid[cursorRow][cursorCol] >= 0) {
                  graphics.setClip(16 + (viewCol << 4 << 1), 16 + (cursorRow << 4 << 1), 32, 32);
                  graphics.drawImage(selectImage, 16 + (viewCol << 4 << 1), 16 + (cursorRow << 4 << 1), 0);
              } else {
                  graphics.setClip(16 + (viewCol << 4 << 1), 16 + (cursorRow << 4 << 1), 32, 32);
                  graphics.drawImage(selectImage, 16 + (viewCol << 4 << 1) - 32, 16 + (cursorRow << 4 << 1), 0);
              }
          }
          // For each tower in row order: advance its build animation, update its target slots
          // against every enemy, fire when its timer allows, then draw it.
          for (int t = 0; t < towerList.size(); t++) {
              Effect currentTower = (Effect) towerList.elementAt(t);
              ActionSprite currentInfo = (ActionSprite) towerInfoList.elementAt(t);
              graphics.setClip(0, 0, 240, 320);
              // frame runs from 0 to 3 and advances every 21 frames of play. A new or upgraded
              // tower therefore shows its build sprite for about 63 frames before the finished
              // tower is drawn.
              currentTower.delay++;
              if (gameSubState == 2 && currentTower.delay > 20 && currentTower.frame < 3) {
                  currentTower.frame++;
                  currentTower.delay = 0;
              }
              boolean inRange = false;
              for (int i = 0; i < enemyList.size(); i++) {
                  Unit obj = (Unit) enemyList.elementAt(i);
                  // The enemy's build cell uses the same 16 px margin and 32 px cells as the grid.
                  // Example: x 112 gives (112 - 16) / 32 = 3. The range test accepts the 3 x 3
                  // block of cells centred on the tower.
                  int enemyCol = (obj.x - 16) / 32;
                  int enemyRow = (obj.y - 16) / 32;
                  if (Math.abs(enemyCol - currentTower.col) <= 1 && Math.abs(enemyRow - currentTower.row) <= 1) {
                      // Assign the enemy to a free target slot unless it is already tracked.
                      for (int stepIdx = 0; stepIdx < currentTower.targetCount; stepIdx++) {
                          // Only the first free slot is considered. If the enemy is already
                          // tracked in any slot, it is not added again.
                          if (currentTower.slots[stepIdx] < 0) {
                              for (int k = 0; k < currentTower.targetCount; k++) {
                                  if (i == currentTower.slots[k]) {
                                      alreadyTracked = true;
                                      break;
                                  }
                              }
                              if (alreadyTracked) {
                                  alreadyTracked = false;
                                  break;
                              }
                              currentTower.flags[stepIdx] = true;
                              currentTower.slots[stepIdx] = i;
                              int attackState = 0;
                              int col2 = (obj.x - 16) / 32;
                              int row2 = (obj.y - 16) / 32;
                              // attackState numbers the eight neighbouring cells clockwise from
                              // top-left: 0 top-left, 1 top, 2 top-right, 3 right, 4 bottom-right,
                              // 5 bottom, 6 bottom-left, 7 left. A projectile marker is added only
                              // once the build animation is done (frame 3) and the tower's layer
                              // matches the enemy's layer.
                              if (gameSubState == 2 && currentTower.frame == 3 && currentTower.layer == obj.layer) {
                                  if (currentTower.row - row2 == 1) {
                                      if (currentTower.col - col2 == 1) {
                                          attackState = 0;
                                      } else if (currentTower.col - col2 == 0) {
                                          attackState = 1;
                                      } else if (currentTower.col - col2 == -1) {
                                          attackState = 2;
                                      }
                                  } else if (currentTower.row - row2 == 0) {
                                      // On the same row, any column other than one to the left
                                      // counts as right (3), including the tower's own column.
                                      if (currentTower.col - col2 == 1) {
                                          attackState = 7;
                                      } else {
                                          attackState = 3;
                                      }
                                  } else if (currentTower.row - row2 == -1) {
                                      if (currentTower.col - col2 == 1) {
                                          attackState = 6;
                                      } else if (currentTower.col - col2 == 0) {
                                          attackState = 5;
                                      } else if (currentTower.col - col2 == -1) {
                                          attackState = 4;
                                      }
                                  }
                                  Marker marker = new Marker();
                                  marker.index = attackState;
                                  projectileList.addElement(marker);
                              }
                              break;
                          }
                      }
                  } else {
                      // An enemy outside the block releases the slot it held, if any.
                      for (int stepIdx = 0; stepIdx < currentTower.targetCount; stepIdx++) {
                          if (currentTower.slots[stepIdx] == i) {
                              currentTower.flags[stepIdx] = false;
                              currentTower.slots[stepIdx] = -1;
                              break;
                          }
                      }
                  }
                  // inRange ends up true when some slot is flagged after the last enemy has been
                  // processed. With no enemies, the loop never runs and inRange stays false.
                  for (int j2 = 0; j2 < currentTower.targetCount; j2++) {
                      if (currentTower.flags[j2]) {
                          inRange = true;
                          break;
                      }
                      if (j2 == currentTower.targetCount - 1) inRange = false;
                  }
              }
              if (inRange && gameSubState == 2) {
                  int canAttack = 0;
                  // The tower fires once more than duration ms have passed since startTime, and
                  // turns to direction 1 during the second half of the wait. Example: with
                  // duration 2000 and startTime 10000, it turns at 11001 and fires at 12001.
                  currentTower.lastTime = System.currentTimeMillis();
                  if (currentTower.startTime + currentTower.duration < currentTower.lastTime) {
                      currentTower.startTime = System.currentTimeMillis();
                      currentTower.lastTime = System.currentTimeMillis();
                      canAttack = 1;
                      System.out.println("attack ");
                  } else if (currentTower.startTime + currentTower.duration / 2L < currentTower.lastTime) {
                      currentTower.setDir(1);
                  }
                  // active forces one shot regardless of the timer and is cleared as soon as it is
                  // used.
                  if (currentTower.active) {
                      canAttack = 1;
                      currentTower.active = false;
                  }
                  if (canAttack != 0) {
                      // When one tower fires, the damage pass runs over every tower's tracked
                      // enemies. Slot indexes are checked against enemyList.size().
                      for (int t1 = 0; t1 < towerList.size(); t1++) {
                          Effect e = (Effect) towerList.elementAt(t1);
                          for (int l = 0; l < e.targetCount; l++) {
                              // A flagged slot is skipped when its index is not below
                              // enemyList.size().
                              if (e.flags[l] && enemyList.size() > 0 && e.slots[l] < enemyList.size()) {
                                  Unit enemy = (Unit) enemyList.elementAt(e.slots[l]);
                                  if (e.layer == enemy.layer) {
                                      e.setDir(0);
                                      // Kind 4 also deals half damage to the enemies just before
                                      // and after the target in enemyList. These are list
                                      // neighbours, not map neighbours. Kind 6 deals hp / 100
                                      // instead of the tower's damage.
                                      if (e.kind == 4) {
                                          enemy.applyDamage(e.damage);
                                          if (e.slots[l] + 1 < enemyList.size()) {
                                              Unit target = (Unit) enemyList.elementAt(e.slots[l] + 1);
                                              target.applyDamage(e.damage / 2);
                                          }
                                          if (e.slots[l] - 1 >= 0) {
                                              Unit target = (Unit) enemyList.elementAt(e.slots[l] - 1);
                                              target.applyDamage(e.damage / 2);
                                          }
                                      } else if (e.kind == 6) {
                                          // Example: an enemy with hp 250 loses 2 per shot, and
                                          // below 100 hp the integer division deals 0.
                                          enemy.applyDamage(enemy.hp / 100);
                                      } else {
                                          enemy.applyDamage(e.damage);
                                      }
                                      // A slot is cleared once its enemy's healthBar drops to 0 or
                                      // below.
                                      if (enemy.healthBar <= 0) {
                                          e.flags[l] = false;
                                          e.slots[l] = -1;
                                      }
                                  }
                              }
                          }
                      }
                  }
              }
              // While frame is below 3, the build sprite is drawn at the tower's cell with dir and
              // action equal to frame. From frame 3 on, the tower draws itself.
              if (currentTower.frame < 3) {
                  int spriteIndex = currentTower.frame;
                  ActionSprite sprite = currentInfo;
                  if (spriteIndex < 4) {
                      sprite.dir = (byte) spriteIndex;
                      sprite.action = (byte) spriteIndex;
                  } else {
                      sprite.dir = (byte) spriteIndex;
                      sprite.action = (byte) spriteIndex;
                      sprite.frame = 0;
                  }
                  currentInfo.update();
                  currentInfo.draw(graphics, 16 + (currentTower.col << 5) - scrollX, 16 + (currentTower.row << 5));
              } else {
                  currentTower.paint(graphics);
              }
          }
          Unit currentEnemy;
          // For each enemy: turn on path tiles, leave at the exit, die, then move. i steps back
          // after each removal so the following enemy is not skipped.
          for (int i = 0; i < enemyList.size(); i++) {
              currentEnemy = (Unit) enemyList.elementAt(i);
              // col and row here index 16 px tiles of the background, not the 32 px build cells.
              int col = currentEnemy.x / 16;
              int row = currentEnemy.y / 16;
              // Enemies change direction only when they sit exactly on a 16 px tile corner, and
              // only if the background code is the same at (col, row) and (col+1, row+1). Codes 2, 3,
              // 4 and 5 point up, down, left and right. col < 30 keeps col + 1 inside the background.
              if (col > 0 && currentEnemy.x % 16 == 0 && currentEnemy.y % 16 == 0 && col < 30 && tileMap.background[col][row] == tileMap.background[col + 1][row + 1]) {
                  if (tileMap.background[col][row] == 2) {
                      currentEnemy.stepX = 0;
                      currentEnemy.stepY = -currentEnemy.speed;
                  } else if (tileMap.background[col][row] == 3) {
                      currentEnemy.stepX = 0;
                      currentEnemy.stepY = currentEnemy.speed;
                  } else if (tileMap.background[col][row] == 4) {
                      currentEnemy.stepX = -currentEnemy.speed;
                      currentEnemy.stepY = 0;
                  } else if (tileMap.background[col][row] == 5) {
                      currentEnemy.stepX = currentEnemy.speed;
                      currentEnemy.stepY = 0;
                  }
              }
              // col 30 means x is 480 or more, past the right end of the map. The enemy is
              // removed, dropTarget shifts the towers' slot indexes, and a life is lost. At 0
              // lives the loss dialogue starts.
              if (col < 30) {
                  currentEnemy.paint(graphics);
              } else {
                  enemyList.removeElementAt(i);
                  dropTarget(i);
                  --i;
                  --lives;
                  if (lives <= 0) {
                      gameSubState = 0;
                      introPhase = false;
                      waveWon = false;
                      currentText = wrapText(loseText, 100);
                      textDone = false;
                      textLineIndex = 0;
                      textSide = 0;
                  }
              }
              // An enemy that is no longer alive is treated as killed. It is removed and pays
              // gold equal to its reward. After an enemy leaves at the exit, this still reads the
              // same currentEnemy reference, so the order of the two checks matters.
              if (!currentEnemy.alive) {
                  enemyList.removeElementAt(i);
                  dropTarget(i);
                  gold += currentEnemy.reward;
                  --i;
              }
              // Movement happens only during play: one step of stepX and stepY per frame, applied
              // after the enemy has been drawn.
              if (gameSubState == 2) {
                  currentEnemy.x += currentEnemy.stepX;
                  currentEnemy.y += currentEnemy.stepY;
              }
          }
          // Each effect is hidden and rewound once its frame reaches 6.
          if (showUpgradeFx) {
              upgradeFx.update();
              upgradeFx.draw(graphics, upgradeFxX - scrollX, upgradeFxY);
              if (upgradeFx.frame == 6) {
                  showUpgradeFx = false;
                  upgradeFx.frame = 0;
              }
          }
          if (showFailFx) {
              failFx.update();
              failFx.draw(graphics, failFxX - scrollX, failFxY);
              if (failFx.frame == 6) {
                  showFailFx = false;
                  failFx.frame = 0;
              }
          }
          // Build menu: a 3 x 3 shadow around the cursor, then either the sell/build choice
          // (buildMode 0) or the option list (buildMode 1).
          if (gameSubState == 3) {
              graphics.setClip(0, 0, 240, 320);
              for (int i = 0; i < 3; i++) {
                  for (int j = 0; j < 3; j++) {
                      graphics.drawImage(shadowImage, 16 + (viewCol - 1 + j << 4 << 1), 16 + (cursorRow - 1 + i << 4 << 1), 0);
                  }
              }
              if (buildMode == 0) {
                  // buildChoice 0 selects the cell left of the cursor and 1 the cell right of it,
                  // at viewCol - 1 + buildChoice * 2.
                  graphics.setClip(16 + (viewCol - 1 + (buildChoice << 1) << 4 << 1), 16 + (cursorRow << 4 << 1), 32, 32);
                  graphics.drawImage(selectImage, 16 + (viewCol - 1 + (buildChoice << 1) << 4 << 1), 16 + (cursorRow << 4 << 1), 0);
              } else if (buildMode == 1) {
                  graphics.setClip(0, 0, 240, 320);
                  // Options appear in the column right of the cursor, one row above and one row
                  // below. The grid value picks which pair of tower images is shown.
                  if (mapGrid[cursorRow][cursorCol] == 0) {
                      graphics.drawImage(levelUpImages[0], 16 + (viewCol << 4 << 1) - 23, 16 + (cursorRow - 2 << 4 << 1) + 5, 0);
                      graphics.drawImage(towerFrontImages[0], 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow - 1 << 4 << 1), 0);
                      graphics.drawImage(towerBaseImages[0], 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow + 1 << 4 << 1), 0);
                  } else if (mapGrid[cursorRow][cursorCol] == 1) {
                      graphics.drawImage(levelUpImages[0], 16 + (viewCol << 4 << 1) - 23, 16 + (cursorRow - 2 << 4 << 1) + 5, 0);
                      graphics.drawImage(towerFrontImages[1], 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow - 1 << 4 << 1), 0);
                      graphics.drawImage(towerFrontImages[2], 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow + 1 << 4 << 1), 0);
                  } else if (mapGrid[cursorRow][cursorCol] == 2) {
                      graphics.drawImage(levelUpImages[0], 16 + (viewCol << 4 << 1) - 23, 16 + (cursorRow - 2 << 4 << 1) + 5, 0);
                      graphics.drawImage(towerBaseImages[1], 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow - 1 << 4 << 1), 0);
                      graphics.drawImage(towerBaseImages[2], 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow + 1 << 4 << 1), 0);
                  } else if (mapGrid[cursorRow][cursorCol] > 2 && mapGrid[cursorRow][cursorCol] < 8) {
                      graphics.drawImage(levelUpImages[1], 16 + (viewCol << 4 << 1) - 23, 16 + (cursorRow - 2 << 4 << 1) + 5, 0);
                      graphics.drawImage(attUpImage, 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow - 1 << 4 << 1), 0);
                      graphics.drawImage(speedUpImage, 16 + (viewCol << 4 << 1), 16 + (cursorRow << 4 << 1), 0);
                      graphics.drawImage(numUpImage, 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow + 1 << 4 << 1), 0);
                  }
                  // With two options, upgradeChoice 0 selects the row above and 1 the row below:
                  // cursorRow - 1 + upgradeChoice * 2.
                  if (mapGrid[cursorRow][cursorCol] < 3) {
                      graphics.setClip(16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow - 1 + (upgradeChoice << 1) << 4 << 1), 32, 32);
                      graphics.drawImage(selectImage, 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow - 1 + (upgradeChoice << 1) << 4 << 1), 0);
                  } else if (upgradeChoice == 0) {
                      graphics.setClip(16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow - 1 << 4 << 1), 32, 32);
                      graphics.drawImage(selectImage, 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow - 1 << 4 << 1), 0);
                  } else if (upgradeChoice == 1) {
                      graphics.setClip(16 + (viewCol << 4 << 1), 16 + (cursorRow << 4 << 1), 32, 32);
                      graphics.drawImage(selectImage, 16 + (viewCol << 4 << 1), 16 + (cursorRow << 4 << 1), 0);
                  } else if (upgradeChoice == 2) {
                      graphics.setClip(16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow + 1 << 4 << 1), 32, 32);
                      graphics.drawImage(selectImage, 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow + 1 << 4 << 1), 0);
                  }
              }
              // buildCharImages are strips of 16 px rows shown through 32 x 16 clips. A built cell
              // gets the third row to the left of the cursor. To the right, an empty plot shows
              // the first row and a built cell the second. buildCharImages[1] then redraws the
              // chosen side.
              if (mapGrid[cursorRow][cursorCol] != 0) {
                  graphics.setClip(16 + (viewCol - 1 << 4 << 1), 16 + (cursorRow << 4 << 1) + 8, 32, 16);
                  graphics.drawImage(buildCharImages[0], 16 + (viewCol - 1 << 4 << 1), 16 + (cursorRow << 4 << 1) - 32 + 8, 0);
              }
              if (mapGrid[cursorRow][cursorCol] == 0) {
                  graphics.setClip(16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow << 4 << 1) + 8, 32, 16);
                  graphics.drawImage(buildCharImages[0], 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow << 4 << 1) + 8, 0);
              } else {
                  graphics.setClip(16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow << 4 << 1) + 8, 32, 16);
                  graphics.drawImage(buildCharImages[0], 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow << 4 << 1) - 16 + 8, 0);
              }
              if (buildChoice == 0) {
                  if (mapGrid[cursorRow][cursorCol] != 0) {
                      graphics.setClip(16 + (viewCol - 1 << 4 << 1), 16 + (cursorRow << 4 << 1) + 8, 32, 16);
                      graphics.drawImage(buildCharImages[1], 16 + (viewCol - 1 << 4 << 1), 16 + (cursorRow << 4 << 1) - 32 + 8, 0);
                  }
              } else if (buildChoice == 1) {
                  if (mapGrid[cursorRow][cursorCol] == 0) {
                      graphics.setClip(16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow << 4 << 1) + 8, 32, 16);
                      graphics.drawImage(buildCharImages[1], 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow << 4 << 1) + 8, 0);
                  } else {
                      graphics.setClip(16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow << 4 << 1) + 8, 32, 16);
                      graphics.drawImage(buildCharImages[1], 16 + (viewCol + 1 << 4 << 1), 16 + (cursorRow << 4 << 1) - 16 + 8, 0);
                  }
              }
              if (buildMode == 1) {
                  graphics.setClip(0, 0, 240, 320);
                  graphics.drawImage(introKeyImage, 0, 264, 0);
                  // Scrolling description ticker.
                  helpScroll -= 5;
                  if (helpScroll < -240) {
                      helpScroll = 240;
                  }
                  // Each ticker text uses the offset described at towerDescs, so it matches the
                  // option currently selected.
                  if (mapGrid[cursorRow][cursorCol] == 0) {
                      graphics.drawString(towerDescs[upgradeChoice], helpScroll, 270, 0);
                  } else if (mapGrid[cursorRow][cursorCol] == 1) {
                      graphics.drawString(towerDescs[upgradeChoice + 2], helpScroll, 270, 0);
                  } else if (mapGrid[cursorRow][cursorCol] == 2) {
                      graphics.drawString(towerDescs[upgradeChoice + 4], helpScroll, 270, 0);
                  } else if (mapGrid[cursorRow][cursorCol] > 2 && mapGrid[cursorRow][cursorCol] < 7) {
                      graphics.drawString(towerDescs[upgradeChoice + 7], helpScroll, 270, 0);
                  }
              }
              // Right soft key in the build menu; run's back key closes the menu.
              drawSoftKeys(graphics, false, false, false, true);
          }
          graphics.setClip(0, 0, 240, 320);
          // HUD: gold at the top right, the wave number after the wave icon at the top left, and
          // lives in the middle.
          graphics.drawImage(goldIcon, 160, 2, 0);
          drawNumber(graphics, gold, 182, 7);
          graphics.drawImage(bigNumberImages, 5, 6, 0);
          drawSmallNumber(graphics, waveCount);
          graphics.drawImage(lifeIcon, 90, 6, 0);
          drawNumber(graphics, lives, 108, 7);
          // The banner stays until popupTimer passes 20, then the counter is reset for the next
          // popup.
          if (noMoney) {
              graphics.drawImage(noMoneyImage, 120, 30, 17);
              popupTimer++;
              if (popupTimer > 20) {
                  noMoney = false;
                  popupTimer = 0;
              }
          }
          if (gameSubState == 2) {
              drawSoftKeys(graphics, false, false, true, false);
          }
          // The dialogue, loss and win screens are drawn over the map and HUD, then end the case
          // early.
          if (gameSubState == 0) {
              drawStartMenu(graphics);
              break;
          }
          if (gameSubState == 5) {
              graphics.setClip(0, 0, 240, 320);
              graphics.drawImage(loseImage, 120, 160, 3);
              drawSoftKeys(graphics, true, false, false, false);
              break;
          }
          if (gameSubState == 4) {
              graphics.setClip(0, 0, 240, 320);
              graphics.drawImage(winImage, 120, 160, 3);
              drawSoftKeys(graphics, true, false, false, false);
          }
          break;
      }
      case 11:
          // State 11 is the in-game menu, drawn by drawLevelSelect.
          drawLevelSelect(graphics);
          break;
      case 12:
          drawLoading(graphics);
          break;
      case 13:
          drawExitDialog(graphics);
          break;
      case 15:
          graphics.setColor(0);
          graphics.fillRect(0, 0, 240, 320);
          // -1 as a colour keeps only its low 24 bits, 0xFFFFFF, which is white.
          graphics.setColor(-1);
          graphics.drawString("按确认键继续游戏", 120, 160, 17);
          break;
      case 16:
          graphics.setClip(0, 0, 240, 320);
          graphics.setColor(16777215);
          graphics.drawString("此版本为评审版", 120, 80, 17);
          graphics.drawString("敬请期待正式版本", 120, 80 + lineH, 17);
          graphics.drawString("确定", 3, 320 - lineH - 3, 0);
          break;
      case 110:
          // Shows the splash for 60 frames. It then releases the splash images, closes the menu
          // music and enters loading with prevState 110, which makes drawLoading prepare the
          // menus. bgMusic is created from /game.mid and played only when sound was chosen.
          splashTimer++;
          if (splashTimer < 60) {
              splash.paintIntro(graphics);
              break;
          }
          logoImage = null;
          splashTimer = 0;
          splash.unloadImages();
          menuMusic.close();
          setState((byte) 12);
          bgMusic = new MusicPlayer("/game.mid", "audio/midi", true);
          if (soundOn) {
              bgMusic.play();
              break;
          }
          bgMusic.stop();
          break;
      case 111:
          drawMoreGames(graphics);
          break;
      default:
          break;
      }
  }

  /**
   * Draws the in-game menu (state 11): side arrows at 106 + subMenuIndex * 25, the sound switch on
   * the second row, and both soft keys.
   */
  private void drawLevelSelect(Graphics graphics) {
      animTick++;
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(otherBgImage, 0, 0, 0);
      graphics.drawImage(inGameBg, 120, 160, 3);
      graphics.drawImage(inGameChar, 120, 160, 3);
      graphics.setClip(33 - animTick % 3, 106 + subMenuIndex * 25, 21, 10);
      graphics.drawImage(arrowXImage, 33 - animTick % 3, 106 + subMenuIndex * 25, 0);
      graphics.setClip(187 + animTick % 3, 106 + subMenuIndex * 25, 21, 10);
      graphics.drawImage(arrowXImage, 187 + animTick % 3 - 21, 106 + subMenuIndex * 25, 0);
      graphics.setClip(128, 123, 24, 25);
      if (soundOn) {
          graphics.drawImage(onOffImage, 128, 123, 0);
      } else {
          graphics.drawImage(onOffImage, 104, 123, 0);
      }
      drawSoftKeys(graphics, true, true, false, false);
  }

  /**
   * softKeyImage stacks 16 px labels. Each flag clips a 33 x 16 box at y 301 in a bottom corner
   * and shifts the image up by 0, 16, 32 or 48 px to pick its label. Two flags that share a corner
   * draw into the same box, the later one on top.
   */
  private void drawSoftKeys(Graphics graphics, boolean leftKey, boolean rightKey, boolean highLeftKey, boolean highRightKey) {
      if (leftKey) {
          graphics.setClip(3, 301, 33, 16);
          graphics.drawImage(softKeyImage, 3, 301, 0);
      }
      if (rightKey) {
          graphics.setClip(204, 301, 33, 16);
          graphics.drawImage(softKeyImage, 204, 285, 0);
      }
      if (highLeftKey) {
          graphics.setClip(3, 301, 33, 16);
          graphics.drawImage(softKeyImage, 3, 269, 0);
      }
      if (highRightKey) {
          graphics.setClip(204, 301, 33, 16);
          graphics.drawImage(softKeyImage, 204, 253, 0);
      }
  }

  /**
   * numberImages is a strip of 11 px digits. Each digit is shown by clipping an 11 x 14 box and
   * shifting the strip left by digit * 11, with up to four boxes drawn from x. Example: 245 draws
   * 2 with the strip at x - 22, 4 at x + 11 - 44 and 5 at x + 22 - 55.
   */
  private void drawNumber(Graphics graphics, int value, int x, int y) {
      if (value > 999) {
          graphics.setClip(x, 7, 11, 14);
          graphics.drawImage(numberImages, x - value / 1000 * 11, 7, 0);
          graphics.setClip(x + 11, 7, 11, 14);
          graphics.drawImage(numberImages, x + 11 - value / 100 % 10 * 11, 7, 0);
          graphics.setClip(x + 22, 7, 11, 14);
          graphics.drawImage(numberImages, x + 22 - value / 10 % 10 * 11, 7, 0);
          graphics.setClip(x + 33, 7, 11, 14);
          graphics.drawImage(numberImages, x + 33 - value % 10 * 11, 7, 0);
      } else if (value > 99) {
          graphics.setClip(x, 7, 11, 14);
          graphics.drawImage(numberImages, x - value / 100 * 11, 7, 0);
          graphics.setClip(x + 11, 7, 11, 14);
          graphics.drawImage(numberImages, x + 11 - value / 10 % 10 * 11, 7, 0);
          graphics.setClip(x + 22, 7, 11, 14);
          graphics.drawImage(numberImages, x + 22 - value % 10 * 11, 7, 0);
      } else if (value > 9) {
          graphics.setClip(x, 7, 11, 14);
          graphics.drawImage(numberImages, x - value / 10 * 11, 7, 0);
          graphics.setClip(x + 11, 7, 11, 14);
          graphics.drawImage(numberImages, x + 11 - value % 10 * 11, 7, 0);
      } else {
          graphics.setClip(x, 7, 11, 14);
          graphics.drawImage(numberImages, x - value % 10 * 11, 7, 0);
      }
      graphics.setClip(0, 0, 240, 320);
  }

  /**
   * Wave counter: two digits at x 20 and 31, or a single digit at 25, using the same 11 px strip
   * as drawNumber.
   */
  private void drawSmallNumber(Graphics graphics, int value) {
      if (value > 9) {
          graphics.setClip(20, 7, 11, 14);
          graphics.drawImage(numberImages, 20 - value / 10 * 11, 7, 0);
          graphics.setClip(31, 7, 11, 14);
          graphics.drawImage(numberImages, 31 - value % 10 * 11, 7, 0);
      } else {
          graphics.setClip(25, 7, 11, 14);
          graphics.drawImage(numberImages, 25 - value % 10 * 11, 7, 0);
      }
      graphics.setClip(0, 0, 240, 320);
  }

  /**
   * The question depends on where the dialog was opened: the main menu, or entry 3 or 4 of the
   * in-game menu. The yes/no labels are always drawn.
   */
  private void drawExitDialog(Graphics graphics) {
      graphics.setColor(16777215);
      if (prevState == 3) {
          graphics.drawImage(gbgImage, 120, 160, 3);
          graphics.drawString("是否退出游戏", 120, 160, 17);
      }
      if (prevState == 11) {
          if (subMenuIndex == 3) {
              graphics.drawString("返回主菜单", 120, 160, 17);
          } else if (subMenuIndex == 4) {
              graphics.drawImage(gbgImage, 120, 160, 3);
              graphics.drawString("是否退出游戏", 120, 160, 17);
          }
      }
      drawYesNo(graphics);
  }

  /**
   * Draws black copies at the four diagonal 1 px offsets, then white on top. The text is always
   * centred at x 120 with anchor 17, which is TOP | HCENTER.
   */
  private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int offsetY, int innerColor, int anchor) {
      graphics.setColor(0);
      graphics.drawString(text, 119, y - 1, 17);
      graphics.drawString(text, 121, y - 1, 17);
      graphics.drawString(text, 119, y + 1, 17);
      graphics.drawString(text, 121, y + 1, 17);
      graphics.setColor(16777215);
      graphics.drawString(text, 120, y, 17);
  }

  /**
   * Yes sits at the bottom-left; no is right-aligned by one CJK character width plus a 3 px
   * margin.
   */
  private static void drawYesNo(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.drawString("是", 3, 320 - lineH, 0);
      graphics.drawString("否", 240 - charW - 3, 320 - lineH, 0);
  }

  /**
   * Dialogue screen for gameSubState 0. The background depends on introPhase and waveWon. Then
   * come the speaker portrait on the side given by textSide, the bubble pieces, the bouncing
   * continue key and drawTextBox for the text.
   */
  private void drawStartMenu(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      if (introPhase) {
          graphics.drawImage(winBgImage, 0, 0, 0);
      } else if (!waveWon) {
          graphics.drawImage(loseBgImage, 0, 0, 0);
          graphics.drawImage(loseImage, 120, 160, 3);
      } else {
          graphics.drawImage(winBgImage, 0, 0, 0);
          graphics.drawImage(winImage, 120, 160, 3);
      }
      if (textSide == 0) {
          graphics.drawImage(headImages[textSide], 0, 320 - headImages[textSide].getHeight(), 0);
          graphics.drawImage(diakImages[0], 103, 226, 0);
          graphics.setClip(92, 260, 13, 13);
          graphics.drawImage(diakImages[1], 92, 260, 0);
          graphics.setClip(0, 0, 240, 320);
          graphics.drawImage(diaKeyImages[0], 219, 298, 0);
          graphics.drawImage(diaKeyImages[1], 219, 288 + animTick % 3, 0);
          drawTextBox(graphics, 114, 300);
      } else if (textSide == 1) {
          graphics.drawImage(headImages[textSide], 240 - headImages[textSide].getWidth(), 320 - headImages[textSide].getHeight(), 0);
          graphics.drawImage(diakImages[0], 4, 226, 0);
          graphics.setClip(134, 260, 13, 13);
          graphics.drawImage(diakImages[1], 121, 260, 0);
          graphics.setClip(0, 0, 240, 320);
          graphics.drawImage(diaKeyImages[0], 120, 298, 0);
          graphics.drawImage(diaKeyImages[1], 120, 288 + animTick % 3, 0);
          drawTextBox(graphics, 114, 300);
      }
      animTick++;
  }

  /**
   * Most screen changes go through here; the exceptions are loadStage's last step and the pause
   * handling in hideNotify and run. Resetting animTick and popupTimer starts the new screen's
   * animations and timers from 0.
   */
  private void setState(byte newState) {
      prevState = state;
      state = newState;
      animTick = 0;
      popupTimer = 0;
  }

  /**
   * One loading step per paint: the second bar image is revealed 18 px per completed step.
   * prevState, and in some cases gameSubState, then choose level loading (phase 2) after a new
   * game, a won level or the level select, or menu loading (phase 0) after the sound prompt, a
   * loss, the splash or a return to the main menu.
   */
  private void drawLoading(Graphics graphics) {
      graphics.drawImage(loadingBar, 2, 240, 0);
      graphics.drawImage(loadingImages[0], 31, 275, 0);
      graphics.setClip(31, 275, loadStep * 18, 28);
      graphics.drawImage(loadingImages[1], 31, 275, 0);
      if (prevState == 4 || (prevState == 10 && gameSubState == 4) || prevState == 5) {
          loadStage(2);
      } else if (prevState == 1 || (prevState == 10 && gameSubState == 5) || prevState == 110 || gameSubState == 13 || prevState == 3) {
          loadStage(0);
      }
      serviceRepaints();
  }

  // Loads one step per call; phase 0 prepares the menus, phase 2 a level.
  private void loadStage(int phase) {
      // Incremented before the step switch, so the first call runs step 1 and the tenth runs step
      // 10, which finishes loading and resets loadStep to 0.
      loadStep++;
      GameCanvas game = this;
      switch (phase) {
      // On every call, phase 0 releases the in-game images and the tile map, and phase 2 releases
      // the menu images, so the other mode's images are dropped while this one loads.
      case 0:
          game.towerFrontImages = null;
          game.towerBaseImages = null;
          selectImage = null;
          game.shadowImage = null;
          game.loseImage = null;
          game.winImage = null;
          game.attUpImage = null;
          game.diakImages = null;
          game.diaKeyImages = null;
          game.goldIcon = null;
          game.inGameChar = null;
          game.introKeyImage = null;
          game.levelUpImages = null;
          game.lifeIcon = null;
          game.noMoneyImage = null;
          game.bigNumberImages = null;
          game.numberImages = null;
          game.numUpImage = null;
          game.outImage = null;
          game.speedUpImage = null;
          towerImages = null;
          game.tileMap = null;
          break;
      case 2:
          game.levelImages0 = null;
          game.levelImages1 = null;
          game.aboutTitleImage = null;
          game.titleImage = null;
          game.mainBgImage = null;
          game.menuBgImage = null;
          game.menuChaImage = null;
          game.newGameTipImage = null;
          game.keyTipImage = null;
          game.normTipImage = null;
          break;
      default:
          break;
      }
		switch (loadStep) {
		case 0:
			return;
		case 1:
			// Phase 0 step 1 starts the title slide-in at introY -70 and blocks input until it
			// ends.
			if (phase == 0) {
				transitioning = true;
				introY = -70;
				gbgImage = loadImage("/logo/Gbg.png");
				game.mainBgImage = loadTileImage("mainBG", 2, null);
				game.anyKeyImage = loadTileImage("anykey", 2, null);
				game.arrowXImage = loadTileImage("arrow_x", 2, null);
				game.arrowYImage = loadTileImage("arrow_y", 2, null);
				game.titleImage = loadImage("/title.png");
			} else if (phase == 2) {
				towerFrontImages = new Image[3];
				towerBaseImages = new Image[3];
				for (int i = 0; i < 3; i++) {
					towerFrontImages[i] = loadImage(new StringBuffer().append(
							"/jian").append(i).append(".png").toString());
					towerBaseImages[i] = loadImage(new StringBuffer().append(
							"/di").append(i).append(".png").toString());
				}
				bloodBarImage = loadTileImage("bloodbar", 2, null);
				shadowBlobImage = loadTileImage("shondow", 2, null);
				game.noMoneyImage = loadTileImage("nomoney", 2, null);
				selectImage = loadImage("/select.png");
				game.shadowImage = loadImage("/shandow.png");
			}
			break;
		case 2:
			if (phase == 0) {
				// menuY 320 puts the menu panel below the screen, so state 3 slides it up into
				// place.
				game.menuY = 320;
				game.menuBgImage = loadTileImage("menubg", 2, null);
				game.menuChaImage = loadTileImage("menucha", 2, null);
				gbgImage = loadImage("/logo/Gbg.png");
			} else if (phase == 2) {
				game.upgradeFx = new ActionSprite(36);
				game.failFx = new ActionSprite(37);
				game.goldIcon = loadTileImage("golds", 2, null);
				game.lifeIcon = loadTileImage("lifes", 2, null);
				game.numberImages = loadTileImage("num_s", 2, null);
				loadTileImage("num_b", 2, null);
				game.bigNumberImages = loadTileImage("num_l", 2, null);
			}
			break;
		case 3:
			if (phase == 0) {
				game.otherBgImage = loadTileImage("otherBG", 2, null);
				game.aboutTitleImage = loadTileImage("abouttitle", 2, null);
				game.helpTitleImage = loadTileImage("helptitle", 2, null);
				game.levelTitleImage = loadTileImage("leveltitle", 2, null);
				game.softKeyImage = loadTileImage("softkey", 2, null);
			} else if (phase == 2) {
				diakImages = new Image[2];
				headImages = new Image[2];
				diaKeyImages = new Image[2];
				for (int i = 0; i < 2; i++) {
					headImages[i] = loadTileImage(new StringBuffer().append(
							"head").append(i).toString(), 2, null);
					diakImages[i] = loadTileImage(new StringBuffer().append(
							"diak").append(i).toString(), 2, null);
					diaKeyImages[i] = loadTileImage(new StringBuffer().append(
							"dia_key").append(i).toString(), 2, null);
				}
				game.introKeyImage = loadTileImage("introk", 2, null);
			}
			break;
		case 4:
			if (phase == 0) {
				game.onOffImage = loadTileImage("onoff", 2, null);
				for (int i = 0; i < 2; i++) {
					game.buildCharImages[i] = loadTileImage(new StringBuffer()
							.append("buildchar").append(i).toString(), 2, null);
				}
			} else if (phase == 2) {
				game.attUpImage = loadTileImage("attup", 2, null);
				game.speedUpImage = loadTileImage("speedup", 2, null);
				game.numUpImage = loadTileImage("numup", 2, null);
				game.levelUpImages = new Image[2];
				for (int i = 0; i < 2; i++) {
					game.levelUpImages[i] = loadTileImage(new StringBuffer()
							.append("levelup").append(i).toString(), 2, null);
				}
				game.outImage = loadTileImage("out", 2, null);
			}
			break;
		case 5:
			if (phase == 0) {
				game.levelImages0 = new Image[4];
				game.levelImages1 = new Image[4];
				for (int i = 0; i < game.levelImages0.length; i++) {
					game.levelImages0[i] = loadTileImage(new StringBuffer()
							.append("level0_").append(i).toString(), 2, null);
				}
				for (int i = 0; i < game.levelImages0.length; i++) {
					game.levelImages1[i] = loadTileImage(new StringBuffer()
							.append("level1_").append(i).toString(), 2, null);
				}
				game.bigMapKeyImage = loadTileImage("bmapk", 2, null);
				game.smallMapKeyImage = loadTileImage("smapk", 2, null);
			} else if (phase == 2) {
				towerImages = new Image[6];

				for (int i = 0; i < 6; i++) {
					towerImages[i] = loadTileImage(new StringBuffer().append(
							"tower").append(i).toString(), 2, null);
				}
			}
			break;
		case 6:
			if (phase == 0) {
				game.lockImage = loadTileImage("lock", 2, null);
				game.normTipImage = loadTileImage("norms", 2, null);
				game.newGameTipImage = loadTileImage("newgameTip", 2, null);
				game.keyTipImage = loadTileImage("keytip", 2, null);
			} else if (phase == 2) {
				loadTileImage("jians", 2, null);
				game.inGameBg = loadTileImage("ingamebg", 2, null);
				game.inGameChar = loadTileImage("ingamechar", 2, null);
			}
			break;
		case 7:
			if (phase == 0) {
				// 240 x 32 pixels; createRGBImage with processAlpha true keeps each pixel's alpha.
				game.fogPixels = new int[7680];
				for (int i = 0; i < game.fogPixels.length; i++) {
					game.fogPixels[i] = -1610612736;
				}
				game.fogImage = Image.createRGBImage(game.fogPixels, 240, 32,
						true);
			} else if (phase == 2) {
				game.loseImage = loadTileImage("lose", 2, null);
				game.winImage = loadTileImage("win", 2, null);
				loadTileImage("blood", 2, null);
				game.winBgImage = loadTileImage("winBG", 2, null);
				game.loseBgImage = loadTileImage("loseBG", 2, null);
			}
			break;
		case 8:
			if (phase == 2) {
				// Level reset: the cursor and scroll go back to the left edge, stage is taken from
				// levelIndex, and the map is read from /map/mp<stage>.m, reusing the TileMap
				// object when one exists.
				game.viewCol = 0;
				game.cursorRow = 0;
				game.cursorCol = 0;
				scrollX = 0;
				game.showPopup = false;
				game.stage = game.levelIndex;
				String mapFile = new StringBuffer().append("/mp")
						.append(game.stage).append(".m").toString();
				if (game.tileMap == null) {
					game.tileMap = new TileMap(new StringBuffer().append("/map")
							.append(mapFile).toString(), 240, 320, true);
				} else {
					game.tileMap.reload(new StringBuffer().append("/map")
							.append(mapFile).toString(), false);
				}
				// Only stages 0 to 3 have templates; for any other stage mapGrid keeps its
				// previous contents.
				if (game.stage == 0) {
					mapGrid = new int[game.mapGridLevel0.length][game.mapGridLevel0[0].length];
					for (int i = 0; i < game.mapGridLevel0.length; i++) {
						for (int j = 0; j < game.mapGridLevel0[0].length; j++) {
							mapGrid[i][j] = game.mapGridLevel0[i][j];
						}
					}
				} else if (game.stage == 1) {
					mapGrid = new int[game.mapGridLevel1.length][game.mapGridLevel1[0].length];
					for (int i = 0; i < game.mapGridLevel1.length; i++) {
						for (int j = 0; j < game.mapGridLevel1[0].length; j++) {
							mapGrid[i][j] = game.mapGridLevel1[i][j];
						}
					}
				} else if (game.stage == 2) {
					mapGrid = new int[game.mapGridLevel2.length][game.mapGridLevel2[0].length];
					for (int i = 0; i < game.mapGridLevel2.length; i++) {
						for (int j = 0; j < game.mapGridLevel2[0].length; j++) {
							mapGrid[i][j] = game.mapGridLevel2[i][j];
						}
					}
				} else if (game.stage == 3) {
					mapGrid = new int[game.mapGridLevel3.length][game.mapGridLevel3[0].length];
					for (int i = 0; i < game.mapGridLevel3.length; i++) {
						for (int j = 0; j < game.mapGridLevel3[0].length; j++) {
							mapGrid[i][j] = game.mapGridLevel3[i][j];
						}
					}
				}
			}
			break;
		case 9:
			if (phase == 2) {
				game.helpScroll = 240;
				// Enemies, towers, build sprites and markers from the previous level are cleared
				// before play starts.
				enemyList.removeAllElements();
				towerList.removeAllElements();
				towerInfoList.removeAllElements();
				projectileList.removeAllElements();
				game.textDone = false;
				game.textLineIndex = 0;
				game.textSide = 0;
			}
			break;
		case 10:
			// Phase 0 ends on the title screen. The state is written directly, not through
			// setState, so prevState and animTick keep their values.
			if (phase == 0) {
				game.state = 2;
			} else if (phase == 2) {
				// Phase 2 ends in the level's intro dialogue with 20 gold, 20 lives and wave 1.
				game.state = 10;
				game.gameSubState = 0;
				scrollX = 0;
				currentText = wrapText(levelIntroTexts[levelIndex][textPageIndex], 100);
				gold = 20;
				game.lives = 20;
				waveCount = 1;
				game.spawnCount = 0;
				game.spawningDone = false;
				game.introPhase = true;
			}
			// Both phases reset loadStep here, so the next load starts again at step 1.
			loadStep = 0;
			break;
		default:
			break;
		}
	}

  // Typewriter effect: reveals the first line, then the second, then shows both.
  private void drawTextBox(Graphics graphics, int boxX, int boxY) {
      // lineStartY centres two lines of lineH + 2 px in a 300 px span below y 114. With lineH 16
      // that is 114 + (300 - 36) / 2 + 2 = 248. Even pages type at x 112 and odd pages at x 15,
      // opposite the portrait.
      int lineStartY = 114 + (300 - ((lineH + 2) << 1) >> 1) + 2;
      int lineX = textPageIndex % 2 == 0 ? 112 : 15;
      graphics.setClip(lineX, lineStartY, 110, 70);
      if (textPhase == 0) {
          int lineIndex = textLineIndex;
          int lineLength = currentText[lineIndex].length();
          // One more character appears per call, so a line of n characters takes n frames, plus
          // one frame to switch to the next phase.
          if (textCharIndex <= lineLength - 1) {
              textCharIndex++;
              graphics.drawString(currentText[lineIndex].substring(0, textCharIndex), lineX, lineStartY + (lineIndex - textLineIndex) * lineH, 20);
          } else {
              textPhase++;
              textCharIndex = 0;
          }
      }
      if (textPhase == 1) {
          int lineIndex = textLineIndex;
          graphics.drawString(currentText[lineIndex], lineX, lineStartY + (lineIndex - textLineIndex) * lineH, 20);
          // With only one line left on the page, the second line is skipped and the page counts as
          // full.
          if (currentText.length - textLineIndex < 2) {
              pageFull = true;
              return;
          }
          lineIndex = textLineIndex + 1;
          int lineLength = currentText[lineIndex].length();
          if (textCharIndex <= lineLength - 1) {
              textCharIndex++;
              graphics.drawString(currentText[lineIndex].substring(0, textCharIndex), lineX, lineStartY + (lineIndex - textLineIndex) * lineH, 20);
          } else {
              textPhase++;
              textCharIndex = 0;
          }
      }
      if (textPhase == 2) {
          pageFull = true;
          for (int i = 0; i < 2; i++) {
              int lineIndex = textLineIndex + i;
              graphics.drawString(currentText[lineIndex], lineX, lineStartY + (lineIndex - textLineIndex) * lineH, 20);
          }
      }
      graphics.setClip(0, 0, 240, 320);
  }

  // Splits text into lines of at most maxWidth pixels; text inside braces takes no width.
  private static String[] wrapText(String text, int maxWidth) {
      int lineStart = 0;
      int lineEnd = 0;
      int widthAccum = 0;
      int inBraces = 0;
      boolean firstOnLine = false;
      Vector lines = new Vector(90);
      for (int i = 0; i < text.length(); i++) {
          if (text.charAt(i) == '{') {
              inBraces = 1;
          }
          if (inBraces == 0) {
              if (!firstOnLine) {
                  firstOnLine = true;
              } else {
                  widthAccum += smallFont.charWidth(text.charAt(i));
              }
          }
          if (text.charAt(i) == '}') {
              inBraces = 0;
          }
          if (widthAccum >= maxWidth || text.charAt(i) == '\n') {
              lineEnd = i;
              lines.addElement(new String(text.substring(lineStart, lineEnd)));
              lineStart = i;
              widthAccum = 0;
          }
      }
      // The rest after the last split becomes the final line. A leading newline on it is dropped
      // here; earlier lines lose theirs in the loop below.
      if (lineEnd < text.length()) {
          if (text.charAt(lineEnd) == '\n') {
              lineEnd++;
          }
          lines.addElement(new String(text.substring(lineEnd, text.length())));
      }
      String[] result = new String[lines.size()];
      for (int j = 0; j < lines.size(); j++) {
          result[j] = (String) lines.elementAt(j);
          if (j != lines.size() - 1 && result[j].charAt(0) == '\n') {
              result[j] = result[j].substring(1, result[j].length());
          }
      }
      return result;
  }

  /**
   * Only records the key; run reads it on its next pass through the isXxxPressed helpers.
   */
  public final void keyPressed(int keyCode) {
      KeyState.setKey(keyCode);
  }

  public final void keyReleased(int keyCode) {
  }

  /**
   * Each helper asks KeyState about one or two key codes, passing true, and returns false during a
   * transition. consumeKey is evaluated first, so it runs even when the result is false.
   */
  private static boolean isConfirmPressed() {
      if (KeyState.consumeKey(9, true) && !transitioning) {
          return true;
      }
      return false;
  }

  private static boolean isBackPressed() {
      if (KeyState.consumeKey(10, true) && !transitioning) return true;
      return false;
  }

  /**
   * Fire and the four directions each accept two key codes. With ||, the second code is checked
   * only when the first was not pressed.
   */
  private static boolean isFirePressed() {
      return (KeyState.consumeKey(4, true) || KeyState.consumeKey(16, true)) && !transitioning;
  }

  private static boolean isUpPressed() {
      return (KeyState.consumeKey(0, true) || KeyState.consumeKey(13, true)) && !transitioning;
  }

  private static boolean isDownPressed() {
      return (KeyState.consumeKey(1, true) || KeyState.consumeKey(19, true)) && !transitioning;
  }

  private static boolean isLeftPressed() {
      return (KeyState.consumeKey(2, true) || KeyState.consumeKey(15, true)) && !transitioning;
  }

  private static boolean isRightPressed() {
      return (KeyState.consumeKey(3, true) || KeyState.consumeKey(17, true)) && !transitioning;
  }

  /**
   * Returns null when createImage throws, after printing the stack trace.
   */
  private static Image loadImage(String path) {
      Image image = null;
      try {
          image = Image.createImage(path);
      } catch (Exception e) {
          e.printStackTrace();
      }
      return image;
  }

  /**
   * Maps type to a folder (type 2, /ui/, is the only one used in this class), lowercases the name
   * and loads /<folder>/<name>.p through ImageLoader. A first load is stored in imageCache only
   * for type 3, so type 2 images are read again on each call. A failure returns a blank 2 x 2
   * image.
   */
  public static Image loadTileImage(String imageName, int type, String suffix) {
      Image image = null;
      String key = null;
      if (imageName != null) {
          imageName = imageName.toLowerCase();
      }
      try {
          switch (type) {
          case 0:
              key = new StringBuffer().append("/action/").append(imageName).append(".p").toString();
              break;
          case 1:
              key = new StringBuffer().append("/map").append(imageName).toString();
              break;
          case 2:
              key = new StringBuffer().append("/ui/").append(imageName).append(".p").toString();
              break;
          case 3:
              key = new StringBuffer().append("/").append(imageName).append(".p").toString();
              break;
          case 4:
              key = new StringBuffer().append("/Ui/").append(imageName).append(".p").toString();
              break;
          case 5:
              key = new StringBuffer().append("/fightUi/").append(imageName).append(".p").toString();
              break;
          case 6:
              key = new StringBuffer().append("/loading/").append(imageName).append(".p").toString();
              break;
          case 7:
              key = new StringBuffer().append("/logo/").append(imageName).append(".p").toString();
              break;
          default:
              break;
          }
          String cacheKey = null;
          cacheKey = key;
          if (imageCache.containsKey(cacheKey)) {
              image = (Image) imageCache.get(cacheKey);
              if (image == null) {
                  image = ImageLoader.loadImage(key);
                  imageCache.put(cacheKey, image);
              }
          } else {
              System.out.println(new StringBuffer().append(key).append("load over").toString());
              image = ImageLoader.loadImage(key);
              if (type == 3) {
                  imageCache.put(cacheKey, image);
              }
          }

      } catch (Exception e) {
          e.printStackTrace();
          image = Image.createImage(2, 2);
      }
      return image;
  }

  /**
   * Each pass records the start time, handles keys for the current state, repaints and waits for
   * the paint with serviceRepaints, then sleeps for the rest of frameDelay.
   */
  public final void run() {
      while (running != 0) {
          frameStart = System.currentTimeMillis();
          GameCanvas game = this;
          switch (state) {
          case 1:
              if (isConfirmPressed()) {
                  // Yes plays the menu tune and turns sound on. No creates the player without
                  // playing it; state 110 later calls close on menuMusic in both cases.
                  menuMusic = new MusicPlayer("/g.mid", "audio/midi", false);
                  menuMusic.play();
                  setState((byte) 110);
                  soundOn = true;
              } else if (isBackPressed()) {
                  menuMusic = new MusicPlayer("/g.mid", "audio/midi", false);
                  setState((byte) 110);
                  soundOn = false;
              }
              break;
          case 2:
              // Any key leaves the title once its slide-in has ended, and transitioning is raised
              // again for the menu slide.
              if (KeyState.hasKey() && !transitioning) {
                  game.setState((byte) 3);
                  transitioning = true;
              }
              break;
          case 3:
              if (!game.showPopup) {
                  if (isUpPressed()) {
                      game.menuIndex--;
                      game.menuRow--;
                      // Moving up past the top visible row scrolls back one entry; the menuIndex
                      // >= 0 test stops the scroll at the first entry.
                      if (menuIndex >= 0 && menuRow < 0) {
                          menuScroll--;
                      }
                      game.menuIndex = game.menuIndex < 0 ? 0 : game.menuIndex;
                      game.menuRow = game.menuRow < 0 ? 0 : game.menuRow;
                  } else if (isDownPressed()) {
                      // Example: at entry 3 on row 3, down gives entry 4 and row 4, so menuScroll
                      // becomes 1 and the row is clamped back to 3. At entry 6, down changes
                      // nothing after clamping.
                      game.menuIndex++;
                      game.menuRow++;
                      if (menuIndex <= game.menuItems.length - 1 && menuRow > 3) {
                          menuScroll++;
                      }
                      game.menuIndex = game.menuIndex > game.menuItems.length - 1 ? game.menuItems.length - 1 : game.menuIndex;
                      game.menuRow = game.menuRow > 3 ? 3 : game.menuRow;
                  } else if (isFirePressed()) {
                      switch (game.menuIndex) {
                      case 0:
                          // New game over an existing save asks first through the popup. Without a
                          // save it starts at once and relocks levels 1 to 3.
                          if (FrameSet.hasSave()) {
                              game.showPopup = true;
                          }
                          else {
                              game.setState((byte) 4);
                              game.stage = 0;
                              for (int i = 1; i < levelUnlocked.length; i++) {
                                  levelUnlocked[i] = false;
                              }
                          }
                          break;
                      case 1:
                          // Continue needs a save: it loads the save and opens the level select at
                          // level 0; without a save the tip popup appears.
                          if (!FrameSet.hasSave()) {
                              game.showPopup = true;
                          }
                          else {
                              FrameSet.load();
                              game.setState((byte) 5);
                              game.levelIndex = 0;
                          }
                          break;
                      case 2:
                          game.setState((byte) 111);
                          break;
                      case 3:
                          // Toggling uses bgMusic, which state 110 created when the splash ended.
                          game.soundOn = !game.soundOn;
                          if (soundOn) {
                              bgMusic.play();
                          } else {
                              bgMusic.stop();
                          }
                          break;
                      case 4:
                          game.setState((byte) 7);
                          // Help and about text are wrapped at 200 px each time the screen is
                          // opened.
                          game.helpLines = wrapText(storyText, 200);
                          break;
                      case 5:
                          game.setState((byte) 8);
                          game.helpLines = wrapText(aboutText, 200);
                          break;
                      case 6:
                          game.setState((byte) 13);
                          break;
                      default:
                          break;
                      }
                  }
              } else if (game.menuIndex == 0) {
                  if (isConfirmPressed()) {
                      game.levelIndex = 0;
                      game.setState((byte) 4);
                      for (int i = 1; i < levelUnlocked.length; i++) {
                          levelUnlocked[i] = false;
                      }
                  } else if (isBackPressed()) {
                      game.showPopup = false;
                  }
              }
              break;
          case 5:
              if (isFirePressed()) {
                  // Fire loads the selected level only if it is unlocked. Back returns to the
                  // screen that opened the level select.
                  if (levelUnlocked[game.levelIndex]) {
                      game.setState((byte) 12);
                  }
              } else if (isBackPressed()) {
                  game.setState(game.prevState);
              }
              // Up from level 0 wraps to 3, and down from 3 wraps to 0.
              if (isUpPressed()) {
                  game.levelIndex--;
                  if (levelIndex < 0) {
                      game.levelIndex = 3;
                  }
              } else if (isDownPressed()) {
                  game.levelIndex++;
                  if (levelIndex > 3) {
                      game.levelIndex = 0;
                  }
              }
              break;
          case 6:
              if (isBackPressed()) {
                  game.setState(game.prevState);
              }
              // Left or right toggles sound on the options screen.
              if ((isLeftPressed() || isRightPressed())) {
                  game.soundOn = !game.soundOn;
                  if (soundOn) {
                      bgMusic.play();
                  } else {
                      bgMusic.stop();
                  }
              }
              break;
          case 7:
              if (isBackPressed()) {
                  // Back clears the scroll and returns to whichever screen opened help, the main
                  // menu or the in-game menu. About always returns to the main menu.
                  game.scrollOffset = 0;
                  game.setState(game.prevState);
              }
              if (isUpPressed()) {
                  if (scrollOffset < 0) {
                      game.scrollOffset += lineH;
                  }
              } else if (isDownPressed()) {
                  // Down stops once the last line reaches the bottom of the visible area, at an
                  // offset of -(lines - 230 / lineH) * lineH. Example with 20 lines and lineH 16:
                  // 14 lines fit, so the offset stops at -96.
                  if (scrollOffset > -(helpLines.length - 230 / lineH) * lineH) {
                      game.scrollOffset -= lineH;
                  }
              }
              break;
          case 8:
              if (isBackPressed()) {
                  game.scrollOffset = 0;
                  game.setState((byte) 3);
              }
              if (isUpPressed()) {
                  if (scrollOffset < 0) {
                      game.scrollOffset += lineH;
                  }
              } else if (isDownPressed()) {
                  if (scrollOffset > -(helpLines.length - 230 / lineH) * lineH) {
                      game.scrollOffset -= lineH;
                  }
              }
              break;
          case 10:
              switch (gameSubState) {
              case 0:
                  // Fire first completes the typing of the current two lines, then advances by two
                  // lines, then moves to the next page. At the end of the last page it leaves the
                  // dialogue.
                  if (isFirePressed() && !textDone) {
                      if (!pageFull) {
                          pageFull = true;
                          // textPhase 2 needs two lines left; with one left, phase 1 shows it
                          // alone.
                          if (currentText.length - textLineIndex >= 2) {
                              textPhase = 2;
                          } else {
                              textPhase = 1;
                          }
                      } else if (textLineIndex < currentText.length - 2) {
                          pageFull = false;
                          textLineIndex += 2;
                          textPhase = 0;
                          game.textCharIndex = 0;
                      } else if (introPhase) {
                          if (textPageIndex < textPageCount[game.levelIndex] - 1) {
                              ++textPageIndex;
                              textSide = textPageIndex % 2;
                              game.textLineIndex = 0;
                              textPhase = 0;
                              game.textCharIndex = 0;
                              currentText = null;
                              currentText = wrapText(levelIntroTexts[game.levelIndex][textPageIndex], 100);
                              pageFull = false;
                          } else {
                              // The last intro page starts play. The wave clock starts now, so
                              // time spent reading does not count toward the first wave.
                              game.gameSubState = 2;
                              game.cursorRow = 0;
                              game.cursorCol = 0;
                              game.waveStart = System.currentTimeMillis();
                              textPageIndex = 0;
                              textDone = true;
                          }
                      } else if (waveWon && game.levelIndex < 3) {
                          if (textPageIndex < winPageCount[levelIndex] - 1) {
                              ++textPageIndex;
                              textSide = textPageIndex % 2;
                              game.textLineIndex = 0;
                              textPhase = 0;
                              game.textCharIndex = 0;
                              currentText = null;
                              currentText = wrapText(levelWinTexts[game.levelIndex][textPageIndex], 100);
                              pageFull = false;
                          } else {
                              // The last win page moves on to the next level, unlocks it, saves
                              // and loads it. gameSubState 4 with prevState 10 makes drawLoading
                              // choose level loading.
                              game.stage++;
                              game.levelIndex++;
                              // Finishing a level unlocks the next one, whenever its index is
                              // inside levelUnlocked (all four levels).
                              if (game.levelIndex < levelUnlocked.length) {
                                  levelUnlocked[game.levelIndex] = true;
                              }
                              game.setState((byte) 12);
                              game.gameSubState = 4;
                              FrameSet.save();
                          }
                      } else {
                          // A loss, or the win of the last level, saves and goes back to the title.
                          FrameSet.save();
                          game.setState((byte) 12);
                          game.gameSubState = 5;
                      }
                  }
                  break;
              case 2:
                  // The cursor moves by grid cells, rows 0 to 8 and columns 0 to 13. At the screen
                  // edges (viewCol 0 or 5) the map scrolls one 32 px cell instead. Example: at
                  // viewCol 5 and cursorCol 7, right gives cursorCol 8 and adds 32 to scrollX.
                  if (isUpPressed()) {
                      if (cursorRow > 0) {
                          game.cursorRow--;
                      }
                  } else if (isDownPressed() && cursorRow < 8) {
                      game.cursorRow++;
                  }
                  if (isLeftPressed()) {
                      if (viewCol == 0 && cursorCol > 0) {
                          scrollX -= 32;
                      }
                      if (cursorCol > 0) {
                          game.cursorCol--;
                      }
                      if (viewCol > 0) {
                          game.viewCol--;
                      }
                  } else if (isRightPressed()) {
                      if (viewCol == 5 && cursorCol != 13) {
                          scrollX += 32;
                      }
                      if (cursorCol < 13) {
                          game.cursorCol++;
                      }
                      if (viewCol < 5) {
                          game.viewCol++;
                      }
                  }
                  // Fire on a buildable or built cell (grid value 0 or more) opens the build menu
                  // with the right-hand choice selected.
                  if (isFirePressed() && mapGrid[cursorRow][cursorCol] >= 0) {
                      game.gameSubState = 3;
                      game.buildMode = 0;
                      game.buildChoice = 1;
                  }
                  // Confirm opens the in-game menu, state 11.
                  if (isConfirmPressed()) {
                      game.setState((byte) 11);
                  }
                  break;
              case 3:
                  if (buildMode == 0) {
                      // An empty plot has nothing to sell, so left keeps buildChoice at 1 there.
                      if (isLeftPressed()) {
                          if (mapGrid[cursorRow][cursorCol] == 0) {
                              game.buildChoice = 1;
                          } else {
                              game.buildChoice = 0;
                          }
                      } else if (isRightPressed()) {
                          game.buildChoice = 1;
                      }
                      if (isFirePressed()) {
                          if (buildChoice == 0) {
                              if (mapGrid[cursorRow][cursorCol] != 0) {
                                  // Sell the tower for part of what was spent on it.
                                  int j = 0;
                                  while (j < towerList.size()) {
                                      Effect t = (Effect) towerList.elementAt(j);
                                      if (cursorRow == t.row && cursorCol == t.col) {
                                          // Selling refunds (spent / 5) * 4, about 80% of the total
                                          // spent, rounded down to a multiple of 4. For example, a
                                          // basic tower (spent 10) returns 8, and one upgraded for
                                          // 20 (spent 30) returns 24. towerList and towerInfoList
                                          // are removed at the same index so the two stay
                                          // parallel.
                                          gold += (t.spent / 5 << 2);
                                          towerList.removeElementAt(j);
                                          towerInfoList.removeElementAt(j);
                                          game.gameSubState = 2;
                                          mapGrid[cursorRow][cursorCol] = 0;
                                          break;
                                      }
                                      j++;
                                  }
                              }
                          } else if (buildChoice == 1) {
                              buildMode = 1;
                          }
                      }
                  } else if (buildMode == 1) {
                      // Empty plots and the two basic towers (values 0 to 2) have two options,
                      // picked with up and down.
                      if (mapGrid[cursorRow][cursorCol] < 3) {
                          if (isUpPressed()) {
                              game.upgradeChoice = 0;
                              game.helpScroll = 240;
                          } else if (isDownPressed()) {
                              game.upgradeChoice = 1;
                              game.helpScroll = 240;
                          } else if (isFirePressed()) {
                              // Option 0: on an empty plot, build tower value 1 for 10 gold. On
                              // value 1, make kind 3 with a 1000 ms interval for 20. On value 2,
                              // make kind 5 with a 1000 ms interval for 20. Setting frame to 0
                              // replays the build animation.
                              if (upgradeChoice == 0) {
                                  int i;
                                  if (mapGrid[cursorRow][cursorCol] == 0) {
                                      Effect tower = new Effect();
                                      BaseSprite info = new ActionSprite(0);
                                      // A basic tower costs 10. tower.spent accumulates everything
                                      // spent on the tower and is the basis of the sell refund.
                                      if (gold - 10 >= 0) {
                                          tower.start(5, ActionSprite.rewards[info.spriteId], 2000L, 1, cursorCol, cursorRow);
                                          mapGrid[cursorRow][cursorCol] = 1;
                                          // Inserts before the first tower whose row is not above
                                          // the new one, which keeps towerList sorted by row so
                                          // that lower towers are painted later. Example: rows 1,
                                          // 3, 5 plus a new row 4 give 1, 3, 4, 5; a new row 6 is
                                          // appended.
                                          if (towerList.size() > 0) {
                                              for (i = 0; i < towerList.size(); i++) {
                                                  Effect e = (Effect) towerList.elementAt(i);
                                                  if (i >= towerList.size() - 1) {
                                                      if (tower.row <= e.row) {
                                                          towerList.insertElementAt(tower, i);
                                                          towerInfoList.insertElementAt(info, i);
                                                          break;
                                                      }
                                                      towerList.addElement(tower);
                                                      towerInfoList.addElement(info);
                                                      break;
                                                  }
                                                  if (tower.row <= e.row) {
                                                      towerList.insertElementAt(tower, i);
                                                      towerInfoList.insertElementAt(info, i);
                                                      break;
                                                  }
                                              }
                                          } else {
                                              towerList.addElement(tower);
                                              towerInfoList.addElement(info);
                                          }
                                          gold -= 10;
                                          tower.spent += 10;
                                      } else {
                                          game.noMoney = true;
                                      }
                                      // Whether or not there was enough gold, the menu closes back
                                      // to play.
                                      game.gameSubState = 2;
                                  } else if (mapGrid[cursorRow][cursorCol] == 1) {
                                      i = 0;
                                      while (i < towerList.size()) {
                                          Effect tower = (Effect) towerList.elementAt(i);
                                          if (cursorRow == tower.row && cursorCol == tower.col) {
                                              if (gold - 20 >= 0) {
                                                  tower.frame = 0;
                                                  tower.duration = 1000L;
                                                  tower.kind = 3;
                                                  gold -= 20;
                                                  tower.spent += 20;
                                                  mapGrid[cursorRow][cursorCol] = 3;
                                              } else {
                                                  game.noMoney = true;
                                              }
                                              break;
                                          }
                                          i++;
                                      }
                                      game.gameSubState = 2;
                                  } else if (mapGrid[cursorRow][cursorCol] == 2) {
                                      i = 0;
                                      while (i < towerList.size()) {
                                          Effect tower = (Effect) towerList.elementAt(i);
                                          if (cursorRow == tower.row && cursorCol == tower.col) {
                                              if (gold - 20 >= 0) {
                                                  tower.frame = 0;
                                                  tower.duration = 1000L;
                                                  tower.kind = 5;
                                                  gold -= 20;
                                                  tower.spent += 20;
                                                  mapGrid[cursorRow][cursorCol] = 5;
                                              } else {
                                                  game.noMoney = true;
                                              }
                                          }
                                          i++;
                                      }
                                      game.gameSubState = 2;
                                  }
                              } else if (upgradeChoice == 1) {
                                  int i;
                                  if (mapGrid[cursorRow][cursorCol] == 0) {
                                      Effect tower = new Effect();
                                      BaseSprite info = new ActionSprite(1);
                                      if (gold - 10 >= 0) {
                                          tower.start(5, ActionSprite.rewards[info.spriteId], 2000L, 2, cursorCol, cursorRow);
                                          mapGrid[cursorRow][cursorCol] = 2;
                                          if (towerList.size() > 0) {
                                              for (i = 0; i < towerList.size(); i++) {
                                                  Effect e = (Effect) towerList.elementAt(i);
                                                  if (i >= towerList.size() - 1) {
                                                      if (tower.row <= e.row) {
                                                          towerList.insertElementAt(tower, i);
                                                          towerInfoList.insertElementAt(info, i);
                                                          break;
                                                      }
                                                      towerList.addElement(tower);
                                                      towerInfoList.addElement(info);
                                                      break;
                                                  }
                                                  if (tower.row <= e.row) {
                                                      towerList.insertElementAt(tower, i);
                                                      towerInfoList.insertElementAt(info, i);
                                                      break;
                                                  }
                                              }
                                          } else {
                                              towerList.addElement(tower);
                                              towerInfoList.addElement(info);
                                          }
                                          gold -= 10;
                                          tower.spent += 10;
                                      } else {
                                          game.noMoney = true;
                                      }
                                      game.gameSubState = 2;
                                  } else if (mapGrid[cursorRow][cursorCol] == 1) {
                                      i = 0;
                                      while (i < towerList.size()) {
                                          Effect tower = (Effect) towerList.elementAt(i);
                                          if (cursorRow == tower.row && cursorCol == tower.col) {
                                              if (gold - 20 >= 0) {
                                                  tower.frame = 0;
                                                  tower.kind = 4;
                                                  gold -= 20;
                                                  tower.spent += 20;
                                                  mapGrid[cursorRow][cursorCol] = 4;
                                              } else {
                                                  game.noMoney = true;
                                              }
                                              break;
                                          }
                                          i++;
                                      }
                                      game.gameSubState = 2;
                                  } else if (mapGrid[cursorRow][cursorCol] == 2) {
                                      i = 0;
                                      while (i < towerList.size()) {
                                          Effect tower = (Effect) towerList.elementAt(i);
                                          if (cursorRow == tower.row && cursorCol == tower.col) {
                                              if (gold - 20 >= 0) {
                                                  tower.frame = 0;
                                                  tower.kind = 6;
                                                  gold -= 20;
                                                  tower.spent += 20;
                                                  mapGrid[cursorRow][cursorCol] = 6;
                                              } else {
                                                  game.noMoney = true;
                                              }
                                              break;
                                          }
                                          i++;
                                      }
                                      game.gameSubState = 2;
                                  }
                              }
                          }
                      } else if (isUpPressed()) {
                          game.upgradeChoice--;
                          game.upgradeChoice = game.upgradeChoice < 0 ? 0 : game.upgradeChoice;
                          game.helpScroll = 240;
                      } else if (isDownPressed()) {
                          game.upgradeChoice++;
                          game.upgradeChoice = game.upgradeChoice > 2 ? 2 : game.upgradeChoice;
                          game.helpScroll = 240;
                      } else if (isFirePressed() && mapGrid[cursorRow][cursorCol] >= 3 && mapGrid[cursorRow][cursorCol] <= 6) {
                          if (upgradeChoice == 0) {
                              int j = 0;
                              while (j < towerList.size()) {
                                  Effect t = (Effect) towerList.elementAt(j);
                                  if (cursorRow == t.row && cursorCol == t.col) {
                                      if (t.upgrades[0] < 2) {
                                          if (gold - 30 >= 0) {
                                              gold -= 30;
                                              t.spent += 30;
                                              // Each damage upgrade doubles the tower's damage, up
                                              // to two upgrades tracked in upgrades[0]. For
                                              // example, 5 becomes 10, then 20.
                                              t.damage <<= 1;
                                              t.upgrades[0]++;
                                              game.showUpgradeFx = true;
                                              game.upgradeFxX = 16 + (cursorCol << 5);
                                              game.upgradeFxY = 16 + (cursorRow << 5);
                                          } else {
                                              game.noMoney = true;
                                          }
                                      } else {
                                          game.showFailFx = true;
                                          game.failFxX = 16 + (cursorCol << 5);
                                          game.failFxY = 16 + (cursorRow << 5);
                                      }
                                      game.upgradeChoice = 0;
                                      game.gameSubState = 2;
                                      break;
                                  }
                                  j++;
                              }
                          } else if (upgradeChoice == 1) {
                              int j = 0;
                              while (j < towerList.size()) {
                                  Effect t = (Effect) towerList.elementAt(j);
                                  if (cursorRow == t.row && cursorCol == t.col) {
                                      if (t.upgrades[1] < 2) {
                                          if (gold - 30 >= 0) {
                                              gold -= 30;
                                              t.spent += 30;
                                              // Each speed upgrade halves the attack interval, up
                                              // to two upgrades tracked in upgrades[1]. For
                                              // example, a fast tower goes from 1000 ms to 500 to
                                              // 250, and a basic one from 2000 to 1000 to 500.
                                              t.duration /= 2L;
                                              t.upgrades[1]++;
                                              game.showUpgradeFx = true;
                                              game.upgradeFxX = 16 + (cursorCol << 5);
                                              game.upgradeFxY = 16 + (cursorRow << 5);
                                          } else {
                                              game.noMoney = true;
                                          }
                                      } else {
                                          game.showFailFx = true;
                                          game.failFxX = 16 + (cursorCol << 5);
                                          game.failFxY = 16 + (cursorRow << 5);
                                      }
                                      game.upgradeChoice = 0;
                                      game.gameSubState = 2;
                                      break;
                                  }
                                  j++;
                              }
                          } else if (upgradeChoice == 2) {
                              int j = 0;
                              while (j < towerList.size()) {
                                  Effect t = (Effect) towerList.elementAt(j);
                                  if (cursorRow == t.row && cursorCol == t.col) {
                                      if (t.upgrades[2] < 2) {
                                          // The target-count upgrade doubles targetCount, which sets
                                          // how many enemies the tower can track at once. The
                                          // first level costs 100 gold and the second 200. The
                                          // slots and flags arrays are indexed up to targetCount.
                                          if (t.upgrades[2] == 0) {
                                              if (gold - 100 >= 0) {
                                                  gold -= 100;
                                                  t.spent += 100;
                                                  t.targetCount <<= 1;
                                                  t.upgrades[2]++;
                                                  game.showUpgradeFx = true;
                                                  game.upgradeFxX = 16 + (cursorCol << 5);
                                                  game.upgradeFxY = 16 + (cursorRow << 5);
                                              } else {
                                                  game.noMoney = true;
                                              }
                                          } else if (t.upgrades[2] == 1) {
                                              if (gold - 200 >= 0) {
                                                  gold -= 200;
                                                  t.spent += 200;
                                                  t.targetCount <<= 1;
                                                  t.upgrades[2]++;
                                                  game.showUpgradeFx = true;
                                                  game.upgradeFxX = 16 + (cursorCol << 5);
                                                  game.upgradeFxY = 16 + (cursorRow << 5);
                                              } else {
                                                  game.noMoney = true;
                                              }
                                          }
                                      } else {
                                          game.showFailFx = true;
                                          game.failFxX = 16 + (cursorCol << 5);
                                          game.failFxY = 16 + (cursorRow << 5);
                                      }
                                      game.upgradeChoice = 0;
                                      game.gameSubState = 2;
                                      break;
                                  }
                                  j++;
                              }
                          }
                      }
                  }
                  // Back from either build page returns to play and resets the menu to its first
                  // page.
                  if (isBackPressed()) {
                      game.buildMode = 0;
                      game.gameSubState = 2;
                  }
                  break;
              case 4:
                  if (isConfirmPressed()) {
                      // levelUnlocked[stage] is set before stage is raised. Then stage and
                      // levelIndex both move on, and the next level loads through state 12.
                      levelUnlocked[game.stage] = true;
                      stage++;
                      levelIndex++;
                      game.setState((byte) 12);
                      FrameSet.save();
                  }
                  break;
              case 5:
                  if (isConfirmPressed()) {
                      // After a loss, confirm saves and returns through loading.
                      FrameSet.save();
                      game.setState((byte) 12);
                  }
                  break;
              default:
                  break;
              }
              break;
          case 11:
              // In-game menu: entry 0 resumes and entry 1 toggles sound. Entry 2 opens help, whose
              // back key returns here. Entries 3 and 4 open the confirm dialog, which reads
              // subMenuIndex to know which was chosen.
              if (isFirePressed()) {
                  switch (game.subMenuIndex) {
                  case 0:
                      game.setState((byte) 10);
                      break;
                  case 1:
                      soundOn = !soundOn;
                      if (soundOn) {
                          bgMusic.play();
                      } else {
                          bgMusic.stop();
                      }
                      break;
                  case 2:
                      game.setState((byte) 7);
                      game.helpLines = wrapText(storyText, 200);
                      break;
                  case 3:
                      game.setState((byte) 13);
                      break;
                  case 4:
                      game.setState((byte) 13);
                      break;
                  default:
                      break;
                  }
              } else if (isBackPressed()) {
                  game.setState((byte) 10);
              } else if (isUpPressed()) {
                  game.subMenuIndex--;
                  game.subMenuIndex = game.subMenuIndex < 0 ? 0 : game.subMenuIndex;
              } else if (isDownPressed()) {
                  game.subMenuIndex++;
                  game.subMenuIndex = game.subMenuIndex > game.settingsItems.length - 1 ? game.settingsItems.length - 1 : game.subMenuIndex;
              }
              break;
          case 13:
              // From the main menu, confirm calls Midlet.quit and back returns to the menu.
              if (prevState == 3) {
                  if (isBackPressed()) {
                      game.setState(prevState);
                  } else if (isConfirmPressed()) {
                      Midlet.quit();
                  }
              } else if (subMenuIndex == 3) {
                  if (isConfirmPressed()) {
                      game.setState((byte) 12);
                      // prevState is set to 3 after setState, so drawLoading takes the menu branch
                      // instead of seeing state 13.
                      game.prevState = 3;
                      FrameSet.save();
                  } else if (isBackPressed()) {
                      game.setState((byte) 11);
                  }
              } else if (subMenuIndex == 4) {
                  if (isConfirmPressed()) {
                      Midlet.quit();
                  } else if (isBackPressed()) {
                      game.setState((byte) 11);
                  }
              }
              break;
          case 15:
              // Resume puts back state and prevState from the pair saved in hideNotify, and
              // restarts music when sound is on.
              if (isFirePressed()) {
                  state = prevState;
                  prevState = savedState;
                  if (soundOn && bgMusic != null) {
                      bgMusic.play();
                  }
              }
              break;
          case 16:
              if (isConfirmPressed()) {
                  game.setState((byte) 3);
              }
              break;
          case 111:
              if (isBackPressed()) {
                  game.setState(game.prevState);
              }
              // Confirm pauses the MIDlet and passes the fixed URL to platformRequest. It then
              // returns to the previous screen, even when the request throws.
              if (isConfirmPressed()) {
                  String url = "http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID";
                  try {
                      Midlet.instance.pauseApp();
                      Midlet.instance.platformRequest(url);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
                  game.setState(game.prevState);
              }
              break;
          default:
              break;
          }
          repaint();
          serviceRepaints();
          try {
              // Frame pacing: a pass that took 30 ms sleeps 60 ms to reach 90. A pass longer than
              // frameDelay, or a negative elapsed time, skips the sleep.
              frameElapsed = System.currentTimeMillis() - frameStart;
              if (frameElapsed >= 0L && frameElapsed < frameDelay) {
                  Thread.sleep(frameDelay - frameElapsed);
              }
          } catch (Exception ignored) {
              ignored.printStackTrace();
          }
      }
  }
}
