package com.quanevia.mc;

import static harness.Emulator.*;

import java.util.Vector;

/** Plays 004 from its Midlet with the keypad, as a player does. */
abstract class Player {

    /**
     * Negative codes, as the harness sends them for arrows, fire and the soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
    static Object canvas;
    static Class<?> game;

    /** Starts the MIDlet, answers the sound prompt and waits through splash and loading for the title. */
    static void startToTitle(int soundKey) {
        canvas = start("com.quanevia.mc.Midlet", 240, 320);
        game = type("com.quanevia.mc.GameCanvas");
        // The results are ignored here; a start that never reaches the title fails the first
        // assert that follows.
        waitState(1);
        press(soundKey);
        waitState(2);
    }

    static boolean waitState(int state) {
        return waitFor(canvas, "state", state, 20000);
    }

    /** Keys 200 ms apart: the game thread reads one key a 90 ms frame. */
    static void play(int... keyCodes) {
        keys(200, keyCodes);
    }

    /** From the title: any key, then the main menu row. */
    static void titleToMenu(int index) {
        play(FIRE);
        waitState(3);
        // The highlight moves only after the title-to-menu transition has ended.
        waitFor(game, "transitioning", false, 5000);
        menuRow(index);
    }

    /** Moves the highlight on the main menu. */
    static void menuRow(int index) {
        // At most 10 steps, so a row it can never reach ends the loop rather than hanging.
        for (int i = 0; i < 10 && getInt(canvas, "menuIndex") != index; i++) {
            play(getInt(canvas, "menuIndex") < index ? DOWN : UP);
        }
    }

    /** In a level: confirms through the dialogue until play (sub-state 2) or another state. */
    static void readDialogue() {
        waitState(10);
        // At most 40 confirms; the loop also stops once the state leaves 10, as after a last win.
        for (int i = 0; i < 40 && getInt(canvas, "state") == 10 && getInt(canvas, "gameSubState") != 2; i++) {
            play(FIRE);
        }
    }

    /** Moves the play cursor from row 0, column 0 (at most 5 columns: no scroll). */
    static void cursorTo(int row, int col) {
        for (int i = 0; i < row; i++) {
            play(DOWN);
        }
        for (int i = 0; i < col; i++) {
            play(RIGHT);
        }
    }

    static int cell(int row, int col) {
        // mapGrid is indexed [row][col].
        return ((int[][]) get(game, "mapGrid"))[row][col];
    }

    static Vector list(String name) {
        return (Vector) get(game, name);
    }

    /** Ends the waves: the field is cleared after the last spawn, as when wave 30 is beaten. */
    static void beatAllWaves() {
        set(canvas, "spawnCount", 10);
        set(canvas, "spawningDone", true);
        for (Object enemy : list("enemyList").toArray()) {
            set(enemy, "alive", false);
        }
        waitFor(canvas, "gameSubState", 0, 3000);
    }
}
