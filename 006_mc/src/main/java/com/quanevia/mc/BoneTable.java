package com.quanevia.mc;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoneTable {

    private Bone[] stockBones = null;

    private Bone[] centerBones = null;

    private int stockBoneCount = 0;

    private int centerBoneCount = 0;

    private int[] tileRows, tileCols;

    private Random rnd;

    /*洗牌*/
    public final void shuffle() {
        // Makes 70 random swaps. The same a and b swap tileRows and tileCols, so each row/column
        // pair stays together.
        for (int i = 0; i < 70; ++i) {
            int a, b;
            int temp1;
            // Math.abs of the remainder keeps the index within 0..length-1.
            a = Math.abs(rnd.nextInt() % tileRows.length);
            b = Math.abs(rnd.nextInt() % tileRows.length);
            temp1 = tileRows[a];
            tileRows[a] = tileRows[b];
            tileRows[b] = temp1;
            int temp2;
            temp2 = tileCols[a];
            tileCols[a] = tileCols[b];
            tileCols[b] = temp2;
        }
        // Only the first 72 shuffled pairs are given to stock bones.
        for (int i = 0; i < stockBones.length; ++i) {
            stockBones[i].setDirection(3);
            stockBones[i].setCell(tileRows[i], tileCols[i]);
        }
        // Refills the stock and empties the centre.
        stockBoneCount = stockBones.length;
        centerBoneCount = 0;
    }

    public BoneTable() {
        try {
        	Image  baseImage = Image.createImage("/demo/base.png");
    		Image  wordImage = Image.createImage("/demo/word.png");
    		
			stockBones = new Bone[72];
			for (int i = 0; i < stockBones.length; i++) {
				stockBones[i] = new Bone(wordImage, baseImage);
			}
			centerBones = new Bone[72];
			
			tileRows = new int[136];
			tileCols = new int[136];
			
			for (int i = 0; i < tileRows.length; i++) {
				// i / 36 gives rows 0..3. Row 3 wraps columns with % 7 to match setCell's 0..6
				// limit.
				int row = i / 36;
				int col = i % 9;
				if (row >= 3) col = i % 7;
				
				tileRows[i] = row;
				tileCols[i] = col;
			}

			rnd = new Random();
		} catch (Exception e) {
		}
    }

    public final Bone drawBone() {
        if (stockBoneCount <= 0) return null;
        // Takes from the top of the stock, so bones leave in reverse index order.
        return stockBones[--stockBoneCount];
    }

    public final void setDiscard(Bone b1) {
        if (b1 == null) System.out.print("AddTableBone");
        if (centerBoneCount >= centerBones.length) System.out.print("AddTableBone");
        if (centerBoneCount < 0) System.out.print("AddTableBone");
        centerBones[centerBoneCount++] = b1;
    }

    public final Bone getDiscard() {
        if (centerBoneCount >= centerBones.length) System.out.print("getLastTableBone");
        if (centerBoneCount <= 0) return null;
        return centerBones[centerBoneCount - 1];
    }
    
    public final void paintTable(Graphics g, int width) {
        int xx = width - 35;
        int yy = 50;
        // Stacks two bones per column, the second 5 pixels higher. Columns then step 16 pixels
        // left and wrap down by 180.
        for (int i = stockBoneCount - 1; i >= 0; --i) {
            stockBones[i].setPosition(xx + 24, yy);
            stockBones[i].paint(g);
            if (--i < 0) break;
            stockBones[i].setPosition(xx + 24, yy - 5);
            stockBones[i].paint(g);
            if ((xx -= 16) <= 35) {
                xx = width - 35;
                yy += 180;
            }
        }
        int xxx = 38;
        int yyy = 80;
        // A pending move removes the last centre bone once, and the flag is cleared so the next
        // repaint does not remove another.
        if(ArrowGame.moveMade) {
       	 if (centerBoneCount > 0) --centerBoneCount;
       	 ArrowGame.moveMade=false;
        }
        for (int i = 0; i < centerBoneCount; ++i) {
            centerBones[i].setPosition(xxx + 31, yyy);
            centerBones[i].setDirection(2);
            centerBones[i].paint(g);
            if ((xxx += 16) >= width - 38) {
                xxx = 38;
                yyy+=24;
            }
        }
    }
}
