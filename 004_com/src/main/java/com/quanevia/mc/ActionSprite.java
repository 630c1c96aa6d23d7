/*
 * Animates a sprite whose sheet and animation settings come from static tables shared by every
 * instance and indexed by spriteId. The constructor loads the sheet once. update() is called once
 * per drawn frame and moves the current frame forward on a fixed tick count.
 */
package com.quanevia.mc;

import unnamed.ImageLoader;

public final class ActionSprite extends BaseSprite {

	byte dir;
	private int tick = 0;

	/**
	 * The constructor reads argLists[spriteId] and sheetFiles[spriteId], so these tables must be
	 * filled before any ActionSprite is built.
	 */
	static String[] sheetFiles, argLists, unitNames;

	static byte[]  layers, speeds, frameCols;
	static int[]  hitPoints, rewards;
	public ActionSprite(int id) {
		super(id);
		String[] args = ImageLoader.splitString(argLists[spriteId], ',');
		// use the whole string as the only argument when splitting yields nothing
		if (args == null) {
			args = new String[] { argLists[spriteId] };
		}
		sheet = GameCanvas.loadAction(sheetFiles[spriteId], args, null);
	}

	final void update() {
		short frameCount = 0;
		try {
			frameCount = sheet.actions[action].frameCount;
			// An action change can leave frame past the new action's last frame, so it wraps to 0
			// here before frame is used.
			if (frame > frameCount - 1) {
				frame = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sprID=" + spriteId);
			System.out.println("currentAction=" + action);
			System.out.println("currentFrame=" + frame);
			System.out.println("currentDir=" + dir);
		}
		if (frameCount > 1) {
			// With the inherited speed of 2, timer runs 0, 1, 2 and then resets, so the frame
			// advances once every third call.
			if (timer < speed) {
				timer++;
			} else {
				timer = 0;
				frame = (byte) (frame == frameCount - 1 ? 0 : frame + 1);
			}
		} else {
			// A single-frame action, or one whose lookup failed and left frameCount at 0, stays on
			// frame 0.
			frame = 0;
			tick++;
		}

	}

}
