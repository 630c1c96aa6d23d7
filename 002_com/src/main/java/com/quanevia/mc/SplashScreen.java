/*
 * Plays a timed intro on a 240 by 320 screen: each paintIntro call advances a frame counter,
 * clears to black, centres the background and draws three image columns. The first nine calls show
 * three still images; from frame 10 each column scrolls a blurred image at its own speed until its
 * final image settles. loadImages must run first, since paintIntro reads the background width, and
 * it restarts the count; unloadImages drops the images afterwards.
 */
package com.quanevia.mc;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
    private int frameCount;
    private Image logoImage = null;
    private Image backgroundImage = null;
    private Image middleImage = null;
    private Image rightImage = null;
    private Image blurImage = null;
    private Image rightFinalImage = null;
    private Image leftFinalImage = null;

    public final int paintIntro(Graphics graphics) {
        frameCount++;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(backgroundImage, 120, 160, 3);
        if (frameCount < 0 || frameCount >= 10) {
            // Rolling phase: each column scrolls until its final image settles
            int left = 120 - backgroundImage.getWidth() / 2;
            int leftX = left + 49;
            int middleX = left + 120;
            int rightX = left + 191;
            // Columns move 30, 60 and 45 units per tick after frame 10 and settle when speed times
            // ticks reaches 900: middle at tick 15 (frame 25), right at tick 20 (frame 30), left
            // at tick 30 (frame 40).
            int leftY = 160 + rollOffset(30, frameCount - 10, 900, 60);
            int middleY = 160 + rollOffset(60, frameCount - 10, 900, 60);
            int rightY = 160 + rollOffset(45, frameCount - 10, 900, 60);
            Image leftImage = 30 * (frameCount - 10) >= 900 ? leftFinalImage : blurImage;
            // While blurred, a column shows only screen rows 120 to 179; once settled, rows 120 to
            // 219.
            int leftClip = 30 * (frameCount - 10) >= 900 ? 100 : 60;
            Image middleColumnImage = 60 * (frameCount - 10) >= 900 ? logoImage : blurImage;
            int middleClip = 60 * (frameCount - 10) >= 900 ? 100 : 60;
            Image rightColumnImage;
            int rightClip;
            if (45 * (frameCount - 10) >= 900) {
                rightColumnImage = rightFinalImage;
                rightClip = 100;
            } else {
                rightColumnImage = blurImage;
                rightClip = 60;
            }
            graphics.setClip(0, 120, 240, leftClip);
            graphics.drawImage(leftImage, leftX, leftY, 3);
            graphics.setClip(0, 120, 240, middleClip);
            graphics.drawImage(middleColumnImage, middleX, middleY, 3);
            graphics.setClip(0, 120, 240, rightClip);
            graphics.drawImage(rightColumnImage, rightX, rightY, 3);
            // Returns 1 from the 56th call on, 16 frames after the last column settles.
            return frameCount <= 55 ? 0 : 1;
        }
        int left = 120 - backgroundImage.getWidth() / 2;
        int leftX = left + 49;
        int middleX = left + 120;
        int rightX = left + 191;
        graphics.drawImage(logoImage, leftX, 160, 3);
        graphics.drawImage(middleImage, middleX, 160, 3);
        graphics.drawImage(rightImage, rightX, 160, 3);
        return 0;
    }

    public final void loadImages() {
        this.frameCount = 0;
        // A second call only rewinds the counter; if a createImage call fails, the images after it
        // are not loaded.
        if (this.logoImage == null) {
            try {
                this.logoImage = Image.createImage("/logo/GLOGO.png");
                this.backgroundImage = Image.createImage("/logo/GBackGround.png");
                this.middleImage = Image.createImage("/logo/GCMCC1.png");
                this.rightImage = Image.createImage("/logo/GCMCC2.png");
                this.blurImage = Image.createImage("/logo/GFUZZY.png");
                this.rightFinalImage = Image.createImage("/logo/KONG.png");
                this.leftFinalImage = Image.createImage("/logo/SP.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dropping the references lets the images be collected. loadImages must run again before
     * paintIntro.
     */
    public final void unloadImages() {
        this.backgroundImage = null;
        this.logoImage = null;
        this.middleImage = null;
        this.rightImage = null;
        this.blurImage = null;
        this.rightFinalImage = null;
        this.leftFinalImage = null;
    }

    // Vertical offset of a rolling column; zero once the distance passes 900
    private static int rollOffset(int speed, int ticks, int limit, int height) {
        if (ticks * speed > 900) {
            return 0;
        }
        // Example: speed 30 at tick 5 covers 150, and 60 - 150 % 120 = 30; at exactly 900, 60 - 60
        // also gives zero.
        return 60 - ticks * speed % 120;
    }
}
