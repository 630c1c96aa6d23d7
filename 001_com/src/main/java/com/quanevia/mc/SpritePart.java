/*
 * Plain holder for one source rectangle, its draw offset and a flip flag, plus a visible flag that
 * starts true.
 */
package com.quanevia.mc;

public final class SpritePart {
    int srcX;
    int srcY;
    int width;
    int height;
    boolean flipped;
    int offsetX;
    int offsetY;
    boolean visible;

    /**
     * Arguments come as x, y, flip, offset x, width, height, offset y, which is not the field
     * order, so callers must match it.
     */
    public SpritePart(int x, int y, boolean flip, int offx, int w, int h,
            int offy) {
        srcX = 0;
        srcY = 0;
        width = 0;
        height = 0;
        flipped = false;
        offsetX = 0;
        offsetY = 0;
        visible = true;
        srcX = x;
        srcY = y;
        flipped = flip;
        offsetX = offx;
        width = w;
        height = h;
        offsetY = offy;
    }
}
