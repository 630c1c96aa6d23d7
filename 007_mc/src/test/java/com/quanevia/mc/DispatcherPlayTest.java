/*
 * Drives the mine dispatcher MIDlet through its screens with held keys and checks the canvas's
 * fields after each step. Tests run in name order on one MIDlet, so each starts where the previous
 * one stopped: a_ reaches the menu, c_ leaves a level running that d_ loses and retries, and e_
 * wins that retry. The static helpers for picking menu items, leaving the story, setting stone
 * types and reading converters and level flags are also used by DispatcherFinaleTest.
 */
package com.quanevia.mc;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The mine dispatcher from its MIDlet: prompt to menu, the menu items, a level played with keys, pause, save and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DispatcherPlayTest {
    /**
     * Key codes passed to hold and press for the arrows, fire and both soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * gameState values for the screens; other states appear as raw numbers below, such as 0, 1, 2,
     * 17 and 18.
     */
    static final int MENU = 3, SELECT = 4, HELP = 7, ABOUT = 8, NET = 9, LEVEL = 10, PAUSE = 11, ASK = 13;
    /**
     * The Displayable returned by start, which is the game canvas. mc is the MainCanvas class,
     * used for its static stage and levelFlags.
     */
    static Object canvas;
    static Class<?> mc;

    @BeforeClass
    public static void startMidlet() {
        canvas = start("com.quanevia.mc.Midlet", 240, 320);
        mc = type("com.quanevia.mc.MainCanvas");
    }

    static void menuItem(int index) {
        assertTrue(waitFor(canvas, "inputLock", false, 5000));
        // At most 8 holds, each stepping toward the index: up when the menu sits below it, down
        // when above. The assert that follows fails if the index is never reached.
        for (int i = 0; i < 8 && getInt(canvas, "menuIndex") != index; i++) hold(getInt(canvas, "menuIndex") > index ? UP : DOWN);
        assertEquals(index, getInt(canvas, "menuIndex"));
        hold(FIRE);
    }

    /** Pages through the group's story to the pre-level tip, then starts play. */
    static void storyTipPlay() {
        assertTrue(waitFor(canvas, "gameState", LEVEL, 10000));
        // Presses fire up to 120 times while subState is 0 (the story). subState 3 is the tip, and
        // the soft key moves to 1, play.
        for (int i = 0; i < 120 && getInt(canvas, "subState") == 0; i++) hold(FIRE);
        assertEquals(3, getInt(canvas, "subState"));
        hold(LEFT_SOFT);
        assertEquals(1, getInt(canvas, "subState"));
    }

    /** Waits for a stone to spawn and gives the stones on the way the type the random draw is to give. */
    static void stonesOfType(int color) {
        // The live Vector, so only stones present now get the type; stones spawned later keep the
        // random one.
        final Vector stones = (Vector) get(canvas, "stones");
        assertTrue(waitFor(() -> !stones.isEmpty(), 8000));
        for (int i = 0; i < stones.size(); i++) {
            set(stones.elementAt(i), "color", color);
        }
    }

    static Object button(int i) {
        return ((Vector) get(canvas, "buttons")).elementAt(i);
    }

    static boolean[][] flags() {
        // Entry [i][0] marks level i as open, as the finale test sets it; after level 0 is won, e_
        // also sees [0][1] set.
        return (boolean[][]) get(mc, "levelFlags");
    }

    @Test
    public void a_promptSplashLoadingTitleMenu() {
        // State 1 is the sound prompt. The test then waits through states 0 and 2 before fire
        // opens the menu.
        assertEquals(1, getInt(canvas, "gameState"));
        hold(LEFT_SOFT);   // music on
        assertTrue(waitFor(canvas, "musicOn", true, 5000));
        assertTrue(waitFor(canvas, "gameState", 0, 5000));
        assertTrue(waitFor(canvas, "gameState", 2, 15000));
        assertTrue(waitFor(canvas, "inputLock", false, 5000));
        hold(FIRE);
        assertTrue(waitFor(canvas, "gameState", MENU, 5000));
    }

    @Test
    public void b_menuItems() {
        // Music was switched on in a_, so choosing sound here turns it off.
        menuItem(1);   // continue without a record: the notice shows, then hides
        assertTrue((Boolean) get(canvas, "showMenuNotice"));
        assertTrue(waitFor(canvas, "showMenuNotice", false, 5000));
        menuItem(3);   // sound
        assertFalse((Boolean) get(canvas, "musicOn"));
        // Pairs of menu index and expected screen; each screen is left with the right soft key.
        int[][] screens = {{2, NET}, {4, HELP}, {5, ABOUT}, {6, ASK}};
        for (int[] s : screens) {
            menuItem(s[0]);
            assertEquals(s[1], getInt(canvas, "gameState"));
            hold(DOWN);   // help and about scroll
            hold(RIGHT_SOFT);
            assertEquals(MENU, getInt(canvas, "gameState"));
        }
    }

    @Test
    public void c_stoneRoutedToItsTruckCounts() {
        menuItem(0);
        storyTipPlay();
        Object truck = ((Vector) get(canvas, "activeTrucks")).elementAt(0);
        assertFalse((Boolean) get(truck, "moving"));   // drove in during the tip
        // The truck rests on its tile, and tiles are 16 pixels wide.
        assertEquals(getInt(truck, "tileX") * 16, getInt(truck, "x"));
        Object converter = button(0);
        assertEquals(getInt(converter, "tileY"), getInt(canvas, "cursorY"));
        stonesOfType(0);
        hold(FIRE);   // up -> right, towards truck 0
        assertEquals(2, getInt(converter, "direction"));
        assertTrue(waitFor(canvas, "stonesCollected", 1, 10000));
        hold(UP);
        assertEquals(getInt(button(1), "tileY"), getInt(canvas, "cursorY"));
        hold(DOWN);
        assertEquals(getInt(converter, "tileY"), getInt(canvas, "cursorY"));
    }

    @Test
    public void d_wrongTruckLosesAndRetries() {
        // c_ left converter 0 pointing at truck 0, so stones of type 1 go to the wrong truck and
        // lose the level. The retry restarts level 0 from its story with no stones counted.
        stonesOfType(1);
        assertTrue(waitFor(canvas, "subState", 2, 10000));
        assertFalse((Boolean) get(canvas, "levelWon"));
        hold(LEFT_SOFT);   // retry
        assertTrue(waitFor(canvas, "gameState", LEVEL, 10000));
        assertEquals(0, getInt(canvas, "subState"));
        assertEquals(0, getInt(canvas, "stonesCollected"));
        assertEquals(0, getInt(mc, "stage"));
    }

    @Test
    public void e_goalReachedWinsUnlocksAndSaves() {
        storyTipPlay();
        // The converter still points right after the retry.
        assertEquals(2, getInt(button(0), "direction"));
        set(canvas, "stonesCollected", 9);   // nine of the ten stones of type 0 already delivered
        stonesOfType(0);
        assertTrue(waitFor(canvas, "subState", 2, 10000));
        assertTrue((Boolean) get(canvas, "levelWon"));
        hold(LEFT_SOFT);   // next level
        assertEquals(1, getInt(mc, "stage"));
        // Winning level 0 opens level 1 but not level 2, and hasRecord shows that a save was
        // written.
        assertTrue(flags()[0][1] && flags()[1][0] && !flags()[2][0]);
        assertTrue((Boolean) call(type("unnamed.TileMap"), "hasRecord"));
        assertTrue(waitFor(canvas, "gameState", LEVEL, 10000));
    }

    @Test
    public void f_pauseMenu() {
        storyTipPlay();
        // From the moves below, the pause items are in this order: resume, sound, help, back to
        // the menu.
        hold(LEFT_SOFT);
        assertEquals(PAUSE, getInt(canvas, "gameState"));
        hold(DOWN);
        hold(FIRE);   // sound
        assertTrue((Boolean) get(canvas, "musicOn"));
        hold(DOWN);
        hold(FIRE);   // help, and back
        assertEquals(HELP, getInt(canvas, "gameState"));
        hold(RIGHT_SOFT);
        assertEquals(PAUSE, getInt(canvas, "gameState"));
        hold(UP);
        hold(UP);
        hold(FIRE);   // resume
        assertEquals(LEVEL, getInt(canvas, "gameState"));
        hold(LEFT_SOFT);
        hold(DOWN);
        hold(DOWN);
        hold(DOWN);
        hold(FIRE);   // back to the menu, asked first
        assertEquals(ASK, getInt(canvas, "gameState"));
        hold(LEFT_SOFT);   // saves the progress
        assertTrue(waitFor(canvas, "gameState", MENU, 10000));
    }

    @Test
    public void g_suspendAndResume() {
        // Called directly, as the platform does when it suspends the MIDlet; the game goes to
        // state 17, and the right soft key returns to the menu.
        call(canvas, "hideNotify");
        assertEquals(17, getInt(canvas, "gameState"));
        hold(RIGHT_SOFT);
        assertEquals(MENU, getInt(canvas, "gameState"));
    }

    @Test
    public void h_newGameAsksBeforeOverwritingContinueLoads() {
        // A record exists since e_, so new game first shows a notice, which the right soft key
        // dismisses.
        menuItem(0);
        assertTrue((Boolean) get(canvas, "showMenuNotice"));
        hold(RIGHT_SOFT);
        assertFalse((Boolean) get(canvas, "showMenuNotice"));
        assertEquals(MENU, getInt(canvas, "gameState"));
        // Cleared only in memory; continue reloads the record, which sets it again.
        flags()[1][0] = false;
        menuItem(1);
        assertEquals(SELECT, getInt(canvas, "gameState"));
        assertTrue(flags()[1][0]);   // read back from the record
        hold(RIGHT);
        hold(RIGHT);   // level 3 is locked
        // Only levels 0 and 1 are open, so after one step right the other moves leave the
        // selection at 1.
        hold(DOWN);
        assertEquals(1, getInt(canvas, "selectedLevel"));
        hold(RIGHT_SOFT);
        assertEquals(MENU, getInt(canvas, "gameState"));
    }

    @Test
    public void i_exitThroughThePortal() {
        final Class<?> midlet = type("com.quanevia.mc.Midlet");
        // Menu item 6 opens the ASK screen, as b_ showed; the first soft key moves to state 18.
        menuItem(6);
        hold(LEFT_SOFT);
        assertEquals(18, getInt(canvas, "gameState"));
        hold(LEFT_SOFT);   // openUrl, then quit
        assertTrue(waitFor(() -> get(midlet, "instance") == null, 5000));
    }
}
