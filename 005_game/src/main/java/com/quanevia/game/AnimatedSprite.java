package com.quanevia.game;

/**
 * A looping sprite that only plays action 0; frame data comes from the static tables, indexed by
 * sprite id.
 */
public final class AnimatedSprite extends Sprite {

	private int loopCount; // number of times animation completed a full loop

	static String[] spriteFiles; // sprite sheet references
	static String[] imageLists; // comma-separated image names of each sheet
	static String[] names; // sprite names
	static byte[] spriteBytes;
	static byte[] frameBytes;

	public AnimatedSprite(int id) {
		super(id);
		this.loopCount = 0;
		// spriteFiles and imageLists must be filled, and must hold this id, before any
		// AnimatedSprite is built.
		String file = AnimatedSprite.spriteFiles[this.spriteId];
		String images = AnimatedSprite.imageLists[this.spriteId];
		String[] imageNames = null;
		// When split returns null, the whole image list is used as a single entry.
		if ((imageNames = unnamed.ImageLoader
				.splitString(images, ',')) == null) {
			(imageNames = new String[1])[0] = images;
		}
		this.spriteData = GameCanvas.loadAnimation(file, imageNames, null);
	}

	final void update() {
		short frameCount = 0;
		try {
			frameCount = this.spriteData.actions[0].frameCount;
			// Clamps a frame that is out of range, which can happen when the action has fewer
			// frames than an earlier one.
			if (this.frame > frameCount - 1) {
				this.frame = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sprID=" + this.spriteId);
			System.out.println("currentAction=" + 0);
			System.out.println("currentFrame=" + this.frame);
			System.out.println("currentDir=" + 0);
		}

		// The frame moves on only every frameDelay+1 calls; with frameDelay 2 that is each third
		// call.
		if (frameCount > 1) {
			if (this.tickCounter < this.frameDelay) {
				++this.tickCounter;
				return;
			}

			this.tickCounter = 0;
			if (this.frame == frameCount - 1) {
				this.frame = 0;
				++this.loopCount;
			} else {
				++this.frame;
			}

			return;
		}

		// A one-frame or empty action stays on frame 0 and counts a loop on every call.
		this.frame = 0;
		++this.loopCount;
	}
}
