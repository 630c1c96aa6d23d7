package com.quanevia.mc;

/**
 * A truck waiting at a bay: where it is drawn, the cell it takes cargo from, its side and the
 * colour it accepts.
 */
public final class Truck {
    int x, y;
    int tileX, tileY;
    int facing;          // 1 = drawn mirrored
    int color;
    boolean moving;
    int loaded;
    int bobTick;
    /**
     * Nothing in this class sets a field, so all of them start at 0 or false.
     */
    int level, forwardStep, backStep, startX, startY, phase;
}
