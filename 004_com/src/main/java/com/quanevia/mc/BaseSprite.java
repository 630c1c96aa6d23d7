/*
 * Holds a sprite's sheet, its current action and frame, and its animation timer, and draws the
 * current frame. draw() looks up the frame set for the current action and frame and blits each
 * piece of that set from the sheet's images at the piece's offset from the anchor point. Any
 * exception during the lookup is printed along with the sprite id, action and frame, and that
 * frame is not drawn.
 */
package com.quanevia.mc;

import javax.microedition.lcdui.Graphics;

import unnamed.ClipRect;
import unnamed.FrameSet;
import unnamed.ImageLoader;
import unnamed.SpriteSheet;

public class BaseSprite {

	SpriteSheet sheet;
	int spriteId;

	byte frame, action;
	int timer, speed = 2;

	public BaseSprite(int id) {
		this.spriteId = id;
	}
	
	@SuppressWarnings("unused")
	final void draw(Graphics g, int ax, int ay) {
		try {
			// The frame id is an index into the sheet's frameSets. A null entry draws nothing.
			short frameSet = sheet.actions[action].frameIds[frame];

			int sx = ax;
			int sy = ay;
			boolean flipped = false;

			SpriteSheet cs = sheet;
			FrameSet fs = cs.frameSets[frameSet];

			if (fs != null) {
				for (int i = 0; i < fs.count; i++) {
					short si = fs.ids[i];
					byte fi = fs.layers[i];

					// A piece whose image layer or clip id falls outside the sheet's tables is
					// skipped, and the remaining pieces are still drawn.
					if (fi < cs.typeCount && si < cs.typeSizes[fi]) {

						ClipRect cr = cs.clips[fi][si];

						int blitX = fs.xs[i];
						int blitZ = fs.zs[i];

						if (flipped) {
							blitX = -fs.xs[i] - cr.width + cs.flipOffset;
							blitZ = ImageLoader.transformFor(fs.zs[i]);
						}

						// Draws the piece's clip rectangle and passes its zs entry as the drawing
						// mode. The piece is placed at the anchor plus its own x and y offsets.
						ImageLoader.drawSlice(g, cs.images[fi], cr.x, cr.y, cr.width, cr.height, blitZ, sx + blitX, sy + fs.ys[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sprID=" + spriteId);
			System.out.println("currentAction=" + action);
			System.out.println("currentFrame=" + frame);
		}
	}
}
