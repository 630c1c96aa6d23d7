/*
 * Plays story mode of the mahjong MIDlet against the computer, with one MIDlet run shared by every
 * test in name order. left and right are the player's and the computer's piles, and deck is the
 * table's deck. Each test waits for the player's turn with turn(), then lays out tiles through
 * MahjongRulesTest's hand() and tile() and puts ArrowGame's static state where the case begins:
 * offer() for a claim on a discard, drawn() for a check on a drawn tile. Money, skill points,
 * multipliers and unlocked maps carry over from test to test, so the order matters.
 */
package com.quanevia.mc;

import static com.quanevia.mc.MahjongRulesTest.hand;
import static com.quanevia.mc.MahjongRulesTest.tile;
import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Story mode from the menu to the table, hands against the computer, skills, results, the next stage
 * and the credits, played with keys. Hands are laid out through reflection where a deal would leave
 * them to chance.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MahjongPlayTest {
    /**
     * Key codes as the emulator delivers them; soft keys are negative.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
    /** Thirteen lone tiles: nothing in them can be claimed or completed. */
    static final int[] LONE = {30, 31, 32, 33, 34, 35, 36, 0, 4, 8, 10, 14, 18};
    static Object canvas, left, right, deck;
    static Class<?> game, arrow, pile;

    @BeforeClass
    public static void startMidlet() {
        canvas = start("com.quanevia.mc.MID", 240, 320);
        Object table = get(canvas, "table");
        left = get(table, "playerPile");
        right = get(table, "opponentPile");
        // The table's deck is handed to MahjongRulesTest as well.
        deck = MahjongRulesTest.deck = get(table, "deck");
        game = type("com.quanevia.mc.GameCanvas");
        arrow = type("com.quanevia.mc.ArrowGame");
        pile = type("com.quanevia.mc.Pile");
    }

    static void screen(int s) {
        assertTrue("screen " + s + ", not " + getInt(canvas, "screenState"), waitFor(canvas, "screenState", s, 20000));
    }

    /**
     * Waits on ArrowGame's static state and names the state it found if the wait fails.
     */
    static void state(int s) {
        assertTrue("state " + s + ", not " + st(), waitFor(arrow, "state", s, 10000));
    }

    static int st() {
        return getInt(arrow, "state");
    }

    /** Waits for the player's turn (a drawn tile in hand, settled), passing on any claim offered meanwhile. */
    static void turn() {
        // Passes only after three polls in a row, 50 ms apart, show the table ready, ArrowGame in
        // state 1 or 2, and no move made; any other poll resets the count. It fails at once if the
        // hand ends or 20 seconds pass.
        long end = System.currentTimeMillis() + 20000;
        for (int settled = 0; settled < 3; sleep(50)) {
            assertFalse("hand ended", get(canvas, "roundOver").equals(true));
            assertTrue("player's turn", System.currentTimeMillis() < end);
            boolean mine = get(canvas, "tableReady").equals(true) && (st() == 1 || st() == 2);
            settled = mine && get(arrow, "moveMade").equals(false) ? settled + 1 : 0;
            if (st() == 4) {
                // Any claim menu (state 4) met while waiting is passed with LEFT then FIRE.
                keys(50, LEFT, FIRE);
            }
        }
        MahjongRulesTest.spare = 0;
    }

    /** The computer's discard is offered to this hand: the claim menu opens. */
    static void offer(int discard, int... cells) {
        turn();
        hand(left, cells);
        set(left, "heldPiece", null);
        call(deck, "setDiscard", tile(discard));
        set(arrow, "state", 10);
        state(4);
    }

    /** This hand has just drawn the tile: the player's key runs the check on it. */
    static Object drawn(int cell, int... cells) {
        turn();
        hand(left, cells);
        Object t = tile(cell);
        // Adds the tile as the drawn one and sets state 1; the RIGHT press makes the game check
        // the hand. The tile is returned so that callers can check by identity where it ends up.
        call(left, "addDrawn", t);
        set(arrow, "state", 1);
        press(RIGHT);
        return t;
    }

    /** After a claim the hand is checked again, by the game or on the player's next key. */
    static void check() {
        // The game may reach state 2 on its own within 500 ms; otherwise a RIGHT press gets it
        // there.
        if (!waitFor(arrow, "state", 2, 500)) {
            press(RIGHT);
        }
        state(2);
    }

    /** The result panel shows this hand type (0 推倒胡, 1 青一色, 2 混一色, 3 字一色) and payout. */
    static void result(int type, int payout) {
        state(6);
        assertTrue(waitFor(pile, "handType", type, 5000));
        // The payout is compared only once winPanelDelay has passed 11.
        assertTrue(waitFor(() -> getInt(canvas, "winPanelDelay") > 11, 5000));
        assertEquals(payout, getInt(canvas, "payout"));
    }

    static void toTable() {
        keys(50, FIRE);
        assertEquals(true, get(canvas, "inDialogue"));
        // FIRE pages through the stage dialogue, at most 200 times, until screen 9 gives way to
        // table screen 5.
        for (int i = 0; i < 200 && getInt(canvas, "screenState") == 9; i++) {
            keys(40, FIRE);
        }
        screen(5);
        assertTrue(waitFor(canvas, "tableReady", true, 20000));
    }

    @Test
    public void a_storyMapLockedStageDialogueThenDeal() {
        // Starts with the sound off, then opens story mode's map screen 9.
        press(SOFT_R);
        screen(2);
        keys(50, FIRE);
        screen(9);
        keys(50, RIGHT, FIRE);
        assertEquals(1, getInt(game, "mapIndex"));
        assertEquals(true, get(canvas, "notReachedDialog"));
        // Map 1 is locked, so choosing it raises notReachedDialog. FIRE closes it and LEFT goes
        // back to map 0.
        keys(50, FIRE, LEFT);
        assertEquals(false, get(canvas, "notReachedDialog"));
        assertEquals(9, getInt(canvas, "screenState"));
        toTable();
        assertEquals(13, getInt(right, "handCount"));
        assertEquals(13, getInt(left, "handCount"));
        // With 26 tiles dealt and at least one drawn, at most 72 - 26 - 1 = 45 stay in the stock.
        assertTrue(getInt(deck, "stockBoneCount") <= 72 - 26 - 1);
        assertEquals(100, getInt(canvas, "opponentMoney"));
    }

    @Test
    public void b_drawAndDiscard() {
        Object held = drawn(22, LONE);
        state(2);
        // The computer gets lone tiles too, so it can claim nothing from the discard.
        hand(right, LONE);
        int wall = getInt(deck, "stockBoneCount");
        keys(50, RIGHT);
        assertEquals(0, getInt(left, "cursor"));
        // RIGHT brings the cursor to 0, then LEFT lands on the drawn tile and FIRE discards it.
        keys(50, LEFT, FIRE);
        assertSame(held, call(deck, "getDiscard"));
        assertNull(call(left, "getDrawn"));
        turn();
        assertEquals("the computer drew, then the player", wall - 2, getInt(deck, "stockBoneCount"));
        assertEquals(13, getInt(right, "handCount"));
        assertNull("the computer discarded", call(right, "getDrawn"));
        assertNotNull(call(left, "getDrawn"));
    }

    @Test
    public void c_computerPongsThenDiscards() {
        Object t = drawn(25, LONE);
        state(2);
        // The computer's pair of 25s lets it pong the discarded 25. It keeps 10 tiles in hand and
        // discards one of its own.
        hand(right, 25, 25, 30, 31, 32, 33, 34, 35, 36, 0, 4, 8, 11);
        keys(50, FIRE);
        assertSame(t, call(deck, "getDiscard"));
        turn();
        assertEquals(3, getInt(right, "countD"));
        assertSame(t, ((Object[]) get(right, "slotsD"))[0]);
        assertEquals(10, getInt(right, "handCount"));
        assertNull(call(right, "getDrawn"));
    }

    @Test
    public void d_pong() {
        offer(11, 11, 11, 30, 31, 32, 33, 34, 35, 36, 0, 4, 8, 18);
        // Two RIGHT steps select the pong in the claim menu. Two 11s join the discard, leaving 10
        // in hand, and after check() one tile waits to be discarded.
        keys(50, RIGHT, RIGHT, FIRE);
        assertEquals(3, getInt(left, "countD"));
        assertEquals(10, getInt(left, "handCount"));
        check();
        assertNotNull("a tile to discard", call(left, "getDrawn"));
        keys(50, FIRE);
        assertNull(call(left, "getDrawn"));
    }

    @Test
    public void e_chowChoosingTheRun() {
        offer(4, 2, 3, 5, 6, 30, 31, 32, 33, 34, 35, 36, 14, 18);
        // The 4 can complete three runs with 2, 3, 5 and 6, so choosing chow opens run selection
        // in state 5. One LEFT picks the run of 3, 4 and 5.
        keys(50, LEFT, LEFT, FIRE);
        state(5);
        assertEquals(4, getInt(left, "matchPos"));
        keys(50, LEFT, FIRE);
        Object[] run = (Object[]) get(left, "slotsC");
        for (int i = 0; i < 3; i++) {
            assertEquals(3 + i, call(run[i], "getCol"));
        }
        assertEquals(10, getInt(left, "handCount"));
        check();
        keys(50, FIRE);
    }

    @Test
    public void f_kong() {
        offer(22, 22, 22, 22, 30, 31, 32, 33, 34, 35, 36, 0, 4, 8);
        // Three 22s take the discarded 22 as an open kong; the next turn brings a replacement
        // tile.
        keys(50, RIGHT, FIRE);
        assertEquals(4, getInt(left, "countA"));
        assertEquals(10, getInt(left, "handCount"));
        turn();
        assertNotNull("a tile drawn after the kong", call(left, "getDrawn"));
    }

    @Test
    public void fa_drawnTileMakesAKongOfTheFirstOfThreePongs() {
        turn();
        hand(left, 30, 31, 32, 33);
        Object[] melds = (Object[]) get(left, "slotsD");
        for (int i = 0; i < 9; i++) {
            melds[i] = tile(new int[] {22, 11, 5}[i / 3]);
        }
        // Copies the second and third pongs before the kong, to check afterwards that they move up
        // in order into slots 0 to 5.
        Object[] others = Arrays.copyOfRange(melds, 3, 9);
        set(left, "countD", 9);
        call(left, "addDrawn", tile(22));
        set(arrow, "state", 1);
        press(RIGHT);
        state(4);
        keys(50, RIGHT, FIRE);
        assertEquals(4, getInt(left, "countA"));
        assertEquals(6, getInt(left, "countD"));
        assertArrayEquals("the other two pongs stay", others, Arrays.copyOf(melds, 6));
        turn();
    }

    @Test
    public void g_concealedKongOnEmptyTable() {
        turn();
        set(deck, "centerBoneCount", 0);
        Object t = drawn(27, 27, 27, 27, 30, 31, 32, 33, 34, 35, 36, 0, 4, 8);
        state(4);
        keys(50, RIGHT, FIRE);
        assertEquals(4, getInt(left, "countB"));
        // The drawn 27 is the first tile of the kong.
        assertSame("the drawn tile makes the kong", t, ((Object[]) get(left, "slotsB"))[0]);
        assertEquals(10, getInt(left, "handCount"));
        turn();
        Object next = call(left, "getDrawn");
        assertNotSame(t, next);
        keys(50, RIGHT, FIRE);
        assertSame("the next discard lands on the table", next, call(deck, "getDiscard"));
    }

    @Test
    public void h_pauseOnHideAndResume() {
        turn();
        int s = st();
        MIDletBridge.getMIDletAccess().pauseApp();
        screen(16);
        sleep(300);
        // While hidden on screen 16 the game state must not change; FIRE resumes table screen 5.
        assertEquals(s, st());
        keys(50, FIRE);
        screen(5);
    }

    @Test
    public void hb_computerWinsOnTheDiscard() {
        Object t = drawn(26, LONE);
        state(2);
        // The computer's hand waits only on 26, so the player's discarded 26 wins it the hand
        // (state 11). The player pays 40 and the computer's purse gains 40.
        hand(right, 0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 26);
        int money = getInt(game, "money"), purse = getInt(canvas, "opponentMoney");
        keys(50, FIRE);
        assertSame(t, call(deck, "getDiscard"));
        state(11);
        assertTrue(waitFor(canvas, "roundOver", true, 5000));
        keys(100, SOFT_R);
        assertEquals(money - 40, getInt(game, "money"));
        assertEquals(purse + 40, getInt(canvas, "opponentMoney"));
    }

    @Test
    public void i_wallEmptyEndsTheHand() {
        turn();
        int money = getInt(game, "money");
        set(deck, "stockBoneCount", 0);
        set(arrow, "state", 0);
        state(12);
        assertTrue(waitFor(canvas, "roundOver", true, 5000));
        keys(100, SOFT_R);
        assertEquals(money - 10, getInt(game, "money"));
        assertEquals(false, get(canvas, "roundOver"));
    }

    /** Opens the skill menu, moves to a skill and uses it; returns once its effect has ended. */
    static void skill(int index) {
        keys(100, SOFT_R);
        assertEquals(true, get(canvas, "skillMenuOpen"));
        // At most five DOWN presses to reach the skill before using it.
        for (int i = 0; i < 5 && getInt(canvas, "skillIndex") != index; i++) {
            keys(30, DOWN);
        }
        keys(150, FIRE);
        assertTrue(waitFor(canvas, "effectState", 0, 5000));
    }

    @Test
    public void j_skillsWithCosts() {
        turn();
        set(game, "skillPoints", 3);
        skill(0);
        assertEquals("peek costs 1", 2, getInt(game, "skillPoints"));
        assertEquals(true, get(pile, "peeked"));
        skill(2);
        assertEquals("double costs 2", 0, getInt(game, "skillPoints"));
        assertEquals(2, getInt(canvas, "skillMultiplier"));
        // With no points left peek does nothing, and the right soft key then closes the skill
        // menu.
        skill(0);
        assertEquals("no point, no peek", 0, getInt(game, "skillPoints"));
        keys(100, SOFT_R);
        assertEquals(false, get(canvas, "skillMenuOpen"));
        set(game, "money", 300);
        // With 300 money, skill 3 buys one point for 200.
        skill(3);
        assertEquals("a point costs 200", 100, getInt(game, "money"));
        assertEquals(1, getInt(game, "skillPoints"));
        set(game, "skillPoints", 4);
        Object theirs = get(right, "hand");
        skill(1);
        assertEquals("swap costs 4", 0, getInt(game, "skillPoints"));
        assertTrue(waitFor(game, "swapHands", false, 5000));
        // The swap hands the computer's hand object to the player.
        assertSame("hands swapped", theirs, get(left, "hand"));
    }

    @Test
    public void k_selfDrawnWinPaysByHandType() {
        int money = getInt(game, "money"), purse = getInt(canvas, "opponentMoney"), points = getInt(game, "skillPoints");
        drawn(17, 0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 17);
        state(4);
        keys(50, FIRE);
        // The skillMultiplier of 2 left by the double skill doubles this payout; afterwards it
        // returns to 1 and the win adds one skill point.
        result(0, 4 * 10 * 2);
        keys(100, SOFT_R);
        assertEquals(money + 80, getInt(game, "money"));
        assertEquals(purse - 80, getInt(canvas, "opponentMoney"));
        assertEquals(points + 1, getInt(game, "skillPoints"));
        assertEquals(1, getInt(canvas, "skillMultiplier"));
    }

    @Test
    public void ka_swapAfterAClaimThenDiscardPlaysOn() {
        drawn(25, LONE);
        state(2);
        hand(right, 25, 25, 30, 31, 32, 33, 34, 35, 36, 0, 4, 8, 11);
        keys(50, FIRE);
        turn();
        // The swap gives the player the computer's ponged hand of 10. With the stock emptied, the
        // discard still plays a real tile before the hand ends in state 12.
        check();
        set(game, "skillPoints", 4);
        skill(1);
        assertTrue(waitFor(game, "swapHands", false, 5000));
        assertEquals("the ponged hand of 10 is the player's", 10, getInt(left, "handCount"));
        Object held = call(left, "getDrawn");
        set(deck, "stockBoneCount", 0);
        keys(50, FIRE);
        assertSame("a real tile discarded", held, call(deck, "getDiscard"));
        state(12);
        assertTrue(waitFor(canvas, "roundOver", true, 5000));
        keys(100, SOFT_R);
    }

    @Test
    public void l_claimedWinEmptiesPurseOpensNextStage() {
        offer(5, 0, 1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 5);
        keys(50, FIRE);
        // Claiming the 5 wins hand type 1 for 80. It empties the computer's purse and moves the
        // story to map 1, and reloading the save shows that progress was stored.
        result(1, 8 * 10);
        keys(100, SOFT_R);
        assertEquals(0, getInt(canvas, "opponentMoney"));
        screen(9);
        assertEquals(1, getInt(game, "mapIndex"));
        assertEquals(0, ((int[]) get(game, "mapUnlocked"))[1]);
        set(game, "mapIndex", 0);
        call(pile, "loadSavedGame");
        assertEquals("progress saved", 1, getInt(game, "mapIndex"));
    }

    @Test
    public void m_creditsAfterLastStage() {
        ((int[]) get(game, "mapUnlocked"))[5] = 0;
        // Map 5's entry is set like map 1's after the previous win, before the next stage is
        // played; its opponent starts with 200.
        toTable();
        assertEquals(200, getInt(canvas, "opponentMoney"));
        offer(5, 0, 1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 5);
        keys(50, FIRE);
        state(6);
        assertTrue(waitFor(canvas, "roundOver", true, 5000));
        set(canvas, "opponentMoney", 10);
        keys(100, SOFT_R);
        screen(2);
        assertTrue("the credits rolled", getInt(canvas, "creditsY") < -100);
        assertEquals(0, getInt(game, "mapIndex"));
    }
}
