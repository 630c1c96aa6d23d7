/*
 * Gives a sprite a facing value, a speed and timed frame stepping on top of the base drawing code.
 * The constructor uses the sprite id to look up a sheet name and an image-list spec in static
 * tables, then loads the sheet through the canvas. animate moves the frame forward only after tick
 * has passed frameDelay.
 */
package com.quanevia.mc;

import unnamed.ImageLoader;

public final class AnimatedSprite extends SpriteBase {

    byte facing;
    private int idleTicks;
    int speed;
    static String sheetNames[];
    static String sheetSpecs[];
    static String labels[];
    static byte frameTable[];
    static byte dirTable[];

    public AnimatedSprite(int sprID) {
        super(sprID);
        speed = 8;
        idleTicks = 0;
        // spriteId was set by the super constructor, so the static tables must be filled before
        // any sprite is built; an id past their length throws here.
        String imageList = sheetSpecs[spriteId];

        String imageNames[];
        // The spec is a comma list of the sheet's image names; when split gives null the whole spec
        // is used as one name.
        if ((imageNames = ImageLoader.splitString(imageList, ',')) == null) {
            imageNames = new String[1];
            imageNames[0] = imageList;
        }

        sheet = GameCanvas.loadSpriteSheet(sheetNames[spriteId], imageNames, null);

    }

    /**
     * Both branches store the value in facing and action, but only values 4 and up reset frame.
     * setAction(2) while on frame 3 stays on frame 3, while setAction(5) starts at frame 0.
     */
    final void setAction(int nextAction) {
        if (nextAction < 4) {
            facing = (byte) nextAction;
            action = (byte) nextAction;
        } else {
            facing = (byte) nextAction;
            action = (byte) nextAction;
            frame = 0;
        }

    }

    final void animate() {
        short framesThisAction = 0;

        try {
            // A bad action index or a missing sheet throws and is caught below, which leaves
            // framesThisAction at 0 so the single-frame branch runs.
            framesThisAction = sheet.actions[action].frameCount;

            // Clamps a frame number left over from an action with more frames.
            if (frame > framesThisAction - 1) {
                frame = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();

            System.out.println("sprID=" + spriteId);
            System.out.println("currentAction=" + action);
            System.out.println("currentFrame=" + frame);
            System.out.println("currentDir=" + facing);
        }

        if (framesThisAction > 1) {
            // Each frame holds for frameDelay + 1 calls. With frameDelay 2, tick goes 0→1 and 1→2
            // on two calls, and the third call resets it and advances.
            if (tick < frameDelay) {
                tick++;
                return;
            }
            tick = 0;

            if (frame == framesThisAction - 1) {
                frame = 0;
            } else {
                frame = (byte) (frame + 1);
            }

            return;
        } else {
            // Actions with one frame, or none, stay on frame 0 and count idle calls instead.
            frame = 0;
            idleTicks++;
            return;
        }
    }
}
