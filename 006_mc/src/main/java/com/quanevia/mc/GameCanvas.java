/*
 * Runs a mahjong game on one full-screen 240×320 canvas as a state machine keyed by screenState: a
 * sound prompt, a splash, a staged loading bar, the title menu, a map of six stages with scripted
 * dialogue, the table, help and about pages, confirm screens, an ending scroll and a paused
 * screen. A thread in run() ticks the table model, repaints synchronously and sleeps out a 70 ms
 * frame, while keyPressed, called by the platform, only changes fields that the next paint reads.
 * paint does more than draw: it advances animations and counters, and it also performs many state
 * changes, so frame counts drive most timing. Image sets are swapped on screen 1, where
 * drawLoading uses lastScreen (0 or 1) to choose between the menu-and-map set and the table set.
 * Progress such as money, skill points, the current map and unlocked maps is kept in public static
 * fields.
 */
package com.quanevia.mc;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.ImageLoader;

/**
 * Implements Runnable for the frame loop, and CommandListener with an empty handler. No Command is
 * added here, so the soft keys arrive as raw key codes in keyPressed: -6 is treated as the left
 * key, matching the left-hand labels drawn at the bottom corners, and -7 as the right.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
   /**
    * The lastScreen value that hideNotify moves aside before it overwrites lastScreen with the
    * hidden screen. On resume it is put back, so both the screen and the screen it came from are
    * restored.
    */
   private int pausedScreen;
   private long hideTime;
   private long resumeTime;
   /**
    * Grows by resumeTime minus hideTime on every resume from the paused screen. For example,
    * hidden at 10 000 ms and resumed at 14 500 ms adds 4 500.
    */
   private long pausedDuration;
   private boolean showDialogImage;
   /**
    * Usually the screen before the last setScreen call, but many paths assign it directly after
    * switching. drawLoading reads it as 0 for a load that ends in the menu or map and 1 for a load
    * that ends at the table, and the paused screen stores its return target here.
    */
   private int lastScreen;
   /**
    * Current screen: 0 sound prompt, 1 loading, 2 title menu, 3 splash, 4 result panel, 5 table, 6
    * tabbed help pages, 7 about text, 8 exit confirm, 9 map, 10 return-to-menu confirm, 11 story
    * intro, 12 ending scroll, 16 paused, 17 more-games popup. Both keyPressed and paint switch on
    * it.
    */
   private int screenState;
   private Thread gameThread;
   /**
    * Last key code pressed. keyReleased replaces it with 1122 as a no-key marker, and run() can
    * replay it into the table model.
    */
   private int lastKey;
   private boolean running;
   private long frameStart;
   private long frameElapsed;
   /**
    * Target frame length in milliseconds. run() sleeps whatever remains of it, so the loop runs at
    * most about 14 frames per second, and every animation below that counts frames is timed
    * against this value.
    */
   private long frameDelay = 70L;
   /**
    * Set as soon as the double-stakes skill (index 2) is chosen, which keeps that skill from being
    * offered again. It is cleared only when the hand is settled.
    */
   private boolean comboBlocked = false;
   private boolean newGamePrompt;
   private Image tableBackground;
   private Image shopBackground;
   private int introFrames = 0;
   /**
    * Base value per hand type, indexed by Pile.handType, in the same order as the fan labels in
    * drawResultPanel. payout = base × 10 × skillMultiplier. For hand type 1 that is 8 × 10 = 80,
    * or 160 with the doubling skill.
    */
   private int[] stakeBase = new int[]{4, 8, 6, 16};
   /**
    * Written by drawResultPanel each time it paints a winning hand. The settlement in keyPressed
    * reads whatever value was last painted.
    */
   private int payout;
   private Image beginNewGameImage;
   private Image newGameYesImage;
   private boolean soundOn;
   /**
    * Only the length (7) is read here, to wrap menuIndex. The visible rows come from menuImage,
    * one 27-pixel row per index.
    */
   private String[] menuItems = new String[]{"剧情模式", "继续游戏", "更多", "声音设置", "游戏关于", "游戏帮助", "退出游戏"};
   private int menuIndex = 0;
   /**
    * Current stage, 0 to 5. It selects the dialogue script, table background, opponent purse,
    * opponent portrait, map marker and idle-talk row, and it is reset to 0 on a new game and after
    * the ending.
    */
   public static int mapIndex = 0;
   private boolean notReachedDialog;
   private int dialogIndex;
   /**
    * True after a load that ended in the menu or map, and false after a table load. The help and
    * exit screens use it to decide whether Back returns to the title menu or to the table.
    */
   private boolean gameStarted;
   /**
    * Read when a menu-bound load finishes: true sends the player to the map and saves the game,
    * false sends them to the title menu. It is set by Continue, by clearing a stage, and on the
    * ending path.
    */
   private boolean returnToGame;
   private boolean inDialogue;
   /**
    * Set by paint while the skill menu is open and the matching skill is affordable. keyPressed
    * starts a skill only when its flag is set. All four are cleared when the menu is closed with
    * the right key or after a skill's effect has been applied.
    */
   private boolean skillReadyA;
   private boolean skillReadyB;
   private boolean skillReadyC;
   private boolean skillReadyD;
   /**
    * Player skill points. They start at 3, a win adds one, skills spend them, and the settlement
    * code and the points skill cap them at 6.
    */
   public static int skillPoints = 3;
   public static int money = 100;
   /**
    * Overwritten during the table load for maps 0 to 5, so this starting value is replaced before
    * any hand. When it reaches 0 after a settlement the stage is cleared.
    */
   private int opponentMoney = 80087;
   public static Image jingImage;
   public static int selectedSlot = 0;
   public static int spareInt = 0;
   private SplashScreen splash;
   private boolean roundOver;
   /**
    * Table model sized to the screen. It is dealt in the constructor, at stage 5 of a table load
    * and after every settlement; its static state (getState, claim fields) is read by paint and
    * run().
    */
   private ArrowGame table;
   private Image donghuaImage;
   private Image menuFrame;
   private Image menuImage;
   private Image yesNoImage;
   private Image aboutTitle;
   private Image helpTitle;
   private Image dialogBar;
   private Image mapNameImage;
   private Image mapKeyImage;
   private Image mapLabel;
   private Image wokongImage;
   private Image digitImage;
   private DigitPainter numberDrawer;
   /**
    * Pause menu row, 0 to 4, wrapping at both ends.
    */
   private int pauseIndex;
   /**
    * Skill menu row, 0 to 3, wrapping at both ends. It also selects the effect overlay image and
    * which skill is applied when the effect finishes.
    */
   private int skillIndex;
   private boolean pauseMenuOpen;
   private boolean skillMenuOpen;
   private Image pauseYesNoImage;
   private Image pauseMenuImage;
   private Image pauseBackground;
   private Image pauseSelector;
   /**
    * Index 1 is the empty bar and index 0 the fill, which drawLoading reveals by clipping its
    * width.
    */
   private Image[] loadingFrames = new Image[2];
   private Image loadingImage = null;
   private Image loadingBarFrame = null;
   /**
    * 1 normally and 2 after the doubling skill takes effect. It is reset to 1 when the hand is
    * settled.
    */
   private int skillMultiplier = 1;
   /**
    * Loading progress from 0 to 100 in steps of 5. Each multiple of 10 from 10 to 90 triggers one
    * batch of image loads or releases.
    */
   private int transitionStep = 0;
   /**
    * Grows by 12 per loading frame. It is both the width of the revealed bar fill and the x
    * position of the sliding loading image, reaching 240 when the step reaches 100.
    */
   private int transitionOffset = 0;
   private Image choiceBackground;
   private Image softKeyImage;
   private Image mapImage;
   private Image skillBackground;
   private Image skillSelector;
   private Image moneyIcon;
   private Image energyIcon;
   private Image energyPip;
   private Image opponentPortrait;
   private Image playerPortrait;
   private Image opponentPortraitAlt;
   private Image playerPortraitAlt;
   private Image useLabel;
   private Image skillNameImage;
   private Image arrowImage;
   private Image buttonImage;
   private Image normsImage;
   private Image[] helpTitles = new Image[2];
   private Image[] cloudImages = new Image[2];
   /**
    * Dialogue portraits. Index 0 is drawn on the left for the player side, and index mapIndex + 1
    * on the right for the current map's opponent.
    */
   private Image[] characterImages = new Image[7];
   private Image effectImage = null;
   private Image baseTileA;
   private Image baseTileB;
   private Image baseTileC;
   private Image effectOverlay;
   private Image introAnim;
   private MusicPlayer introMusic;
   private MusicPlayer gameMusic;
   private Image bankruptImage;
   private Image dialogueBackground;
   private Image dialogueSpeaker;
   private Image chengImage;
   private Image logoImage;
   private Image titleImage;
   /**
    * 240 × 32 = 7680 ARGB pixels, every one 0xA0000000: black with alpha 160 of 255.
    */
   private int[] overlayPixels;
   /**
    * A translucent black strip, drawn ten times at 32-pixel steps to dim the whole 320-pixel
    * height behind popups and menus.
    */
   private Image overlayImage;
   private Image menuBackground;
   /**
    * A value of 0 marks a map as unlocked and any other value as locked. Storing each index in its
    * own slot therefore leaves only map 0 unlocked. Clearing a stage writes 0 into the next slot.
    */
   public static int[] mapUnlocked = new int[]{0, 1, 2, 3, 4, 5};
   /**
    * Shown on the title menu when Continue finds no save. The paint code hides it again after
    * about 30 frames, and menu navigation is blocked while it shows.
    */
   private boolean noSaveNotice;
   private int noSaveNoticeTimer;
   /**
    * The right and left arrows beside the menu step through offsets 0 to 3 in opposite directions,
    * every second frame.
    */
   private int arrowRightOffset;
   private int arrowLeftOffset = 3;
   private int arrowTimer;
   /**
    * These five are stepped toward their limits on every menu frame, and reset to these starting
    * values whenever the menu is re-entered from the help, about, map, exit or loading paths.
    */
   private int titleSlideA = -150;
   private int titleSlideB = 240;
   private int titleSlideC = -120;
   private int titleSlideD = -150;
   private int titleSlideE = 240;
   /**
    * 0 when idle, 1 while a skill animation plays for 10 frames, and 2 for the single frame in
    * which the chosen skill's effect is applied.
    */
   private int effectState;
   private int effectFrame;
   private int effectTimer;
   private int helpIndex;
   /**
    * False while a skill animation runs. This keeps key presses from reaching the table until the
    * effect has been applied.
    */
   private boolean inputEnabled = true;
   private int bankruptTimer;
   /**
    * Set when a settlement leaves money at 0. The table screen then shows bankruptImage for 20
    * frames, refunds 100 money and 3 skill points, and starts a menu-bound load.
    */
   private boolean bankrupt;
   /**
    * Map-screen position of each stage's marker, indexed by map number 0 to 5.
    */
   private int[] mapMarkerX = new int[]{60, 133, 195, 140, 50, 35};
   private int[] mapMarkerY = new int[]{211, 181, 151, 111, 91, 27};
   /**
    * Where the player figure is drawn on the map for each stage while no dialogue is open.
    */
   private int[] wokongX = new int[]{84, 157, 190, 138, 75, 58};
   private int[] wokongY = new int[]{222, 195, 107, 67, 103, 24};
   /**
    * 1 when the last identified dialogue speaker was on the left, 2 for the right. It keeps the
    * portrait showing on lines whose first character matches neither side.
    */
   private int lastSpeaker;
   // never filled here, so every lookup falls through to the loader
   private static Hashtable imageCache = new Hashtable();
   /**
    * Top-left position of the leftmost flying stack in the dealing animation. It moves right by 32
    * in stages 2 to 4 and is put back to 30 at stage 6.
    */
   private int slideX = 30;
   private int slideY = 127;
   /**
    * Number of tiles shown in the bottom row (left) and the top row (right) while dealing: 4, then
    * 8, then 13 each, cleared when the wipe finishes.
    */
   private int leftStackCount;
   private int rightStackCount;
   private boolean slotDone0;
   private boolean slotDone1;
   private boolean slotDone2;
   private boolean slotDone3;
   private boolean slotDone4;
   private boolean slotDone5;
   /**
    * Distance each stack has travelled, growing by 10 per frame up to 120. Odd slots move up and
    * even slots move down.
    */
   private int slotOffset0;
   private int slotOffset1;
   private int slotOffset2;
   private int slotOffset3;
   private int slotOffset4;
   private int slotOffset5;
   /**
    * Which stack is currently flying. It goes 0 to 5 in order, and stage 6 starts the wipe.
    */
   private int slideStage;
   /**
    * Left edge of the two sliding tile rows in the wipe. It starts at 240 and moves 10 per frame
    * until it is 63 or less.
    */
   private int wipeX = 240;
   private boolean wipeActive;
   private boolean chengVisible;
   /**
    * False while the dealing animation plays. Keys reach the table and the pause and skill menus
    * open only when it is true, and it is cleared at every settlement so each new hand is dealt
    * visibly.
    */
   private boolean tableReady = false;
   /**
    * Position of the figure shown while the doubling skill is active. It bobs by one pixel per
    * frame and reverses every six frames.
    */
   private int chengX = 80;
   private int chengY = 200;
   private int chengFrameCount;
   private int chengTimer;
   /**
    * Frame counter shared by the player's and the opponent's claim bubbles. It is reset to 0 when
    * either bubble ends.
    */
   private int dialogCounter;
   /**
    * Frames counted while a winning hand waits for its result panel.
    */
   private int winPanelDelay;
   private boolean chengBobDown;
   /**
    * Top of the ending text. It starts at 200 and moves up 6 per frame.
    */
   private int creditsY = 200;
   /**
    * One row per map with five idle lines each, indexed by mapIndex and by waitDialogIndex (0 to
    * 4).
    */
   private static String[][] waitTalk = new String[][]{
      {"色即是空，空即是色", "老大要惜时啊！", "喂！出牌啦！", "好牌不是吹的", "苦海无边，回头是岸"},
      {"喂！出牌啦！", "花都谢啦！", "好牌不是吹的", "快点！茶都凉了！", "时光不等人啊！"},
      {"时光不等人啊！", "团结就是力量", "书中自有黄金屋", "知识才是生产力", "花都谢啦！"},
      {"不要浪费时间", "老大要惜时啊！", "快点噢！", "没钱了呀", "一寸光阴一寸金啊"},
      {"不可说，不可说", "老大要惜时啊！", "喂！出牌啦！", "好牌不是吹的", "快点噢！"},
      {"一切皆为虚幻", "放下屠刀，立地成佛", "时光不等人啊！", "一切皆为虚幻", "色即是空，空即是色"}
   };
   private long lastInputTime;
   private long nowTime;
   /**
    * After 13 seconds without a key press on the table screen, the opponent's idle line shows for
    * idleDuration (1 second) before a new line is chosen and the idle clock restarts.
    */
   private long idleInterval = 13000L;
   private long idleDuration = 1000L;
   private Random random = new Random();
   private int idleStep = 0;
   /**
    * Frames in which the idle bubble has shown. From 12 onward the player's reply runs on
    * waitTick: it shows from tick 11 to tick 20, and then both counters reset.
    */
   private int waitCounter;
   private int waitTick;
   private int waitDialogIndex = 0;
   /**
    * Grows by 4 per frame after the story text is done. At 200, that is 50 frames later, the story
    * screen starts a menu-bound load.
    */
   private int endScrollTimer;
   private int introScroll = 285;
   /**
    * Horizontal positions of the two clouds, moving 1 pixel left per frame and wrapping from -60
    * back to 240.
    */
   private int cloudX1 = 240;
   private int cloudFrame;
   private int cloudX2 = 100;
   private boolean introDone;
   /**
    * y of the first help or about line. 75 is the top position, and lower values scroll the text
    * up by whole lines.
    */
   private int helpScroll = 75;
   /**
    * Set by paint from the last drawn line count, and read by keyPressed to allow a scroll step in
    * that direction.
    */
   private boolean canScrollUp;
   private boolean canScrollDown;
   /**
    * Lines drawn by drawYesNoPopup, produced by wrapText at 160 pixels.
    */
   private String[] popupLines = null;
   private String aboutText = "甲方工作室为爆笑麻将之热血禅心的软件著作权人。甲方工作室授权乙方运营在中国大陆从事本游戏的商业运营。乙方运营同时负责处理本游戏运营的相关客户服务及技术支持。\n";
   /**
    * aboutText followed by contact lines. This combined text is what the about screen scrolls.
    */
   private String fullAboutText = new StringBuffer(String.valueOf(this.aboutText))
      .append("运营商: 乙方运营集团\n简称：乙方运营\n客服邮箱：service@mahjong.example\n客服电话：000-00000000")
      .toString();
   private String moreGamesText = "更多精彩游戏\n尽在游戏频道\nwap.games.example";
   /**
    * The story pages shown in order on screen 11. The constructor pre-wraps the first one.
    */
   private String[] storyText = new String[]{
      "\u65f6\u5149\u834f\u82d2\uff0c\u5c81\u6708\u5982\u68ad\uff0c\u79bb\u5b59\u609f\u7a7a\u5927\u95f9\u5929\u5bab\u5df2\u7ecf\u8fc7\u53bb\u4e86\u4e94\u767e\u5e74\uff0c\u73b0\u4eca\u5df2\u662f\u5927\u5510\u76db\u4e16\uff0c\u51fa\u8eab\u5316\u751f\u4ed6\u5fc5\u987b\u6839\u636e\u5267\u672c\u8d70\uff0c\u800c\u5267\u672c\u4e0a\u5199\u7740\uff1a\u8fd9\u56de\u5927\u95f9\u5929\u5bab\u4ed6\u4f1a\u88ab\u5982\u6765\u538b\u5230\u5c71\u4e0b\u4e94\u767e\u5e74\uff01\u4e94\u767e\u5e74\u540e\uff0c\u90a3\u4e0d\u5c31\u662f\u5510\u671d\u4e86\uff1f\u800c\u4e14\u53ea\u80fd\u5403\u8349\uff0c\u8fd9\u53ef\u600e\u4e48\u6d3b\u554a\u3002\u4e0d\u597d\u9152\u597d\u8089\u7684\u62db\u5f85\u5c31\u7b97\u4e86\uff0c\u5c45\u7136\u8fde\u6843\u5b50\u90fd\u6ca1\u6709\u3002",
      "\u7a81\u7136\uff0c\u4ed6\u770b\u5230\u4e0b\u8fb9\u6709\u4e00\u4e2a\u4eba\uff1a\u53cc\u624b\u8fc7\u819d\uff0c\u4e24\u8033\u5782\u80a9\uff0c\u957f\u7684\u8ddf\u5927\u7329\u7329\u4f3c\u5730\uff0c\uff08\u8fd9\u7329\u7329\u770b\u6765\u8ddf\u8001\u5b59\u8fd8\u6709\u70b9\u4eb2\u621a\u554a\uff0c\u609f\u7a7a\u60f3\uff09\u53ea\u89c1\u4ed6\u8bf4\uff1a\u201c\u4e0d\u73a9\u4e86\uff0c\u4e0d\u73a9\u4e86\uff0c\u597d\u4f60\u4e2a\u7334\u5c41\u80a1\u8138\uff0c\u4e5f\u4e0d\u8ba9\u7740\u4f60\u5927\u54e5\u201d\u3002\u2026\u2026\u609f\u7a7a\u4e00\u8138\u9ed1\u7ebf\uff0c\u5411\u5730\u9762\u98de\u53bb\u2026\u2026\n\u6545\u4e8b\u4fbf\u4ece\u8fd9\u91cc\u5f00\u59cb\u2026\u2026"
   };
   /**
    * One page per help tab, chosen by helpIndex 0 to 2.
    */
   private String[] helpPages = new String[]{
      "\u65f6\u5149\u834f\u82d2\uff0c\u5c81\u6708\u5982\u68ad\uff0c\u79bb\u5b59\u609f\u7a7a\u5927\u95f9\u5929\u5bab\u5df2\u7ecf\u8fc7\u53bb\u4e86\u4e94\u767e\u5e74\uff0c\u73b0\u4eca\u5df2\u662f\u5927\u5510\u76db\u4e16\uff0c\u51fa\u8eab\u5316\u751f\u5bfa\u7684\u548c\u5c1a\u5510\u7384\u5958\u521a\u8e0f\u4e0a\u53d6\u7ecf\u8def\u4e0d\u4e45\uff0c\u524d\u8def\u6f2b\u6f2b\uff0c\u65e2\u7136\u9009\u62e9\u4e86\u8fd9\u6761\u8def\uff0c\u5c31\u53ea\u987e\u98ce\u96e8\u517c\u7a0b\u5427\uff01\u770b\u5510\u7384\u88c5\u5982\u4f55\u4ee5\u5176\u7edd\u5b66\u6536\u5f92\u5e73\u96be\uff0c\u65b0\u6545\u4e8b\u5c31\u4ece\u8fd9\u91cc\u5f00\u59cb\uff01\n\u672c\u6e38\u620f\u662f\u4e00\u4e2a\u9ebb\u5c06\u6e38\u620f\uff0c\u5f00\u59cb\u67093\u4e2a\u6280\u80fd\u70b9\uff0c\u6bcf\u80e1\u4e00\u5c40\u5956\u52b1\u4e00\u4e2a\u6280\u80fd\u70b9\uff0c\u6700\u591a\u67096\u4e2a\uff0c\u9ebb\u5c06\u603b\u657072\u5f20\uff0c\u6e38\u620f\u53ef\u4ee5\u9009\u62e9\u5267\u60c5\u6a21\u5f0f\u4e0e\u5feb\u901f\u5bf9\u6218\u6a21\u5f0f\uff0c\u6ce8\u610f\u5bf9\u6218\u6a21\u5f0f\u53ef\u9009\u4eba\u7269\u5fc5\u987b\u5728\u5267\u60c5\u6a21\u5f0f\u4e0b\u89e3\u9501\u54e6\u3002",
      "\u65b9\u5411\u952e\uff08\u5de6\u53f3\uff09/\u6570\u5b57\u952e4\u30016\u4e3a\u9009\u724c\uff0c5\u548c\u786e\u8ba4\u952e\u4e3a\u51fa\u724c\uff0c\u5de6\u8f6f\u952e\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u3002",
      "\u822c\u82e5\u795e\u638c\uff1a\u4f7f\u7528\u4e00\u80a1\u7ef5\u67d4\u638c\u529b\u900f\u8fc7\u684c\u9762\u5c06\u5bf9\u65b9\u724c\u6380\u7ffb\uff0c\u6280\u80fd\u70b9-1\u3002\n\u79fb\u82b1\u63a5\u6728\uff1a\u6740\u624b\u950f\uff0c\u8ddf\u5bf9\u65b9\u6362\u724c\u3002\u6280\u80fd\u70b9-4\n\u6ca7\u6d77\u6851\u7530\uff1a\u7edd\u62db\uff0c\u672c\u5c40\u80e1\u4e86\u52a0\u4e00\u500d\u94b1\u3002\u6280\u80fd\u70b9-2\n\u6613\u7b4b\u6d17\u9ad3\uff1a\u56de\u590d\uff0c\u82b1200\u94b1\u56de\u590d1\u4e2a\u6280\u80fd\u70b9\u3002\u94b1-200\uff0c\u6280\u80fd\u70b9+1"
   };
   /**
    * Scrolled upward on the ending screen.
    */
   private String endingText = "如来：好啦，大赛参加完了，时间到，看山！(悟空转身欲逃，如来大手一挥，将悟空压在五指山下！！！)\n完";
   /**
    * Entry 0 is the header, and entries 1 to 4 describe the skills, so the skill menu reads
    * skillIndex + 1.
    */
   private String[] skillDescriptions = new String[]{
      "说    明",
      "使用一股绵柔掌力透过桌面将对方牌掀翻，技能点-1",
      "杀手锏，跟对方换牌。技能点-4",
      "绝招，本局胡了加一倍钱。技能点-2",
      "回复，花200钱回复1个技能点。钱-200，技能点+1"
   };
   /**
    * One script per map, indexed [mapIndex][dialogIndex]. Each entry is wrapped to 185 pixels and
    * shown two lines per page on the map screen.
    */
   private String[][] dialogueScripts = new String[][]{
      {
         "\u5510\u50e7\uff1a\u5f92\u513f\u554a\uff0c\u4e3a\u5e08\u5df2\u7ecf\u63ed\u53bb\u5c01\u5370\uff0c\u653e\u4f60\u51fa\u6765\u4e86\uff0c\u4e3a\u4f55\u8fd8\u4e0d\u8dea\u62dc\u554a\uff1f",
         "\u609f\u7a7a\uff1a\u4f60\u4f1a\u6cd5\u672f\u5417\uff0c\u4f60\u4f1a\u98de\u5417\uff1f",
         "\u5510\u50e7\uff1a\u4e3a\u5e08\u9664\u4e86\u6253\u5750\u5ff5\u7985\uff0c\u522b\u7684\u672c\u4e8b\u201c\u6728\u6709\u201d\uff0c\u4f46\u8fd8\u6709\u4e00\u6837\u7edd\u5b66--\u9ebb\u5c06\u3002",
         "\u609f\u7a7a\uff1a\u5207\uff0c\u77e5\u9053\u4ffa\u8001\u5b59500\u5e74\u524d\u88ab\u4f5b\u7956\u538b\u5728\u4e94\u884c\u5c71\u4e0b\u4e4b\u524d\u53bb\u5e72\u5565\u4e86\u5417\uff1f\u628a\u4e09\u56fd\u7fa4\u82f1\u7ed9\u8d62\u4e86\u4e2a\u904d\uff0c\u4eba\u9001\u201c\u96c0\u795e\u201d\u4e4b\u540d\u3002",
         "\u5510\u50e7\uff1a\u54e6\uff0c\u5f92\u513f\u554a\uff0c\u770b\u6765\u4f60\u662f\u4e0d\u670d\u4e3a\u5e08\u554a\uff0c\u90a3\u6211\u4eec\u6446\u51e0\u76d8\uff1f",
         "\u609f\u7a7a\uff1a\u54fc\uff0c\u4f60\u522b\u4e00\u76f4\u5f92\u513f\uff0c\u4e3a\u5e08\u7684\u53eb\u4e86\uff0c\u4ffa\u8fd8\u4e0d\u627f\u8ba4\u4f60\u5462\uff0c\u6765\u54b1\u4eec\u9ebb\u5c06\u684c\u4e0a\u89c1\u9ad8\u4f4e\uff01"
      },
      {
         "\u609f\u7a7a\uff1a\u5c0f\u767d\u9f99\uff0c\u767d\u53c8\u767d\uff0c\u4e24\u53ea\u7284\u89d2\u7ad6\u8d77\u6765\uff0c\u54c8\u54c8\uff0c\u4e0d\u6562\u51fa\u6765\u4e86\u5427\u3002",
         "\u5510\u50e7\uff1a\u5c0f\u767d\uff0c\u51fa\u6765\u5427\uff0c\u968f\u4e3a\u5e08\u53bb\u897f\u5929\u53d6\u7ecf\u3002",
         "\u5c0f\u767d\u9f99\uff1a\u4e0d\u53bb\u4e0d\u53bb\uff0c\u4f60\u6709\u4e2a\u5982\u6b64\u51f6\u6076\u7684\u5f92\u5f1f\u3002",
         "\u5510\u50e7\uff1a\u6ca1\u4e8b\u7684\uff0c\u6211\u4e0d\u8ba9\u4ed6\u5bf9\u4f60\u52a8\u624b\u5c31\u662f\u4e86\u3002",
         "\u5c0f\u767d\u9f99\uff1a\u8ba9\u6211\u8ddf\u4f60\u53bb\u897f\u5929\u53d6\u7ecf\u4e5f\u53ef\u4ee5\uff0c\u4f60\u5f97\u8ba9\u6211\u670d\u4f60\u554a\u3002",
         "\u5510\u50e7\uff1a\u90a3\u6b63\u597d\uff0c\u4e3a\u5e08\u6709\u4e00\u6837\u7edd\u5b66\uff0c\u8fb9\u6253\u9ebb\u5c06\u8fb9\u8bb2\u7985\uff0c\u60f3\u4e0d\u60f3\u8ddf\u6211\u73a9\u73a9\uff1f",
         "\u5c0f\u767d\u9f99\uff1a\u54c8\uff0c\u90a3\u5012\u8981\u9886\u6559\u4e00\u4e0b\u4f60\u7684\u201c\u9ebb\u7985\u201d\u4e86\u3002"
      },
      {
         "\u609f\u7a7a\uff1a\u732a\u5934\u5996\uff0c\u653e\u4e86\u90a3\u59d1\u5a18\u3002",
         "\u732a\u516b\u6212\uff1a\u7ba1\u5f97\u7740\u5417\u4f60\uff0c\u8fd9\u662f\u4ffa\u8001\u5a46\u3002",
         "\u609f\u7a7a\uff1a\u770b\u4f60\u90fd\u591a\u80a5\u4e86\uff0c\u5feb\u88ab\u5bb0\u6389\u4e86\uff0c\u8ddf\u6211\u4eec\u53bb\u53d6\u7ecf\uff0c\u4e5f\u597d\u51cf\u51cf\u80a5\u554a\u3002",
         "\u732a\u516b\u6212\uff1a\u5475\u5475\uff0c\u4ffa\u5728\u8fd9\u5403\u5f97\u597d\uff0c\u7761\u5f97\u597d\uff0c\u653e\u5fc3\uff0c\u6ca1\u4eba\u6562\u5bb0\u4ffa\u8001\u732a\u7684\u3002\u53d6\u7ecf\uff1f\u90a3\u591a\u82e6\u554a\uff0c\u4e0d\u53bb\u4e86\uff0c\u4e0d\u53bb\u4e86\u3002",
         "\u5510\u50e7\uff1a\u609f\u7a7a\uff0c\u6211\u6765\uff0c\u5f92\u513f\u554a\uff0c\u542c\u8bf4\u4f60\u4e00\u76f4\u5403\u658b\u5ff5\u4f5b\u6765\u7740\uff1f",
         "\u732a\u516b\u6212\uff1a\u662f\u554a\uff0c\u4ffa\u542c\u89c2\u97f3\u6559\u8bf2\uff0c\u4e00\u76f4\u6212\u8364\u9152\uff0c\u8bda\u5fc3\u62dc\u4f5b\u3002",
         "\u5510\u50e7\uff1a\u5de6\u53f3\u65e0\u4e8b\uff0c\u542c\u4e3a\u5e08\u7ed9\u4f60\u8bb2\u4f1a\u513f\u7985\u5427\uff1f",
         "\u732a\u516b\u6212\uff1a\u597d\u554a\u3002",
         "\u5510\u50e7\uff1a\u987a\u4fbf\u6253\u7740\u9ebb\u5c06\uff1f",
         "\u732a\u516b\u6212\uff1a\u90a3\u66f4\u597d\u4e86\uff0c\u6700\u8fd1\u65e0\u804a\u7684\u5f88\u5462\u3002"
      },
      {
         "\u732a\u516b\u6212\uff1a\u7334\u54e5\uff0c\u8fd9\u6c99\u602a\u597d\u5389\u5bb3\u554a\u3002",
         "\u609f\u7a7a\uff1a\u662f\u554a\uff0c\u770b\u6765\u5f97\u8bf7\u5e08\u7236\u51fa\u9a6c\u4e86\u3002",
         "\u5510\u50e7\uff1a\u5475\u5475\uff0c\u4f60\u4eec\u8fd9\u6837\u53ea\u4f1a\u6fc0\u6012\u4ed6\uff0c\u4ed6\u88ab\u56da\u4e8e\u6d41\u6c99\u6cb3\u5185\uff0c\u65e5\u65e5\u53d7\u5c3d\u9177\u5211\u6298\u78e8\uff0c\u7075\u9b42\u9971\u53d7\u6467\u6b8b\uff0c\u5fc3\u667a\u6cef\u706d\uff0c\u770b\u4e3a\u5e08\u6765\u6d88\u5176\u5fc3\u9b54\u3002\u5c0f\u6c99\u6c99\uff0c\u6253\u67b6\u6211\u4e0d\u884c\uff0c\u6253\u9ebb\u5c06\u4f60\u4e0d\u884c\uff0c\u80af\u5b9a\u4e0d\u884c\u3002",
         "\u6c99\u50e7\uff1a\u54fc\uff0c\u8c01\u8bf4\u7684\uff01",
         "\u5510\u50e7\uff1a\u90a3\u8bd5\u8bd5\u770b\uff1f"
      },
      {
         "\u5510\u50e7\uff1a\u524d\u9762\u5c31\u662f\u666e\u9640\u5c71\u4e86\uff0c\u8fd9\u4e00\u8def\u884c\u6765\uff0c\u627f\u8499\u89c2\u4e16\u97f3\u83e9\u8428\u591a\u65b9\u7167\u987e\uff0c\u8def\u8fc7\u4eba\u5bb6\u95e8\u524d\uff0c\u7406\u5f53\u62dc\u4f1a\u554a\u3002",
         "\u5510\u50e7\uff1a\u554a\uff01\u89c2\u97f3\u59d0\u59d0\uff0c\u6211\u60f3\u6b7b\u4f60\u4e86\uff01",
         "\u89c2\u97f3\uff1a\u4f11\u5f97\u80e1\u8a00\uff01\u5728\u5f1f\u5b50\u9762\u524d,\u6ce8\u610f\u4eea\u6001\uff01",
         "\u5510\u50e7\uff1a\u54e6\uff0c\u4e0d\u597d\u610f\u601d\uff0c\u5931\u793c\u4e86\uff0c\u592a\u6fc0\u52a8\u4e86\uff01",
         "\u4f17\u4eba\uff1a......",
         "\u5510\u50e7\uff1a\u5f92\u513f\u4eec\uff0c\u5feb\u6765\u62dc\u89c1\u89c2\u4e16\u97f3\u83e9\u8428\u3002",
         "\u89c2\u97f3\uff1a\u897f\u884c\u8def\u9014\u9065\u8fdc\uff0c\u600e\u8fd8\u6709\u7a7a\u6765\u6211\u8fd9\u91cc\uff1f",
         "\u5510\u50e7\uff1a\u8fd9\u4e0d\u662f\u60f3\u3002\u3002\u3002\u8fd9\u4e0d\u662f\u8def\u5f84\u8d35\u5730\uff0c\u7279\u6765\u62dc\u8bbf\u4e48\u3002",
         "\u89c2\u97f3\uff1a\u5475\u5475\uff0c\u95f2\u6765\u65e0\u4e8b\uff0c\u4f60\u6211\u6b63\u597d\u8bb2\u7ecf\u8bba\u7985\uff0c\u4ea4\u6d41\u4e0b\u4f5b\u6cd5\uff0c\u4e5f\u597d\u8ba9\u4f17\u5f1f\u5b50\u90fd\u63d0\u5347\u4e9b\uff0c\u4f60\u610f\u5982\u4f55\uff1f",
         "\u5510\u50e7\uff1a\u751a\u597d\u751a\u597d\uff0c\u6b63\u5408\u6211\u610f\u3002\u5f92\u513f\u4eec\uff0c\u4ed4\u7ec6\u8046\u542c\uff0c\u505a\u597d\u7b14\u8bb0\uff0c\u5c24\u5176\u662f\u4f60\uff0c\u516b\u6212\uff0c\u53e3\u6c34\u64e6\u6389\uff01"
      },
      {
         "\u5510\u50e7\uff1a\u89c2\u4e16\u97f3\u83e9\u8428\uff0c\u4f17\u4f4d\u83e9\u8428\uff0c\u7f57\u6c49\uff0c\u65e9\u4e0a\u597d\u554a\uff0c\u54c8\u54c8\u54c8\uff01\u89c2\u97f3\u59d0\u59d0\uff0c\u600e\u4e48\u4eca\u5929\u957f\u4e86\u4e24\u6487\u5c0f\u80e1\u5b50\uff1f",
         "\u89c2\u97f3\uff1a\u3002\u3002\u3002\u6211\u6709\u767e\u76f8\uff01",
         "\u5510\u50e7\uff1a\u4f5b\u7956\uff0c\u5386\u7ecf\u4f60\u7684\u8003\u9a8c\uff0c\u5f1f\u5b50\u5982\u7ea6\u800c\u81f3\uff0c\u4eca\u65e5\u7279\u6765\u6c42\u53d6\u771f\u7ecf\u3002",
         "\u5982\u6765\uff1a\u91d1\u8749\u5b50\uff0c\u770b\u6765\u8f6e\u56de\u4fee\u884c\u4ecd\u672a\u5b8c\u5168\u6539\u53d8\u4f60\uff0c\u6840\u9a9c\u4e4b\u6c14\u4ecd\u5728\u554a\u3002\u6765\uff0c\u8ba9\u6211\u68c0\u9a8c\u4e00\u4e0b\u4f60\u7684\u7985\u5883\u5982\u4f55\u3002\u987b\u77e5\u4f60\u90a3\u51e0\u4e2a\u5f92\u5f1f\uff0c\u7334\u513f\u5f53\u5e74\u53ef\u662f\u6211\u624b\u4e0b\u8d25\u5c06\uff0c\u8f93\u7ed9\u6211\u624d\u5c06\u4ed6\u538b\u5728\u4e94\u884c\u5c71\u4e0b\uff0c\u6211\u548c\u7389\u5e1d\u6253\u724c\u65f6\uff0c\u90a3\u732a\u5934\u662f\u7aef\u8336\u5012\u6c34\u7684\uff0c\u90a3\u9ed1\u8138\u513f\u662f\u6311\u706f\u5377\u5e18\u7684\uff0c\u8d62\u4e86\u90a3\u51e0\u4e2a\u5c0f\u8f88\u53ef\u4e0d\u4e00\u5b9a\u8d62\u5f97\u4e86\u6211\u554a\u3002",
         "\u5510\u50e7\uff1a\u5475\u5475\u5475\u5475\uff0c\u8fd9\u4e5f\u662f\u516b\u5341\u4e00\u96be\u4e2d\u7684\u4e00\u96be\u5427\uff0c\u4f11\u5f97\u5938\u8000\uff0c\u7ed9\u6211\u90a3\u4e9b\u5f92\u513f\u96be\u582a\uff0c\u591a\u8bf4\u65e0\u7528\uff0c\u6765\u5427\u3002\uff08\u54fc\u54fc\uff0c\u89c2\u97f3\u59d0\u59d0\u65e9\u5df2\u5c06\u4f60\u7684\u7985\u8bba\u6089\u6570\u4f20\u6388\u4e8e\u6211\uff09"
      }
   };
   /**
    * True once the current two-line page is fully shown. The next confirm press then turns the
    * page instead of finishing it.
    */
   private boolean textLineDone;
   /**
    * 0 while the first line of the page is typed, 1 while the first line shows whole and the
    * second is typed, and 2 when both show whole.
    */
   private byte textPhase;
   private static String[] currentDialogueLines = null;
   /**
    * Index of the first line of the current page. It advances by 2 per page.
    */
   private int dialogueLineIndex;
   /**
    * Number of characters of the line being typed that are already shown. It grows by one per
    * frame.
    */
   private int charIndex;
   private static Font font;
   private static int lineHeight;
   private static int charWidth;
   public static boolean swapHands = false;

   static {
      // Small plain system font, set on every paint and used by wrapText to measure widths.
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      Font.getFont(0, 0, 0);
      Font.getFont(0, 0, 16);
      // Line step used for text spacing, for scroll steps and for the number of visible help
      // lines.
      lineHeight = font.getHeight();
      // Measured on a wide CJK glyph, so single-character labels anchored 3 pixels from the right
      // edge fit on screen.
      charWidth = font.charWidth('刘');
   }

   /**
    * Loads the sound-prompt and menu images, builds the dimming overlay, prepares the loading bar,
    * digits, splash and intro music, and starts on screen 0 with a dealt table. running is set
    * here, so run() loops as soon as startGameThread is called.
    */
   public GameCanvas() {
      this.setFullScreenMode(true);

      try {
         this.logoImage = Image.createImage("/logo/GLOGO.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.beginNewGameImage = loadImage("/demo/beginnewgame", 7, null);
      this.newGameYesImage = loadImage("/demo/newgameyon", 7, null);
      this.titleImage = loadImage("/demo/mchuangyue", 7, null);
      this.introAnim = loadImage("/demo/donghua", 7, null);
      this.newGamePrompt = false;

      // Resets progress so that only map 0 holds 0, which marks it unlocked.
      for (int i = 0; i < 6; i++) {
         mapUnlocked[i] = i;
      }

      this.dialogBar = loadImage("/demo/dhkang", 7, null);
      this.softKeyImage = loadImage("/demo/softkey", 7, null);

      try {
         this.menuBackground = Image.createImage("/logo/Gbg.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      for (int i = 0; i < 2; i++) {
         this.cloudImages[i] = loadImage("/demo/yun" + (i + 1), 7, null);
      }

      this.overlayPixels = new int[7680];

      for (int i = 0; i < this.overlayPixels.length; i++) {
         this.overlayPixels[i] = -1610612736;
      }

      this.overlayImage = Image.createRGBImage(this.overlayPixels, 240, 32, true);
      this.loadingBarFrame = loadImage("/demo/dai", 7, null);
      this.loadingImage = loadImage("/demo/loading1", 7, null);

      // Only indices 0 and 1 load, which fills the two-element array.
      for (int i = 0; i < 6; i++) {
         if (i < 2) {
            this.loadingFrames[i] = loadImage("/demo/lending_" + i, 7, null);
         }
      }

      this.digitImage = loadImage("/demo/shu", 7, null);
      this.numberDrawer = new DigitPainter(this.digitImage, 10);
      this.running = true;
      this.splash = new SplashScreen();
      // The first story page is wrapped here so the story screen has lines to type the moment it
      // is entered.
      currentDialogueLines = wrapText(this.storyText[0], 185);
      this.splash.loadImages();
      this.introMusic = new MusicPlayer("/g.mid", "audio/midi", false);
      // Starts at the sound prompt. setScreen copies the previous state, which is still 0, into
      // lastScreen.
      this.setScreen(0);
      if (this.table == null) {
         this.table = new ArrowGame(240, 320);
      }

      this.table.deal();
   }

   /**
    * Starts run() on a new thread. keyPressed and paint are called by the platform meanwhile and
    * share this object's fields with the loop.
    */
   public final void startGameThread() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   /**
    * Keeps the outgoing screen in lastScreen. Callers that start a load often overwrite lastScreen
    * right after this, to choose which image set drawLoading brings in.
    */
   private void setScreen(int screen) {
      this.lastScreen = this.screenState;
      this.screenState = screen;
   }

   /**
    * Draws the loading bar and, on each frame that lands on a multiple of ten steps, swaps one
    * batch of images. lastScreen 0 releases table images and loads menu, help and map images;
    * lastScreen 1 releases those and loads the table set. The step reaches 100 after 20 frames and
    * the switch happens on the frame after.
    */
   private void drawLoading(Graphics g) {
      // Centres the bar. With a 200-pixel-wide frame it sits at x 20.
      int barX = (240 - this.loadingFrames[0].getWidth()) / 2;
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setClip(0, 0, 240, 320);
      g.drawImage(this.loadingBarFrame, 120, 250, 17);
      g.drawImage(this.loadingFrames[1], barX, 220, 0);
      // Reveals the fill only up to transitionOffset. After 10 frames that is 120 pixels, about
      // half the bar.
      g.setClip(barX + 1, 221, this.transitionOffset, 27);
      g.drawImage(this.loadingFrames[0], barX + 1, 222, 0);
      g.setClip(0, 0, 240, 320);
      g.drawImage(this.loadingImage, this.transitionOffset, 120, 0);
      switch (this.lastScreen) {
         case 0:
            if (this.transitionStep != 100) {
               this.transitionStep += 5;
               this.transitionOffset += 12;
            } else {
               // A load started by Continue, a cleared stage or the ending goes to the map and
               // saves; any other menu-bound load goes to the title menu.
               if (this.returnToGame) {
                  this.screenState = 9;
                  Pile.saveGame();
               } else {
                  this.screenState = 2;
               }

               this.returnToGame = false;
               this.transitionStep = 0;
               this.transitionOffset = 0;
            }

            // resources are swapped in a few at a time while the bar fills
            if (this.transitionStep % 10 == 0) {
               // Batch 1 resets the title slides, marks the session as started from the menu, and
               // drops references to table-only images so they can be reclaimed before the menu
               // images load.
               if (this.transitionStep / 10 == 1) {
                  this.titleSlideA = -150;
                  this.titleSlideB = 240;
                  this.titleSlideC = -120;
                  this.titleSlideD = -150;
                  this.titleSlideE = 240;
                  jingImage = null;
                  this.gameStarted = true;
                  this.effectOverlay = null;
                  this.chengImage = null;
                  this.effectImage = null;
               } else if (this.transitionStep / 10 == 2) {
                  this.tableReady = false;
                  this.skillBackground = null;
                  this.skillSelector = null;
                  this.opponentPortrait = null;
                  this.playerPortrait = null;
                  this.opponentPortraitAlt = null;
                  this.playerPortraitAlt = null;
                  this.pauseMenuImage = null;
                  this.pauseYesNoImage = null;
                  this.pauseBackground = null;
                  this.shopBackground = null;
                  this.tableBackground = null;
                  this.bankruptImage = null;
                  this.dialogueBackground = null;
                  this.dialogueSpeaker = null;
               } else if (this.transitionStep / 10 == 3) {
                  for (int i = 0; i < 2; i++) {
                     this.helpTitles[i] = loadImage("/demo/help_Stitle_" + i, 7, null);
                  }

                  this.arrowImage = loadImage("/demo/arrow1", 7, null);
                  this.buttonImage = loadImage("/demo/anniu", 7, null);
               } else if (this.transitionStep / 10 == 4) {
                  this.normsImage = loadImage("/demo/norms", 7, null);
               } else if (this.transitionStep / 10 == 5) {
                  this.donghuaImage = loadImage("/demo/donghua", 7, null);
                  this.aboutTitle = loadImage("/demo/abouttitle", 7, null);
                  this.helpTitle = loadImage("/demo/helptitle", 7, null);
                  this.menuFrame = loadImage("/demo/menu_kuang", 7, null);
                  this.menuImage = loadImage("/demo/menu_img", 7, null);
                  this.yesNoImage = loadImage("/demo/yesno", 7, null);
               } else if (this.transitionStep / 10 == 6) {
                  this.choiceBackground = loadImage("/demo/choiceback", 7, null);
               } else if (this.transitionStep / 10 == 7) {
                  this.softKeyImage = loadImage("/demo/softkey", 7, null);
               } else if (this.transitionStep / 10 == 8) {
                  this.mapImage = loadImage("/demo/map", 7, null);
                  this.dialogBar = loadImage("/demo/dhkang", 7, null);
                  this.mapNameImage = loadImage("/demo/mapname", 7, null);
                  this.mapKeyImage = loadImage("/demo/mapk", 7, null);
                  this.mapLabel = loadImage("/demo/ganka", 7, null);
                  this.wokongImage = loadImage("/demo/wokong", 7, null);
               } else if (this.transitionStep / 10 == 9) {
                  // The array is rebuilt because a table load sets it to null.
                  this.characterImages = new Image[7];

                  for (int i = 0; i < 7; i++) {
                     this.characterImages[i] = loadImage("/demo/renwu_" + i, 7, null);
                  }
               }
            }
            break;
         // Table-bound load, used only after a map dialogue ends, which sets lastScreen to 1.
         case 1:
            if (this.transitionStep != 100) {
               this.transitionStep += 5;
               this.transitionOffset += 12;
            } else {
               // setScreen records 1 as lastScreen, so the table's loads are not repeated.
               this.setScreen(5);
               this.transitionStep = 0;
               this.transitionOffset = 0;
            }

            if (this.transitionStep % 10 == 0) {
               // Batch 1 drops the map, menu and dialogue images, none of which the table screen
               // draws.
               if (this.transitionStep / 10 == 1) {
                  this.characterImages = null;
                  this.mapImage = null;
                  this.wokongImage = null;
                  this.mapLabel = null;
                  this.dialogBar = null;
                  this.buttonImage = null;
                  this.menuImage = null;
                  this.yesNoImage = null;
                  this.menuFrame = null;
                  this.donghuaImage = null;
                  this.normsImage = null;
               } else if (this.transitionStep / 10 == 2) {
                  // Batch 2 loads the effect images and the three tile images used by the dealing
                  // animation, and hides any figure left from the doubling skill.
                  this.chengVisible = false;
                  this.chengImage = loadImage("/demo/cheng2", 7, null);
                  this.bankruptImage = loadImage("/demo/ouwo", 7, null);
                  this.effectOverlay = loadImage("/demo/texiao0", 7, null);
                  this.effectImage = loadImage("/demo/texiao", 7, null);
                  this.baseTileB = loadImage("/demo/base2", 7, null);
                  this.baseTileA = loadImage("/demo/base1", 7, null);
                  this.baseTileC = loadImage("/demo/base4", 7, null);
               } else if (this.transitionStep / 10 == 3) {
                  // The table background and the starting opponent purse depend on mapIndex: 100,
                  // 200, 300, 400, 500, then 1000 on map 5. Any other index keeps the previous
                  // opponentMoney.
                  this.tableBackground = loadImage("/demo/table_" + mapIndex, 7, null);
                  if (mapIndex == 0) {
                     this.opponentMoney = 100;
                  } else if (mapIndex == 1) {
                     this.opponentMoney = 200;
                  } else if (mapIndex == 2) {
                     this.opponentMoney = 300;
                  } else if (mapIndex == 3) {
                     this.opponentMoney = 400;
                  } else if (mapIndex == 4) {
                     this.opponentMoney = 500;
                  } else if (mapIndex == 5) {
                     this.opponentMoney = 1000;
                  }

                  this.shopBackground = loadImage("/demo/shop_bg", 7, null);
               } else if (this.transitionStep / 10 == 4) {
                  this.pauseBackground = loadImage("/demo/city_back", 7, null);
                  this.pauseYesNoImage = loadImage("/demo/ingame_menu_yesno", 7, null);
                  this.pauseMenuImage = loadImage("/demo/ingame_menu", 7, null);
                  this.pauseSelector = loadImage("/demo/ingame_xuanze", 7, null);
               } else if (this.transitionStep / 10 == 5) {
                  // Batch 5 marks the session as table-bound, closes the pause menu and deals a
                  // fresh hand before the remaining images load.
                  jingImage = loadImage("/demo/jing", 7, null);
                  this.gameStarted = false;
                  this.pauseIndex = 0;
                  this.pauseMenuOpen = false;
                  this.table.deal();
               } else if (this.transitionStep / 10 == 6) {
                  this.skillSelector = loadImage("/demo/xuanze", 7, null);
                  this.skillBackground = loadImage("/demo/city_jineng", 7, null);
                  this.dialogueBackground = loadImage("/demo/dialogue_bg", 7, null);
                  this.dialogueSpeaker = loadImage("/demo/dialogue_who", 7, null);
               } else if (this.transitionStep / 10 == 7) {
                  this.moneyIcon = loadImage("/demo/mani", 7, null);
                  this.energyIcon = loadImage("/demo/jili", 7, null);
                  this.energyPip = loadImage("/demo/jilix", 7, null);
               } else if (this.transitionStep / 10 == 8) {
                  // Portrait files are offset by one because renwu_0 is always used for the
                  // player's seat.
                  this.opponentPortrait = loadImage("/demo/renwu_" + (mapIndex + 1), 7, null);
                  this.opponentPortraitAlt = loadImage("/demo/renwu2_" + (mapIndex + 1), 7, null);
                  this.playerPortrait = loadImage("/demo/renwu_0", 7, null);
                  this.playerPortraitAlt = loadImage("/demo/renwu2_0", 7, null);
               } else if (this.transitionStep / 10 == 9) {
                  loadImage("/demo/return", 7, null);
                  this.useLabel = loadImage("/demo/shiyong", 7, null);
                  this.skillNameImage = loadImage("/demo/jiming", 7, null);
               }
            }
            break;
         default:
            break;
      }

      this.serviceRepaints();
   }

   /**
    * softKeyImage is a vertical strip of 9 equal frames. Each flag clips one key-sized box in a
    * corner and shifts the strip up so a chosen frame lands in it: leftOk frame 0, rightBack frame
    * 1, leftMenu frame 2, rightSkill frame 3, and back frame 1 in a box 25 pixels in from the
    * right and 27 up. With 20-pixel frames, leftMenu draws the strip at y 252 so frame 2 fills
    * rows 296 to 315.
    */
   private void drawSoftKeys(Graphics g, boolean leftOk, boolean rightBack, boolean leftMenu, boolean rightSkill, boolean back) {
      int keyWidth = this.softKeyImage.getWidth();
      int keyHeight = this.softKeyImage.getHeight() / 9;
      if (back) {
         g.setClip(240 - keyWidth - 25, 320 - keyHeight - 27, keyWidth, keyHeight);
         g.drawImage(this.softKeyImage, 240 - keyWidth - 25, 320 - keyHeight - 27 - keyHeight, 0);
      }

      if (leftOk) {
         g.setClip(4, 320 - keyHeight - 4, keyWidth, keyHeight);
         g.drawImage(this.softKeyImage, 4, 320 - keyHeight - 4, 0);
      }

      if (rightBack) {
         g.setClip(240 - keyWidth - 4, 320 - keyHeight - 4, keyWidth, keyHeight);
         g.drawImage(this.softKeyImage, 240 - keyWidth - 4, 320 - keyHeight - 4 - keyHeight, 0);
      }

      if (leftMenu) {
         g.setClip(4, 320 - keyHeight - 4, keyWidth, keyHeight);
         g.drawImage(this.softKeyImage, 4, 320 - keyHeight - 4 - (keyHeight << 1), 0);
      }

      if (rightSkill) {
         g.setClip(240 - keyWidth - 4, 320 - keyHeight - 4, keyWidth, keyHeight);
         g.drawImage(this.softKeyImage, 240 - keyWidth - 4, 320 - keyHeight - 4 - keyHeight * 3, 0);
      }

      g.setClip(0, 0, 240, 320);
   }

   /**
    * Lowercases the path, adds ".p" and loads it through ImageLoader. Any exception is printed and
    * replaced by a blank 2×2 image, so callers can still take its size and draw it.
    */
   private static Image loadImage(String path, int kind, String alias) {
      if (path != null) {
         path = path.toLowerCase();
      }

      try {
         String fileName = path + ".p";
         Image image;
         if (imageCache.containsKey(fileName)) {
            image = (Image) imageCache.get(fileName);
            if (image == null) {
               image = ImageLoader.loadImage(fileName);
            }
         } else {
            System.out.println(fileName + "load over");
            image = ImageLoader.loadImage(fileName);
         }

         return image;
      } catch (Exception e) {
         e.printStackTrace();
         return Image.createImage(2, 2);
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
   }

   /**
    * Dispatches the key on screenState and only changes fields; the next paint shows the result.
    * The key codes used are -6 and -7 for the left and right soft keys, -5 and 53 for select, -1
    * or 50 for up, -2 or 56 for down, -3 or 52 for left, and -4 or 54 for right.
    */
   public final void keyPressed(int keyCode) {
      this.lastKey = keyCode;
      screens:
      switch (this.screenState) {
         case 0:
            // The left key turns sound on and the right key leaves it off. Either way the screen
            // goes to the splash, which starts a menu-bound load when it ends.
            if (this.lastKey == -6) {
               this.soundOn = true;
               this.screenState = 3;
               this.lastScreen = this.screenState;
               if (this.soundOn) {
                  this.introMusic.play();
               } else {
                  this.introMusic.stop();
               }

               this.lastScreen = 0;
            } else if (this.lastKey == -7) {
               this.soundOn = false;
               this.lastScreen = this.screenState;
               this.screenState = 3;
               this.lastScreen = 0;
            }
            break;
         case 2:
            // Left and right cycle the seven items with wrap-around, for example from 0 left to 6.
            // They are ignored while the no-save notice shows.
            if (!this.noSaveNotice && (this.lastKey == -3 || this.lastKey == 52)) {
               this.menuIndex--;
               this.menuIndex = this.menuIndex < 0 ? this.menuItems.length - 1 : this.menuIndex;
            } else if (!this.noSaveNotice && (this.lastKey == -4 || this.lastKey == 54)) {
               this.menuIndex++;
               this.menuIndex = this.menuIndex > this.menuItems.length - 1 ? 0 : this.menuIndex;
            }

            // While the new-game prompt shows, the left key wipes progress back to map 0, 100
            // money and 3 skill points, saves, and opens the map, and the right key dismisses the
            // prompt. Either press ends handling of the key.
            if (this.newGamePrompt) {
               if (this.lastKey == -6) {
                  if (this.menuIndex != 1) {
                     for (int i = 0; i < mapUnlocked.length; i++) {
                        mapUnlocked[i] = i;
                     }

                     this.screenState = 9;
                     this.lastScreen = 0;
                     mapIndex = 0;
                     money = 100;
                     skillPoints = 3;
                     this.newGamePrompt = false;
                     Pile.saveGame();
                  }
                  break;
               }

               if (this.lastKey == -7) {
                  this.newGamePrompt = false;
                  break;
               }
            }

            // Select acts on the highlighted item, except while the no-save notice shows.
            if (!this.noSaveNotice && (this.lastKey == -5 || this.lastKey == 53)) {
               switch (this.menuIndex) {
                  case 0:
                     // Starting the story asks for confirmation whenever a save exists, so saved
                     // progress is not overwritten silently. Without a save it opens the map
                     // directly, using the map images loaded with the menu.
                     if (Pile.hasSavedGame()) {
                        this.newGamePrompt = true;
                     }

                     if (Pile.hasSavedGame()) {
                        for (int i = 0; i < mapUnlocked.length; i++) {
                           if (mapUnlocked[i] != i) {
                              this.newGamePrompt = true;
                              break;
                           }
                        }
                     }

                     if (this.newGamePrompt) {
                        this.screenState = 2;
                        this.returnToGame = false;
                     } else {
                        this.screenState = 9;
                        this.returnToGame = false;
                     }
                     break screens;
                  case 1:
                     // Continue restores the saved game and starts a menu-bound load with
                     // returnToGame set, so it ends on the map and saves again.
                     if (Pile.hasSavedGame()) {
                        Pile.loadSavedGame();
                        this.screenState = 1;
                        this.lastScreen = 0;
                        this.returnToGame = true;
                     } else {
                        this.noSaveNotice = true;
                     }
                     break screens;
                  case 2:
                     this.screenState = 17;
                     this.showDialogImage = true;
                     this.popupLines = wrapText(this.moreGamesText, 160);
                     break screens;
                  // Uses gameMusic, which is created only when the splash ends.
                  case 3:
                     this.soundOn = !this.soundOn;
                     if (this.soundOn) {
                        this.gameMusic.play();
                     } else {
                        this.gameMusic.stop();
                     }
                     break screens;
                  // Item 4 opens screen 6, the tabbed pages from helpPages; item 5 opens screen 7,
                  // the scrolling fullAboutText.
                  case 4:
                     this.screenState = 6;
                     break screens;
                  case 5:
                     this.screenState = 7;
                     wrapText(this.fullAboutText, 160);
                     break screens;
                  case 6:
                     this.showDialogImage = true;
                     this.screenState = 8;
                     this.popupLines = wrapText("确认退出", 160);
                     break screens;
                  default:
                     break;
               }
            }
            break;
         case 5:
            // Once the round is over, only the right key settles the hand; every other key,
            // including the left one, is ignored.
            if (this.roundOver) {
               if (this.lastKey != -6) {
                  if (this.lastKey == -7) {
                     switch (ArrowGame.getState()) {
                        case 6:
                           // On a win, payout moves from the opponent's purse to the player's
                           // money and one skill point is granted. An opponent win costs 40 and a
                           // drawn hand costs 10.
                           this.opponentMoney -= this.payout;
                           money += this.payout;
                           skillPoints++;
                           break;
                        case 11:
                           this.opponentMoney += 40;
                           money -= 40;
                           break;
                        case 12:
                           money -= 10;
                           break;
                        default:
                           break;
                     }

                     // Clamps the results: at most 6 skill points, and neither purse below 0. For
                     // example, a player with 25 money who loses 40 ends at 0, which triggers the
                     // bankrupt sequence below.
                     if (skillPoints >= 6) {
                        skillPoints = 6;
                     }

                     if (money < 0) {
                        money = 0;
                     }

                     if (this.opponentMoney < 0) {
                        this.opponentMoney = 0;
                     }

                     // When the opponent's purse is empty, the stage is cleared. If the last map
                     // is already unlocked the ending scroll runs; otherwise the next map is
                     // unlocked and a load returns to the map.
                     if (this.opponentMoney == 0) {
                        if (mapUnlocked[mapUnlocked.length - 1] == 0) {
                           this.screenState = 12;
                           this.creditsY = 200;
                           this.lastScreen = 0;
                           mapIndex = 0;
                           this.returnToGame = true;
                        } else {
                           this.returnToGame = true;
                           this.screenState = 1;
                           this.lastScreen = 0;
                           mapIndex++;
                           mapUnlocked[mapIndex] = 0;
                        }
                     }

                     // A player with no money triggers the bankrupt sequence, which shows
                     // bankruptImage for 20 frames and then resets money and skill points.
                     if (money == 0) {
                        this.bankrupt = true;
                     }

                     // Prepares the next hand. The table is redealt, the delay and doubling state
                     // are cleared, and tableReady is reset so the deal animation plays again.
                     this.table.deal();
                     this.winPanelDelay = 0;
                     this.comboBlocked = false;
                     ArrowGame.handsRevealed = false;
                     this.roundOver = false;
                     this.skillMultiplier = 1;
                     this.tableReady = false;
                     this.chengVisible = false;
                  }
               }
               break;
            }

            // Up and down move through the five pause rows with wrap-around. Select then resumes,
            // toggles sound, opens help, opens the return-to-menu confirm, or opens the exit
            // confirm.
            if (this.pauseMenuOpen) {
               if (this.lastKey != -1 && this.lastKey != 50) {
                  if (this.lastKey == -2 || this.lastKey == 56) {
                     this.pauseIndex++;
                     this.pauseIndex = this.pauseIndex > 4 ? 0 : this.pauseIndex;
                  }
               } else {
                  this.pauseIndex--;
                  this.pauseIndex = this.pauseIndex < 0 ? 4 : this.pauseIndex;
               }

               if (this.lastKey == -6 || this.lastKey == 53 || this.lastKey == -5) {
                  switch (this.pauseIndex) {
                     case 0:
                        this.pauseMenuOpen = false;
                        break screens;
                     case 1:
                        this.soundOn = !this.soundOn;
                        if (this.soundOn) {
                           this.gameMusic.play();
                        } else {
                           this.gameMusic.stop();
                        }
                        break;
                     case 2:
                        this.screenState = 6;
                        break;
                     case 3:
                        this.screenState = 10;
                        break;
                     case 4:
                        this.showDialogImage = true;
                        this.screenState = 8;
                        break;
                     default:
                        break;
                  }
               }
            }

            // Up and down move through the four skills with wrap-around. Select starts the
            // 10-frame effect only if paint has marked that skill ready, and disables table input
            // until the effect is applied.
            if (this.skillMenuOpen) {
               if (this.lastKey != -1 && this.lastKey != 50) {
                  if (this.lastKey == -2 || this.lastKey == 56) {
                     this.skillIndex++;
                     this.skillIndex = this.skillIndex > 3 ? 0 : this.skillIndex;
                  }
               } else {
                  this.skillIndex--;
                  this.skillIndex = this.skillIndex < 0 ? 3 : this.skillIndex;
               }

               if (this.lastKey == -6 || this.lastKey == 53 || this.lastKey == -5) {
                  switch (this.skillIndex) {
                     case 0:
                        if (this.skillReadyA) {
                           this.effectState = 1;
                           this.skillMenuOpen = false;
                           this.inputEnabled = false;
                           this.effectOverlay = loadImage("/demo/texiao" + this.skillIndex, 7, null);
                        }
                        break;
                     case 1:
                        if (this.skillReadyB) {
                           this.effectState = 1;
                           this.skillMenuOpen = false;
                           this.inputEnabled = false;
                           this.effectOverlay = loadImage("/demo/texiao" + this.skillIndex, 7, null);
                        }
                        break;
                     case 2:
                        if (this.skillReadyC) {
                           this.effectState = 1;
                           this.skillMenuOpen = false;
                           this.inputEnabled = false;
                           // Blocks the doubling skill for the rest of the hand as soon as it is
                           // chosen, before its cost is taken.
                           this.comboBlocked = true;
                           this.effectOverlay = loadImage("/demo/texiao" + this.skillIndex, 7, null);
                        }
                        break;
                     case 3:
                        if (this.skillReadyD) {
                           this.effectState = 1;
                           this.skillMenuOpen = false;
                           this.inputEnabled = false;
                           this.effectOverlay = loadImage("/demo/texiao" + this.skillIndex, 7, null);
                        }
                        break;
                     default:
                        break;
                  }
                  // Select ends handling here, so the right-key branch below does not also close
                  // the menu.
                  break;
               }

               // The right key closes the skill menu and clears every ready flag, so a stale flag
               // cannot start a skill later.
               if (this.lastKey == -7) {
                  this.skillMenuOpen = false;
                  this.skillReadyA = false;
                  this.skillReadyB = false;
                  this.skillReadyC = false;
                  this.skillReadyD = false;
                  this.inputEnabled = true;
                  break;
               }
            }

            // With no menu open and the deal animation finished, the left key opens the pause menu
            // and the right key opens the skill menu, both only while ActionMenu.state is 0. Any
            // other key goes to the table model.
            if (!this.skillMenuOpen && !this.pauseMenuOpen && this.tableReady) {
               if (this.lastKey == -6) {
                  if (ActionMenu.state == 0) {
                     this.pauseMenuOpen = true;
                  }
                  break;
               }

               if (this.lastKey == -7) {
                  if (ActionMenu.state == 0) {
                     this.skillMenuOpen = true;
                  }
                  break;
               }

               // Exceptions from the table model are printed rather than thrown, so the key
               // handler keeps running.
               try {
                  if (this.inputEnabled && this.tableReady) {
                     this.table.handleKey(this.lastKey);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            break;
         case 6:
            // Left and right switch between the three tabs with wrap-around, and each switch
            // scrolls back to the top.
            if (this.lastKey != -3 && this.lastKey != 52) {
               if (this.lastKey == -4 || this.lastKey == 54) {
                  this.helpIndex++;
                  this.helpIndex = this.helpIndex > 2 ? 0 : this.helpIndex;
                  this.helpScroll = 75;
               }
            } else {
               this.helpIndex--;
               this.helpIndex = this.helpIndex < 0 ? 2 : this.helpIndex;
               this.helpScroll = 75;
            }

            // Up adds one line height to helpScroll, moving the text down, and down subtracts it.
            // Each is allowed only if the last paint found room in that direction.
            if (this.lastKey != -1 && this.lastKey != 50 || !this.canScrollUp) {
               if ((this.lastKey == 56 || this.lastKey == -2) && this.canScrollDown) {
                  this.helpScroll -= lineHeight;
               }
            } else {
               this.helpScroll += lineHeight;
            }

            // Back returns to the title menu if the session came from the menu, otherwise to the
            // table.
            if (this.lastKey == -7) {
               if (this.gameStarted) {
                  this.screenState = 2;
                  this.titleSlideA = -150;
                  this.titleSlideB = 240;
                  this.titleSlideC = -120;
                  this.titleSlideD = -150;
                  this.titleSlideE = 240;
               } else {
                  this.screenState = 5;
               }
            }
            break;
         case 7:
            if (this.lastKey != -1 && this.lastKey != 50 || !this.canScrollUp) {
               if ((this.lastKey == 56 || this.lastKey == -2) && this.canScrollDown) {
                  this.helpScroll -= lineHeight;
               }
            } else {
               this.helpScroll += lineHeight;
            }

            if (this.lastKey == -7) {
               this.screenState = 2;
               this.titleSlideA = -150;
               this.titleSlideB = 240;
               this.titleSlideC = -120;
               this.titleSlideD = -150;
               this.titleSlideE = 240;
            }
            break;
         // The left key clears running, so run() leaves its loop and calls MID.exitApp. The right
         // key goes back, as on the help screen.
         case 8:
            if (this.lastKey == -7) {
               if (this.gameStarted) {
                  this.screenState = 2;
                  this.titleSlideA = -150;
                  this.titleSlideB = 240;
                  this.titleSlideC = -120;
                  this.titleSlideD = -150;
                  this.titleSlideE = 240;
               } else {
                  this.screenState = 5;
               }
            }

            if (this.lastKey == -6) {
               this.running = false;
            }
            break;
         case 9:
            // The "not reached" notice is closed by the right key or by select; other keys are
            // swallowed while it shows.
            if (this.notReachedDialog) {
               if (this.lastKey == -7) {
                  this.notReachedDialog = false;
               }

               if (this.lastKey != -6 && this.lastKey != 53 && this.lastKey != -5) {
                  break;
               }

               this.notReachedDialog = false;
               break;
            }

            if (this.inDialogue) {
               if (this.lastKey != -6 && this.lastKey != 53 && this.lastKey != -5) {
                  break;
               }

               // first press shows the rest of the page, the next one turns it
               if (!this.textLineDone) {
                  this.textLineDone = true;
                  if (currentDialogueLines.length - this.dialogueLineIndex >= 2) {
                     this.textPhase = 2;
                     break;
                  }

                  this.textPhase = 1;
                  break;
               }

               // Turns the page while lines remain after it. With 5 lines, pages start at 0, 2 and
               // 4, and at 4 the test 4 < 3 fails, so the next script entry loads.
               if (this.dialogueLineIndex < currentDialogueLines.length - 2) {
                  this.textLineDone = false;
                  this.dialogueLineIndex += 2;
                  this.textPhase = 0;
                  this.charIndex = 0;
                  break;
               }

               if (this.dialogIndex < this.dialogueScripts[mapIndex].length - 1) {
                  this.dialogIndex++;
                  currentDialogueLines = null;
                  this.textLineDone = false;
                  this.textPhase = 0;
                  this.charIndex = 0;
                  currentDialogueLines = wrapText(this.dialogueScripts[mapIndex][this.dialogIndex], 185);
                  this.dialogueLineIndex = 0;
                  break;
               }

               // After the last entry, the dialogue closes and a table-bound load starts.
               // lastScreen is set to 1 so drawLoading loads the table set.
               this.dialogIndex++;
               currentDialogueLines = null;
               this.textLineDone = false;
               this.textPhase = 0;
               this.charIndex = 0;
               this.dialogueLineIndex = 0;
               this.inDialogue = false;
               this.setScreen(1);
               this.lastScreen = 1;
               break;
            }

            if (this.lastKey == -7) {
               this.screenState = 2;
               this.titleSlideA = -150;
               this.titleSlideB = 240;
               this.titleSlideC = -120;
               this.titleSlideD = -150;
               this.titleSlideE = 240;
            }

            // Select opens the current map's script if the map is unlocked, or shows the notice
            // otherwise.
            if (this.lastKey == -6 || this.lastKey == 53 || this.lastKey == -5) {
               if (mapUnlocked[mapIndex] == 0) {
                  this.dialogueLineIndex = 0;
                  this.textPhase = 0;
                  this.charIndex = 0;
                  this.dialogIndex = 0;
                  currentDialogueLines = null;
                  this.textLineDone = false;
                  currentDialogueLines = wrapText(this.dialogueScripts[mapIndex][this.dialogIndex], 185);
                  this.inDialogue = true;
               } else {
                  this.notReachedDialog = true;
               }
            }

            // Right, up, 2 and 6 move to the next map, and left, down, 4 and 8 move to the
            // previous one, both wrapping between 0 and 5.
            if (this.lastKey != -4 && this.lastKey != -1 && this.lastKey != 50 && this.lastKey != 54) {
               if (this.lastKey != -3 && this.lastKey != -2 && this.lastKey != 56 && this.lastKey != 52) {
                  break;
               }

               mapIndex = --mapIndex < 0 ? 5 : mapIndex;
               break;
            }

            mapIndex = ++mapIndex > 5 ? 0 : mapIndex;
            break;
         // The left key confirms with a menu-bound load, and the right key goes back to the table.
         case 10:
            if (this.lastKey == -7) {
               this.screenState = 5;
               break;
            }

            if (this.lastKey == -6) {
               this.screenState = 1;
               this.lastScreen = 0;
            }
            break;
         // Pages through the story the same way the map dialogue does. After the last page it
         // restarts the game music if sound is on and starts a menu-bound load.
         case 11:
            if (this.lastKey != -6 && this.lastKey != 53 && this.lastKey != -5) {
               break;
            }

            if (!this.textLineDone) {
               this.textLineDone = true;
               if (currentDialogueLines.length - this.dialogueLineIndex >= 2) {
                  this.textPhase = 2;
                  break;
               }

               this.textPhase = 1;
               break;
            }

            if (this.dialogueLineIndex < currentDialogueLines.length - 2) {
               this.textLineDone = false;
               this.dialogueLineIndex += 2;
               this.textPhase = 0;
               this.charIndex = 0;
               break;
            }

            if (this.dialogIndex < this.storyText.length - 1) {
               this.dialogIndex++;
               currentDialogueLines = null;
               this.textLineDone = false;
               this.textPhase = 0;
               this.charIndex = 0;
               currentDialogueLines = wrapText(this.storyText[this.dialogIndex], 185);
               this.dialogueLineIndex = 0;
               break;
            }

            this.introDone = true;
            this.gameMusic.stop();
            if (this.soundOn) {
               this.gameMusic.play();
            } else {
               this.gameMusic.stop();
            }

            this.dialogIndex++;
            currentDialogueLines = null;
            this.textLineDone = false;
            this.textPhase = 0;
            this.charIndex = 0;
            this.dialogueLineIndex = 0;
            this.introAnim = null;
            this.setScreen(1);
            this.lastScreen = 0;
            break;
         // Only select or 5 resumes. The screen that hideNotify saved is restored, the paused time
         // is added up, and the music that belongs to that screen is resumed or kept stopped.
         case 16:
            if (this.lastKey == -5 || this.lastKey == 53) {
               this.screenState = this.lastScreen;
               this.lastScreen = this.pausedScreen;
               this.resumeTime = System.currentTimeMillis();
               this.pausedDuration = this.pausedDuration + (this.resumeTime - this.hideTime);
               if (this.screenState == 3) {
                  if (this.soundOn) {
                     this.introMusic.play();
                  } else {
                     this.introMusic.stop();
                  }
               } else if (this.gameMusic != null && this.soundOn) {
                  this.gameMusic.play();
               } else if (this.gameMusic != null) {
                  this.gameMusic.stop();
               }

               // A popup interrupted by a pause resumes on the title menu instead of the popup.
               if (this.screenState == 17) {
                  this.setScreen(2);
               }
            }
            break;
         // The right key exits if the popup came from the exit item, or returns to the menu if it
         // came from the more-games item. The left key asks the platform through
         // MIDlet.platformRequest to open the link, then pauses this canvas.
         case 17:
            if (this.lastKey == -7) {
               if (this.menuIndex == 6) {
                  this.running = false;
               } else if (this.menuIndex == 2) {
                  this.screenState = 2;
               }
            } else if (this.lastKey == -6) {
               String contentId = "CONTENT_ID";

               try {
                  MID.instance
                     .platformRequest("http://g.games.example/gamecms/go/jpgd?cpId=CP_ID&contentId=" + contentId);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               this.hideNotify();
            }
            break;
         case 1:
         case 3:
         case 4:
         case 12:
         case 13:
         case 14:
         case 15:
         default:
            break;
      }

      // Any press refreshes the idle clock unless its code equals the 1122 release marker. This
      // keeps the opponent's idle talk from starting while the player is active.
      if (this.lastKey != 1122) {
         this.lastInputTime = System.currentTimeMillis();
      }
   }

   /**
    * Marks that no key is held. If run() replays lastKey into the table after a release, it passes
    * this marker.
    */
   public final void keyReleased(int keyCode) {
      this.lastKey = 1122;
   }

   /**
    * Enters the paused screen and stops the music for the current screen. The saved screen is
    * recorded only if not already paused, so a second call does not overwrite the screen to return
    * to with 16.
    */
   public final void hideNotify() {
      if (this.screenState != 16) {
         this.pausedScreen = this.lastScreen;
         this.lastScreen = this.screenState;
         this.hideTime = System.currentTimeMillis();
         this.resumeTime = this.hideTime;
      }

      if (this.screenState == 3) {
         if (this.introMusic != null) {
            this.introMusic.stop();
         }
      } else if (this.gameMusic != null) {
         this.gameMusic.stop();
      }

      this.screenState = 16;
   }

   /**
    * Draws a speech bubble with a speaker tail clipped to 22×23. Style 0 is the opponent's wrapped
    * line at the top; 1 is an opponent claim word with the alternate portrait; 2 is a player claim
    * word at the bottom; 3 is the player's wrapped reply.
    */
   private void drawDialogueBubble(Graphics g, int style, String text) {
      g.setClip(0, 0, 240, 320);
      g.setColor(14224114);
      switch (style) {
         case 0:
            g.drawImage(this.dialogueBackground, 60, 90, 0);
            g.setClip(60, 90, 22, 23);
            g.drawImage(this.dialogueSpeaker, 60, 90, 0);
            g.setClip(0, 0, 240, 320);
            TextPainter.drawWrapped(g, text, 115, 100, 80, 17, 14224114, font);
            break;
         case 1:
            g.drawImage(this.dialogueBackground, 60, 90, 0);
            g.setClip(60, 90, 22, 23);
            g.drawImage(this.dialogueSpeaker, 60, 90, 0);
            g.setClip(0, 0, 240, 320);
            g.drawString(text, 108, 110, 0);
            g.drawImage(this.opponentPortraitAlt, 0, 26, 0);
            break;
         case 2:
            g.drawImage(this.dialogueBackground, 60, 150, 0);
            g.setClip(60, 195, 22, 23);
            g.drawImage(this.dialogueSpeaker, 38, 195, 0);
            g.setClip(0, 0, 240, 320);
            g.drawString(text, 108, 170, 0);
            g.drawImage(this.playerPortraitAlt, 0, 160, 0);
            break;
         case 3:
            g.drawImage(this.dialogueBackground, 60, 150, 0);
            g.setClip(60, 195, 22, 23);
            g.drawImage(this.dialogueSpeaker, 38, 195, 0);
            g.setClip(0, 0, 240, 320);
            TextPainter.drawWrapped(g, text, 115, 162, 80, 17, 14224114, font);
            g.drawImage(this.playerPortraitAlt, 0, 160, 0);
            break;
         default:
            break;
      }
   }

   /**
    * Centres each popup line at x 123, starting at y 135 and stepping by lineHeight, over the
    * optional background, with yes and no labels in the bottom corners.
    */
   private void drawYesNoPopup(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(14224114);
      if (this.showDialogImage) {
         g.drawImage(this.menuBackground, (240 - this.menuBackground.getWidth()) / 2, 110, 0);
      }

      for (int i = 0; i < this.popupLines.length; i++) {
         g.drawString(this.popupLines[i], 123, 160 + i * lineHeight - 25, 17);
      }

      g.drawString("是", 3, 320 - lineHeight - 10, 0);
      g.drawString("否", 240 - charWidth - 3, 320 - lineHeight - 10, 0);
   }

   /**
    * Clears to black, then draws the current screen. Many cases also advance counters and
    * animations or change screenState, so every repaint is one tick of game time.
    */
   protected final void paint(Graphics g) {
      g.setFont(font);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setClip(0, 0, 240, 320);
      switch (this.screenState) {
         case 0:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(-1);
            g.drawImage(this.titleImage, (240 - this.titleImage.getWidth()) / 2, 20, 0);
            g.drawString("是否开启声音？", 120, 160, 17);
            g.drawImage(this.logoImage, (240 - this.logoImage.getWidth()) / 2, 206, 0);
            g.drawString("是", 3, 320 - lineHeight - 3, 0);
            g.drawString("否", 240 - charWidth - 3, 320 - lineHeight - 3, 0);
            break;
         case 1:
            this.drawLoading(g);
            break;
         case 2: {
            int menuX = (240 - this.menuImage.getWidth()) / 2;
            g.drawImage(this.donghuaImage, 0, 0, 0);
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.titleImage, 120, 25, 17);
            // Both clouds drift one pixel per frame and wrap from -60 back to 240, so each crosses
            // the screen in 300 frames.
            this.cloudX1--;
            if (this.cloudX1 <= -60) {
               this.cloudX1 = 240;
            }

            g.drawImage(this.cloudImages[0], this.cloudX1, 5, 0);
            this.cloudX2--;
            if (this.cloudX2 <= -60) {
               this.cloudX2 = 240;
            }

            g.drawImage(this.cloudImages[1], this.cloudX2, 30, 0);
            this.titleSlideA += 30;
            this.titleSlideB -= 30;
            if (this.titleSlideA > 2) {
               this.titleSlideA = 2;
            }

            if (this.titleSlideB < 30) {
               this.titleSlideB = 30;
               this.titleSlideC += 45;
               if (this.titleSlideC > 45) {
                  this.titleSlideC = 45;
               }
            }

            this.titleSlideD += 40;
            if (this.titleSlideD >= 40) {
               this.titleSlideD = 40;
            }

            this.titleSlideE -= 20;
            if (this.titleSlideE <= 140) {
               this.titleSlideE = 140;
            }

            g.drawImage(this.menuFrame, 120, 230, 17);
            // The arrows step once every two frames, the right one moving outward from 0 to 3 and
            // the left one inward from 3 to 0.
            this.arrowTimer++;
            if (this.arrowTimer > 1) {
               this.arrowRightOffset++;
               if (this.arrowRightOffset > 3) {
                  this.arrowRightOffset = 0;
               }

               this.arrowLeftOffset--;
               if (this.arrowLeftOffset < 0) {
                  this.arrowLeftOffset = 3;
               }

               this.arrowTimer = 0;
            }

            g.setClip(43 + this.arrowLeftOffset, 254, 13, 17);
            g.drawImage(this.buttonImage, 30 + this.arrowLeftOffset, 254, 0);
            g.setClip(177 + this.arrowRightOffset, 254, 13, 17);
            g.drawImage(this.buttonImage, 177 + this.arrowRightOffset, 254, 0);
            // menuImage stacks one 27-pixel row per item. With menuIndex 3 it is drawn at y 168,
            // so row 3 falls in the clipped band from 249 to 275.
            g.setClip(menuX, 249, 98, 27);
            g.drawImage(this.menuImage, menuX, 249 - this.menuIndex * 27, 0);
            // On the sound row, a 28-pixel cell of yesNoImage shows the setting: the first cell
            // when sound is on, and the strip shifted left by one cell when it is off.
            if (this.menuIndex == 3) {
               g.setClip(menuX + 60, 248, 28, 29);
               if (this.soundOn) {
                  g.drawImage(this.yesNoImage, menuX + 60, 248, 0);
               } else {
                  g.drawImage(this.yesNoImage, menuX + 60 - 28, 248, 0);
               }
            }

            // The notice stays on screen for 31 frames, about two seconds at the frame rate.
            if (this.noSaveNotice) {
               g.setClip(0, 0, 240, 320);
               g.drawImage(this.normsImage, 120, 200, 3);
               this.noSaveNoticeTimer++;
               if (this.noSaveNoticeTimer > 30) {
                  this.noSaveNotice = false;
                  this.noSaveNoticeTimer = 0;
               }
            }

            if (this.newGamePrompt) {
               g.setClip(0, 0, 240, 320);

               for (int row = 0; row < 10; row++) {
                  g.drawImage(this.overlayImage, 0, row << 5, 0);
               }

               g.drawImage(
                  this.beginNewGameImage,
                  (240 - this.beginNewGameImage.getWidth()) / 2,
                  (320 - this.newGameYesImage.getHeight() - this.beginNewGameImage.getHeight()) / 2,
                  0
               );
               // The yes and no marks are 25×25 cells of one image, clipped in the bottom-left and
               // bottom-right corners.
               g.setClip(0, 320 - this.newGameYesImage.getHeight(), 25, 25);
               g.drawImage(this.newGameYesImage, 0, 320 - this.newGameYesImage.getHeight(), 0);
               g.setClip(240 - this.newGameYesImage.getWidth() / 2, 320 - this.newGameYesImage.getHeight(), 25, 25);
               g.drawImage(this.newGameYesImage, 240 - this.newGameYesImage.getWidth(), 320 - this.newGameYesImage.getHeight(), 0);
            }
            break;
         }
         case 3:
            // The splash plays for 59 frames, about four seconds. Then its images and the intro
            // music are released, the looping game music is created, and a menu-bound load begins.
            this.introFrames++;
            if (this.introFrames < 60) {
               this.splash.paintIntro(g);
               break;
            }

            this.splash.unloadImages();
            this.introMusic.stop();
            this.setScreen(1);
            this.lastScreen = 0;
            this.introMusic.close();
            this.gameMusic = new MusicPlayer("/man1.mid", "audio/midi", true);
            if (this.soundOn) {
               this.gameMusic.play();
            } else {
               this.gameMusic.stop();
            }

            this.lastScreen = 0;
            break;
         case 4:
            this.drawResultPanel(g);
            break;
         case 5: {
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.tableBackground, 0, 0, 0);
            // With the player bankrupt, the deal animation is skipped so the table and the result
            // image draw at once.
            if (this.bankrupt) {
               this.tableReady = true;
            }

            if (!this.tableReady) {
               // dealing animation: six tile stacks fly out, then the walls wipe in
               g.setClip(0, 0, 240, 320);
               // Each of the six stacks is drawn until it is done. Odd slots fly upward and even
               // slots fly downward by their offset.
               if (!this.slotDone5) {
                  g.drawImage(this.baseTileC, this.slideX, this.slideY - this.slotOffset5, 0);
               }

               if (!this.slotDone4) {
                  g.drawImage(this.baseTileC, this.slideX + 32, this.slideY + this.slotOffset4, 0);
               }

               if (!this.slotDone3) {
                  g.drawImage(this.baseTileC, this.slideX + 64, this.slideY - this.slotOffset3, 0);
               }

               if (!this.slotDone2) {
                  g.drawImage(this.baseTileC, this.slideX + 96, this.slideY + this.slotOffset2, 0);
               }

               if (!this.slotDone1) {
                  g.drawImage(this.baseTileC, this.slideX + 128, this.slideY - this.slotOffset1, 0);
               }

               if (!this.slotDone0) {
                  g.drawImage(this.baseTileC, this.slideX + 160, this.slideY + this.slotOffset0, 0);
               }

               // Each stage moves one stack 10 pixels per frame and finishes at 120, that is after
               // 12 frames. It then grows the tile row on one side and moves to the next stack.
               switch (this.slideStage) {
                  case 0:
                     if (!this.slotDone0) {
                        this.slotOffset0 += 10;
                        if (this.slotOffset0 >= 120) {
                           this.slotDone0 = true;
                           this.slotOffset0 = 0;
                           this.leftStackCount = 4;
                           this.slideStage = 1;
                        }
                     }
                     break;
                  case 1:
                     if (!this.slotDone1) {
                        this.slotOffset1 += 10;
                        if (this.slotOffset1 >= 120) {
                           this.slotDone1 = true;
                           this.slotOffset1 = 0;
                           this.rightStackCount = 4;
                           this.slideStage = 2;
                        }
                     }
                     break;
                  case 2:
                     if (!this.slotDone2) {
                        this.slotOffset2 += 10;
                        if (this.slotOffset2 >= 120) {
                           this.slideX += 32;
                           this.slotDone2 = true;
                           this.slotOffset2 = 0;
                           this.leftStackCount = 8;
                           this.slideStage = 3;
                        }
                     }
                     break;
                  case 3:
                     if (!this.slotDone3) {
                        this.slotOffset3 += 10;
                        if (this.slotOffset3 >= 120) {
                           this.slideX += 32;
                           this.slotDone3 = true;
                           this.slotOffset3 = 0;
                           this.rightStackCount = 8;
                           this.slideStage = 4;
                        }
                     }
                     break;
                  case 4:
                     if (!this.slotDone4) {
                        this.slotOffset4 += 10;
                        if (this.slotOffset4 >= 120) {
                           this.slideX += 32;
                           this.slotDone4 = true;
                           this.slotOffset4 = 0;
                           this.leftStackCount = 13;
                           this.slideStage = 5;
                        }
                     }
                     break;
                  case 5:
                     if (!this.slotDone5) {
                        this.slotOffset5 += 10;
                        if (this.slotOffset5 >= 120) {
                           this.slotDone5 = true;
                           this.slotOffset5 = 0;
                           this.rightStackCount = 13;
                           this.slideStage = 6;
                        }
                     }
                     break;
                  case 6:
                     this.slideX = 30;
                     this.slideStage = 0;
                     this.wipeActive = true;
                     break;
                  default:
                     break;
               }

               // The top row grows leftward from x 223 and the bottom row rightward from x 5, one
               // 16-pixel tile per count.
               for (int i = 0; i < this.rightStackCount; i++) {
                  g.drawImage(this.baseTileA, 223 - (i << 4), 6, 0);
               }

               for (int i = 0; i < this.leftStackCount; i++) {
                  g.drawImage(this.baseTileA, 5 + (i << 4), 270, 0);
               }

               // Two rows of 11 tiles slide in from the right at 10 pixels per frame. At 63 or
               // less, which takes 18 frames, the animation resets and the table is marked ready.
               if (this.wipeActive) {
                  this.wipeX -= 10;
                  if (this.wipeX <= 63) {
                     this.rightStackCount = 0;
                     this.leftStackCount = 0;
                     this.wipeX = 240;
                     this.wipeActive = false;
                     this.tableReady = true;
                     this.slotDone0 = false;
                     this.slotDone1 = false;
                     this.slotDone2 = false;
                     this.slotDone3 = false;
                     this.slotDone4 = false;
                     this.slotDone5 = false;
                  }

                  for (int i = 0; i < 11; i++) {
                     g.drawImage(this.baseTileB, this.wipeX + (i << 4), 37, 0);
                     g.drawImage(this.baseTileB, this.wipeX + (i << 4), 217, 0);
                  }
               }
            } else {
               this.table.render(g, 240, 320);
            }

            // After 20 frames of the bankrupt image the player gets 100 money and 3 skill points
            // back, and a menu-bound load starts.
            if (this.bankrupt) {
               this.bankruptTimer++;
               if (this.bankruptTimer < 20) {
                  g.setClip(0, 0, 240, 320);
                  g.drawImage(this.bankruptImage, 120, 160, 17);
               } else {
                  this.tableReady = false;
                  this.screenState = 1;
                  this.lastScreen = 0;
                  skillPoints = 3;
                  money = 100;
                  this.bankrupt = false;
                  this.bankruptTimer = 0;
               }
            }

            int barX = (240 - this.moneyIcon.getWidth()) / 2;
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.moneyIcon, 0, 230, 0);
            this.numberDrawer.drawNumber(g, money, 35, 240);
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.moneyIcon, 0, 96, 0);
            this.numberDrawer.drawNumber(g, this.opponentMoney, 35, 106);
            g.drawImage(this.playerPortrait, 0, 160, 0);
            g.drawImage(this.opponentPortrait, 0, 26, 0);
            // Indexed by ArrowGame.claimType 0 to 3. A player bubble lasts 4 frames, or 9 for
            // claim type 3; an opponent bubble lasts 4 frames and then moves claimPhase to 2.
            String[] claimNames = new String[]{"吃", "碰", "杠", "胡"};
            int bubbleFrames = 5;
            if (ArrowGame.playerClaimBubble == 1) {
               if (ArrowGame.claimType == 3) {
                  bubbleFrames = 10;
               }

               this.dialogCounter++;
               if (this.dialogCounter < bubbleFrames) {
                  this.drawDialogueBubble(g, 2, claimNames[ArrowGame.claimType]);
               } else {
                  ArrowGame.playerClaimBubble = 0;
                  this.dialogCounter = 0;
               }
            }

            if (ArrowGame.claimPhase == 1) {
               this.dialogCounter++;
               if (this.dialogCounter < 5) {
                  this.drawDialogueBubble(g, 1, claimNames[ArrowGame.claimType]);
               } else {
                  ArrowGame.claimPhase = 2;
                  this.dialogCounter = 0;
               }
            }

            // Idle talk runs only during play. Past 13 seconds without input the opponent's line
            // shows; once the one-second window has passed, a new random line is picked and the
            // idle clock restarts.
            if (!this.roundOver) {
               this.nowTime = System.currentTimeMillis();
               if (this.nowTime - this.lastInputTime > this.idleInterval) {
                  if (this.nowTime - this.lastInputTime < this.idleDuration + this.idleInterval) {
                     g.drawImage(this.opponentPortraitAlt, 0, 26, 0);
                     System.out.println("mapNum=" + mapIndex);
                     System.out.println("wait_dia=" + this.waitDialogIndex);
                     this.drawDialogueBubble(g, 0, waitTalk[mapIndex][this.waitDialogIndex]);
                     this.waitCounter++;
                  } else {
                     // nextInt() % 5 lies between -4 and 4, so the absolute value is an index from
                     // 0 to 4.
                     this.waitDialogIndex = Math.abs(this.random.nextInt() % 5);
                     this.lastInputTime = System.currentTimeMillis();
                  }
               }
            }

            // The player's reply uses waitDialogIndex as it is at that moment, which may already
            // be the newly picked index.
            if (this.waitCounter >= 12) {
               this.waitTick++;
               if (this.waitTick > 10) {
                  String[] replies = new String[]{"等会儿！！", "着什么急！！", "我在看看！！", "等着！胡死你！", "尿尿呢！！"};
                  this.drawDialogueBubble(g, 3, replies[this.waitDialogIndex]);
               }

               if (this.waitTick > 20) {
                  this.waitCounter = 0;
                  this.waitTick = 0;
               }
            }

            g.setClip(0, 0, 240, 320);
            g.drawImage(this.energyIcon, barX, 296, 0);

            // One pip per skill point, 6 pixels apart, so the full 6 points span 36 pixels from
            // barX + 21.
            for (int i = 0; i < skillPoints; i++) {
               g.drawImage(this.energyPip, barX + 21 + i * 6, 301, 0);
            }

            this.drawSoftKeys(g, false, false, true, true, false);
            // chengTimer is reset to 0 each frame, so the body runs every frame. The figure moves
            // one pixel per frame and reverses after every sixth frame.
            if (this.chengVisible) {
               g.setClip(0, 0, 240, 320);
               this.chengTimer++;
               if (this.chengTimer > 0) {
                  this.chengFrameCount++;
                  if (this.chengFrameCount > 5) {
                     this.chengBobDown = !this.chengBobDown;
                     this.chengFrameCount = 0;
                  }

                  if (this.chengBobDown) {
                     this.chengY++;
                  } else {
                     this.chengY--;
                  }

                  this.chengTimer = 0;
               }

               g.drawImage(this.chengImage, this.chengX, this.chengY, 17);
            }

            if (this.skillMenuOpen) {
               for (int row = 0; row < 10; row++) {
                  g.drawImage(this.overlayImage, 0, 0 + (row << 5), 0);
               }

               g.drawImage(
                  this.skillBackground,
                  (240 - this.skillBackground.getWidth()) / 2,
                  (320 - this.skillBackground.getHeight()) / 2 - 10,
                  0
               );
               g.drawImage(this.skillSelector, 22, 125 + this.skillIndex * 30, 0);
               g.setColor(16711680);
               g.drawString(this.skillDescriptions[0], 170, 102, 17);
               TextPainter.drawWrapped(g, this.skillDescriptions[this.skillIndex + 1], 170, 125, 80, 17, 16711680, font);
               boolean usable = false;

               // Marks each affordable skill ready: skill 0 needs 1 point, skill 1 needs 4, skill
               // 2 needs 2 and must not be blocked, and skill 3 needs 200 money. The use label
               // shows its left cell for an available skill and its right cell, shifted by 22
               // pixels, otherwise.
               for (int skill = 0; skill < 4; skill++) {
                  if (skill == 0 && skillPoints > 0) {
                     usable = true;
                     this.skillReadyA = true;
                  }

                  if (skill == 1 && skillPoints >= 4) {
                     usable = true;
                     this.skillReadyB = true;
                  }

                  if (skill == 2 && skillPoints >= 2 && !this.comboBlocked) {
                     usable = true;
                     this.skillReadyC = true;
                  }

                  if (skill == 3 && money >= 200) {
                     usable = true;
                     this.skillReadyD = true;
                  }

                  g.setClip(89, 107 + skill * 30, 22, 11);
                  if (usable) {
                     g.drawImage(this.useLabel, 89, 107 + skill * 30, 0);
                  } else {
                     g.drawImage(this.useLabel, 67, 107 + skill * 30, 0);
                  }

                  usable = false;
                  // skillNameImage stacks 16-pixel rows, so shifting it up by skill × 16 shows
                  // that skill's name in the clipped box.
                  g.setClip(30, 105 + skill * 30, 55, 16);
                  g.drawImage(this.skillNameImage, 30, 105 + skill * 30 - (skill << 4), 0);
               }
            }

            if (this.pauseMenuOpen) {
               g.setClip(0, 0, 240, 320);

               for (int row = 0; row < 10; row++) {
                  g.drawImage(this.overlayImage, 0, 0 + (row << 5), 0);
               }

               g.drawImage(
                  this.pauseBackground, (240 - this.pauseBackground.getWidth()) / 2, (320 - this.pauseBackground.getHeight()) / 2, 0
               );
               g.setClip(0, 0, 240, 320);
               // The selector moves 27 pixels per row, starting at y 114.
               g.drawImage(this.pauseSelector, (240 - this.pauseSelector.getWidth()) / 2, 104 + this.pauseIndex * 27 + 10, 0);
               g.drawImage(this.pauseMenuImage, (240 - this.pauseMenuImage.getWidth()) / 2, (320 - this.pauseMenuImage.getHeight()) / 2, 0);
               // A 26-pixel cell of pauseYesNoImage marks sound: the image is drawn at x 108, one
               // cell left, when sound is on, and at x 134 when it is off.
               if (this.soundOn) {
                  g.setClip(134, 120, 26, 27);
                  g.drawImage(this.pauseYesNoImage, 108, 120, 0);
               } else {
                  g.setClip(134, 120, 26, 27);
                  g.drawImage(this.pauseYesNoImage, 134, 120, 0);
               }
            }

            // The effect plays for 10 frames. On the next frame the chosen skill's cost and effect
            // are applied once: skill 0 sets Pile.peeked, skill 1 sets swapHands, skill 2 doubles
            // the stakes and shows the figure, and skill 3 trades 200 money for a point, capped at
            // 6.
            if (this.effectState == 1) {
               this.effectTimer++;
               if (this.effectTimer <= 10) {
                  this.effectFrame++;
                  if (this.effectFrame >= 4) {
                     this.effectFrame = 0;
                  }

                  g.setClip(0, 0, 240, 320);
                  g.drawImage(this.effectImage, 120, 160, 3);
                  g.drawImage(this.effectOverlay, 120, 160, 3);
               } else {
                  this.effectState = 2;
               }
            } else if (this.effectState == 2) {
               switch (this.skillIndex) {
                  case 0:
                     if (this.skillReadyA) {
                        Pile.peeked = true;
                        Pile.peeked = true;
                        skillPoints--;
                        this.skillMenuOpen = false;
                     }
                     break;
                  case 1:
                     if (this.skillReadyB) {
                        swapHands = true;
                        this.skillMenuOpen = false;
                        skillPoints -= 4;
                     }
                     break;
                  case 2:
                     if (this.skillReadyC) {
                        skillPoints -= 2;
                        this.skillMultiplier = 2;
                        this.skillMenuOpen = false;
                        this.chengVisible = true;
                     }
                     break;
                  case 3:
                     if (this.skillReadyD) {
                        money -= 200;
                        skillPoints++;
                        this.skillMenuOpen = false;
                        if (skillPoints >= 6) {
                           skillPoints = 6;
                        }
                     }
                     break;
                  default:
                     break;
               }

               // Every ready flag is cleared and input is turned back on, so the next use must
               // pass through the skill menu again.
               this.skillReadyA = false;
               this.skillReadyB = false;
               this.skillReadyC = false;
               this.skillReadyD = false;
               this.effectState = 0;
               this.effectTimer = 0;
               this.inputEnabled = true;
            }

            // ++winPanelDelay runs only while the state is 6 because of short-circuit
            // evaluation. A winning hand's panel therefore appears after about 10 frames, while
            // the other states show theirs at once.
            if (ArrowGame.getState() != 6 || ++this.winPanelDelay > 10) {
               this.drawResultPanel(g);
            }
            break;
         }
         case 6:
            g.drawImage(this.choiceBackground, 0, 0, 0);
            g.drawImage(this.helpTitle, 120, 10, 17);

            // Each tab is a 15-pixel row of a title strip. helpTitles[0] draws all three tabs, and
            // helpTitles[1] redraws the selected one as highlighted.
            for (int tab = 0; tab < 3; tab++) {
               g.setClip(30 + tab * 60, 45, 53, 15);
               g.drawImage(this.helpTitles[0], 30 + tab * 60, 45 - tab * 15, 0);
            }

            g.setClip(30 + 60 * this.helpIndex, 45, 53, 15);
            g.drawImage(this.helpTitles[1], 30 + 60 * this.helpIndex, 45 - 15 * this.helpIndex, 0);
            g.setClip(0, 71, 240, 200);
            TextPainter.drawWrapped(g, this.helpPages[this.helpIndex], 120, this.helpScroll, 180, 17, 2884355, font);
            // 200 / lineHeight whole lines fit in the window. With 16-pixel lines that is 12.
            g.setClip(0, 75, 240, 200 / lineHeight * lineHeight);
            if (TextPainter.lineCount > 200 / lineHeight) {
               if (this.helpScroll < 75) {
                  this.canScrollUp = true;
               } else {
                  this.canScrollUp = false;
               }

               // Scrolling down stops when the last line reaches the bottom of the window. With 20
               // lines of 16 pixels and 12 visible, the lowest helpScroll allowed is 75 − 8 × 16 =
               // −53.
               if (this.helpScroll > 75 - (TextPainter.lineCount - 200 / lineHeight) * lineHeight) {
                  this.canScrollDown = true;
               } else {
                  this.canScrollDown = false;
               }
            } else {
               this.canScrollUp = false;
               this.canScrollDown = false;
            }

            if (this.canScrollUp) {
               g.setClip(93, 281, 18, 12);
               g.drawImage(this.arrowImage, 93, 281, 0);
            }

            if (this.canScrollDown) {
               g.setClip(119, 281, 18, 12);
               g.drawImage(this.arrowImage, 119, 269, 0);
            }

            this.drawSoftKeys(g, false, false, false, false, true);
            break;
         case 7:
            g.drawImage(this.choiceBackground, 0, 0, 0);
            g.drawImage(this.aboutTitle, 120, 10, 17);
            g.setClip(0, 51, 240, 220);
            TextPainter.drawWrapped(g, this.fullAboutText, 120, this.helpScroll - 20, 180, 17, 2884355, font);
            g.setClip(0, 75, 240, 200 / lineHeight * lineHeight);
            // The about screen counts only 150 / lineHeight visible lines and draws its text 20
            // pixels higher than the help pages.
            if (TextPainter.lineCount > 150 / lineHeight) {
               if (this.helpScroll < 75) {
                  this.canScrollUp = true;
               } else {
                  this.canScrollUp = false;
               }

               if (this.helpScroll > 75 - (TextPainter.lineCount - 150 / lineHeight) * lineHeight) {
                  this.canScrollDown = true;
               } else {
                  this.canScrollDown = false;
               }
            } else {
               this.canScrollUp = false;
               this.canScrollDown = false;
            }

            if (this.canScrollUp) {
               g.setClip(93, 281, 18, 12);
               g.drawImage(this.arrowImage, 93, 281, 0);
            }

            if (this.canScrollDown) {
               g.setClip(119, 281, 18, 12);
               g.drawImage(this.arrowImage, 119, 269, 0);
            }

            this.drawSoftKeys(g, false, false, false, false, true);
            break;
         case 8:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            if (this.showDialogImage) {
               g.drawImage(this.menuBackground, (240 - this.menuBackground.getWidth()) / 2, 110, 0);
            }

            g.setColor(-1);
            g.drawString("确认退出", 120, 170, 17);
            g.drawString("是", 3, 320 - lineHeight - 3, 0);
            g.drawString("否", 240 - charWidth - 3, 320 - lineHeight - 3, 0);
            break;
         case 9: {
            g.drawImage(this.mapImage, 0, 0, 0);
            g.drawImage(this.mapLabel, 120, 0, 17);

            // Only unlocked maps get a marker and a name. mapNameImage holds one 15-pixel-wide
            // cell per map, and the strip is shifted left by map × 15 to show cell map in the
            // clipped box.
            for (int map = 0; map < 6; map++) {
               if (mapUnlocked[map] == 0) {
                  g.setClip(0, 0, 240, 320);
                  g.drawImage(this.mapKeyImage, this.mapMarkerX[map], this.mapMarkerY[map], 0);
                  g.setClip(this.mapMarkerX[map] + 10, this.mapMarkerY[map] + 7, 15, 40);
                  g.drawImage(this.mapNameImage, this.mapMarkerX[map] - map * 15 + 10, this.mapMarkerY[map] + 7, 0);
               }
            }

            if (this.notReachedDialog) {
               g.setClip(5, 236, 230, 54);

               for (int row = 0; row < 3; row++) {
                  g.drawImage(this.overlayImage, 0, 230 + (row << 5), 0);
               }

               g.setClip(0, 0, 240, 320);
               g.drawImage(this.dialogBar, 0, 231, 0);
               drawShadowText(g, "还没有走到这里呢！！！", 15, 255, 0);
            }

            if (this.inDialogue) {
               g.setClip(5, 236, 230, 54);

               for (int row = 0; row < 3; row++) {
                  g.drawImage(this.overlayImage, 0, 230 + (row << 5), 0);
               }

               g.setClip(0, 0, 240, 320);
               g.drawImage(this.dialogBar, 0, 231, 0);
               int boxHeight = 60;
               int boxTop = 235;
               // Centres two lines in the 60-pixel box that starts at 235. With 16-pixel lines:
               // 235 + (60 − 36) / 2 + 2 = 249.
               int textY = boxTop + (boxHeight - (lineHeight + 2 << 1) >> 1) + 2;
               g.setClip(20, textY, 240, 50);
               // two lines per page, typed out one character per frame
               if (this.textPhase == 0) {
                  int length = currentDialogueLines[this.dialogueLineIndex].length();
                  if (this.charIndex <= length - 1) {
                     this.charIndex++;
                     drawShadowText(
                        g,
                        currentDialogueLines[this.dialogueLineIndex].substring(0, this.charIndex),
                        20,
                        textY + (this.dialogueLineIndex - this.dialogueLineIndex) * lineHeight,
                        20
                     );
                  } else {
                     this.textPhase++;
                     this.charIndex = 0;
                  }
               }

               typing: {
                  if (this.textPhase == 1) {
                     drawShadowText(g, currentDialogueLines[this.dialogueLineIndex], 20, textY + (this.dialogueLineIndex - this.dialogueLineIndex) * lineHeight, 20);
                     // A page that holds only one line is complete once that line has been typed.
                     if (currentDialogueLines.length - this.dialogueLineIndex < 2) {
                        this.textLineDone = true;
                        break typing;
                     }

                     int length = currentDialogueLines[this.dialogueLineIndex + 1].length();
                     if (this.charIndex <= length - 1) {
                        this.charIndex++;
                        drawShadowText(
                           g,
                           currentDialogueLines[this.dialogueLineIndex + 1].substring(0, this.charIndex),
                           20,
                           textY + (this.dialogueLineIndex + 1 - this.dialogueLineIndex) * lineHeight,
                           20
                        );
                     } else {
                        this.textPhase++;
                        this.charIndex = 0;
                     }
                  }

                  if (this.textPhase == 2) {
                     this.textLineDone = true;

                     for (int line = 0; line < 2; line++) {
                        drawShadowText(g, currentDialogueLines[this.dialogueLineIndex + line], 20, textY + (this.dialogueLineIndex + line - this.dialogueLineIndex) * lineHeight, 20);
                     }
                  }

                  g.setClip(0, 0, 240, 320);
               }

               // The first character of the current line is compared with fixed speaker
               // characters. A match puts the portrait on the left, or on the right for the
               // current map's opponent; any other line keeps the last speaker's portrait.
               String speaker = currentDialogueLines[this.dialogueLineIndex].substring(0, 1);
               String[] opponentInitials = new String[]{"刘", "张", "关", "周", "曹", "如"};
               if (speaker.equals("孙")) {
                  g.setClip(18, 163, 60, 70);
                  g.drawImage(this.characterImages[0], 18, 163, 0);
                  this.lastSpeaker = 1;
               } else if (speaker.equals(opponentInitials[mapIndex])) {
                  g.setClip(163, 163, 60, 70);
                  g.drawImage(this.characterImages[mapIndex + 1], 163, 163, 0);
                  this.lastSpeaker = 2;
               } else if (this.lastSpeaker == 1) {
                  g.setClip(18, 163, 60, 70);
                  g.drawImage(this.characterImages[0], 18, 163, 0);
               } else if (this.lastSpeaker == 2) {
                  g.setClip(163, 163, 60, 70);
                  g.drawImage(this.characterImages[mapIndex + 1], 163, 163, 0);
               }

               this.drawSoftKeys(g, true, false, false, false, false);
               break;
            }

            // With no dialogue open, the player figure stands at the current map's spot and both
            // soft keys are shown.
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.wokongImage, this.wokongX[mapIndex], this.wokongY[mapIndex], 0);
            this.drawSoftKeys(g, true, true, false, false, false);
            break;
         }
         case 10:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(-1);
            g.drawString("是否返回主菜单？", 120, 170, 17);
            g.drawString("是", 3, 320 - lineHeight - 3, 0);
            g.drawString("否", 240 - charWidth - 3, 320 - lineHeight - 3, 0);
            break;
         case 11: {
            g.drawImage(this.introAnim, 0, 0, 0);
            g.setClip(0, 0, 240, 320);
            this.cloudX1--;
            if (this.cloudX1 <= -60) {
               this.cloudX1 = 240;
            }

            g.drawImage(this.cloudImages[0], this.cloudX1, 5, 0);
            this.cloudX2--;
            if (this.cloudX2 <= -60) {
               this.cloudX2 = 240;
            }

            g.drawImage(this.cloudImages[1], this.cloudX2, 30, 0);
            String firstChar = currentDialogueLines[0].substring(0, 1);
            if (firstChar.equals("突") && !this.introDone) {
               g.setClip(15, 250, 29, 37);
            }

            g.setClip(0, 0, 240, 320);
            this.cloudFrame++;
            if (this.cloudFrame >= 3) {
               this.cloudFrame = 0;
            }

            // Once the end timer reaches 200, the story screen starts a menu-bound load itself,
            // without waiting for a key.
            if (this.endScrollTimer >= 200) {
               this.dialogIndex++;
               currentDialogueLines = null;
               this.textLineDone = false;
               this.textPhase = 0;
               this.charIndex = 0;
               this.dialogueLineIndex = 0;
               this.introAnim = null;
               this.setScreen(1);
               this.lastScreen = 0;
            }

            this.introScroll -= 8;
            if (!this.introDone) {
               int boxHeight = 60;
               int boxTop = 45;
               // Same centring as the map dialogue, but in a box starting at 45. With 16-pixel
               // lines the text starts at 59.
               int textY = boxTop + (boxHeight - (lineHeight + 2 << 1) >> 1) + 2;
               g.setClip(10, textY, 240, 50);
               if (this.textPhase == 0) {
                  int length = currentDialogueLines[this.dialogueLineIndex].length();
                  if (this.charIndex <= length - 1) {
                     this.charIndex++;
                     drawPlainText(
                        g,
                        currentDialogueLines[this.dialogueLineIndex].substring(0, this.charIndex),
                        10,
                        textY + (this.dialogueLineIndex - this.dialogueLineIndex) * lineHeight,
                        20
                     );
                  } else {
                     this.textPhase++;
                     this.charIndex = 0;
                  }
               }

               if (this.textPhase == 1) {
                  drawPlainText(g, currentDialogueLines[this.dialogueLineIndex], 10, textY + (this.dialogueLineIndex - this.dialogueLineIndex) * lineHeight, 20);
                  if (currentDialogueLines.length - this.dialogueLineIndex < 2) {
                     this.textLineDone = true;
                     // Leaves paint early once a single-line page is done. The next paint resets
                     // the clip at its start.
                     return;
                  }

                  int length = currentDialogueLines[this.dialogueLineIndex + 1].length();
                  if (this.charIndex <= length - 1) {
                     this.charIndex++;
                     drawPlainText(
                        g,
                        currentDialogueLines[this.dialogueLineIndex + 1].substring(0, this.charIndex),
                        10,
                        textY + (this.dialogueLineIndex + 1 - this.dialogueLineIndex) * lineHeight,
                        20
                     );
                  } else {
                     this.textPhase++;
                     this.charIndex = 0;
                  }
               }

               if (this.textPhase == 2) {
                  this.textLineDone = true;

                  for (int line = 0; line < 2; line++) {
                     drawPlainText(g, currentDialogueLines[this.dialogueLineIndex + line], 10, textY + (this.dialogueLineIndex + line - this.dialogueLineIndex) * lineHeight, 20);
                  }
               }

               g.setClip(0, 0, 240, 320);
               break;
            }

            this.endScrollTimer += 4;
            break;
         }
         // Text moves up 6 pixels per frame inside a 100×100 window. Once creditsY falls below
         // −100, after 51 frames, a menu-bound load starts from map 0.
         case 12:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setClip(50, 100, 100, 100);
            this.creditsY -= 6;
            TextPainter.drawWrapped(g, this.endingText, 120, this.creditsY, 100, 17, -1, font);
            if (this.creditsY < -100) {
               this.returnToGame = false;
               this.screenState = 1;
               this.lastScreen = 0;
               mapIndex = 0;
            }
            break;
         case 16:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(-1);
            g.drawString("按确认键继续", 120, 160, 17);
            break;
         case 17:
            this.drawYesNoPopup(g);
            break;
         default:
            break;
      }
   }

   /**
    * Draws the text four times in a dark colour at one-pixel diagonal offsets, then once in white
    * on top, giving a one-pixel outline. It is always anchored at horizontal centre and top (17).
    */
   private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
      g.setColor(3736323);
      g.drawString(text, x - 1, y - 1, 17);
      g.drawString(text, x - 1, y + 1, 17);
      g.drawString(text, x + 1, y - 1, 17);
      g.drawString(text, x + 1, y + 1, 17);
      g.setColor(-1);
      g.drawString(text, x, y, 17);
   }

   /**
    * Draws the end-of-hand panel for ArrowGame state 6 (player win), 11 (opponent win) or 12
    * (drawn hand). Only the win case computes a value, payout, which the settlement in keyPressed
    * then reads. The loss and draw panels show the fixed amounts that the settlement charges.
    */
   private void drawResultPanel(Graphics g) {
      String[] handNames = new String[]{"推倒胡", "青一色", "混一色", "字一色"};
      String[] fanNames = new String[]{"4番", "8番", "6番", "16番"};
      String[] kongNames = new String[]{"明杠", "暗杠"};
      switch (ArrowGame.getState()) {
         case 6:
            g.setClip(0, 0, 240, 320);

            for (int row = 0; row < 10; row++) {
               g.drawImage(this.overlayImage, 0, 0 + (row << 5), 0);
            }

            g.drawImage(this.shopBackground, 120, 40, 17);
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.moneyIcon, 20, 180, 0);
            this.numberDrawer.drawNumber(g, money, 54, 189);
            g.drawImage(this.playerPortrait, 22, 110, 0);
            drawOutlinedText(g, "胡   了", 145, 110, 17);
            // Example: hand type 3 gives 16 × 10 = 160, or 320 with the doubling skill.
            this.payout = this.stakeBase[Pile.handType] * 10 * this.skillMultiplier;
            drawOutlinedText(g, handNames[Pile.handType], 120, 135, 17);
            drawOutlinedText(g, fanNames[Pile.handType], 170, 135, 17);
            if (this.skillMultiplier == 2) {
               drawOutlinedText(g, "*2", 200, 135, 17);
            }

            drawOutlinedText(g, "技能+1", 145, 160, 17);
            drawOutlinedText(g, "合计：" + this.payout + "钱", 145, 185, 17);
            drawOutlinedText(g, "继续", 197, 226, 17);
            break;
         case 11:
            g.setClip(0, 0, 240, 320);

            for (int row = 0; row < 10; row++) {
               g.drawImage(this.overlayImage, 0, 0 + (row << 5), 0);
            }

            g.drawImage(this.shopBackground, 120, 40, 17);
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.moneyIcon, 20, 180, 0);
            this.numberDrawer.drawNumber(g, money, 54, 189);
            g.drawImage(this.playerPortrait, 22, 110, 0);
            drawOutlinedText(g, "对手胡了", 145, 110, 17);
            drawOutlinedText(g, handNames[0], 120, 135, 17);
            drawOutlinedText(g, fanNames[0], 170, 135, 17);
            drawOutlinedText(g, "技能+0", 145, 160, 17);
            drawOutlinedText(g, "合计：-40 钱", 145, 185, 17);
            drawOutlinedText(g, "继续", 197, 226, 17);
            break;
         case 12:
            g.setClip(0, 0, 240, 320);

            for (int row = 0; row < 10; row++) {
               g.drawImage(this.overlayImage, 0, 0 + (row << 5), 0);
            }

            g.drawImage(this.shopBackground, 120, 40, 17);
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.moneyIcon, 20, 180, 0);
            this.numberDrawer.drawNumber(g, money, 54, 189);
            g.drawImage(this.playerPortrait, 22, 110, 0);
            drawOutlinedText(g, "留   局", 145, 110, 17);
            drawOutlinedText(g, "0翻", 145, 135, 17);
            drawOutlinedText(g, "技能+0", 145, 160, 17);
            drawOutlinedText(g, "合计：-10 钱", 145, 185, 17);
            drawOutlinedText(g, "继续", 197, 226, 17);
            break;
         default:
            break;
      }
   }

   /**
    * Each iteration replays a pending table move, ticks the table, marks the round over when the
    * table reports state 6, 11 or 12, paints synchronously, and sleeps out the 70 ms frame. When
    * running is cleared the loop ends and the application exits.
    */
   public final void run() {
      while (this.running) {
         this.frameStart = System.currentTimeMillis();
         // When the table sets moveMade, the last key code is fed back once and the flag is
         // cleared. After a release that code is the 1122 marker.
         if (this.screenState == 5 && ArrowGame.moveMade) {
            try {
               this.table.handleKey(this.lastKey);
               ArrowGame.moveMade = false;
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         switch (this.screenState) {
            case 5:
               try {
                  this.table.update();
               } catch (Exception e) {
                  e.printStackTrace();
               }

               switch (ArrowGame.getState()) {
                  case 6:
                     this.roundOver = true;
                     break;
                  case 11:
                     this.roundOver = true;
                     break;
                  case 12:
                     this.roundOver = true;
                     break;
                  default:
                     break;
               }
               break;
            default:
               break;
         }

         // serviceRepaints blocks until paint has run, so the frame's drawing and paint's state
         // changes finish before the elapsed time is measured.
         this.repaint();
         this.serviceRepaints();

         try {
            this.frameElapsed = System.currentTimeMillis() - this.frameStart;
            // Only the remainder of the frame is slept: a 25 ms frame sleeps 45 ms. A frame that
            // overran, or a negative elapsed time, skips the sleep.
            if (this.frameElapsed >= 0L && this.frameElapsed < this.frameDelay) {
               Thread.sleep(this.frameDelay - this.frameElapsed);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      MID.exitApp();
   }

   // splits text into lines of at most maxWidth pixels; text inside {...} is not measured
   private static String[] wrapText(String text, int maxWidth) {
      int lineStart = 0;
      int cut = 0;
      int width = 0;
      int inBraces = 0;
      int counting = 0;
      Vector lines = new Vector(90);

      for (int i = 0; i < text.length(); i++) {
         if (text.charAt(i) == '{') {
            inBraces = 1;
         }

         if (inBraces == 0) {
            // The first character outside braces only switches counting on and adds no width.
            if (counting == 0) {
               counting = 1;
            } else {
               width += font.charWidth(text.charAt(i));
            }
         }

         if (text.charAt(i) == '}') {
            inBraces = 0;
         }

         // The break excludes character i, and the next line starts at i. A newline therefore
         // leads the following line and is stripped below.
         if (width >= maxWidth || text.charAt(i) == '\n') {
            cut = i;
            lines.addElement(text.substring(lineStart, cut));
            lineStart = i;
            width = 0;
         }
      }

      // Adds the text after the last break, skipping a leading newline. Text with no break yields
      // one line, and an empty string yields an empty array.
      if (cut < text.length()) {
         if (text.charAt(cut) == '\n') {
            cut++;
         }

         lines.addElement(text.substring(cut, text.length()));
      }

      String[] result = new String[lines.size()];

      for (int i = 0; i < lines.size(); i++) {
         result[i] = (String) lines.elementAt(i);
         // Drops the newline that leads each line except the last, whose newline was already
         // skipped above.
         if (i != lines.size() - 1 && result[i].charAt(0) == '\n') {
            result[i] = result[i].substring(1, result[i].length());
         }
      }

      return result;
   }

   /**
    * Draws the text in black with its left edge at x 10 and top-left anchor, which is the x and
    * anchor every caller in this class passes.
    */
   private static void drawPlainText(Graphics g, String text, int x, int y, int anchor) {
      g.setColor(0);
      g.drawString(text, 10, y, 20);
   }

   /**
    * Draws the text four times in one colour at one-pixel diagonal offsets, then once in a second
    * colour on top, outlining it with the caller's anchor.
    */
   private static void drawShadowText(Graphics g, String text, int x, int y, int anchor) {
      g.setColor(5047939);
      g.drawString(text, x - 1, y - 1, anchor);
      g.drawString(text, x - 1, y + 1, anchor);
      g.drawString(text, x + 1, y - 1, anchor);
      g.drawString(text, x + 1, y + 1, anchor);
      g.setColor(11357177);
      g.drawString(text, x, y, anchor);
   }
}
