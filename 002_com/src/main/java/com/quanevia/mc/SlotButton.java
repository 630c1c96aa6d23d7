package com.quanevia.mc;

public final class SlotButton {
    int level;
    int tileX;
    int tileY;
    int type;
    int direction;
    int active;

    /**
     * All five table fields start at zero.
     */
    public SlotButton() {
        level = 0;
        tileX = 0;
        tileY = 0;
        type = 0;
        direction = 0;
    }
}
