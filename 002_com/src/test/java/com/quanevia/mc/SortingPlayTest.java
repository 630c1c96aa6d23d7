/*
 * Plays the sorting game through its MIDlet with key presses, in name order, each test starting
 * from the screen the previous one leaves: a level won, the next unlocked and saved, pause and
 * restart, an interruption, save and continue, level select, the quiz of a special cargo, a
 * timeout and the wrap after the last level. State is read by reflection, mostly by polling a
 * field until it takes the expected value.
 */
package com.quanevia.mc;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The sorting game from its MIDlet: a level played with keys, its result, pause, save and the finale. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SortingPlayTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * The canvas, and the MainCanvas class whose static fields hold the current level, its flags
     * and stars; SortingMenuTest shares both through its static import.
     */
    static Object canvas;
    static Class<?> mc;

    @BeforeClass
    public static void startMidlet() {
        canvas = start("com.quanevia.mc.Midlet", 240, 320);
        mc = type("com.quanevia.mc.MainCanvas");
    }

    static void menuItem(int index) {
        // Moves only once the menu animation has stopped, then steps up or down at most eight
        // presses each way until menuIndex matches, so a menu that does not move fails the assert
        // instead of looping.
        assertTrue(waitFor(canvas, "menuAnimating", false, 5000));
        for (int i = 0; i < 8 && getInt(canvas, "menuIndex") > index; i++) hold(UP);
        for (int i = 0; i < 8 && getInt(canvas, "menuIndex") < index; i++) hold(DOWN);
        assertEquals(index, getInt(canvas, "menuIndex"));
        hold(FIRE);
    }

    /** Pages through the level's story until play starts. */
    static void skipStory() {
        assertTrue(waitFor(canvas, "state", 10, 10000));
        // Story pages keep phase at 0; up to 40 FIRE presses must reach play, phase 1.
        for (int i = 0; i < 40 && getInt(canvas, "phase") == 0; i++) hold(FIRE);
        assertEquals(1, getInt(canvas, "phase"));
    }

    static Object button(int i) {
        return ((Vector) get(canvas, "buttons")).elementAt(i);
    }

    static boolean[][] flags() {
        return (boolean[][]) get(mc, "levelFlags");
    }

    @Test
    public void a_promptSplashLoadingTipIntroMenu() {
        assertEquals(1, getInt(canvas, "state"));
        hold(RIGHT_SOFT);
        assertTrue(waitFor(canvas, "state", 2, 15000));
        assertNotNull(get(canvas, "loadingTip"));
        assertEquals(1, ((Vector) get(canvas, "collectedTips")).size());
        assertTrue(waitFor(canvas, "introPhase", 2, 10000));
        hold(FIRE);
        assertTrue(waitFor(canvas, "state", 3, 10000));
    }

    @Test
    public void b_switchRoutesCargoToTrucksScoringAndLevelIsWon() {
        menuItem(0);
        skipStory();
        Object sw = button(0);
        assertEquals(7, getInt(sw, "tileX"));
        assertEquals(getInt(sw, "tileY"), getInt(canvas, "cursorY"));
        hold(FIRE);   // up -> left, towards the first colour's truck
        assertEquals(4, getInt(sw, "direction"));
        assertEquals(4, ((byte[][]) get(get(canvas, "map"), "foregroundTiles"))[7][getInt(sw, "tileY")]);
        // A correct delivery takes the score from the level's start of 200, seen again after the
        // restart below, to 300.
        assertTrue(waitFor(canvas, "deliveredCount", 1, 10000));
        assertEquals(300, getInt(canvas, "score"));
        assertFalse(((Vector) get(canvas, "effects")).isEmpty());
        // the second colour also turns left: the wrong truck costs 40
        assertTrue(waitFor(canvas, "phase", 2, 15000));
        assertTrue((Boolean) get(canvas, "levelWon"));
        int time = getInt(canvas, "usedSeconds");
        // Worked example: 300 less 40 for the wrong truck is 260, plus 10 per second left of 60; a
        // finish at 25 s gives 260 + 350 = 610.
        assertEquals(260 + (60 - time) * 10, getInt(canvas, "score"));
        assertTrue(getInt(canvas, "starsEarned") >= 1);
    }

    @Test
    public void c_nextUnlocksAndSaves() {
        int stars = getInt(canvas, "starsEarned");
        // Left soft on a won result goes on: level 1 gets its first flag, level 0 its second flag
        // and its stars, and a record is written.
        hold(LEFT_SOFT);
        assertTrue(flags()[1][0]);
        assertTrue(flags()[0][1]);
        assertEquals(stars, ((int[]) get(mc, "levelStars"))[0]);
        assertEquals(1, getInt(mc, "currentLevel"));
        assertTrue((Boolean) call(type("unnamed.TileMap"), "hasRecord"));
        skipStory();
    }

    @Test
    public void d_pauseResumeRestart() {
        // Pause is state 11 and right soft returns to play, state 10; pause item 1 restarts the
        // level, resetting score to 200 and deliveries to 0.
        hold(LEFT_SOFT);
        assertEquals(11, getInt(canvas, "state"));
        hold(RIGHT_SOFT);
        assertEquals(10, getInt(canvas, "state"));
        hold(LEFT_SOFT);
        hold(DOWN);
        assertEquals(1, getInt(canvas, "pauseIndex"));
        hold(FIRE);
        assertTrue(waitFor(canvas, "state", 10, 10000));
        assertEquals(0, getInt(canvas, "phase"));
        assertEquals(200, getInt(canvas, "score"));
        assertEquals(0, getInt(canvas, "deliveredCount"));
        skipStory();
    }

    @Test
    public void e_interruptionFreezesAndAnyKeyResumes() {
        // An interruption holds state 17 until a key; the 300 ms wait checks it does not leave on
        // its own.
        call(canvas, "hideNotify");
        assertEquals(17, getInt(canvas, "state"));
        sleep(300);
        assertEquals(17, getInt(canvas, "state"));
        hold(UP);
        assertEquals(10, getInt(canvas, "state"));
        assertEquals(1, getInt(canvas, "phase"));
    }

    @Test
    public void f_backToMenuSavesThenContinueLoads() {
        hold(LEFT_SOFT);
        // Pause item 4 asks to leave, state 13; left soft saves and returns to the menu.
        for (int i = 0; i < 4; i++) hold(DOWN);
        hold(FIRE);
        assertEquals(13, getInt(canvas, "state"));
        hold(LEFT_SOFT);
        assertTrue(waitFor(canvas, "state", 3, 10000));
        // Clears level 1's flag in memory so only loading the record on continue can set it again;
        // continue opens level select, state 4.
        flags()[1][0] = false;
        menuItem(1);
        assertEquals(4, getInt(canvas, "state"));
        assertTrue(flags()[1][0]);
        assertEquals(((Vector) get(canvas, "collectedTips")).size() > 0, true);
    }

    @Test
    public void g_levelSelectMovesOnlyOntoUnlockedLevels() {
        assertEquals(0, getInt(canvas, "selectedLevel"));
        hold(RIGHT);
        assertEquals(1, getInt(canvas, "selectedLevel"));
        // Level 2 and the level below 1 are still locked, so neither RIGHT nor DOWN moves the
        // cursor off 1.
        hold(RIGHT);
        hold(DOWN);
        assertEquals(1, getInt(canvas, "selectedLevel"));
        hold(RIGHT_SOFT);
        assertTrue(waitFor(canvas, "state", 3, 3000));
    }

    @Test
    public void h_newGameAsksBeforeOverwriting() {
        // With a record saved, new game first raises a notice; right soft dismisses it without
        // starting.
        menuItem(0);
        assertTrue((Boolean) get(canvas, "showMenuNotice"));
        hold(RIGHT_SOFT);
        assertFalse((Boolean) get(canvas, "showMenuNotice"));
        assertEquals(3, getInt(canvas, "state"));
    }

    @Test
    public void i_specialCargoAsksTheQuiz() {
        menuItem(1);
        // Unlocks level 4 in memory; from 1, LEFT reaches 0 and DOWN adds a row of four to reach
        // 4.
        flags()[4][0] = true;
        hold(LEFT);
        hold(DOWN);
        assertEquals(4, getInt(canvas, "selectedLevel"));
        hold(FIRE);
        skipStory();
        hold(FIRE);   // first colour (0) left at the bottom switch
        hold(UP);
        hold(FIRE);   // second switch: up -> right, where colour 6 waits
        assertTrue(waitFor(canvas, "deliveredCount", 1, 10000));
        hold(DOWN);
        hold(FIRE);   // bottom switch back up
        assertTrue(waitFor(canvas, "phase", 3, 10000));
        int score = getInt(canvas, "score");
        Object q = ((Object[]) get(mc, "questions"))[getInt(canvas, "questionIndex")];
        // Left soft picks option 1 and right soft option 2; the right one adds 100 to the score.
        hold(getInt(q, "correctOption") == 1 ? LEFT_SOFT : RIGHT_SOFT);
        assertEquals(score + 100, getInt(canvas, "score"));
        assertTrue(waitFor(canvas, "phase", 1, 5000));
    }

    @Test
    public void j_timeOutLosesAndRetryReplaysTheLevel() {
        set(canvas, "usedSeconds", 110);   // level 5's whole time spent
        // Spending the level's whole time loses it; left soft on the loss retries the same level,
        // with score back at 200.
        assertTrue(waitFor(canvas, "phase", 2, 3000));
        assertFalse((Boolean) get(canvas, "levelWon"));
        hold(LEFT_SOFT);
        skipStory();
        assertEquals(4, getInt(mc, "currentLevel"));
        assertEquals(200, getInt(canvas, "score"));
    }

    @Test
    public void k_afterTheFinaleLevelsStartAgain() {
        set(mc, "currentLevel", 15);
        set(canvas, "levelWon", true);
        set(canvas, "phase", (byte) 2);
        // From a forced win on level 15, next opens the finale, phase 4, paged with FIRE until the
        // menu; new game then asks over the record, and left soft confirms, starting again at
        // level 0.
        hold(LEFT_SOFT);
        assertEquals(4, getInt(canvas, "phase"));
        for (int i = 0; i < 40 && getInt(canvas, "state") == 10; i++) hold(FIRE);
        assertTrue(waitFor(canvas, "state", 3, 10000));
        menuItem(0);
        hold(LEFT_SOFT);
        assertTrue(waitFor(canvas, "state", 10, 10000));
        assertEquals(0, getInt(mc, "currentLevel"));
    }
}
