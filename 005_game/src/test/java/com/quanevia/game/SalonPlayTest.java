/*
 * Plays the salon's first level from the start of the MIDlet, against one MIDlet instance shared
 * by every test. The tests run in name order and depend on one another: c picks a customer that d
 * goes on to serve, and g starts on the result screen of the level that e and f were playing. Keys
 * are sent through Salon, and fields such as phase, money, frameDelay and unlocked are set by
 * reflection to get past waits and targets. Results are read back from the canvas and from each
 * customer's own fields.
 */
package com.quanevia.game;

import static com.quanevia.game.Salon.*;
import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A first level played from the MIDlet's start, then its result, the save, Continue and Achievements. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SalonPlayTest {
    /**
     * Customers picked in one test and followed in later ones: d serves the customer that c
     * seated.
     */
    static Object a, b;

    @BeforeClass
    public static void startMidlet() {
        startGame();
    }

    /**
     * Polls through Salon.until, so the wait gives up after 30 seconds.
     */
    static boolean stateIs(final Object role, final int s) {
        return until(new Callable<Boolean>() {
            public Boolean call() {
                return state(role) == s;
            }
        });
    }

    @Test
    public void a_soundPromptLogoLoadingTipIntroMenu() {
        assertEquals(0, field("scene"));
        // The right soft key answers the sound prompt with sound off. Loading then reaches scene
        // 15 with one tip drawn and collected.
        key(RIGHT_SOFT);
        assertEquals(40, field("scene"));
        assertFalse(flag("soundOn"));
        assertTrue(until("scene", 15, 20000));
        assertNotNull(get(canvas, "currentTip"));
        assertEquals(1, ((java.util.Vector) get(canvas, "collectedTips")).size());
        key(FIRE);
        assertEquals(2, field("scene"));
    }

    @Test
    public void b_newGameDialogueAndSlides() {
        toMenuReady();
        menu(0);
        assertTrue(until("scene", 3, 10000));
        assertEquals(0, field("level"));
        assertEquals(0, field("phase"));
        // Up to 30 FIREs page through the opening dialogue until phase leaves 0. Seven more FIREs
        // step slideIndex to 7, and one more starts play in phase 1.
        for (int i = 0; i < 30 && field("phase") == 0; i++) {
            key(FIRE);
        }
        assertEquals(5, field("phase"));
        for (int i = 0; i < 7; i++) {
            key(FIRE);
        }
        assertEquals(7, field("slideIndex"));
        key(FIRE);
        assertEquals(1, field("phase"));
    }

    /**
     * Waits for the menu to finish sliding before menu() starts stepping menuIndex.
     */
    static void toMenuReady() {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !flag("menuSliding");
            }
        });
    }

    @Test
    public void c_customerOnSofaPickedUpRefusedOnSofaSeatedOnChair() {
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return roleIn(1) != null;
            }
        }));
        a = roleIn(1);
        // The first customer waits on slot 0. FIRE picks it up (state 3), and placing it on seat 1
        // is refused with a seat message while the customer stays held.
        assertEquals(0, getInt(a, "slotIndex"));
        assertFalse(slotFree(0));
        key(FIRE);
        assertEquals(3, state(a));
        assertTrue(flag("roleHeld"));
        key(RIGHT, FIRE);
        assertEquals("不可放到此座位上！", get(canvas, "seatMessage"));
        assertEquals(3, state(a));
        cursorTo(4);
        key(FIRE);
        // Dropping the customer on seat 4 seats it (state 2), frees slot 0 and takes slot 4.
        assertEquals(2, state(a));
        assertTrue(slotFree(0));
        assertFalse(slotFree(4));
    }

    @Test
    public void d_cutKeepsBarberBusyThenCustomerPays() {
        key(FIRE);
        // The first FIRE switches controlMode to 1. The second starts tool 0, which keeps the
        // barber busy, so a further FIRE only shows the busy message.
        assertEquals(1, field("controlMode"));
        key(FIRE);
        assertEquals(6, state(a));
        assertEquals(0, getInt(a, "tool"));
        assertTrue(flag("barberBusy"));
        // Tool 0 passes exactly when the customer's first part is 0, and that decides the pay: 120
        // if it passed, 90 if not.
        boolean right = ((int[]) get(a, "parts"))[0] == 0;
        assertEquals(right, get(a, "passed"));
        key(FIRE);
        assertEquals("理发师忙碌中！", get(canvas, "seatMessage"));
        set(canvas, "frameDelay", 20L);
        // Runs with the frameDelay lowered on the line above, until the service ends in state 7.
        assertTrue(stateIs(a, 7));
        assertFalse(flag("barberBusy"));
        // FIRE on a finished customer collects the pay, sets state 4 and frees the seat.
        key(FIRE);
        assertEquals(right ? 120 : 90, field("money"));
        assertEquals(4, state(a));
        assertTrue(slotFree(4));
    }

    @Test
    public void e_colourStoppedInTimeStyleUnstoppedFails() {
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return roleIn(1) != null;
            }
        }));
        a = roleIn(1);
        cursorTo(getInt(a, "slotIndex"));
        key(FIRE);
        cursorTo(3);
        // On seat 3, FIRE FIRE RIGHT FIRE selects tool 1, one step right of tool 0. Unlike tool 0,
        // tool 1 leaves the barber free, so a second customer can be served.
        key(FIRE, FIRE, RIGHT, FIRE);
        assertEquals(6, state(a));
        assertEquals(1, getInt(a, "tool"));
        assertFalse(flag("barberBusy"));
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return roleIn(1) != null;
            }
        }));
        b = roleIn(1);
        cursorTo(getInt(b, "slotIndex"));
        key(FIRE);
        cursorTo(3);
        key(FIRE);
        // Seat 3 is taken by a, so dropping b there is refused. b goes to seat 4 with tool 2, two
        // steps right.
        assertEquals("此座位有人！", get(canvas, "seatMessage"));
        cursorTo(4);
        key(FIRE, FIRE, RIGHT, RIGHT, FIRE);
        assertEquals(6, state(b));
        assertEquals(2, getInt(b, "tool"));
        cursorTo(3);
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                // Tool 1 must be stopped with FIRE once progress reaches 30. It then passes when
                // parts[0] is 1, while b, never stopped, fails.
                return getInt(a, "progress") >= 30;
            }
        }));
        key(FIRE);
        assertTrue(flag(a, "ready"));
        assertTrue(stateIs(a, 7));
        assertEquals(((int[]) get(a, "parts"))[0] == 1, get(a, "passed"));
        assertTrue(stateIs(b, 7));
        assertFalse(flag(b, "passed"));
        int money = field("money");
        key(FIRE);
        // Collecting a adds 20 if it passed, otherwise it takes 10. Collecting b then takes 10
        // more, so from 120 a pass ends at 130 and a fail at 90.
        assertEquals(money + (flag(a, "passed") ? 20 : -10), field("money"));
        cursorTo(4);
        key(FIRE);
        assertEquals(money + (flag(a, "passed") ? 10 : -20), field("money"));
    }

    @Test
    public void f_pauseAndInterruption() {
        key(RIGHT_SOFT);
        // The right soft key pauses into phase 3 and FIRE resumes phase 1. After a hide, key code
        // 53 (the 5 key in MIDP) returns to scene 3.
        assertEquals(3, field("phase"));
        key(FIRE);
        assertEquals(1, field("phase"));
        call(canvas, "hideNotify");
        assertEquals(16, field("scene"));
        key(53);
        assertEquals(3, field("scene"));
    }

    @Test
    public void g_levelResultRetryNextAndSelect() {
        assertTrue(waitFor(canvas, "phase", 2, 60000));
        // Money below 170 at the end makes the left soft key replay level 0. At 170 the same key
        // moves on to level 1, unlocks [0][1] and [1][0] but not [1][1], and writes the save.
        assertTrue(field("money") < 170);
        key(LEFT_SOFT);
        assertTrue(until("scene", 3, 10000));
        assertEquals(0, field("level"));
        set(canvas, "phase", 2);
        set(canvas, "money", 170);
        key(LEFT_SOFT);
        assertTrue(until("scene", 3, 10000));
        assertEquals(1, field("level"));
        assertEquals(1, field("phase"));
        boolean[][] unlocked = (boolean[][]) get(canvas, "unlocked");
        assertTrue(unlocked[0][1] && unlocked[1][0] && !unlocked[1][1]);
        assertEquals(Boolean.TRUE, call(type("unnamed.GameScreen"), "hasSavedGame"));
        set(canvas, "phase", 2);
        // From the result, the right soft key goes to scene 12 with the level kept at 1.
        key(RIGHT_SOFT);
        assertTrue(until("scene", 12, 10000));
        assertEquals(1, field("level"));
    }

    @Test
    public void h_saveLoadedByContinueAndLevelSelect() {
        key(RIGHT_SOFT);
        assertEquals(2, field("scene"));
        menu(0);
        // With a save present, New Game first raises choosingMode, and the right soft key
        // dismisses it.
        assertTrue(flag("choosingMode"));
        key(RIGHT_SOFT);
        assertFalse(flag("choosingMode"));
        boolean[][] unlocked = (boolean[][]) get(canvas, "unlocked");
        // Changing unlocked and chosenLevel only in memory lets the asserts after Continue show
        // that the save was read back, restoring [1][0] and chosenLevel 1.
        unlocked[1][0] = false;
        set(canvas, "chosenLevel", 0);
        menu(1);
        assertEquals(12, field("scene"));
        assertTrue(unlocked[1][0]);
        assertEquals(1, field("chosenLevel"));
        key(RIGHT);
        // RIGHT cannot move past level 1, whose next entry is locked; LEFT then FIRE plays level
        // 0.
        assertEquals(1, field("chosenLevel"));
        key(LEFT, FIRE);
        assertTrue(until("scene", 3, 10000));
        assertEquals(0, field("level"));
    }

    @Test
    public void i_achievementsOpenAtFirstPageAfterContinueLoadsFewerTips() {
        java.util.Vector tips = (java.util.Vector) get(canvas, "collectedTips");
        int saved;
        while (true) {
            // the result's right soft key saves, then its loading screen collects a tip in memory
            // only, unless it draws one already held: then the level is played again
            saved = tips.size();
            set(canvas, "phase", 2);
            key(RIGHT_SOFT);
            assertTrue(until("scene", 12, 10000));
            // saved holds the tip count from before the latest save, which Continue later
            // restores.
            if (tips.size() > saved) {
                break;
            }
            key(FIRE);
            assertTrue(until("scene", 3, 10000));
        }
        key(RIGHT_SOFT);
        menu(3);
        // Pages to the last achievements page, so the next check shows that reopening after a load
        // starts again at page 1.
        while (field("tipPage") < field("tipPageCount")) {
            key(RIGHT);
        }
        key(RIGHT_SOFT);
        menu(1);
        assertEquals(saved, tips.size());
        key(RIGHT_SOFT);
        menu(3);
        assertEquals(1, field("tipPage"));
        assertEquals(saved, field("tipPageCount"));
    }
}
