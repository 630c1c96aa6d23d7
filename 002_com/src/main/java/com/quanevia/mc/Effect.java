package com.quanevia.mc;

/**
 * Starts active with fixed limits, zero scale and phase; setPosition later replaces offset and
 * scale.
 */
public final class Effect {
    int count = 0;
    int offsetX = 0, offsetY = 0;
    int limitA, limitB, limitC, limitD;
    int scale;
    int phase;
    boolean active;

    public final void setPosition(int x, int y, int scale) {
        this.offsetX = x;
        this.offsetY = y;
        this.scale = scale;
    }

    public Effect() {
        this.limitA = 79;
        this.limitB = 23;
        this.limitC = 66;
        this.limitD = 22;
        this.scale = 0;
        this.phase = 0;
        this.active = true;
    }
}
