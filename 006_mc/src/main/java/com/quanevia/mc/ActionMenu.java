package com.quanevia.mc;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 动作菜单
 */
public final class ActionMenu {
	
    /**
     * 0 means hidden, 1 means the action menu is shown, and 2 means the start logo is shown.
     */
    public static int state = 0;
    
    private Image cursorImage;

    private Sprite actionSprite;

    private Sprite startSprite;
    
    private boolean[] enabled;

    private int originX, originY;

    private int cursor;

    private boolean concealedKong;

    public ActionMenu(Image cursor, int width, int height) {
        cursorImage = cursor;
        try {
        	Image  actionImage = Image.createImage("/demo/action.png");
			actionSprite = new Sprite(actionImage, 27, 28);
			actionSprite.defineReferencePixel(13, 14);
			
			enabled = new boolean[actionSprite.getFrameSequenceLength()];
	        // Entry 4 is always enabled. setOptions sets only entries 0 to 3.
	        enabled[4] = true;
	        // Centres five icons across the width, then shifts them 8 pixels right.
	        originX = (width - actionSprite.getWidth() * 5) / 2 + 8;
	        originY = height - 80;
	        
	        Image  startImage = Image.createImage("/start.png");
	        startSprite = new Sprite(startImage, 26, 26);
	        startSprite.defineReferencePixel(13, 13);
	        // --- 居中
	        int startCenterX = (width / 2);
	        startSprite.setRefPixelPosition(startCenterX, 40);
			
		} catch (Exception e) {
		}
    }

    public static void reset() {
        state = 0;
    }

    // 控制游戏UI动作菜单
    public final void setOptions(boolean win, boolean kong, boolean pong, boolean chow, boolean concealed) {
        // When every option is false, the menu state is left unchanged.
        if (!win && !kong && !pong && !chow && !concealed) return;

        state = 1;
        enabled[0] = win;
        // A concealed kong also enables entry 1.
        enabled[1] = kong || concealed;
        enabled[2] = pong;
        enabled[3] = chow;
        cursor = 0;
        concealedKong = concealed;
    }

    public final int handleKey(int keycode) {
        int rv = -1;
    	switch (state) {
            case 0: 
                return -1;
            case 1: 
            	// --- 对应按键五向键左右
                if (keycode == -3 || keycode == '4') --cursor; 
                if (keycode == -4 || keycode == '6') ++cursor;
                if (cursor < 0) cursor = 4;
                if (cursor >= 5) cursor = 0;

                // Keys -5 and '5' select. They return the cursor index only if that entry is
                // enabled; otherwise -1 is returned.
                if ((keycode == -5 || keycode == '5') && enabled[cursor]) {
                    rv = cursor;
                }
                return rv;
        }
        return rv;
    }

    public final boolean isConcealedKong() {
        return concealedKong;
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0: 
                break;
            case 1: 
            	// --- 动作菜单
                int iconX = originX + 30;
                int iconY = originY;
                int iconGap = (cursorImage.getHeight() + actionSprite.getHeight());
                for (int i = 0; i < 5; ++i) {
                	if (enabled[i]) {
                		actionSprite.setFrame(i);
                	} else {
                		// Disabled icons use frames 5 to 9, which are the enabled frame plus 5.
                		actionSprite.setFrame(5 + i);
                	}

                	actionSprite.setRefPixelPosition(iconX, iconY);
                	actionSprite.paint(g);
                	
                    if (i == cursor) {
                        g.drawImage(cursorImage, iconX + 1, iconY + 14 - iconGap, Graphics.TOP|Graphics.HCENTER);
                    }
                    iconX += actionSprite.getWidth();
                }
                break;
            case 2: 
                //--- 开始游戏时的logo
                startSprite.paint(g);
                break;
        }
    }

}
