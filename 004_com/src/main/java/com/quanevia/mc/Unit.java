package com.quanevia.mc;

import javax.microedition.lcdui.Graphics;

public final class Unit {

	int phase = 30, baseSpeed = 0;
	int cooldown = 0;
	int maxHp = 0;
	int x = 0;
	int y = 0;
	int lastX = 0;
	int lastY = 0;
	int delta = 0;
	boolean attacking = true;
	int hits = 0;
	ActionSprite body = null, attack = null;

	public final void setY(int y) {
		this.y = y;
	}

	/**
	 * Draws the shadow, body and a bar clipped to cooldown pixels wide, so cooldown is both timer
	 * and bar width.
	 */
	public final void paint(Graphics g) {
		body.update();
		g.setClip(0, 0, 240, 320);
		g.drawImage(GameCanvas.shadowBlobImage, x - GameCanvas.scrollX + 8, y + 16,
				Graphics.TOP | Graphics.LEFT);
		body.draw(g, x - GameCanvas.scrollX, y);
		g.setClip(x - GameCanvas.scrollX, y - 8 - 12, 9 * 4, 8);
		g.drawImage(GameCanvas.bloodBarImage, x - GameCanvas.scrollX, y - 16 - 12,
				Graphics.TOP | Graphics.LEFT);

		g.setClip(x - GameCanvas.scrollX + 3, y - 8 - 12, cooldown, 8);
		g.drawImage(GameCanvas.bloodBarImage, x - GameCanvas.scrollX, y - 8 - 12,
				Graphics.TOP | Graphics.LEFT);

		// The attack overlay plays once and is reset as soon as it reaches frame 1.
		if (cooldown <= 0 && attacking) {
			attack.update();
			attack.draw(g, x - GameCanvas.scrollX, y);
			if (attack.frame == 1) {
				attacking = false;
				attack.frame = 0;
			}
		}
	}

	/**
	 * Below phase 30 damage counts double, at 30 it counts once, and above 30 it lowers phase and
	 * rescales cooldown. With baseSpeed 90 and phase 60, the divisor is 3 and cooldown becomes 20;
	 * a baseSpeed under 30 makes the divisor zero.
	 */
	public final void applyDamage(int value) {
		if (phase < 30) {
			cooldown -= value << 1;
		} else if (phase == 30) {
			cooldown -= value;
		} else if (phase > 30) {
			phase -= value;
			cooldown = phase / (baseSpeed / 30);
		}
	}

}
