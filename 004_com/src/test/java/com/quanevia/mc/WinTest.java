/*
 * Wins every level of one run by forcing the waves to end, then checks the title, continue, level
 * select and a new game over the save. The tests run in name order on one game: a and b win levels
 * 0 to 3, c reloads the save, and d starts over from level 3.
 */
package com.quanevia.mc;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Winning the levels in one run, the end of the game, continue and level select, a new game over a save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WinTest extends Player {

    @BeforeClass
    public static void startFirstLevel() {
        startToTitle(SOFT_R);
        titleToMenu(0);
        play(FIRE);
        readDialogue();
    }

    static boolean[] unlocked() {
        // This is the game's own array, so the writes in c change the live unlock state.
        return (boolean[]) get(game, "levelUnlocked");
    }

    /** Beats the level and reads its win text. */
    static void winLevel() {
        beatAllWaves();
        // A waveWon of true marks a win rather than a loss, checked before the win text is read.
        assertEquals(true, get(canvas, "waveWon"));
        readDialogue();
    }

    @Test
    public void a_winningALevelUnlocksAndSavesTheNextAndStartsIt() {
        winLevel();
        // A second readDialogue gets through the next level's opening text and into play.
        readDialogue();
        assertEquals(1, getInt(canvas, "levelIndex"));
        assertTrue(unlocked()[1]);
        assertEquals(true, call(type("unnamed.FrameSet"), "hasSave"));
        assertEquals(2, getInt(canvas, "gameSubState"));
        assertEquals(3, ((byte[][]) get(get(canvas, "tileMap"), "background"))[5][5]);
    }

    @Test
    public void b_theLastLevelsWinEndsAtTheTitle() {
        winLevel();
        readDialogue();
        assertTrue(unlocked()[2]);
        winLevel();
        readDialogue();
        assertTrue(unlocked()[3]);
        assertEquals(3, getInt(canvas, "levelIndex"));
        assertEquals(2, getInt(canvas, "gameSubState"));
        winLevel();
        // After the fourth level the game returns to the title and starts no new level.
        assertTrue(waitState(2));
        titleToMenu(1);
        assertEquals(3, getInt(canvas, "state"));
    }

    @Test
    public void c_continueLoadsTheSaveIntoLevelSelectWithAllFourLevelsOpen() {
        // These are cleared in memory only, and Continue must restore both from the save.
        unlocked()[2] = false;
        unlocked()[3] = false;
        play(FIRE);
        assertEquals(5, getInt(canvas, "state"));
        assertTrue(unlocked()[2]);
        assertTrue(unlocked()[3]);
        play(UP, FIRE);
        assertTrue(waitState(10));
        assertEquals(3, getInt(canvas, "levelIndex"));
    }

    @Test
    public void d_mainMenuFromPlayAndANewGameOverTheSaveAsksFirst() {
        readDialogue();
        play(SOFT_L, DOWN, DOWN, DOWN, FIRE);
        assertEquals(13, getInt(canvas, "state"));
        play(SOFT_L);
        assertTrue(waitState(2));
        titleToMenu(0);
        play(FIRE);
        assertEquals(true, get(canvas, "showPopup"));
        play(SOFT_R);
        assertEquals(false, get(canvas, "showPopup"));
        // FIRE asks again and SOFT_L accepts, starting level 0 over the save.
        play(FIRE, SOFT_L);
        assertTrue(waitState(10));
        assertEquals(0, getInt(canvas, "levelIndex"));
    }
}
