package com.quanevia.mc;

/**
 * Starts alive with fixed sizes, type 0 and frame 0; init later sets the position and the type.
 */
public final class Effect {
    int rise = 0;
    int x = 0, y = 0;
    int plusWidth, plusHeight, minusWidth, minusHeight;
    int type;
    int frame;
    boolean alive;

    public final void init(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    public Effect() {
        this.plusWidth = 79;
        this.plusHeight = 23;
        this.minusWidth = 66;
        this.minusHeight = 22;
        this.type = 0;
        this.frame = 0;
        this.alive = true;
    }
}
