/*
 * Walks the sorting game's main menu from a fresh start, reusing SortingPlayTest's MIDlet start,
 * key codes and menuItem helper through static imports. Tests run in name order and each returns
 * to the menu, state 3, before the next begins.
 */
package com.quanevia.mc;

import static com.quanevia.mc.SortingPlayTest.*;
import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's screens from a fresh start (no record), ending with the exit through the portal screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SortingMenuTest {

    @BeforeClass
    public static void startMidlet() {
        SortingPlayTest.startMidlet();
    }

    @Test
    public void a_soundOnThenMenu() {
        hold(LEFT_SOFT);
        assertTrue(waitFor(canvas, "soundOn", true, 5000));
        assertTrue(waitFor(canvas, "introPhase", 2, 20000));
        hold(FIRE);
        assertTrue(waitFor(canvas, "state", 3, 10000));
    }

    @Test
    public void b_continueWithoutRecordShowsTheNotice() {
        menuItem(1);
        assertEquals(3, getInt(canvas, "state"));
        assertTrue((Boolean) get(canvas, "showMenuNotice"));
        assertTrue(waitFor(canvas, "showMenuNotice", false, 5000));
    }

    @Test
    public void c_achievementsHelpAboutMoreGames() {
        // Menu items 3, 5, 6 and 2 open states 15, 7, 8 and 9 in turn; right soft must bring each
        // of them back to the menu.
        int[] items = {3, 5, 6, 2};
        int[] states = {15, 7, 8, 9};
        for (int i = 0; i < items.length; i++) {
            menuItem(items[i]);
            assertEquals(states[i], getInt(canvas, "state"));
            hold(RIGHT_SOFT);
            assertTrue(waitFor(canvas, "state", 3, 3000));
        }
        assertEquals(((java.util.Vector) get(canvas, "collectedTips")).size(), getInt(canvas, "tipCount"));
    }

    @Test
    public void d_settingsTogglesMusic() {
        // Item 4 flips sound off at once, and a FIRE after it flips it back on.
        menuItem(4);
        assertFalse((Boolean) get(canvas, "soundOn"));
        hold(FIRE);
        assertTrue((Boolean) get(canvas, "soundOn"));
    }

    @Test
    public void e_exitAsksThenPortalQuits() {
        menuItem(7);
        assertEquals(13, getInt(canvas, "state"));
        // Right soft cancels the exit question; FIRE then asks again, left soft confirms into
        // state 18, and left soft there is expected to clear the static MIDlet instance within 3
        // s.
        hold(RIGHT_SOFT);
        assertEquals(3, getInt(canvas, "state"));
        hold(FIRE);
        hold(LEFT_SOFT);
        assertEquals(18, getInt(canvas, "state"));
        hold(LEFT_SOFT);
        final Class<?> midlet = type("com.quanevia.mc.Midlet");
        assertTrue(waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return get(midlet, "instance") == null;
            }
        }, 3000));
    }
}
