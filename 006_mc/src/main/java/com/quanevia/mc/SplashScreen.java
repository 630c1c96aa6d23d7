package com.quanevia.mc;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * -开始时的标志画面
 */

public final class SplashScreen {
	private Image logo = null;
	private Image background = null;
	private Image carrierImage1 = null;
	private Image carrierImage2 = null;
	
	private Image fuzzyImage = null;
	private Image publisherImage = null;
	private Image spImage = null;
	
	private int frame;
	
	public final int paintIntro(Graphics g) {
			frame++;
			g.setClip(0, 0, 240, 320);
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(background, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			
			// During the first 10 frames the three images stand still at the centre line.
			if (frame >= 0 && frame < 10) {
				int xPos = 120 - background.getWidth() / 2;
				int xPos0 = xPos + 49;
				int xPos1 = xPos + 120;
				int xPos2 = xPos + 191;
				g.drawImage(logo, xPos0, 160, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(carrierImage1, xPos1, 160, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(carrierImage2, xPos2, 160, Graphics.VCENTER | Graphics.HCENTER);
				return 0;
			}
			
			int xPos = 120 - background.getWidth() / 2;
			int xPos0 = xPos + 49;
			int xPos1 = xPos + 120;
			int xPos2 = xPos + 191;
			
			// After that each image slides at its own speed. Once speed * elapsed frames passes
			// 900, the offset becomes 0 and the image rests at y = 160.
			int yPos0 = 160 + slideOffset(30, frame - 10, 900, 60) ;
			int yPos1 = 160 + slideOffset(60, frame - 10, 900, 60) ;
			int yPos2 = 160 + slideOffset(45, frame - 10, 900, 60) ;
			
			// An image switches from the fuzzy one to its final one when speed * elapsed reaches
			// 900. The clip height grows from 60 to 100 at the same moment.
			Image img0 = (30 * (frame - 10) < 900) ? fuzzyImage : spImage;
			int step0 = (30 * (frame - 10) < 900) ? 60 : 100;
			Image img1 = (60 * (frame - 10) < 900) ? fuzzyImage : logo;
			int step1 = (60 * (frame - 10) < 900) ? 60 : 100;
			Image img2 = (45 * (frame - 10) < 900) ? fuzzyImage : publisherImage;
			int step2 = (45 * (frame - 10) < 900) ? 60 : 100;

			
			g.setClip(0, 120, 240, step0);
			g.drawImage(img0, xPos0, yPos0, Graphics.VCENTER | Graphics.HCENTER);	
			
			g.setClip(0, 120, 240, step1);
			g.drawImage(img1, xPos1, yPos1, Graphics.VCENTER | Graphics.HCENTER);

			g.setClip(0, 120, 240, step2);
			g.drawImage(img2, xPos2, yPos2, Graphics.VCENTER | Graphics.HCENTER);		
			
			// Returns 1 after frame 55 to signal that the intro is over.
			return (frame > 55) ? 1 : 0;
	}

	public final void loadImages() {
		frame = 0;
		// Images load only once. After unloadImages clears them, the next call reloads them.
		if (logo == null) {
			try {
				logo = Image.createImage("/logo/GLOGO.png");

				background = Image.createImage("/logo/GBackGround.png");

				carrierImage1 = Image.createImage("/logo/GCMCC1.png");
				carrierImage2 = Image.createImage("/logo/GCMCC2.png");
				
				fuzzyImage = Image.createImage("/logo/GFUZZY.png");
				publisherImage = Image.createImage("/logo/KONG.png");
				spImage = Image.createImage("/logo/SP.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void unloadImages() {
		logo = null;
		background = null;
		fuzzyImage = null;
		carrierImage1 = null;
		carrierImage2 = null;
		publisherImage = null;
		spImage = null;
	}

	/**
	 * speed - 移动速度
	 * time - 已消耗时间
	 * range - 范围
	 * size - 大小
	 */
	private static int slideOffset(int speed, int time, int range, int size) {
		// For example, speed 30 at time 5 gives 150 ≤ 900, so the result is 60 - 150 % 120 = 30.
		return time * speed > range ? 0 : size - time * speed % (size * 2);
	}

}
