package com.quanevia.mc;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitPainter {
    private Image image;
    private int columns;

    public DigitPainter(Image baseImage, int rowCount) {
        this.image = baseImage;
        this.columns = 10;
    }

    /**
     * Draws each decimal digit of number by clipping one cell of the digit sheet. Each cell is
     * image width / columns wide, and columns is always 10.
     */
    public final void drawNumber(Graphics graphics, int number, int x, int y) {
        String numberStr = String.valueOf(number);
        for (int i = 0; i < numberStr.length(); i++) {
            // Subtracting 48 turns the character '0'..'9' into 0..9.
            int digit = numberStr.charAt(i) - 48;
            int drawX = x + i * (this.image.getWidth() / this.columns);
            graphics.setClip(drawX, y, this.image.getWidth() / this.columns, this.image.getHeight());
            int cols = this.image.getWidth() / (this.image.getWidth() / this.columns);
            // Shifts the whole sheet left so the wanted cell lands under the clip. With a
            // 100-pixel-wide sheet, the cell is 10 wide and digit 7 draws the sheet at drawX - 70.
            int sheetX = drawX - digit % cols * (this.image.getWidth() / this.columns);
            int sheetY = y - (digit / cols) * this.image.getHeight();
            graphics.drawImage(this.image, sheetX, sheetY, Graphics.TOP|Graphics.LEFT);
            // Restores the full 240x320 screen clip so later drawing is not confined to the last
            // cell.
            graphics.setClip(0, 0, 240, 320);
        }
    }
}
