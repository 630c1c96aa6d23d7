package com.quanevia.game;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable sprites: holds the frame data, the current frame of action 0, and the delay
 * between frames.
 */
public class Sprite {
    unnamed.AnimationData spriteData;

    int spriteId;
    byte frame;

    int tickCounter;
    int frameDelay;

    public Sprite(int id) {
        this.spriteData = null;
        this.spriteId = 0;
        this.frame = (byte) 0;
        this.tickCounter = 0;
        // frameDelay 2 means each frame is held for three update calls.
        this.frameDelay = 2;
        this.spriteId = id;
    }

    // draws the current frame of action 0, module by module
    final void draw(Graphics g, int x, int y) {
        try {
            int frameIndex = this.frame;
            // frame indexes the frame list of action 0, which gives the id of the frame to draw.
            short frameId = this.spriteData.actions[0].frameIds[frameIndex];

            unnamed.AnimationData data = this.spriteData;
            int mirrorFlag = 0;
            int baseY = y;
            int baseX = x;
            short frameNumber = frameId;
            Graphics target = g;
            unnamed.AnimationData sourceData = data;

            unnamed.GameScreen spriteFrame = data.frames[frameNumber];
            // mirrored is always 0 here, so the flipped offset and transform branch below never
            // runs.
            int mirrored = 0;
            int drawY = baseY;
            int drawX = baseX;
            unnamed.GameScreen currentFrame = spriteFrame;
            Graphics canvas = target;
            unnamed.AnimationData sheet = sourceData;

            if (currentFrame != null) {
                for (int part = 0; part < currentFrame.moduleCount; part++) {
                    byte imageIndex = currentFrame.imageIndices[part];
                    short moduleIndex = currentFrame.moduleIndices[part];
                    // skip parts that point outside the loaded images
                    if (imageIndex < sheet.imageCount && moduleIndex < sheet.moduleCounts[imageIndex])
                    {
                        unnamed.SpriteModule module = sheet.modules[imageIndex][moduleIndex];
                        int offsetX = currentFrame.offsetX[part];
                        int transform = currentFrame.transforms[part];
                        if (mirrored != 0) {
                            // When mirrored, the module's x position is reflected within the sheet
                            // width.
                            offsetX = -currentFrame.offsetX[part] - module.width + sheet.width;
                            transform = unnamed.ImageLoader.transformFor(currentFrame.transforms[part]);
                        }
                        unnamed.ImageLoader.drawSlice(canvas, sheet.frameImages[imageIndex], module.x, module.y, module.width, module.height, transform,
                                drawX + offsetX, drawY + currentFrame.offsetY[part]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sprID=" + this.spriteId);
            System.out.println("currentAction=" + ((byte) 0));
            System.out.println("currentFrame=" + this.frame);
        }
    }
}
