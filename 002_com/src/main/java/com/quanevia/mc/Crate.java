package com.quanevia.mc;

/**
 * A truck waiting at a bay: where it is drawn, the cell it takes cargo from, its side and the
 * colour it accepts.
 */
public final class Crate {
    int x, y;
    int tileX, tileY;
    int facing;          // 1 = drawn mirrored
    int color;
    boolean leaving;
    int loaded;
    int bobTick;
    int level, forwardStep, backStep, startX, startY, phase;
}
