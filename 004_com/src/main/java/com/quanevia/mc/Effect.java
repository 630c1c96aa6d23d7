package com.quanevia.mc;

import javax.microedition.lcdui.Graphics;

public final class Effect {

	public int damage = 0, targetCount = 1;
	public boolean[] flags = new boolean[4];
	public int[] slots = new int[]{-1, -1, -1, -1};
	public long duration = 0L;
	public int kind = 0;
	public int frame = 0;
	public int col = 0;
	public int row = 0;
	public long startTime = 0L;
	public long lastTime = 0L;	
	public int delay = 0;
	public int layer = 0;
	public boolean active = true;
	public int[] upgrades = new int[3];
	public int spent = 0;

	/**
	 * The damage, targetCount and duration arguments are ignored; every effect starts with damage 5
	 * and duration 2000 ms.
	 */
	public final void start(int damage, int targetCount, long duration, int kind, int col, int row) {
		this.damage = 5;
		this.duration = 2000L;
		this.kind = kind;
		frame = 0;
		this.col = col;
		this.row = row;
		// Kinds 1, 3 and 4 use layer 1; every other kind uses layer 0.
		if (this.kind == 1 || this.kind == 3 || this.kind == 4) {
			layer = 1;
		} else {
			layer = 0;
		}
		startTime = System.currentTimeMillis();
        lastTime = System.currentTimeMillis();
		dir = 1;
	}

	/**
	 * Kind must be 1 to 6; it indexes the size tables and tower images with kind - 1, and any
	 * other kind draws nothing.
	 */
	public final void paint(Graphics g) {
		final int[] EFFECT_W = { 36, 34, 34, 30, 27, 25 }, EFFECT_H = { 48, 32,
				48, 46, 32, 32 };
		// the image is a horizontal strip; dir selects which frame shows through the clip
		if (kind == 1 || kind == 3 || kind == 4) {
			// Kinds 1, 3 and 4 are drawn at the tile's top edge, while the others are shifted 16
			// pixels down.
			g.setClip(32 * col + 16
					- GameCanvas.scrollX, 32 * row, EFFECT_W[kind - 1],
					EFFECT_H[kind - 1]);
			// Shifting the strip left by dir frame widths puts frame dir under the clip, so dir 2
			// on kind 1 shifts by 72 pixels.
			g.drawImage(GameCanvas.towerImages[kind - 1], 32 * col + 16
					- GameCanvas.scrollX - dir * EFFECT_W[kind - 1], 32 * row, Graphics.TOP
					| Graphics.LEFT);
		} else if (kind == 2 || kind == 5 || kind == 6) {
			g.setClip(32 * col + 16
					- GameCanvas.scrollX, 32 * row + 16, EFFECT_W[kind - 1],
					EFFECT_H[kind - 1]);
			g.drawImage(GameCanvas.towerImages[kind - 1], 32 * col + 16
					- GameCanvas.scrollX - dir * EFFECT_W[kind - 1], 32 * row + 16,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public int dir;

	public final void setDir(int dir) {
		this.dir = dir;
	}

}
