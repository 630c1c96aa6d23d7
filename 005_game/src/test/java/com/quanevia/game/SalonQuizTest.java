/*
 * Covers the salon's quiz, which opens on every tenth customer, its four bonus effects, and how
 * the last level ends. The whole class shares one MIDlet that startMidlet takes to level 0 in play
 * with the sound off. Customer counts, effects, timers and money are set by reflection so that
 * each case comes up at once, and the tests run in name order on that shared state: b relies on
 * the progressCount left by a, and e continues the last-level result that d reached.
 */
package com.quanevia.game;

import static com.quanevia.game.Salon.*;
import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The quiz every tenth customer, its bonuses, and the closing dialogue of the last level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SalonQuizTest {

    @BeforeClass
    public static void startMidlet() {
        startGame();
        toMenu(RIGHT_SOFT);
        menu(0);
        until("scene", 3, 10000);
        for (int i = 0; i < 30 && field("phase") == 0; i++) {
            key(FIRE);
        }
        // The right soft key leaves the opening slides, so test a starts in phase 1. The lower
        // frameDelay speeds up play for every test.
        key(RIGHT_SOFT);
        set(canvas, "frameDelay", 20L);
    }

    /**
     * Reads the current question's correctKey: 1 makes the left soft key correct, and any other
     * value makes the right one correct. With kind 1, answer(true) gives LEFT_SOFT and
     * answer(false) gives RIGHT_SOFT.
     */
    static int answer(boolean right) {
        Object[] infos = (Object[]) get(canvas, "customerInfos");
        int kind = getInt(infos[field("questionIndex")], "correctKey");
        return (kind == 1) == right ? LEFT_SOFT : RIGHT_SOFT;
    }

    @Test
    public void a_tenthCustomerAsksRightAnswerGivesBonus() {
        assertEquals(1, field("phase"));
        set(canvas, "level", 3);
        set(canvas, "roleCount", 9);
        // With roleCount set to 9 the next customer is the tenth: it opens the quiz in phase 4 and
        // brings roleCount to 10.
        assertTrue(until("phase", 4, 20000));
        assertEquals(10, field("roleCount"));
        key(answer(true));
        assertEquals(1, field("progressCount"));
        assertTrue(until("phase", 1, 5000));
        assertTrue(flag("effectActive"));
        // A right answer starts a random effect. Effect 3 doubles spawnInterval from 9 to 18, and
        // it returns to 9 once the effect ends.
        assertEquals(field("effectIndex") == 3 ? 18 : 9, field("spawnInterval"));
        assertTrue(waitFor(canvas, "showEffect", false, 5000));
        assertTrue(waitFor(canvas, "effectActive", false, 15000));
        assertEquals(9, field("spawnInterval"));
    }

    @Test
    public void b_wrongAnswerGivesNone() {
        set(canvas, "roleCount", 19);
        assertTrue(until("phase", 4, 20000));
        key(answer(false));
        assertTrue(until("phase", 1, 5000));
        assertEquals(1, field("progressCount"));
        assertFalse(flag("effectActive"));
    }

    /**
     * Starts an effect directly, with its timer at 0.
     */
    static void bonus(int index) {
        set(canvas, "buffTimer", 0);
        set(canvas, "effectIndex", index);
        set(canvas, "effectActive", true);
    }

    @Test
    public void c_bonusesAnyToolRightDoubleSpeedDoublePayLongerInterval() {
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return roleIn(1) != null;
            }
        }));
        final Object role = roleIn(1);
        cursorTo(getInt(role, "slotIndex"));
        key(FIRE);
        cursorTo(5);
        key(FIRE, FIRE);
        // Both branches pick the tool that fails this customer: tool 0 when parts[0] is not 0,
        // otherwise tool 1. Effect 0 still makes the service pass.
        boolean cut = ((int[]) get(role, "parts"))[0] != 0;
        if (!cut) {
            key(RIGHT);
        }
        bonus(0);
        key(FIRE);
        assertTrue(flag(role, "passed"));
        bonus(2);
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                // Under effect 2, progressStep reaches 4 with tool 0 and 2 with tool 1.
                return getInt(role, "progressStep") == (cut ? 4 : 2);
            }
        }));
        if (!cut) {
            assertTrue(until(new Callable<Boolean>() {
                public Boolean call() {
                    return getInt(role, "progress") >= 30;
                }
            }));
            key(FIRE);
        }
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return state(role) == 7;
            }
        }));
        int money = field("money");
        bonus(1);
        key(FIRE);
        // Under effect 1 this customer pays exactly 40.
        assertEquals(money + 40, field("money"));
        bonus(3);
        set(canvas, "spawnInterval", 18);
        set(canvas, "buffTimer", 195);
        assertTrue(waitFor(canvas, "effectActive", false, 5000));
        assertEquals(9, field("spawnInterval"));
    }

    /** All 80 customers of the last level have come and gone: the level ends on its result. */
    static void endLastLevel() throws Throwable {
        java.util.Vector gone = new java.util.Vector();
        // Fills the static roles list with 80 new Role objects built by the no-argument
        // constructor, each set to state 5 and inactive. With roleCount at 80 the level counts as
        // over and reaches phase 2.
        MethodHandle role = MethodHandles.lookup().findConstructor(type("com.quanevia.game.Role"),
                MethodType.methodType(void.class));
        for (int i = 0; i < 80; i++) {
            gone.addElement(role.invoke());
            set(gone.lastElement(), "state", 5);
            set(gone.lastElement(), "active", false);
        }
        set(canvas, "roleCount", 80);
        set(type("com.quanevia.game.GameCanvas"), "roles", gone);
        assertTrue(until("phase", 2, 5000));
    }

    @Test
    public void d_lastLevelBelowTargetLeftSoftKeyPlaysItAgain() throws Throwable {
        set(canvas, "phase", 2);
        key(RIGHT_SOFT);
        assertTrue(until("scene", 12, 10000));
        set(canvas, "chosenLevel", 15);
        // Choosing level 15 at the level select plays it after loading.
        key(FIRE);
        assertTrue(until("scene", 3, 10000));
        endLastLevel();
        assertTrue(field("money") < 1220);
        // Below 1220 the left soft key replays level 15 and leaves unlocked[15][1] false.
        key(LEFT_SOFT);
        assertTrue(until("scene", 3, 10000));
        assertEquals(15, field("level"));
        assertEquals(1, field("phase"));
        assertFalse(((boolean[][]) get(canvas, "unlocked"))[15][1]);
    }

    @Test
    public void e_lastLevelAtTargetLeftSoftKeyShowsClosingDialogueThatClearsIt() throws Throwable {
        endLastLevel();
        set(canvas, "money", 1220);
        // At 1220 the left soft key opens the closing dialogue in phase 0. Paging through it sets
        // unlocked[15][1], saves, and ends on scene 15.
        key(LEFT_SOFT);
        assertEquals(0, field("phase"));
        for (int i = 0; i < 30 && field("scene") == 3; i++) {
            key(FIRE);
        }
        assertTrue(((boolean[][]) get(canvas, "unlocked"))[15][1]);
        assertEquals(Boolean.TRUE, call(type("unnamed.GameScreen"), "hasSavedGame"));
        assertTrue(until("scene", 15, 10000));
    }
}
