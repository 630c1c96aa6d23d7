/*
 * Drives the mahjong MIDlet from its sound prompt through the main menu's items, with keys and
 * reflection. A single MIDlet started in startMidlet serves every test. The tests run in name
 * order, so each one begins on the screen the previous one left: mostly menu screen 2, which
 * choose() steps through. f writes a save directly through Pile, g checks that starting a new game
 * over it saves again, and h closes the MIDlet, so h must stay last.
 */
package com.quanevia.mc;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The mahjong MIDlet from its start through the main menu, driven with keys as a player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MahjongFlowTest {
    static final int LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
    static Object canvas;
    /**
     * GameCanvas and Pile expose static fields and methods, so they are read as classes rather
     * than as instances.
     */
    static Class<?> game, pile;

    @BeforeClass
    public static void startMidlet() {
        canvas = start("com.quanevia.mc.MID", 240, 320);
        game = type("com.quanevia.mc.GameCanvas");
        pile = type("com.quanevia.mc.Pile");
    }

    static void screen(int s) {
        assertTrue("screen " + s, waitFor(canvas, "screenState", s, 15000));
    }

    /** Steps the menu to an entry and chooses it. */
    static void choose(int entry) {
        // At most eight RIGHT presses, so a menuIndex that never matches cannot loop forever.
        for (int i = 0; i < 8 && getInt(canvas, "menuIndex") != entry; i++) {
            keys(30, RIGHT);
        }
        keys(50, FIRE);
    }

    @Test
    public void a0_hideAtPromptThenResume() {
        // pauseApp at the sound prompt gives screen 16, and FIRE returns to prompt screen 0.
        MIDletBridge.getMIDletAccess().pauseApp();
        screen(16);
        keys(100, FIRE);
        screen(0);
    }

    @Test
    public void a_soundPromptSplashLoadingMenu() {
        assertEquals(0, getInt(canvas, "screenState"));
        // The left soft key turns the sound on, then screen 3 leads to menu screen 2.
        press(SOFT_L);
        assertTrue(waitFor(canvas, "soundOn", true, 2000));
        screen(3);
        screen(2);
        assertEquals(true, get(canvas, "gameStarted"));
    }

    @Test
    public void b_continueWithoutSaveShowsNotice() {
        assertFalse((Boolean) call(pile, "hasSavedGame"));
        choose(1);
        assertEquals(true, get(canvas, "noSaveNotice"));
        assertEquals(2, getInt(canvas, "screenState"));
        assertTrue(waitFor(canvas, "noSaveNotice", false, 5000));
    }

    @Test
    public void c_soundToggle() {
        choose(3);
        assertEquals(false, get(canvas, "soundOn"));
        // menuIndex is still on the sound item, so FIRE toggles it back on.
        keys(50, FIRE);
        assertEquals(true, get(canvas, "soundOn"));
    }

    @Test
    public void d_helpTabsAndAbout() {
        choose(4);
        screen(6);
        keys(50, RIGHT, RIGHT);
        // helpIndex wraps at both ends: two RIGHTs reach 2, a third returns to 0, and LEFT goes
        // back to 2.
        assertEquals(2, getInt(canvas, "helpIndex"));
        keys(50, RIGHT);
        assertEquals(0, getInt(canvas, "helpIndex"));
        keys(50, LEFT);
        assertEquals(2, getInt(canvas, "helpIndex"));
        keys(50, SOFT_R);
        screen(2);
        choose(5);
        screen(7);
        keys(50, SOFT_R);
        screen(2);
    }

    @Test
    public void e_moreGamesLinkThenResume() {
        choose(2);
        screen(17);
        keys(50, SOFT_R);
        screen(2);
        // The cursor is still on item 2, so FIRE reopens screen 17. The left soft key there
        // interrupts to screen 16 until FIRE.
        keys(50, FIRE);
        screen(17);
        keys(50, SOFT_L);
        screen(16);
        keys(50, FIRE);
        screen(2);
    }

    @Test
    public void f_continueFromSave() {
        int[] maps = (int[]) get(game, "mapUnlocked");
        set(game, "mapIndex", 2);
        set(game, "money", 345);
        maps[1] = 0;
        maps[2] = 0;
        // Saves one state, then changes it in memory, so that what Continue shows can only have
        // come from the save: map 2, 345 money, and maps[2] back at 0 in the same array.
        call(pile, "saveGame");
        set(game, "mapIndex", 0);
        set(game, "money", 100);
        maps[1] = 1;
        maps[2] = 2;
        choose(1);
        screen(9);
        assertEquals(2, getInt(game, "mapIndex"));
        assertEquals(345, getInt(game, "money"));
        assertEquals(0, maps[2]);
        keys(50, SOFT_R);
        screen(2);
    }

    @Test
    public void g_storyWithSaveAsksBeforeNewGame() {
        choose(0);
        assertEquals(true, get(canvas, "newGamePrompt"));
        keys(50, SOFT_R);
        assertEquals(false, get(canvas, "newGamePrompt"));
        assertEquals(2, getInt(canvas, "screenState"));
        // After the right soft key dismisses the prompt, FIRE raises it again and the left soft
        // key confirms. The fresh game starts on map 0 with 100 money.
        keys(50, FIRE, SOFT_L);
        screen(9);
        int[] maps = (int[]) get(game, "mapUnlocked");
        assertEquals(0, getInt(game, "mapIndex"));
        assertEquals(100, getInt(game, "money"));
        assertEquals(2, maps[2]);
        set(game, "money", 7);
        // Reloading after money is set to 7 gives 100, so the new game overwrote the save.
        call(pile, "loadSavedGame");
        assertEquals("the fresh game was saved", 100, getInt(game, "money"));
        keys(50, SOFT_R);
        screen(2);
    }

    @Test
    public void h_exitAsksToConfirm() {
        final Class<?> mid = type("com.quanevia.mc.MID");
        choose(6);
        screen(8);
        // Screen 8 cancels with the right soft key and confirms with the left one, which clears
        // MID.instance.
        keys(50, SOFT_R);
        screen(2);
        keys(50, FIRE);
        screen(8);
        keys(50, SOFT_L);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return get(mid, "instance") == null;
            }
        }, 5000));
    }
}
