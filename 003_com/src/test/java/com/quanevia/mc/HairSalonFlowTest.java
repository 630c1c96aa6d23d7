/*
 * Plays the 128x160 hair salon game through its MIDlet as a player would, in test-name order, each
 * test starting on the screen the previous one left. gameState names the screen and roundPhase the
 * step within a level; as used here phase 0 is narration, 1 play, 2 level end, 3 pause and 4 a
 * quiz. Customers come from the waiting vector and are matched to the seated vector by slot;
 * nextSeated, pointAt, applyTool and finish take one customer from a seat through a tool to
 * payment and return the money it changed.
 */
package com.quanevia.mc;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The 128x160 hair salon MIDlet from its start, driven with keys as a player; frames run at 10 ms. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HairSalonFlowTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
    static Object c;
    static boolean autoQuiz;

    @BeforeClass
    public static void startMidlet() {
        c = start("com.quanevia.mc.Midlet", 128, 160);
        set(c, "delay", 10L);
    }

    /** Presses a key; the host hands it on from its event thread, so give it a moment. */
    static void key(int k) {
        press(k);
        sleep(60);
    }

    static void touch(int x, int y) {
        tap(x, y);
        sleep(60);
    }

    static int st() {
        return getInt(c, "gameState");
    }

    static int phase() {
        return getInt(c, "roundPhase");
    }

    static int money() {
        return getInt(c, "money");
    }

    static boolean[][] unlocked() {
        return (boolean[][]) get(c, "levelUnlocked");
    }

    /** Waits for the condition; when autoQuiz is set, answers any quiz on the way, wrongly (no buff). */
    static boolean until(long ms, Callable<Boolean> cond) {
        // Polls every 20 ms until the deadline; a condition that throws, such as on a field not
        // set yet, counts as not met.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; sleep(20)) {
            try {
                if (cond.call()) {
                    return true;
                }
            } catch (Exception e) {
                // not there yet
            }
            // answerShown keeps the same quiz from being answered twice while its result is shown.
            if (autoQuiz && phase() == 4 && !(Boolean) get(c, "answerShown")) {
                answerQuiz(false);
            }
        }
        return false;
    }

    static void answerQuiz(boolean right) {
        Object quiz = ((Object[]) get(c, "quizzes"))[getInt(c, "currentQuiz")];
        // Left soft answers A and right soft B. Worked case: rightAnswer 2 and right false give
        // false == false, so left soft, A, the wrong one.
        key(right == (getInt(quiz, "rightAnswer") == 1) ? LSOFT : RSOFT);
    }

    static Vector<?> waiting() {
        return (Vector<?>) get(c, "waiting");
    }

    static Object customer(int slotId) {
        for (Object a : waiting().toArray()) {
            if (getInt(a, "slotId") == slotId) {
                return a;
            }
        }
        return null;
    }

    /** The seat a customer sits on, or -1. */
    static int seatOf(Object a) {
        Vector<?> seats = (Vector<?>) get(c, "seated");
        for (int i = 0; i < seats.size(); i++) {
            // A seat counts for a customer only while it is not ready; its index is the cursor
            // position that pointAt steps to.
            if (!(Boolean) get(seats.get(i), "ready") && getInt(seats.get(i), "slot") == getInt(a, "slotId")) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for a seated customer with a wish other than the one given. */
    static Object nextSeated(final Object other) {
        // A one-element array carries the match out of the lambda, which cannot assign a local;
        // state 2 with a seat is a customer waiting to be served.
        final Object[] found = new Object[1];
        assertTrue(until(15000, () -> {
            for (Object a : waiting().toArray()) {
                if (a != other && getInt(a, "state") == 2 && seatOf(a) >= 0) {
                    found[0] = a;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    static void pointAt(Object a) {
        until(3000, () -> phase() == 1);
        for (int seat = seatOf(a); getInt(c, "cursorIndex") != seat;) {
            key(getInt(c, "cursorIndex") < seat ? RIGHT : LEFT);
        }
    }

    /** Points at the customer and applies the tool (0 cut, 1 dye, 2 perm). */
    static void applyTool(Object a, int tool) {
        pointAt(a);
        // FIRE on a customer opens the tool choice, actionMode 1; each RIGHT moves one tool on,
        // and FIRE applies it, leaving the customer working, state 6.
        key(FIRE);
        assertEquals(1, getInt(c, "actionMode"));
        for (int i = 0; i < tool; i++) {
            key(RIGHT);
        }
        key(FIRE);
        assertEquals(6, getInt(a, "state"));
    }

    /** Waits for the job to finish (stopping dye or perm at gauge 30 when stop), collects, returns the pay. */
    static int finish(final Object a, boolean stop) {
        // Dye and perm are stopped by FIRE on the customer once the gauge reaches 30; a finished
        // job is state 7, collecting it with FIRE makes it 4, and the money difference is the pay,
        // 20 for a right job without a buff.
        if (stop) {
            assertTrue(until(15000, () -> getInt(a, "gauge") >= 30));
            pointAt(a);
            key(FIRE);
        }
        assertTrue(until(15000, () -> getInt(a, "state") == 7));
        int before = money();
        pointAt(a);
        key(FIRE);
        assertEquals(4, getInt(a, "state"));
        return money() - before;
    }

    @Test
    public void a_splashLogoLoadingTipTitleMenu() {
        assertEquals(0, st());
        // Left soft on the first prompt goes to state 40 and then to the title, 15, by which time
        // the tip of the day is collected.
        key(LSOFT);
        assertEquals(40, st());
        assertTrue(waitFor(c, "gameState", 15, 8000));
        Vector<?> tips = (Vector<?>) get(c, "unlockedTips");
        assertEquals("the tip of the day is collected", 1, tips.size());
        assertEquals(get(c, "currentTip"), get(tips.get(0), "label"));
        // Key '0' leaves the title for the menu, which takes keys only once ignoreInput clears.
        key('0');
        assertEquals(2, st());
        assertTrue(waitFor(c, "ignoreInput", false, 3000));
    }

    @Test
    public void b_menuScreensAndBack() {
        int[] screens = {17, 6, 8, 9, 10};
        // The cursor starts on item 0; items 2 to 6 open states 17, 6, 8, 9 and 10, each closed
        // with right soft.
        keys(60, RIGHT, RIGHT);
        for (int i = 0; i < screens.length; i++) {
            key(FIRE);
            assertEquals(screens[i], st());
            key(RSOFT);
            assertEquals(2, st());
            key(RIGHT);
        }
        // RIGHT on item 6 is expected not to wrap, so five LEFT presses land on item 1, continue,
        // which with no save only shows a timed notice.
        keys(60, LEFT, LEFT, LEFT, LEFT, LEFT);
        key(FIRE);
        assertTrue("continue without a save shows the notice", (Boolean) get(c, "saveMenuOpen"));
        assertTrue(waitFor(c, "saveMenuOpen", false, 3000));
        // Item 2 with left soft hands over to the more-games link and waits in state 16; a key
        // brings it to state 17.
        keys(60, RIGHT, FIRE, LSOFT);
        assertEquals("the more-games link hands over, then waits for a key", 16, st());
        key(FIRE);
        assertEquals(17, st());
        key(RSOFT);
        assertEquals(2, st());
    }

    @Test
    public void c_newGameNarrationThenServeTheWish() {
        // Item 0 starts a new game; FIRE pages the narration until play begins.
        keys(60, LEFT, LEFT);
        key(FIRE);
        assertTrue(waitFor(c, "gameState", 3, 5000));
        assertEquals(0, phase());
        assertTrue(until(5000, () -> {
            key(FIRE);
            sleep(50);
            return phase() == 1;
        }));
        Object a = nextSeated(null);
        // The customer's first wished job picks the tool; a cut keeps the stylist busy while dye
        // and perm need stopping at 30, and either way the right job pays 20, after which the
        // customer leaves.
        int wish = ((int[]) get(a, "partIds"))[0];
        applyTool(a, wish);
        assertEquals(wish == 0, get(c, "stylistBusy"));
        assertEquals(20, finish(a, wish != 0));
        assertTrue("the pay effect ends", waitFor(c, "isActionPlaying", false, 3000));
        assertTrue(until(8000, () -> !(Boolean) get(a, "active")));
    }

    @Test
    public void d_fifthCustomerBringsQuizRightAnswerBuffs() {
        // The fifth customer to spawn brings the quiz; a right answer is counted, and once play
        // resumes a buff type from 0 to 3 is on, buff 3 doubling the spawn delay from 9 to 18.
        assertTrue(until(20000, () -> phase() == 4));
        assertEquals(5, getInt(c, "spawnedCount"));
        int right = getInt(c, "correctAnswers");
        answerQuiz(true);
        assertTrue((Boolean) get(c, "answerCorrect"));
        assertEquals(right + 1, getInt(c, "correctAnswers"));
        assertTrue(until(3000, () -> phase() == 1));
        assertTrue((Boolean) get(c, "isBuffed"));
        int buff = getInt(c, "buffType");
        assertTrue(buff >= 0 && buff <= 3);
        assertEquals(buff == 3 ? 18 : 9, getInt(c, "spawnDelay"));
    }

    @Test
    public void e_fifthCustomerTakesTheFreeSeatNoGhosts() {
        final Object fifth = customer(5);
        assertTrue(until(5000, () -> getInt(fifth, "state") == 2));
        assertTrue(seatOf(fifth) >= 0);
        assertFalse("the served first customer stays gone", (Boolean) get(customer(1), "active"));
    }

    @Test
    public void e_theFiveCustomersEachWantAShuffleOfTheThreeJobs() {
        // Sorting each partIds must give 0, 1, 2: every customer wants all three jobs, in some
        // order.
        assertEquals(5, waiting().size());
        for (Object a : waiting().toArray()) {
            int[] parts = ((int[]) get(a, "partIds")).clone();
            Arrays.sort(parts);
            assertArrayEquals(new int[] {0, 1, 2}, parts);
        }
    }

    @Test
    public void f_levelEndsWhenAllLeftFailThenRetry() {
        // Left unattended, the level ends below 170 and fails; left soft retries level 0 with
        // money back at 100 and level 0's second flag still unset.
        assertTrue(until(30000, () -> phase() == 2));
        assertTrue(money() < 170);
        key(LSOFT);
        assertTrue(waitFor(c, "gameState", 3, 5000));
        assertEquals(0, getInt(c, "level"));
        assertEquals(100, money());
        assertFalse(unlocked()[0][1]);
    }

    @Test
    public void g_levelEndSuccessUnlocksSavesNext() {
        // No save exists yet; forcing 170 money at level end wins, and left soft moves to level 1
        // in play, sets both flags and writes the save.
        assertFalse((Boolean) call(type("unnamed.ChordStore"), "hasStore"));
        set(c, "money", 170);
        set(c, "roundPhase", 2);
        key(LSOFT);
        assertTrue(waitFor(c, "gameState", 3, 5000));
        assertEquals(1, getInt(c, "level"));
        assertEquals(1, phase());
        assertTrue(unlocked()[0][1] && unlocked()[1][0]);
        assertTrue((Boolean) call(type("unnamed.ChordStore"), "hasStore"));
    }

    @Test
    public void h_pauseHelpThenMainMenuSavesContinueLoads() {
        // Right soft pauses and FIRE resumes; from pause, DOWN and FIRE open state 8, right soft
        // returns to the level, state 3, and DOWN and FIRE again reach the exit question, state
        // 10, whose left soft goes to the menu.
        key(RSOFT);
        assertEquals(3, phase());
        key(FIRE);
        assertEquals(1, phase());
        key(RSOFT);
        keys(60, DOWN);
        key(FIRE);
        assertEquals(8, st());
        key(RSOFT);
        assertEquals(3, st());
        keys(60, DOWN);
        key(FIRE);
        assertEquals(10, st());
        key(LSOFT);
        assertTrue(waitFor(c, "gameState", 2, 5000));
        // Clears the flag and tips in memory so that only continue's load can bring them back;
        // from item 0, RIGHT reaches continue.
        unlocked()[1][0] = false;
        ((Vector<?>) get(c, "unlockedTips")).clear();
        set(c, "menuCursor", 0);
        key(RIGHT);
        key(FIRE);
        assertEquals(12, st());
        assertTrue("continue loads the save", unlocked()[1][0]);
        assertEquals(1, getInt(c, "levelCursor"));
        assertTrue(((Vector<?>) get(c, "unlockedTips")).size() >= 1);
    }

    @Test
    public void h_reopenedAchievementsStartAtPageOneWhenContinueLoadsFewerTips() {
        key(RSOFT);
        Vector<?> tips = (Vector<?>) get(c, "unlockedTips");
        int saved = tips.size();
        // Collects one tip not in the save, so the achievements pages run to saved + 1; continue
        // then reloads the shorter list and the screen must reopen on page 1, not past its last
        // page.
        for (Object tip : (Object[]) get(c, "tipEntries")) {
            if (!tips.contains(tip)) {
                call(tips, "addElement", tip);
                break;
            }
        }
        keys(60, RIGHT, RIGHT, FIRE);
        for (int i = 0; i < saved; i++) {
            key(RIGHT);
        }
        assertEquals("the tip collected since the save is the last page", saved + 1, getInt(c, "currentPage"));
        keys(60, RSOFT, LEFT, LEFT, FIRE);
        assertEquals(saved, tips.size());
        keys(60, RSOFT, RIGHT, RIGHT, FIRE);
        assertEquals(6, st());
        assertEquals(1, getInt(c, "currentPage"));
        keys(60, RSOFT, LEFT, LEFT, FIRE);
        assertEquals(12, st());
    }

    @Test
    public void i_achievementsPagesThenLevelSelect() {
        key(RSOFT);
        keys(60, RIGHT, RIGHT);
        key(FIRE);
        assertEquals(6, st());
        key(DOWN);
        // DOWN leaves scrollY at 30 when the tip fits its page; there is one page per tip and
        // RIGHT stops on the last.
        assertEquals("the tip fits the page, so it does not scroll", 30, getInt(c, "scrollY"));
        int pages = getInt(c, "pageCount");
        assertEquals(((Vector<?>) get(c, "unlockedTips")).size(), pages);
        for (int i = 0; i < pages + 1; i++) {
            key(RIGHT);
        }
        assertEquals(pages, getInt(c, "currentPage"));
        key(RSOFT);
        keys(60, LEFT, LEFT);
        key(FIRE);
        assertEquals(12, st());
        // LEFT from 1 reaches 0 and RIGHT returns to 1, but the third RIGHT does not move onto
        // locked level 2; the touch at (20, 140) starts level 1.
        keys(60, LEFT, RIGHT, RIGHT);
        assertEquals("locked level 3 is not reached", 1, getInt(c, "levelCursor"));
        touch(20, 140);
        assertTrue(waitFor(c, "gameState", 3, 5000));
        assertEquals(1, getInt(c, "level"));
    }

    @Test
    public void j_toolsDyeStoppedInRedPermUnstoppedCutBlocksStylist() {
        autoQuiz = true;
        set(c, "isBuffed", false);
        Object a = nextSeated(null);
        ((int[]) get(a, "partIds"))[0] = 1;
        applyTool(a, 1);
        assertTrue(until(5000, () -> getInt(a, "gauge") > 0 && getInt(a, "gauge") < 30));
        key(FIRE);
        assertEquals("too early: still working", 6, getInt(a, "state"));
        assertEquals(20, finish(a, true));

        Object b = nextSeated(a);
        ((int[]) get(b, "partIds"))[0] = 2;
        applyTool(b, 2);
        assertEquals(-10, finish(b, false));

        Object d = nextSeated(b);
        ((int[]) get(d, "partIds"))[0] = 0;
        applyTool(d, 0);
        Object e = nextSeated(d);
        // While the cut keeps the stylist busy, FIRE on another customer only sets a popup message
        // and leaves actionMode at 0; the cut still pays 20 and frees the stylist.
        pointAt(e);
        key(FIRE);
        assertEquals("\u7406\u53d1\u5e08\u5fd9\u788c\u4e2d\uff01", get(c, "popupMessage"));
        assertEquals(0, getInt(c, "actionMode"));
        assertEquals(20, finish(d, false));
        assertFalse((Boolean) get(c, "stylistBusy"));
    }

    @Test
    public void k_buffsAnyToolDoublePayFastGauge() {
        set(c, "isBuffed", true);
        set(c, "buffType", 0);
        // Buff 0 takes a wrong tool as right, so the job is pending; buff 1 with its timer reset
        // doubles the pay to 40.
        Object a = nextSeated(null);
        int wish = ((int[]) get(a, "partIds"))[0];
        applyTool(a, (wish + 1) % 3);
        assertTrue("buff 0: any tool is right", (Boolean) get(a, "pending"));
        set(c, "buffType", 1);
        set(c, "buffTimer", 0);
        assertEquals("buff 1: double pay", 40, finish(a, (wish + 1) % 3 != 0));
        set(c, "buffType", 2);
        Object b = nextSeated(a);
        applyTool(b, 0);
        assertTrue(until(3000, () -> getInt(b, "gauge") > 0));
        // Buff 2 makes the cut gauge step 4; moving buffTimer to 199 makes the buff end within 3
        // s.
        assertEquals("buff 2: the cut gauge runs twice as fast", 4, getInt(b, "gaugeStep"));
        set(c, "buffTimer", 199);
        assertTrue(until(3000, () -> !(Boolean) get(c, "isBuffed")));
        finish(b, false);
    }

    @Test
    public void l_interruptionResumesTouchPausesFailToLevelSelect() {
        // An interruption waits in state 16 until a key returns to the level; a touch at (100,
        // 140) pauses it.
        call(c, "hideNotify");
        assertEquals(16, st());
        key(FIRE);
        assertEquals(3, st());
        touch(100, 140);
        assertEquals(3, phase());
        key(RSOFT);
        set(c, "money", 100);
        set(c, "roundPhase", 2);
        // A forced level end with only 100 fails; right soft there goes to level select, state 12,
        // keeping level 1 without its second flag.
        key(RSOFT);
        assertTrue(waitFor(c, "gameState", 12, 5000));
        assertEquals(1, getInt(c, "level"));
        assertFalse(unlocked()[1][1]);
    }

    @Test
    public void m_lastLevelWinStaysThenEndingToTitle() throws Throwable {
        autoQuiz = false;
        for (boolean[] l : unlocked()) {
            l[0] = true;
        }
        // With all levels unlocked, DOWN adds three, a row of the select grid: 0, 3, 6, 9, 12, 15.
        key(DOWN);
        assertEquals("down goes to the level drawn below, three on", 3, getInt(c, "levelCursor"));
        keys(60, DOWN, DOWN, DOWN, DOWN);
        assertEquals(15, getInt(c, "levelCursor"));
        key(FIRE);
        assertTrue(waitFor(c, "gameState", 3, 5000));
        assertEquals(1, phase());
        set(c, "money", 1220);
        set(c, "roundPhase", 2);
        // Winning the last level keeps level 15 and sets its second flag instead of moving on.
        key(RSOFT);
        assertTrue(waitFor(c, "gameState", 12, 5000));
        assertEquals("the level stays the last", 15, getInt(c, "level"));
        assertTrue(unlocked()[15][1]);
        unlocked()[15][1] = false;
        keys(60, DOWN, DOWN, DOWN, DOWN, DOWN);
        key(FIRE);
        assertTrue(waitFor(c, "gameState", 3, 5000));
        set(c, "spawnedCount", 80);
        // publicLookup finds Avatar's public no-argument constructor; each new one is made
        // inactive in state 5 and added until 80 customers exist, matching spawnedCount, so the
        // level must end.
        MethodHandle avatar = MethodHandles.publicLookup().findConstructor(type("com.quanevia.mc.Avatar"),
                MethodType.methodType(void.class));
        while (waiting().size() < 80) {
            Object gone = avatar.invoke();
            set(gone, "active", false);
            set(gone, "state", 5);
            call(waiting(), "addElement", gone);
        }
        assertTrue("all 80 customers have left", until(10000, () -> phase() == 2));
        // Left soft on the last level's end starts the ending narration, phase 0; FIRE pages it
        // until the title, 15, and the flag is set again.
        key(LSOFT);
        assertEquals("the ending narration", 0, phase());
        assertTrue(until(5000, () -> {
            key(FIRE);
            sleep(50);
            return st() != 3;
        }));
        assertTrue(waitFor(c, "gameState", 15, 5000));
        assertTrue(unlocked()[15][1]);
    }

    @Test
    public void n_missingSheetIsPrintedNotNull() {
        // With the resource missing, the first read in load throws inside its try, which prints
        // it; frames is assigned only after the clip tables, so it stays null while the sheet
        // itself is returned.
        Object sheet = call(type("unnamed.ActionSequence"), "load", "/action/none.an", new String[] {"cut"}, null);
        assertNotNull(sheet);
        assertNull(get(sheet, "frames"));
    }

    @Test
    public void z_touchLeavesTitleThenExitWithConfirm() {
        Class<?> midlet = type("com.quanevia.mc.Midlet");
        // A touch at (60, 70) leaves the title; menu item 6 asks to exit, and left soft is
        // expected to clear the static MIDlet instance.
        touch(60, 70);
        assertEquals(2, st());
        assertTrue(waitFor(c, "ignoreInput", false, 3000));
        set(c, "menuCursor", 5);
        key(RIGHT);
        key(FIRE);
        assertEquals(10, st());
        key(LSOFT);
        assertTrue(until(3000, () -> get(midlet, "instance") == null));
    }
}
