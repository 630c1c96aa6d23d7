package com.quanevia.mc;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 棋牌类
 */
public final class Bone {

    /*标记一个棋牌根据数字被拆分为的单独区域块*/
    private int row;

    private int col;

    private int direction;

    private Sprite pipSprite;
    
    private Sprite bodySprite;

    /*方法在出现异常的时候继续执行*/
    public Bone(Image pipImage, Image baseImage) {		
        this.row = 0;
        this.col = 0;
        this.direction = 0;
        try {
			// Pip frames are 11x13. setCell selects a frame with row * 9 + col.
			this.pipSprite = new Sprite(pipImage, 11, 13);
			this.pipSprite.defineReferencePixel(4, 3);
			
			this.bodySprite = new Sprite(baseImage, 16, 24);
			this.bodySprite.defineReferencePixel(6, 8);
		} catch (Exception e) {
		}
    }

    /*移位*/
    public final void setPosition(int x, int y) {
        bodySprite.setRefPixelPosition(x, y);

        // Directions 1 and 3 leave the pip where it is; paint does not draw the pip for them.
        switch (direction) {
            case 0: 
                pipSprite.setRefPixelPosition(x - 1, y + 1);
                break;
            case 1: 				
            case 3: 
                break;
            case 2: 
                pipSprite.setRefPixelPosition(x, y - 1);
                break;
        }
    }

    public final int getRow() {
        return row;
    }

    public final int getCol() {
        return col;
    }

    /*指定棋牌的转动和翻转方向*/
    public final void setDirection(int dir) {
    	// Values outside 0..3 are ignored silently and keep the current direction.
    	if (dir < 0 || dir >= 4) return;
        
    	direction = dir;
        
        int x = bodySprite.getRefPixelX();
        int y = bodySprite.getRefPixelY();
        
        // The body frame index equals the direction, so the body sheet needs at least 4 frames.
        this.bodySprite.setFrame(direction);
        
        switch (direction) {
            case 0: 
                pipSprite.setRefPixelPosition(x, y + 1);
                break;
            case 1: 				
            case 3: 
                break;
            case 2: 
                pipSprite.setRefPixelPosition(x, y - 1);
                break;
        }
    }

    /*划分区域块*/
    public final void setCell(int r, int c) {
    	// 参数合法性检测
    	if (r < 0 || r >= 4) return;
    	
    	// Rows 0 to 2 hold columns 0..8. Row 3 holds only columns 0..6.
    	if (r == 3) {
    		if (c < 0 || c > 6) return; 
    	} else {
    		if (c < 0 || c > 8) return;
    	}
    	
    	row = r;
        col = c;
        // For example, row 3, col 6 selects frame 33.
        pipSprite.setFrame(row * 9 + col);
    }

    public final void paint(Graphics g) {
    	bodySprite.paint(g);
        switch (direction) {
            case 0: 
            case 2: 
                pipSprite.paint(g);
                break;
            case 1: 				
            case 3:
                break;
        }
    }
}
