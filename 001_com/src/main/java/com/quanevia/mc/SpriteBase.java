/*
 * Holds a sprite's id, its sheet, and its current action and frame, with tick counters used by
 * subclasses. drawFrame resolves action and frame to a Frame, then draws each piece's module
 * rectangle from that piece's image, offset from the given position.
 */
package com.quanevia.mc;

import javax.microedition.lcdui.Graphics;

import unnamed.Frame;
import unnamed.Rect;
import unnamed.SpriteSheet;
import unnamed.ImageLoader;

public class SpriteBase {

    /**
     * Loaded by the subclass constructor; drawFrame throws into its catch while this is null.
     */
    SpriteSheet sheet;
    int spriteId;
    byte frame;
    byte action;
    int pad1;
    int pad2;
    int tick;
    /**
     * The number of extra calls each animation frame is held in AnimatedSprite.animate.
     */
    int frameDelay = 2;

    public SpriteBase(int sprID) {
        spriteId = sprID;
    }

    /**
     * 绘制相应的动作、帧的图片
     * 
     * @param g
     * @param drawX
     *            x坐标
     * @param drawY
     *            y坐标
     */

    final void drawFrame(Graphics g, int drawX, int drawY) {
        try {
            // Two lookups: the action's frameIds maps the frame number to an index into the
            // sheet's frame table. A null entry draws nothing.
            Frame frameData = sheet.frames[sheet.actions[action].frameIds[frame]];//动作后面的【后面要加上帧号

            if (frameData != null) {

                for (int fPiece = 0; fPiece < frameData.count; fPiece++) {
                    int imageIndex = frameData.imageIndex[fPiece];
                    int moduleIndex = frameData.moduleIndex[fPiece];
                    // Pieces whose image or module index is past the loaded counts are skipped
                    // instead of throwing.
                    if (imageIndex < sheet.imageCount && moduleIndex < sheet.moduleCounts[imageIndex]) {
                        Rect module = sheet.modules[imageIndex][moduleIndex];
                        int modulePieceX = frameData.offsetX[fPiece];
                        int pieceTransform = frameData.transform[fPiece];

                        if (false) {
                            modulePieceX = -frameData.offsetX[fPiece]
                                    - module.width + sheet.frameWidth;
                            pieceTransform = ImageLoader.transformFor(frameData.transform[fPiece]);

                        }

                        // Each piece lands at the call position plus its own offset; drawX 100
                        // with offsetX -12 draws the module at x 88.
                        ImageLoader.drawSlice(g, sheet.images[imageIndex], module.x,
                                module.y, module.width, module.height,
                                pieceTransform, drawX + modulePieceX, drawY
                                + frameData.offsetY[fPiece]);
                    }
                }
            }
        } catch (Exception e) {
            // A lookup failure stops drawing partway and prints the sprite id, action and frame
            // for tracing.
            e.printStackTrace();
            System.out.println("sprID=" + spriteId);
            System.out.println("currentAction=" + action);
            System.out.println("currentFrame=" + frame);
        }
    }
}
