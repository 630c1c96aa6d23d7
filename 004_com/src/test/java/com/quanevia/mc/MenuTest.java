/*
 * Drives the MIDlet through its first screens with the keypad and checks each step by reading
 * canvas fields. The tests run in name order on one shared instance started in startMidlet, so
 * each begins where the last one stopped: a ends on main menu state 3, b to e each return there,
 * and f leaves a level running.
 */
package com.quanevia.mc;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A first start, sound on: prompt, splash, loading, title and the main menu's items. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Player {

    @BeforeClass
    public static void startMidlet() {
        // Started here rather than with startToTitle, so that test a can assert the prompt, splash
        // and loading one at a time.
        canvas = start("com.quanevia.mc.Midlet", 240, 320);
        game = type("com.quanevia.mc.GameCanvas");
    }

    @Test
    public void a_soundPromptSplashWithAHideAndLoadingLeadToTheTitle() {
        assertTrue(waitState(1));
        // The left soft key answers the sound prompt with sound on, as the next assertion checks.
        press(SOFT_L);
        assertTrue(waitState(110));
        assertEquals(true, get(canvas, "soundOn"));
        // Hiding during state 110 moves to 15, and FIRE must bring back 110, the state that was
        // interrupted.
        call(canvas, "hideNotify");
        assertEquals(15, getInt(canvas, "state"));
        play(FIRE);
        assertEquals(110, getInt(canvas, "state"));
        assertTrue(waitState(12));
        assertTrue(waitState(2));
        assertNotNull(get(canvas, "menuChaImage"));
        titleToMenu(0);
        assertEquals(3, getInt(canvas, "state"));
    }

    @Test
    public void b_continueWithoutASaveShowsANoticeThatCloses() {
        // This expects that no save exists yet, and the notice must close by itself within six
        // seconds.
        menuRow(1);
        play(FIRE);
        assertEquals(true, get(canvas, "showPopup"));
        assertTrue(waitFor(canvas, "showPopup", false, 6000));
        assertEquals(3, getInt(canvas, "state"));
    }

    @Test
    public void c_soundSettingTogglesTheTune() {
        menuRow(3);
        play(FIRE);
        assertEquals(false, get(canvas, "soundOn"));
        // A second toggle turns sound back on, so the later tests keep the starting setting.
        play(FIRE);
        assertEquals(true, get(canvas, "soundOn"));
    }

    @Test
    public void d_helpAndAboutShowTheirTextsAndGoBack() {
        menuRow(4);
        play(FIRE);
        assertEquals(7, getInt(canvas, "state"));
        assertTrue(((String[]) get(canvas, "helpLines")).length > 1);
        play(SOFT_R);
        assertEquals(3, getInt(canvas, "state"));
        menuRow(5);
        play(FIRE);
        assertEquals(8, getInt(canvas, "state"));
        play(SOFT_R);
        assertEquals(3, getInt(canvas, "state"));
    }

    @Test
    public void e_moreGamesAndExitAskFirst() {
        menuRow(2);
        play(FIRE);
        assertEquals(111, getInt(canvas, "state"));
        play(SOFT_R);
        assertEquals(3, getInt(canvas, "state"));
        menuRow(6);
        play(FIRE);
        assertEquals(13, getInt(canvas, "state"));
        play(SOFT_R);
        assertEquals(3, getInt(canvas, "state"));
        // Exit was only asked and then cancelled, so the MIDlet's static instance is still set.
        assertNotNull(get(type("com.quanevia.mc.Midlet"), "instance"));
    }

    @Test
    public void f_newGameLoadsTheFirstLevelAndItsDialogue() {
        menuRow(0);
        play(FIRE);
        assertTrue(waitState(10));
        assertEquals(0, getInt(canvas, "levelIndex"));
        // Gold 20, lives 20 and wave count 1 are the level's starting values, each polled for up
        // to three seconds.
        assertTrue(waitFor(game, "gold", 20, 3000));
        assertTrue(waitFor(canvas, "lives", 20, 3000));
        assertTrue(waitFor(game, "waveCount", 1, 3000));
        readDialogue();
        assertEquals(2, getInt(canvas, "gameSubState"));
        assertEquals(3, ((byte[][]) get(get(canvas, "tileMap"), "background"))[9][5]);
        assertTrue(waitFor(() -> list("enemyList").size() > 0, 5000));
    }
}
