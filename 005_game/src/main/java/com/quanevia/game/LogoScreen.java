package com.quanevia.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen {
	// opening logo animation: three logos slide into place over a background

	private Image logoImage = null;

	private Image backgroundImage = null;

	private Image cmcc1Image = null;

	private Image cmcc2Image = null;

	private Image fuzzyImage = null;

	private Image kongImage = null;

	private Image spImage = null;

	private int tick;

	public final int draw(Graphics g) // returns 1 once the animation has finished
	{
		// tick counts frames since load(); the first ten frames show the static phase before the
		// slide begins.
		this.tick++;
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// Anchor 3 is HCENTER|VCENTER, so every image here is centred on its given point; 120,160
		// is the middle of the 240x320 screen.
		g.drawImage(this.backgroundImage, 120, 160, 3);

		if (this.tick >= 0 && this.tick < 10) // static phase: all logos in place
		{
			// left is the background's left edge, so the +49, +120 and +191 offsets are measured
			// from it.
			int left = 120 - this.backgroundImage.getWidth() / 2;
			g.drawImage(this.logoImage, left + 49, 160, 3);
			g.drawImage(this.cmcc1Image, left + 120, 160, 3);
			g.drawImage(this.cmcc2Image, left + 191, 160, 3);
			return 0;
		}

		// animated phase
		int left = 120 - this.backgroundImage.getWidth() / 2;
		// The three speeds differ, so the logos land at different ticks: speed 60 finishes when
		// tick reaches 25, 45 at tick 30, 30 at tick 40.
		int firstY = 160 + calcSlide(30, this.tick - 10, 900, 60);
		int secondY = 160 + calcSlide(60, this.tick - 10, 900, 60);
		int thirdY = 160 + calcSlide(45, this.tick - 10, 900, 60);
		Image firstImage;
		int firstClip;
		// This threshold matches calcSlide returning 0, so the real logo replaces the blurred one
		// just as its slide ends.
		if (30 * (this.tick - 10) >= 900) {
			firstImage = this.spImage;
			firstClip = 100;
		} else {
			firstImage = this.fuzzyImage;
			firstClip = 60;
		}
		Image secondImage;
		int secondClip;
		if (60 * (this.tick - 10) >= 900) {
			secondImage = this.logoImage;
			secondClip = 100;
		} else {
			secondImage = this.fuzzyImage;
			secondClip = 60;
		}
		Image thirdImage;
		int thirdClip;
		if (45 * (this.tick - 10) >= 900) {
			thirdImage = this.kongImage;
			thirdClip = 100;
		} else {
			thirdImage = this.fuzzyImage;
			thirdClip = 60;
		}
		// Each clip starts at y 120; the 60-pixel band hides a sliding blurred image outside it,
		// and the 100-pixel band is used once the logo has landed.
		g.setClip(0, 120, 240, firstClip);
		g.drawImage(firstImage, left + 49, firstY, 3);
		g.setClip(0, 120, 240, secondClip);
		g.drawImage(secondImage, left + 120, secondY, 3);
		g.setClip(0, 120, 240, thirdClip);
		g.drawImage(thirdImage, left + 191, thirdY, 3);
		// The finished value is reached at tick 56, which leaves the landed logos on screen for
		// some frames after the last slide ends.
		return this.tick > 55 ? 1 : 0;
	}

	public final void load() {
		// load() always rewinds the animation, but it loads images only while logoImage is null,
		// so a second call keeps the images already loaded.
		this.tick = 0;
		if (this.logoImage == null) {
			try {
				this.logoImage = Image.createImage("/logo/GLOGO.png"); // GLOGO
				this.backgroundImage = Image.createImage("/logo/GBackGround.png"); // GBackGround
				this.cmcc1Image = Image.createImage("/logo/GCMCC1.png"); // GCMCC1
				this.cmcc2Image = Image.createImage("/logo/GCMCC2.png"); // GCMCC2
				this.fuzzyImage = Image.createImage("/logo/GFUZZY.png"); // GFUZZY
				this.kongImage = Image.createImage("/logo/KONG.png"); // KONG
				this.spImage = Image.createImage("/logo/SP.png"); // SP
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dropping every reference allows the images to be reclaimed; load() must be called before
	 * draw() is used again.
	 */
	public final void unload() {
		this.logoImage = null;
		this.backgroundImage = null;
		this.cmcc1Image = null;
		this.cmcc2Image = null;
		this.fuzzyImage = null;
		this.kongImage = null;
		this.spImage = null;
	}

	// vertical offset of a sliding logo; 0 once it has travelled 900 units
	private static int calcSlide(int speed, int elapsed, int limit, int amplitude) {
		// The limit and amplitude parameters are ignored and 900 and 60 are hard-coded. For
		// example, speed 30 with elapsed 5 gives 60 - 150 % 120 = 30.
		if (elapsed * speed > 900) {
			return 0;
		}
		return 60 - elapsed * speed % 120;
	}
}
