package com.quanevia.mc;

import javax.microedition.lcdui.Graphics;

import unnamed.ActionSequence;
import unnamed.ChordStore;
import unnamed.ImageLoader;
import unnamed.SlotList;

public class Sprite {

    ActionSequence sheet;
    
    int spriteId;
     
    byte frame;
    
    int subTick;
    
    int subDelay = 2;
    
    public Sprite(int spriteId) {
        this.spriteId = spriteId;
    }
    
    /**
     * Draws the current frame at the given position.
     */
    final void drawSprite(Graphics g, int x, int y) {
        try {
            // The frame is looked up in the first action only; any indexing failure is
            // printed instead of thrown.
            short spriteFrame = this.sheet.actions[0].frameIndices[this.frame];
            drawFramePieces(g, spriteFrame, this.sheet, x, y, false);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sprID=" + spriteId);
            System.out.println("currentAction=" + 0);
            System.out.println("currentFrame=" + this.frame);
        }
        
    }
    
    /**
     * Draws every piece of a frame, optionally mirrored horizontally.
     */
    private static void drawFramePieces(Graphics g, short frameId, ActionSequence sheet,
                                        int x, int y, boolean mirrored) {

        ChordStore frame = sheet.frames[frameId];
        if (frame != null) {

            for (int i = 0; i < frame.count; i++) {
                byte imageId = frame.imageIds[i];
                short clipId = frame.clipIds[i];

                // Image and clip indices out of the sheet's range are skipped silently rather
                // than drawn.
                if ((imageId < sheet.imageCount) && (clipId < sheet.clipCounts[imageId])) {
                    SlotList clip = sheet.clips[imageId][clipId];
                    
                    int offsetX = frame.offsetX[i];
                    int transformValue = frame.transforms[i];
                    if (mirrored) {
                        // When mirrored, the x offset is reflected around baseOffset and the clip
                        // width is subtracted so the clip keeps its footprint.
                        offsetX = -frame.offsetX[i] - clip.width + sheet.baseOffset;
                        transformValue = ImageLoader.transformFor(frame.transforms[i]);
                    }

                    ImageLoader.drawSlice(g, sheet.images[imageId], clip.srcX, clip.srcY, clip.width, clip.height, transformValue, x + offsetX, y + frame.offsetY[i]);
                }
            }
        }
    }
}
