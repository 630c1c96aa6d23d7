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
            // The frame is looked up in the first frames entry only; any indexing failure is
            // printed instead of thrown.
            short spriteFrame = this.sheet.frames[0].frameIndices[this.frame];
            DrawFrameLayers(g, spriteFrame, this.sheet, x, y, false);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sprID=" + spriteId);
            System.out.println("currentAction=" + 0);
            System.out.println("currentFrame=" + this.frame);
        }
        
    }
    
    /**
     * Draws every slice of a frame, optionally mirrored horizontally.
     */
    private static void DrawFrameLayers(Graphics g, short frame, ActionSequence sheet,
                                        int x, int y, boolean mirrored) {

        ChordStore frame2 = sheet.layers[frame];
        if (frame2 != null) {

            for (int i = 0; i < frame2.count; i++) {
                byte layer = frame2.byteValues[i];
                short slice = frame2.shortValues[i];

                // Layer and slice indices out of the sheet's range are skipped silently rather
                // than drawn.
                if ((layer < sheet.layerCount) && (slice < sheet.sliceCounts[layer])) {
                    SlotList slotList = sheet.slices[layer][slice];
                    
                    int mirrorOffsetX = frame2.shortIndices[i];
                    int transformValue = frame2.byteFlags[i];
                    if (mirrored) {
                        // When mirrored, the x offset is reflected around baseOffset and the slice
                        // width is subtracted so the slice keeps its footprint.
                        mirrorOffsetX = -frame2.shortIndices[i] - slotList.width + sheet.baseOffset;
                        transformValue = ImageLoader.transformFor(frame2.byteFlags[i]);
                    }

                    ImageLoader.drawSlice(g, sheet.images[layer], slotList.srcX, slotList.srcY, slotList.width, slotList.height, transformValue, x + mirrorOffsetX, y + frame2.shortOffsets[i]);
                }
            }
        }
    }
}
