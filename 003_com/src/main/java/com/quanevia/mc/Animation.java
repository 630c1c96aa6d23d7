/*
 * Builds an animated sprite from the static per-id tables and steps its frame over time. The
 * constructor splits the id's argument string at commas and passes the name and arguments to
 * HairSalonCanvas.loadAnimation. advanceFrame then walks the first action's frames, wrapping at
 * its frame count.
 */
package com.quanevia.mc;

import unnamed.ImageLoader;

public final class Animation extends Sprite {

    private int cycles = 0;

    static String[] spriteNames;
    
    static String[] spriteArgs;

    static String[] labels;

    static byte[] frameIndexes;

    static byte[] actionIndexes;
        
    public Animation(int spriteId) {
        super(spriteId);
        
        String[] args = ImageLoader.splitString(spriteArgs[spriteId], ',');
        // without a separator the whole argument string is the only entry
        if (args == null) {
            args = new String[1];
            args[0] = spriteArgs[spriteId];
        }
        this.sheet = HairSalonCanvas.loadAnimation(spriteNames[spriteId], args, null);
    }
    
    /**
     * Advances the animation frame.
     */
    final void advanceFrame() {
        int animLen = 0;
        try {
            animLen = this.sheet.actions[0].frameCount;
            if (this.frame > animLen - 1) {
                this.frame = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sprID=" + spriteId);
            System.out.println("currentAction=" + 0);
            System.out.println("currentFrame=" + frame);
            System.out.println("currentDir=" + 0);
        }
        
        // With subDelay 2 and subTick at 0, two calls only raise subTick and the third resets it
        // and advances, so each frame shows for three calls. With one frame or a failed lookup,
        // frame stays 0 and cycles counts the calls.
        if (animLen > 1) {
            if (subTick < subDelay) {
                subTick++;
            } else {
                subTick = 0;
                frame = (frame == animLen - 1) ? 0 : (byte) (frame + 1);
            }
        } else {
            frame = 0;
            cycles++;
        }
    }
}
