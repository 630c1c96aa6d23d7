/*
 * Plays the first level with sound off, placing towers through the build menu and forcing beasts
 * into place by setting their fields. The tests run in name order on one game and build on each
 * other: b leaves an arrow tower at row 1, column 2 and a bunker at row 3, column 2, d upgrades
 * the arrow, e sells it so the bunker becomes tower 0, and j ends with a loss.
 */
package com.quanevia.mc;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first level, sound off: cursor, towers, upgrades, selling, waves, lives, menus and the loss. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends Player {

    @BeforeClass
    public static void startFirstLevel() {
        // SOFT_R answers the sound prompt with sound off, which h relies on.
        startToTitle(SOFT_R);
        titleToMenu(0);
        play(FIRE);
        readDialogue();
    }

    static Object tower(int index) {
        // Towers are indexed in build order, and a sale moves the later towers down one place.
        return list("towerList").elementAt(index);
    }

    /** Opens the build menu on the cursor's cell, then the given keys, then confirms. */
    static void build(int... keys) {
        // With no keys the first entry is taken: an arrow tower on an empty cell, a damage upgrade
        // on the arrow.
        play(FIRE, FIRE);
        play(keys);
        play(FIRE);
    }

    /** No more beasts come, and those on the field are gone. */
    static void quietField() {
        set(canvas, "spawnCount", 10);
        set(canvas, "waveStart", Long.MAX_VALUE / 2);
        for (Object enemy : list("enemyList").toArray()) {
            set(enemy, "alive", false);
        }
        // The game drops dead beasts from the list itself, and this waits until it has.
        assertTrue(waitFor(() -> list("enemyList").isEmpty(), 3000));
    }

    /** Puts a beast just before the exit of the first level's path. */
    static void beastAtExit() {
        assertTrue(waitFor(() -> list("enemyList").size() > 0, 5000));
        // The newest beast is placed at x 464, y 80, moving along x at its own speed.
        Object enemy = list("enemyList").lastElement();
        set(enemy, "y", 80);
        set(enemy, "stepY", 0);
        set(enemy, "stepX", getInt(enemy, "speed"));
        set(enemy, "x", 464);
    }

    @Test
    public void a_cursorMovesOverTheGridAndScrollsTheMap() {
        play(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(6, getInt(canvas, "cursorCol"));
        assertEquals(5, getInt(canvas, "viewCol"));
        // The cursor reaches column 6 but viewCol stops at 5, so the map scrolls by one 32-pixel
        // cell.
        assertEquals(32, getInt(game, "scrollX"));
        play(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, DOWN);
        assertEquals(0, getInt(canvas, "cursorCol"));
        assertEquals(0, getInt(game, "scrollX"));
        assertEquals(1, getInt(canvas, "cursorRow"));
        play(UP);
        assertEquals(0, getInt(canvas, "cursorRow"));
    }

    @Test
    public void b_arrowTowersLeaveGroundBeastsAndBunkersKillThemForGold() {
        cursorTo(1, 2);
        build();
        assertEquals(1, cell(1, 2));
        // Gold goes from 20 to 10, so an arrow tower costs 10.
        assertEquals(10, getInt(game, "gold"));
        final Object arrow = tower(0);
        assertEquals(1, getInt(arrow, "kind"));
        assertTrue(waitFor(() -> ((boolean[]) get(arrow, "flags"))[0], 20000));
        // After the arrow tower's first flag is set, 2.5 seconds more must leave each beast at
        // health 30.
        sleep(2500);
        for (Object enemy : list("enemyList").toArray()) {
            assertEquals(30, getInt(enemy, "healthBar"));
        }
        play(DOWN, DOWN);
        build(DOWN);
        assertEquals(2, cell(3, 2));
        assertEquals(2, getInt(tower(1), "kind"));
        assertTrue(waitFor(() -> getInt(game, "gold") > 0, 30000));
    }

    @Test
    public void c_buildingWithoutMoneyShowsThePopup() {
        quietField();
        set(game, "gold", 0);
        play(DOWN);
        build();
        assertEquals(true, get(canvas, "noMoney"));
        assertEquals(0, cell(4, 2));
        assertEquals(2, list("towerList").size());
        assertTrue(waitFor(canvas, "noMoney", false, 4000));
    }

    @Test
    public void d_upgradesCostAndDoubleUpToTwiceThenFail() {
        set(game, "gold", 1000);
        // Three rows up from the empty row 4 to the arrow tower.
        play(UP, UP, UP);
        Object arrow = tower(0);
        build(UP);
        assertEquals(3, cell(1, 2));
        assertEquals(1000L, get(arrow, "duration"));
        // This upgrade costs 20, and the next two cost 60 together, taking gold from 980 to 920.
        assertEquals(980, getInt(game, "gold"));
        build();
        build();
        assertEquals(20, getInt(arrow, "damage"));
        assertEquals(920, getInt(game, "gold"));
        // A third damage upgrade is refused, leaving gold and damage unchanged.
        build();
        assertEquals(true, get(canvas, "showFailFx"));
        assertEquals(20, getInt(arrow, "damage"));
        assertEquals(920, getInt(game, "gold"));
        assertTrue(waitFor(canvas, "showFailFx", false, 5000));
        build(DOWN);
        assertEquals(500L, get(arrow, "duration"));
        build(DOWN, DOWN);
        build(DOWN, DOWN);
        assertEquals(4, getInt(arrow, "targetCount"));
        // From 920, the speed upgrade and two target upgrades cost 330 in all, leaving 590, and a
        // third target upgrade changes nothing.
        assertEquals(590, getInt(game, "gold"));
        build(DOWN, DOWN);
        assertEquals(4, getInt(arrow, "targetCount"));
        assertEquals(590, getInt(game, "gold"));
    }

    @Test
    public void e_sellingRefundsFourFifthsOfWhatWasSpent() {
        int spent = 10 + 1000 - 590; // the arrow tower, then its upgrades in d_
        // The cursor is still on the arrow tower from d, and FIRE, LEFT, FIRE sells it.
        play(FIRE, LEFT, FIRE);
        assertEquals(0, cell(1, 2));
        assertEquals(1, list("towerList").size());
        // Spent is 420, and 420 / 5 * 4 = 336, so gold must reach 926.
        assertEquals(590 + spent / 5 * 4, getInt(game, "gold"));
    }

    /** Stops a beast at x on the first level's path (y 80), off any turn. */
    static void park(Object beast, int x) {
        set(beast, "stepX", 0);
        set(beast, "stepY", 0);
        set(beast, "y", 80);
        set(beast, "x", x);
    }

    @Test
    public void f_aTowerKeepsHittingItsBeastWhenAnEarlierOneLeaves() {
        quietField();
        set(canvas, "spawnCount", 8);
        // Lowering spawnCount from 10 to 8 is expected to let exactly two beasts appear.
        assertTrue(waitFor(() -> list("enemyList").size() == 2, 10000));
        final Object first = list("enemyList").elementAt(0), second = list("enemyList").elementAt(1);
        park(first, 401);
        park(second, 81);
        final Object bunker = tower(0);
        // Once the bunker's first slot reads 1, the first beast is moved out at x 480.
        assertTrue(waitFor(() -> ((int[]) get(bunker, "slots"))[0] == 1, 3000));
        set(first, "x", 480);
        assertTrue(waitFor(() -> list("enemyList").size() == 1, 3000));
        final int hp = getInt(second, "healthBar");
        // The second beast must still lose health after the first has left the list.
        assertTrue(waitFor(() -> getInt(second, "healthBar") < hp, 5000));
    }

    @Test
    public void g_aBeastAtTheExitCostsALife() {
        int lives = getInt(canvas, "lives");
        set(canvas, "spawnCount", 0);
        // Setting spawnCount to 0 lets beasts come again, so beastAtExit has one to move.
        beastAtExit();
        assertTrue(waitFor(canvas, "lives", lives - 1, 3000));
    }

    @Test
    public void h_inGameMenuTogglesSoundAndResumes() {
        play(SOFT_L);
        assertEquals(11, getInt(canvas, "state"));
        // Sound starts off, so DOWN then FIRE turns it on, after which FIRE turns it off again and
        // SOFT_R resumes play.
        play(DOWN, FIRE);
        assertEquals(true, get(canvas, "soundOn"));
        play(FIRE, SOFT_R);
        assertEquals(false, get(canvas, "soundOn"));
        assertEquals(10, getInt(canvas, "state"));
    }

    @Test
    public void i_hidingPausesUntilConfirm() {
        call(canvas, "hideNotify");
        assertEquals(15, getInt(canvas, "state"));
        play(FIRE);
        assertEquals(10, getInt(canvas, "state"));
        assertEquals(2, getInt(canvas, "gameSubState"));
    }

    @Test
    public void j_losingTheLastLifeSavesAndReturnsToTheTitle() {
        set(canvas, "lives", 1);
        beastAtExit();
        // Sub-state 0 with waveWon false marks the loss, and after its text the title shows and a
        // save exists.
        assertTrue(waitFor(canvas, "gameSubState", 0, 3000));
        assertEquals(false, get(canvas, "waveWon"));
        readDialogue();
        assertTrue(waitState(2));
        assertEquals(true, call(type("unnamed.FrameSet"), "hasSave"));
    }
}
