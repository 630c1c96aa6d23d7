/*
 * Plays the salon MIDlet's main menu as a user would, against a single MIDlet that startMidlet
 * launches once. The tests run in name order and share its canvas, so each one starts where the
 * previous one stopped, mostly on menu scene 2. a0 leaves the sound on, c switches it off again,
 * and d closes the MIDlet, so d must stay last.
 */
package com.quanevia.game;

import static com.quanevia.game.Salon.*;
import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sound on and a hide during the logo, then the main menu's items, with no save, ending with Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SalonMenuTest {

    @BeforeClass
    public static void startMidlet() {
        startGame();
    }

    @Test
    public void a0_soundOnThenHiddenDuringLogoResumes() {
        // The left soft key answers the sound prompt with sound on, which test a then checks
        // through soundOn.
        key(LEFT_SOFT);
        assertEquals(40, field("scene"));
        // hideNotify is called directly, as if the device hid the MIDlet; the canvas switches to
        // scene 16 and FIRE brings the logo's scene 40 back.
        call(canvas, "hideNotify");
        assertEquals(16, field("scene"));
        key(FIRE);
        assertTrue(until("scene", 40, 10000));
        toMenu();
        assertEquals(2, field("scene"));
    }

    @Test
    public void a_continueWithoutSaveShowsNotice() {
        assertTrue(flag("soundOn"));
        menu(1);
        assertTrue(flag("choosingMode"));
        // With no save, Continue only raises choosingMode; the canvas clears it by itself within
        // five seconds and stays on scene 2.
        assertTrue(waitFor(canvas, "choosingMode", false, 5000));
        assertEquals(2, field("scene"));
    }

    @Test
    public void b_moreGamesBackThenLinkInterruptsAndResumes() {
        menu(2);
        assertEquals(17, field("scene"));
        key(RIGHT_SOFT);
        assertEquals(2, field("scene"));
        menu(2);
        // Opening the link from the more-games scene interrupts the MIDlet like a hide, giving
        // scene 16 until FIRE.
        key(LEFT_SOFT);
        assertEquals(16, field("scene"));
        key(FIRE);
        assertEquals(2, field("scene"));
    }

    @Test
    public void c_achievementsSoundHelpAbout() {
        menu(3);
        assertEquals(6, field("scene"));
        assertEquals(1, field("tipPageCount"));
        key(RIGHT_SOFT);
        // Item 4 toggles the sound, which a0 had switched on.
        menu(4);
        assertFalse(flag("soundOn"));
        menu(5);
        assertEquals(8, field("scene"));
        int top = field("textScrollY");
        key(DOWN);
        // DOWN scrolls the help text up by one font height. Leaving the help scene puts the scroll
        // back at its top.
        assertEquals(top - field("fontHeight"), field("textScrollY"));
        key(RIGHT_SOFT);
        assertEquals(2, field("scene"));
        assertEquals(top, field("textScrollY"));
        menu(6);
        assertEquals(9, field("scene"));
        key(RIGHT_SOFT);
        assertEquals(2, field("scene"));
    }

    @Test
    public void d_exitConfirmedByTouchCorners() {
        menu(7);
        assertEquals(10, field("scene"));
        // On the 240x320 screen the bottom-right corner cancels the exit and the bottom-left
        // corner confirms it.
        tap(220, 300);
        assertTrue(until("scene", 2, 3000));
        menu(7);
        tap(10, 300);
        assertTrue(until("running", 0, 3000));
        assertTrue(until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return get(type("com.quanevia.game.Midlet"), "instance") == null;
            }
        }));
    }
}
