package com.quanevia.mc;

import javax.microedition.lcdui.Graphics;

public final class Unit {

	int hp = 30, maxHp = 0;
	int healthBar = 0;
	int reward = 0;
	int x = 0;
	int y = 0;
	int stepX = 0;
	int stepY = 0;
	int speed = 0;
	boolean alive = true;
	int layer = 0;
	ActionSprite body = null, attack = null;

	public final void setY(int y) {
		this.y = y;
	}

	/**
	 * Draws the shadow, body and a health bar clipped to healthBar pixels wide (30 when full).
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

		g.setClip(x - GameCanvas.scrollX + 3, y - 8 - 12, healthBar, 8);
		g.drawImage(GameCanvas.bloodBarImage, x - GameCanvas.scrollX, y - 8 - 12,
				Graphics.TOP | Graphics.LEFT);

		// The attack overlay plays once and is reset as soon as it reaches frame 1.
		if (healthBar <= 0 && alive) {
			attack.update();
			attack.draw(g, x - GameCanvas.scrollX, y);
			if (attack.frame == 1) {
				alive = false;
				attack.frame = 0;
			}
		}
	}

	/**
	 * Below hp 30 damage counts double, at 30 it counts once, and above 30 it lowers hp and
	 * rescales healthBar. With maxHp 90 and hp 60, the divisor is 3 and healthBar becomes 20;
	 * a maxHp under 30 makes the divisor zero.
	 */
	public final void applyDamage(int value) {
		if (hp < 30) {
			healthBar -= value << 1;
		} else if (hp == 30) {
			healthBar -= value;
		} else if (hp > 30) {
			hp -= value;
			healthBar = hp / (maxHp / 30);
		}
	}

}
