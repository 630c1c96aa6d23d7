/*
 * Tests the mahjong pile's hand rules on the running game's own objects, using the harness's
 * reflection calls because the game's classes live in the MIDlet's class loader. The class setup
 * starts the MIDlet once and keeps the table, the player's pile and the deck in static fields.
 * Each test resets the pile, builds a hand with hand(), makes claim tiles with tile() or can(),
 * then calls the pile's rule and meld methods and checks its counts, slots and drawn tile.
 */
package com.quanevia.mc;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the hand rests on, on the game's own piles and bones (the MIDlet waits at its sound prompt). */
public class MahjongRulesTest {
    static Object table, left, deck;
    /**
     * Index of the next unused bone in the deck's stockBones, read and advanced by tile().
     */
    static int spare;

    @BeforeClass
    public static void startMidlet() {
        table = get(start("com.quanevia.mc.MID", 240, 320), "table");
        left = get(table, "playerPile");
        deck = get(table, "deck");
    }

    @Before
    public void clearPile() {
        // The pile's own clear runs before each test, and spare goes back to 0, so tile() reuses
        // the same bones from the start of stockBones and gives each one a new cell.
        call(left, "clear");
        spare = 0;
    }

    /** A pile's hand becomes these tiles (row * 10 + col each), sorted; its melds are emptied. */
    static void hand(Object pile, int... cells) {
        // The pile's live hand array, so writes land in the pile itself; entries past cells.length
        // keep what they held, and only handCount says how many count.
        Object[] bones = (Object[]) get(pile, "hand");
        for (int i = 0; i < cells.length; i++) {
            bones[i] = tile(cells[i]);
        }
        // Only the four meld counts are zeroed; bones already in the meld slot arrays stay there.
        for (String n : new String[] {"countA", "countB", "countC", "countD"}) {
            set(pile, n, 0);
        }
        set(pile, "handCount", cells.length);
        // The hand is sorted after handCount is set; for example, 1, 2, 3, 14, ..., 33, 5 ends
        // with 5 at index 3, which the discard test relies on.
        call(pile, "sort");
    }

    /** The next bone from the bottom of the wall (drawn last), set to the cell. */
    static Object tile(int cell) {
        // Each call returns a different bone object; asking for more bones than stockBones holds
        // throws. Cell 27 becomes row 2, column 7.
        Object b = ((Object[]) get(deck, "stockBones"))[spare++];
        call(b, "setCell", cell / 10, cell % 10);
        return b;
    }

    /**
     * Uses up one bone per call, because the tile is made fresh each time.
     */
    static boolean can(String rule, int cell) {
        return (Boolean) call(left, rule, tile(cell));
    }

    @Test
    public void winNeedsEveryTileInTripletsOrRunsAndOnePair() {
        // Runs 1-2-3 and 14-15-16 plus triplets 27 and 33 leave a single 5, so a drawn 5 makes the
        // pair and a 6 leaves two stray tiles.
        hand(left, 1, 2, 3, 14, 15, 16, 27, 27, 27, 33, 33, 33, 5);
        assertTrue(can("canWin", 5));
        assertFalse(can("canWin", 6));
        // With the pair 33 33 already in place, 4 and 5 need a third tile: 3 gives 3-4-5 beside
        // 1-2-3, 6 gives 4-5-6, and 8 fits nowhere.
        hand(left, 1, 2, 3, 14, 15, 16, 27, 27, 27, 33, 33, 4, 5);
        assertTrue(can("canWin", 3));
        assertTrue(can("canWin", 6));
        assertFalse(can("canWin", 8));
        hand(left, 1, 2, 3, 14, 15, 16, 27, 27, 27, 33, 33, 30, 31);
        assertFalse("honours make no runs", can("canWin", 32));
    }

    @Test
    public void claimsAskForTheRightTilesInHand() {
        // The pair 11 allows a pong but not a kong, and the triplet 22 allows both kinds of kong.
        // A claimed 5 completes 3-4-5 and an 8 completes 6-7-8. A 0 has no 1 or 2 beside it, and
        // 12 has only 11s in its row.
        hand(left, 11, 11, 22, 22, 22, 3, 4, 6, 7, 30, 31, 32, 36);
        assertTrue(can("canPong", 11));
        assertFalse(can("canPong", 30));
        assertTrue(can("canKong", 22));
        assertFalse(can("canKong", 11));
        assertTrue(can("canConcealedKong", 22));
        assertFalse(can("canConcealedKong", 11));
        assertTrue(can("canChow", 5));
        assertTrue(can("canChow", 8));
        assertFalse(can("canChow", 0));
        assertFalse(can("canChow", 12));
        assertFalse("no run of honours", can("canChow", 30));
    }

    @Test
    public void chowTakesTheChosenRun() {
        // A 5 can complete three runs here: 3-4-5, 4-5-6 and 5-6-7. Three forward moves bring
        // matchPos from 4 to 0, and one move back selects the run the loop then checks, columns 4,
        // 5 and 6.
        hand(left, 3, 4, 6, 7, 30, 31, 32, 33, 34, 35, 36, 14, 18);
        Object five = tile(5);
        assertTrue((Boolean) call(left, "canChow", five));
        assertEquals(4, getInt(left, "matchPos"));
        call(left, "moveChowSelection", true);
        call(left, "moveChowSelection", true);
        call(left, "moveChowSelection", true);
        assertEquals(0, getInt(left, "matchPos"));
        call(left, "moveChowSelection", false);
        call(left, "chow", five);
        Object[] run = (Object[]) get(left, "slotsC");
        for (int i = 0; i < 3; i++) {
            assertEquals(4 + i, call(run[i], "getCol"));
        }
        // 13 tiles less the 4 and the 6 leave 11; one of them is held as the drawn tile to
        // discard, so 10 stay counted.
        assertEquals(10, getInt(left, "handCount"));
        assertNotNull("the last tile is left to discard", call(left, "getDrawn"));
    }

    @Test
    public void pongKongAndConcealedKongMoveTilesOutOfTheHand() {
        // The pong takes the two 11s, and one tile is held out to discard, so 13 becomes 10. The
        // kong then takes the three 22s, leaving 7.
        hand(left, 11, 11, 22, 22, 22, 3, 4, 6, 7, 30, 31, 32, 36);
        Object eleven = tile(11);
        call(left, "canPong", eleven);
        call(left, "pong", eleven);
        assertEquals(3, getInt(left, "countD"));
        assertEquals(10, getInt(left, "handCount"));
        call(left, "sort");
        set(left, "heldPiece", null);
        Object two = tile(22);
        assertTrue((Boolean) call(left, "canKong", two));
        call(left, "kong", two, null);
        assertEquals(4, getInt(left, "countA"));
        assertEquals(7, getInt(left, "handCount"));
        assertNull(call(left, "getDrawn"));

        // For a concealed kong the drawn bone itself leads slotsB, followed by the hand's three
        // 22s, so 13 becomes 10.
        hand(left, 22, 22, 22, 3, 4, 6, 7, 30, 31, 32, 33, 34, 36);
        Object drawn = tile(22);
        call(left, "addDrawn", drawn);
        assertTrue((Boolean) call(left, "canConcealedKong", drawn));
        call(left, "concealedKong", drawn);
        Object[] kong = (Object[]) get(left, "slotsB");
        assertSame(drawn, kong[0]);
        for (int i = 1; i < 4; i++) {
            assertEquals(22, 10 * (Integer) call(kong[i], "getRow") + (Integer) call(kong[i], "getCol"));
        }
        assertEquals(10, getInt(left, "handCount"));
    }

    @Test
    public void kongOnAPongAmongTheMeldsTakesThatPongAndLeavesTheHand() {
        // Two pongs are laid in slotsD: 22 22 22 first, then 11 11 11.
        hand(left, 3, 4, 6, 7, 30, 31, 32, 33, 34, 36);
        Object[] melds = (Object[]) get(left, "slotsD");
        for (int i = 0; i < 6; i++) {
            melds[i] = tile(i < 3 ? 22 : 11);
        }
        set(left, "countD", 6);
        Object[] pong = {melds[0], melds[1], melds[2]}, other = {melds[3], melds[4], melds[5]};
        Object two = tile(22);
        Class<?> game = type("com.quanevia.mc.ArrowGame");
        set(game, "state", 1);
        assertTrue((Boolean) call(left, "canKong", two));
        set(game, "state", 0);
        call(left, "kong", two, null);
        Object[] kong = (Object[]) get(left, "slotsA");
        assertSame(two, kong[0]);
        for (int i = 0; i < 3; i++) {
            assertSame("the pong's tiles make the kong", pong[i], kong[i + 1]);
            assertSame("the other pong stays", other[i], melds[i]);
        }
        assertEquals(3, getInt(left, "countD"));
        assertEquals(10, getInt(left, "handCount"));
    }

    @Test
    public void computerDiscardsTheFirstTileThatFitsNowhere() {
        // Sorted, the hand has 5 at index 3 as the only tile outside a meld. It is found before
        // the drawn 30, and the drawn tile moves into its slot.
        hand(left, 1, 2, 3, 14, 15, 16, 27, 27, 27, 33, 33, 33, 5);
        Object[] bones = (Object[]) get(left, "hand");
        Object five = bones[3], stray = tile(30);
        call(left, "addDrawn", stray);
        assertSame(five, call(left, "chooseDiscard"));
        assertSame("the drawn tile takes its place", stray, bones[3]);
        assertNull(call(left, "getDrawn"));
        // Drawing a second 5 completes the hand as the pair, so there is nothing to discard.
        hand(left, 1, 2, 3, 14, 15, 16, 27, 27, 27, 33, 33, 33, 5);
        call(left, "addDrawn", tile(5));
        assertNull("a complete hand has nothing to discard", call(left, "chooseDiscard"));
    }

    @Test
    public void tableDiscardsNeverCountBelowZero() throws Exception {
        call(deck, "shuffle");
        assertNull(call(deck, "getDiscard"));
        Class<?> game = type("com.quanevia.mc.ArrowGame");
        set(game, "moveMade", true);
        // The paint draws onto a mutable 240x320 off-screen image; with no discard on the table,
        // moveMade still ends up cleared.
        call(deck, "paintTable", Image.createImage(240, 320).getGraphics(), 240);
        assertFalse(get(game, "moveMade").equals(true));
        Object a = tile(1), b = tile(2);
        call(deck, "setDiscard", a);
        // b lies on top of a; painting with moveMade set removes b and shows a again.
        call(deck, "setDiscard", b);
        assertSame(b, call(deck, "getDiscard"));
        set(game, "moveMade", true);
        call(deck, "paintTable", Image.createImage(240, 320).getGraphics(), 240);
        assertSame("a claimed discard leaves the table", a, call(deck, "getDiscard"));
    }

    @Test
    public void saveAndLoadRoundTrip() {
        Class<?> canvas = type("com.quanevia.mc.GameCanvas");
        Class<?> pile = type("com.quanevia.mc.Pile");
        // The live static array, so changing maps[1] here changes what saveGame writes.
        int[] maps = (int[]) get(canvas, "mapUnlocked");
        set(canvas, "mapIndex", 3);
        set(canvas, "money", 456);
        set(canvas, "skillPoints", 5);
        maps[1] = 0;
        call(pile, "saveGame");
        assertTrue((Boolean) call(pile, "hasSavedGame"));
        set(canvas, "mapIndex", 0);
        set(canvas, "money", 100);
        set(canvas, "skillPoints", 3);
        maps[1] = 1;
        call(pile, "loadSavedGame");
        assertEquals(3, getInt(canvas, "mapIndex"));
        assertEquals(456, getInt(canvas, "money"));
        assertEquals(5, getInt(canvas, "skillPoints"));
        assertEquals(0, maps[1]);
        // maps[2] is never set in this test and is expected back as 2.
        assertEquals(2, maps[2]);
    }
}
