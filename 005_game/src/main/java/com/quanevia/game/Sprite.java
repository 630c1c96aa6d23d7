/*
 * Draws one animation frame from loaded sprite data and holds the frame counters that a subclass
 * such as AnimatedSprite advances. The constructor only records the id and sets frameDelay;
 * spriteData stays null until a subclass loads it, so an earlier draw ends in the catch, which
 * prints the id and frame. draw looks up the frame id for action 0 at the current frame, then
 * paints each module of that frame through ImageLoader.drawSlice at the given point plus the
 * module's offsets. tickCounter and frameDelay are read only by the subclass's update.
 */
package com.quanevia.game;

import javax.microedition.lcdui.Graphics;

public class Sprite {
    unnamed.AnimationData spriteData;

    int spriteId;
    /**
     * Index into action 0's frame list; AnimatedSprite.update wraps it back to 0.
     */
    byte frame;

    int tickCounter;
    int frameDelay;

    public Sprite(int id) {
        this.spriteData = null;
        this.spriteId = 0;
        this.frame = 0;
        this.tickCounter = 0;
        // frameDelay 2 means each frame is held for three update calls.
        this.frameDelay = 2;
        this.spriteId = id;
    }

    // draws the current frame of action 0, module by module
    final void draw(Graphics g, int x, int y) {
        try {
            short frameId = this.spriteData.actions[0].frameIds[this.frame];

            unnamed.AnimationData sheet = this.spriteData;

            unnamed.GameScreen currentFrame = sheet.frames[frameId];
            int mirrored = 0;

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
                            offsetX = -currentFrame.offsetX[part] - module.width + sheet.width;
                            transform = unnamed.ImageLoader.transformFor(currentFrame.transforms[part]);
                        }
                        unnamed.ImageLoader.drawSlice(g, sheet.frameImages[imageIndex], module.x, module.y, module.width, module.height, transform,
                                x + offsetX, y + currentFrame.offsetY[part]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sprID=" + this.spriteId);
            System.out.println("currentAction=" + 0);
            System.out.println("currentFrame=" + this.frame);
        }
    }
}
