package com.quanevia.mc;

/**
 * One piece of cargo on the belts: its colour, position, centre and step per frame.
 */
public final class Cargo {
    boolean active;
    int color;
    int x, y;
    int centerX, centerY;
    int dx, dy;

    /**
     * Takes the colour and enters at the spawn cell (7, 19), moving up; the maps start a belt
     * there.
     */
    public final void init(int color) {
        this.color = color;
        this.active = true;
        // The spawn cell (7, 19) on 16-pixel cells gives 7*16 = 112 and 19*16 = 304. The centre is
        // half a cell further on.
        this.x = 112;
        this.y = 304;
        this.centerX = this.x + 8;
        this.centerY = this.y + 8;
        this.dx = 0;
        // The cargo moves up 2 pixels per frame.
        this.dy = -2;
    }
}
