package com.quanevia.game;

import static harness.Emulator.*;

import java.util.Vector;
import java.util.concurrent.Callable;

/** Drives the salon MIDlet as a player: keys in, the running canvas's fields out. */
class Salon {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static Object canvas;

    static void startGame() {
        canvas = start("com.quanevia.game.Midlet", 240, 320);
    }

    static int field(String name) {
        Object v = get(canvas, name);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    static boolean flag(String name) {
        return (Boolean) get(canvas, name);
    }

    static boolean flag(Object o, String name) {
        return (Boolean) get(o, name);
    }

    static void key(int... codes) {
        keys(150, codes);
    }

    static boolean until(String name, int value, long ms) {
        return waitFor(canvas, name, value, ms);
    }

    static boolean until(Callable<Boolean> c) {
        return waitFor(c, 30000);
    }

    static Vector roles() {
        return (Vector) get(canvas, "roles");
    }

    static int state(Object role) {
        return getInt(role, "state");
    }

    /** The first customer in that state, or null. */
    static Object roleIn(int state) {
        Vector v = roles();
        for (int i = 0; i < v.size(); i++) {
            if (state(v.elementAt(i)) == state) {
                return v.elementAt(i);
            }
        }
        return null;
    }

    static boolean slotFree(int i) {
        return (Boolean) get(((Vector) get(canvas, "slots")).elementAt(i), "free");
    }

    /** Moves the seat cursor to seat i (left/right step through the nine seats). */
    static void cursorTo(int i) {
        while (field("seatIndex") != i) {
            key(field("seatIndex") < i ? RIGHT : LEFT);
        }
    }

    /** From the sound prompt through logo and loading to the main menu, ready for keys. */
    static void toMenu(int soundKey) {
        key(soundKey);
        toMenu();
    }

    /** From the logo through loading to the main menu, ready for keys. */
    static void toMenu() {
        until("scene", 15, 20000);
        key(FIRE);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return field("scene") == 2 && !flag("menuSliding");
            }
        });
    }

    /** Chooses menu item i with the arrows and fire. */
    static void menu(int i) {
        while (field("menuIndex") != i) {
            key(field("menuIndex") < i ? DOWN : UP);
        }
        key(FIRE);
    }
}
