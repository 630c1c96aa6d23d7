/*
 * Keeps one player's tiles: a hand of up to 13, one held (drawn) piece, and four arrays of
 * laid-down groups, and checks and performs claims on a tile, draws everything, and picks or tests
 * discards with a recursive split of tiles into groups. Each claim check (canKong,
 * canConcealedKong, canPong, canChow) fills an index array that its action (kong, concealedKong,
 * pong, chow) then reads, so the check must run just before the action with no hand change in
 * between. The static fields handType, peeked, changed and peekTimer are shared by every instance,
 * and the static methods save and load GameCanvas progress in an RMS record store.
 */
package com.quanevia.mc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Pile {
    /**
     * Groups of four filled by kong; getKongTiles returns this array and countA is its used
     * length.
     */
    private Bone[] slotsA;
    private int countA;
    /**
     * Groups of four filled by concealedKong, counted by countB.
     */
    private Bone[] slotsB;
    private int countB;
    /**
     * Groups of three filled by chow, each group sorted by column, counted by countC.
     */
    private Bone[] slotsC;
    private int countC;
    /**
     * Groups of three filled by pong, counted by countD; kong can take a group back out of it.
     */
    private Bone[] slotsD;
    private int countD;
    /**
     * Hand tiles in hand[0..handCount-1], put back in row-then-column order by sort after a
     * discard.
     */
    private Bone[] hand;
    private int handCount;
    /**
     * Extra tile beside the hand, set by addDrawn or left over by pong and chow; cursor value
     * handCount selects it.
     */
    private Bone heldPiece;
    private Image selectorImage;
    /**
     * Selected position, from 0 to handCount inclusive, where handCount means the held piece.
     */
    private int cursor;
    /**
     * Three pairs of hand indices from canChow at 0-1, 2-3 and 4-5; matchPos is the even start of
     * the chosen pair.
     */
    private int[] matchIndices;
    private int matchPos;
    private int[] pairIndices;
    private int[] tripletIndices;
    private int[] concealedTripletIndices;
    private int startX;
    private int baseY;
    private boolean mirrored;
    /**
     * Static, so it holds the result of the last updateHandType call on any instance.
     */
    public static int handType;
    /**
     * When set, paint shows the hand face up until peekTimer runs out, then clears this flag.
     */
    public static boolean peeked;
    /**
     * Set to true by pong, chow and the non-drawn path of kong; nothing in this class sets it back
     * to false.
     */
    public static boolean changed;
    public static int peekTimer;
    /**
     * Vertical lift in pixels for the selected tile, reset for each tile that paint draws.
     */
    private int liftOffset;

    public final int getKongCount() {
        return countA;
    }

    public final void setKongCount(int i) {
        this.countA = i;
    }

    public final int getChowCount() {
        return countC;
    }

    public final void setChowCount(int i) {
        this.countC = i;
    }

    public final int getConcealedKongCount() {
        return countB;
    }

    public final void setConcealedKongCount(int i) {
        this.countB = i;
    }

    public final int getPongCount() {
        return countD;
    }

    public final void setPongCount(int i) {
        this.countD = i;
    }

    public final int getHandCount() {
        return handCount;
    }

    public final void setHandCount(int i) {
        // The cursor moves to the held-piece position, because the old cursor may be past the new
        // count.
        this.handCount = i;
        cursor = handCount;
    }

    public final Bone[] getKongTiles() {
        return slotsA;
    }

    public final void setKongTiles(Bone[] slots) {
        this.slotsA = slots;
    }

    public final Bone[] getConcealedKongTiles() {
        return slotsB;
    }

    public final void setConcealedKongTiles(Bone[] slots) {
        this.slotsB = slots;
    }

    public final Bone[] getChowTiles() {
        return slotsC;
    }

    public final void setChowTiles(Bone[] slots) {
        this.slotsC = slots;
    }

    public final Bone[] getPongTiles() {
        return slotsD;
    }

    public final void setPongTiles(Bone[] slots) {
        this.slotsD = slots;
    }

    public final Bone[] getHandTiles() {
        return hand;
    }

    public final void setHandTiles(Bone[] slots) {
        this.hand = slots;
    }

    /**
     * 检查牌的状态
     */
    public final void updateHandType() {
        // Counts tiles by row across the hand and all four group arrays; the held piece is not
        // counted. For example, a hand all in row 1 plus one pong of row 3 gives b > 0 and d > 0,
        // so handType becomes 2.
        int a = 0, b = 0, c = 0, d = 0;
        for (int i = 0; i < handCount; i++) {
            if (hand[i].getRow() == 0) {
                a++;
            } else if (hand[i].getRow() == 1) {
                b++;
            } else if (hand[i].getRow() == 2) {
                c++;
            } else if (hand[i].getRow() == 3) {
                d++;
            }
        }
        for (int i = 0; i < countA; i++) {
            if (slotsA[i].getRow() == 0) {
                a++;
            } else if (slotsA[i].getRow() == 1) {
                b++;
            } else if (slotsA[i].getRow() == 2) {
                c++;
            } else if (slotsA[i].getRow() == 3) {
                d++;
            }
        }
        for (int i = 0; i < countB; i++) {
            if (slotsB[i].getRow() == 0) {
                a++;
            } else if (slotsB[i].getRow() == 1) {
                b++;
            } else if (slotsB[i].getRow() == 2) {
                c++;
            } else if (slotsB[i].getRow() == 3) {
                d++;
            }
        }
        for (int i = 0; i < countD; i++) {
            if (slotsD[i].getRow() == 0) {
                a++;
            } else if (slotsD[i].getRow() == 1) {
                b++;
            } else if (slotsD[i].getRow() == 2) {
                c++;
            } else if (slotsD[i].getRow() == 3) {
                d++;
            }
        }
        for (int i = 0; i < countC; i++) {
            if (slotsC[i].getRow() == 0) {
                a++;
            } else if (slotsC[i].getRow() == 1) {
                b++;
            } else if (slotsC[i].getRow() == 2) {
                c++;
            } else if (slotsC[i].getRow() == 3) {
                d++;
            }
        }
        // Type 1 means tiles of only one of rows 0-2. Type 2 means one of rows 0-2 plus row 3.
        // Type 3 means row 3 only. Anything else, including no tiles at all, is 0.
        if ((a > 0 && b == 0 && c == 0 && d == 0) || (a == 0 && b > 0 && c == 0 && d == 0) || (a == 0 && b == 0 && c > 0 && d == 0)) {
            handType = 1;
            System.out.println("a==" + a + "b==" + b + "c==" + c + "d==" + d);
        } else if ((a > 0 && b == 0 && c == 0 && d > 0) || (a == 0 && b > 0 && c == 0 && d > 0) || (a == 0 && b == 0 && c > 0 && d > 0)) {
            handType = 2;
            System.out.println("a==" + a + "b==" + b + "c==" + c + "d==" + d);
        } else if (a == 0 && b == 0 && c == 0 && d > 0) {
            handType = 3;
            System.out.println("a==" + a + "b==" + b + "c==" + c + "d==" + d);
        } else {
            handType = 0;
            System.out.println("a==" + a + "b==" + b + "c==" + c + "d==" + d);
        }
    }

    /**
     * 初始化各张牌
     */
    public Pile(Image image, int x, int y, boolean mirrored) {
        // The arrays hold four groups of four (16) for the kong arrays, four groups of three (12)
        // for chow and pong, and a 13-tile hand.
        this.startX = x;
        this.baseY = y;
        this.selectorImage = image;
        this.slotsA = new Bone[16];
        this.slotsB = new Bone[16];
        this.slotsC = new Bone[12];
        this.slotsD = new Bone[12];
        this.hand = new Bone[13];
        this.matchIndices = new int[6];
        this.pairIndices = new int[2];
        this.tripletIndices = new int[3];
        this.concealedTripletIndices = new int[3];
        this.mirrored = mirrored;
        // Runs last so every new instance starts with empty arrays and zero counts.
        clear();
    }

    public final void clear() {
        // One loop over 16 covers all arrays; the index checks stop it from writing past the
        // shorter hand and three-tile arrays.
        for (int i = 0; i < 16; i++) {
            slotsA[i] = null;
            slotsB[i] = null;
            if (i < 13) {
                hand[i] = null;
            }
            if (i < 12) {
                slotsC[i] = null;
                slotsD[i] = null;
            }
        }
        // The cursor is not reset here; setHandCount or addDrawn moves it later.
        heldPiece = null;
        countA = 0;
        countB = 0;
        countC = 0;
        countD = 0;
        handCount = 0;
    }

    /**
     * 向玩家手牌中添加一张牌（同时设置牌的朝向）
     */
    public final boolean add(Bone piece) {
        // Returns false when the hand is full. The direction set here matches what paint uses.
        if (handCount >= hand.length) {
            return false;
        }
        // Direction 0 or 1 matches the face-down direction that paint gives an unrevealed hand.
        hand[handCount] = piece;
        if (mirrored) {
            hand[handCount].setDirection(0);
        } else {
            hand[handCount].setDirection(1);
        }
        handCount++;
        return true;
    }

    public final void addDrawn(Bone piece) {
        // Any earlier held piece is overwritten, not returned, so callers must discard it before
        // drawing again.
        this.heldPiece = piece;
        cursor = handCount;
    }

    public final Bone getDrawn() {
        return heldPiece;
    }

    /**
     * 移动选牌光标，下标+1或-1
     */
    public final void moveSelection(boolean dec) {
        int target = this.cursor;
        if (dec) {
            target--;
        } else {
            target++;
        }
        // Both ends wrap over handCount + 1 positions. With 13 tiles, moving back from 0 gives -1,
        // which wraps to 13 (the held piece); moving on from 13 gives 14, which wraps to 0.
        if (target < 0) {
            target = handCount;
        }
        if (target > handCount) {
            target = 0;
        }
        this.cursor = target;
    }

    /**
     * 取出光标所指向的牌
     */
    public final Bone discardSelected() {
        // A discard needs a held piece, so the hand plus held piece is 14 positions to choose
        // from.
        if (heldPiece == null) {
            return null;
        }
        if (cursor < 0 || cursor > handCount) {
            return null;
        }
        Bone selected;
        // Picking the held piece discards it as is; picking a hand tile puts the held piece in its
        // slot, so the hand keeps its count.
        if (cursor == handCount) {
            selected = heldPiece;
        } else {
            selected = hand[cursor];
            hand[cursor] = heldPiece;
        }
        heldPiece = null;
        // Sorting after the swap puts the new tile in row-then-column order before the next paint.
        sort();
        return selected;
    }

    public final void sort() {
        // Exchange sort over hand[0..handCount-1], by row first and then by column. Only the live
        // part is touched, so null slots past handCount are never read.
        for (int i = 0; i < handCount; i++) {
            for (int j = i + 1; j < handCount; j++) {
                if (hand[i].getRow() > hand[j].getRow()) {
                    Bone temp = hand[i];
                    hand[i] = hand[j];
                    hand[j] = temp;
                } else if (hand[i].getRow() == hand[j].getRow() && hand[i].getCol() > hand[j].getCol()) {
                    Bone temp = hand[i];
                    hand[i] = hand[j];
                    hand[j] = temp;
                }
            }
        }
    }

    public final boolean canKong(Bone piece) {
        // Every slot is reset to -1, so a value at index 2 means a third match was found on this
        // call.
        for (int i = 0; i < tripletIndices.length; i++) {
            tripletIndices[i] = -1;
        }
        int row = piece.getRow();
        int col = piece.getCol();
        int count = 0;
        for (int i = 0; i < handCount; i++) {
            if (hand[i].getRow() == row && hand[i].getCol() == col
                    && count < tripletIndices.length) {
                tripletIndices[count] = i;
                count++;
            }
        }
        // Three equal tiles in the hand are enough for a kong from the hand.
        if (tripletIndices[2] != -1) {
            return true;
        }
        int count2 = 0;
        // Groups already in slotsD count only when ArrowGame.state is 1 or 8. A pong there holds
        // three equal tiles, so one match fills all three slots.
        if (ArrowGame.state == 1 || ArrowGame.state == 8) {

            for (int i = 0; i < countD; i++) {

                if (slotsD[i].getRow() == row && slotsD[i].getCol() == col) {

                    // Meld positions are stored as index + 100 so kong can tell them
                    // from hand indices. They are written from slot 0, over the hand matches.
                    tripletIndices[count2] = (i + 100);
                    count2++;
                    System.out.println("明杠+++" + tripletIndices[2]);
                }
            }

            if (tripletIndices[2] != -1) {
                return true;
            }

        }

        return false;
    }

    public final boolean canConcealedKong(Bone piece) {
        // Like canKong but hand only, filling concealedTripletIndices for concealedKong.
        for (int i = 0; i < concealedTripletIndices.length; i++) {
            concealedTripletIndices[i] = -1;
        }
        int row = piece.getRow();
        int col = piece.getCol();
        int count = 0;
        for (int i = 0; i < handCount; i++) {
            if (hand[i].getRow() == row && hand[i].getCol() == col
                    && count < tripletIndices.length) {
                concealedTripletIndices[count] = i;
                count++;
            }
        }
        // Index 2 is set only when three equal tiles were found in the hand.
        if (concealedTripletIndices[2] != -1) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否能碰
     */
    public final boolean canPong(Bone piece) {
        // True when two hand tiles equal piece. Their indices go to pairIndices for pong.
        for (int i = 0; i < pairIndices.length; i++) {
            pairIndices[i] = -1;
        }
        int row = piece.getRow();
        int col = piece.getCol();
        int count = 0;
        for (int i = 0; i < handCount; i++) {
            if (hand[i].getRow() == row && hand[i].getCol() == col
                    && count < pairIndices.length) {
                pairIndices[count] = i;
                count++;
            }
        }
        // Index 1 is set only when a second equal tile was found.
        if (pairIndices[1] != -1) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否能吃牌并记录下标
     */
    public final boolean canChow(Bone piece) {
        for (int i = 0; i < matchIndices.length; i++) {
            matchIndices[i] = -1;
        }
        matchPos = 0;
        // offsets[diff + 2] holds the hand index of the tile whose column differs by diff, from -2
        // to 2; if two tiles share a column, the later index wins.
        int[] offsets = new int[5];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = -1;
        }
        int row;
        // Row 3 tiles never form runs, so chow is refused at once.
        if ((row = piece.getRow()) == 3) {
            return false;
        }
        int col = piece.getCol();
        for (int i = 0; i < handCount; i++) {
            int diff;
            if (hand[i].getRow() == row && (diff = hand[i].getCol() - col) >= -2
                    && diff <= 2) {
                offsets[diff + 2] = i;
            }
        }

        // The three checks test the runs (c-2, c-1), (c-1, c+1) and (c+1, c+2). For a piece at
        // column 5 with hand columns 3, 4, 6 and 7, all three pairs are filled, and matchPos ends
        // at 4 because later matches overwrite it.
        boolean canChi = false;
        if (offsets[0] != -1 && offsets[1] != -1) {
            matchIndices[0] = offsets[0];
            matchIndices[1] = offsets[1];
            matchPos = 0;
            canChi = true;
        }
        if (offsets[1] != -1 && offsets[3] != -1) {
            matchIndices[2] = offsets[1];
            matchIndices[3] = offsets[3];
            matchPos = 2;
            canChi = true;
        }
        if (offsets[3] != -1 && offsets[4] != -1) {
            matchIndices[4] = offsets[3];
            matchIndices[5] = offsets[4];
            matchPos = 4;
            canChi = true;
        }
        return canChi;
    }

    /**
     * 更改吃牌选择
     */
    public final void moveChowSelection(boolean dec) {
        int target = this.matchPos;
        if (dec) {
            target -= 2;
        } else {
            target += 2;
        }
        // Moves only to an option canChow filled. target < length - 1 keeps target + 1 in
        // range.
        if (target >= 0 && target < matchIndices.length - 1 && matchIndices[target] != -1) {
            this.matchPos = target;
        }
    }

    public final boolean canWin(Bone discarded) {
        // Works on a new array, so the hand itself is not changed by the test.
        Bone[] virtualHand = new Bone[handCount + 1];
        for (int i = 0; i < handCount; i++) {
            virtualHand[i] = hand[i];
        }
        virtualHand[handCount] = discarded;
        // evaluateHand returns null only when every tile fits into groups, which here means a win.
        if (evaluateHand(virtualHand, false) == null) {
            return true;
        }
        return false;
    }

    public final boolean kong(Bone tile, Bone drawn) {
        // When drawn is given, this path returns early without touching the hand, the cursor or
        // changed.
        if (drawn != null) {
            int tripletStart;
            // An index of 100 or more came from slotsD in canKong. That three-tile group
            // leaves slotsD and countD drops by 3.
            if ((tripletStart = tripletIndices[0]) >= 100) {
                // The same drawn reference is stored in all four new slots.
                slotsA[countA] = drawn;
                slotsA[countA + 1] = drawn;
                slotsA[countA + 2] = drawn;
                slotsA[countA + 3] = drawn;
                int row = drawn.getRow();
                int col = drawn.getCol();
                // Every slotsD entry equal to the drawn tile is set to null, and the next loop
                // moves the entry three places later into each null slot to close the gap.
                for (int i = 0; i < countD; i++) {
                    if (row == slotsD[i].getRow() && col == slotsD[i].getCol()) {
                        slotsD[i] = null;
                    }
                }
                for (int i = 0; i < slotsD.length; i++) {
                    if (i + 3 < slotsD.length) {
                        if (slotsD[i] == null) {
                            slotsD[i] = slotsD[i + 3];
                            slotsD[i + 3] = null;
                        }
                    }
                }
                countD -= 3;
            }
            countA += 4;
            return true;
        }
        // This path takes tile and the three positions canKong stored, so canKong must run first
        // with the hand unchanged.
        changed = true;
        int idx1 = tripletIndices[0];
        int idx2 = tripletIndices[1];
        int idx3 = tripletIndices[2];
        if (idx1 >= 100) {
            slotsA[countA] = tile;
            slotsA[countA + 1] = slotsD[idx1 - 100];
            slotsA[countA + 2] = slotsD[idx2 - 100];
            slotsA[countA + 3] = slotsD[idx3 - 100];
            // Walking from the top keeps lower indices valid while entries shift left. With countD
            // 6 and indices 100 to 102, three passes move entries 3 to 5 into 0 to 2; countD then
            // drops to 3.
            for (int i = countD - 1; i >= 0; i--) {
                if (i == idx1 - 100 || i == idx2 - 100 || i == idx3 - 100) {
                    for (int j = i; j < countD - 1; j++) {
                        slotsD[j] = slotsD[j + 1];
                    }
                }
            }
            countD -= 3;
        } else {
            slotsA[countA] = tile;
            slotsA[countA + 1] = hand[idx1];
            slotsA[countA + 2] = hand[idx2];
            slotsA[countA + 3] = hand[idx3];
        }
        countA += 4;

        // Compacts the hand, dropping the three hand tiles moved into slotsA; a group taken from
        // slotsD leaves the hand as it is. The cursor then points at the held-piece position.
        int count = 0;
        for (int i = 0; i < handCount; i++) {
            if (i != idx1 && i != idx2 && i != idx3) {
                hand[count] = hand[i];
                count++;
            }
        }
        // Only a group taken from the hand lowers handCount; a group taken from slotsD leaves it
        // unchanged.
        if (idx1 < 100) {
            handCount -= 3;
        }
        cursor = handCount;
        return true;
    }

    public final boolean concealedKong(Bone tile) {
        // The indices come from canConcealedKong, which must run first. Unlike kong, this does not
        // set changed and does not touch the held piece.
        int idx1 = concealedTripletIndices[0];
        int idx2 = concealedTripletIndices[1];
        int idx3 = concealedTripletIndices[2];
        slotsB[countB] = tile;
        slotsB[countB + 1] = hand[idx1];
        slotsB[countB + 2] = hand[idx2];
        slotsB[countB + 3] = hand[idx3];
        countB += 4;

        int count = 0;
        for (int i = 0; i < handCount; i++) {
            if (i != idx1 && i != idx2 && i != idx3) {
                hand[count] = hand[i];
                count++;
            }
        }
        // The three matched hand tiles leave the hand; tile, the fourth tile, is not taken from
        // the hand.
        handCount -= 3;
        cursor = handCount;
        return true;
    }

    /**
     * 确认吃牌
     */
    public final boolean chow(Bone tile) {
        // The pair at matchPos, chosen by canChow and moveChowSelection, is used; matchPos + 1 is
        // always in range because matchPos is 0, 2 or 4.
        changed = true;
        int idx1 = matchIndices[matchPos];
        int idx2 = matchIndices[matchPos + 1];
        slotsC[countC] = tile;
        slotsC[countC + 1] = hand[idx1];
        slotsC[countC + 2] = hand[idx2];

        // Three-element sort by column, so each run is stored and drawn in ascending order.
        for (int i = countC; i < countC + 3; i++) {
            for (int j = i + 1; j < countC + 3; j++) {
                if (slotsC[i].getCol() > slotsC[j].getCol()) {
                    Bone temp = slotsC[i];
                    slotsC[i] = slotsC[j];
                    slotsC[j] = temp;
                }
            }
        }
        countC += 3;
        // With 13 tiles, removing two leaves 11 packed at 0-10; handCount becomes 10, and hand[10]
        // becomes the held piece.
        int count = 0;
        for (int i = 0; i < handCount; i++) {
            if (i != idx1 && i != idx2) {
                hand[count] = hand[i];
                count++;
            }
        }
        // As in pong, the last remaining hand tile becomes the held piece. It stays in
        // hand[handCount] as well.
        handCount -= 3;
        cursor = handCount;
        heldPiece = hand[handCount];
        return true;
    }

    /**
     * 确认碰牌
     */
    public final boolean pong(Bone tile) {
        changed = true;
        // The indices come from canPong, which must run first with the hand unchanged.
        int idx1 = pairIndices[0];
        int idx2 = pairIndices[1];
        slotsD[countD] = tile;
        slotsD[countD + 1] = hand[idx1];
        slotsD[countD + 2] = hand[idx2];
        countD += 3;
        int count = 0;
        for (int i = 0; i < handCount; i++) {
            if (i != idx1 && i != idx2) {
                hand[count] = hand[i];
                count++;
            }
        }
        // With 13 tiles, removing two leaves 11; handCount becomes 10, and the last of them,
        // hand[10], becomes the held piece.
        handCount -= 3;
        cursor = handCount;
        heldPiece = hand[handCount];
        return true;
    }

    public final void paint(Graphics g, boolean highlight, boolean showCursor, boolean revealed, int rightEdge) {
        // Tiles are drawn left to right in the order slotsA, slotsB, slotsC, slotsD, then a small
        // gap, then the hand; the held piece goes at a fixed x near one edge.
        int x = startX;
        int y = baseY;
        int offsetX = 5;
        int offsetY = 25;
        int tileStep = 16;
        int gap = 3;
        int raise = 5;

        if (peeked) {
            // While peeked, the hand is drawn face up for 29 frames, then the flag and timer
            // reset.
            peekTimer++;
            if (peekTimer < 30) {
                revealed = true;
            } else {
                peekTimer = 0;
                peeked = false;
            }
        }
        // When not mirrored, every step and offset changes sign, so the row grows leftward and
        // selected tiles lift downward.
        if (!mirrored) {
            tileStep = -16;
            gap = -3;
            raise = -5;
            offsetX = -5;
            offsetY = -25;
        }

        int i;
        // Each four-tile group takes three columns: the third tile sits raised over the second.
        // The loop adds 4 to i and three steps to x per group.
        for (i = 0; i < countA; ) {
            // A null first tile lowers countA by one group and ends painting for this frame, so
            // nothing after slotsA is drawn.
            if (slotsA[i] == null) {
                System.out.println("杠等于空");
                countA -= 4;
                return;
            }
            slotsA[i].setPosition(x, y);
            slotsA[i].setDirection(2);
            slotsA[i].paint(g);
            i++;
            x += tileStep;
            slotsA[i].setPosition(x, y);
            slotsA[i].setDirection(2);
            slotsA[i].paint(g);
            i++;
            slotsA[i].setPosition(x, y - raise);
            slotsA[i].setDirection(2);
            slotsA[i].paint(g);
            i++;
            x += tileStep;
            slotsA[i].setPosition(x, y);
            slotsA[i].setDirection(2);
            slotsA[i].paint(g);
            i++;
            x += tileStep;
        }

        // Concealed groups use direction 3, except for the raised tile.
        for (i = 0; i < countB; ) {
            slotsB[i].setPosition(x, y);
            slotsB[i].setDirection(3);
            slotsB[i].paint(g);
            i++;
            x += tileStep;
            slotsB[i].setPosition(x, y);
            slotsB[i].setDirection(3);
            slotsB[i].paint(g);
            i++;
            slotsB[i].setPosition(x, y - raise);
            // The raised tile gets direction 2 when mirrored or revealed, else 3 like the rest.
            if (mirrored || revealed) {
                slotsB[i].setDirection(2);
            } else {
                slotsB[i].setDirection(3);
            }
            slotsB[i].paint(g);
            i++;
            x += tileStep;
            slotsB[i].setPosition(x, y);
            slotsB[i].setDirection(3);
            slotsB[i].paint(g);
            i++;
            x += tileStep;
        }

        for (i = 0; i < countC; ) {
            slotsC[i].setPosition(x, y);
            slotsC[i].setDirection(2);
            slotsC[i].paint(g);
            i++;
            x += tileStep;
            slotsC[i].setPosition(x, y);
            slotsC[i].setDirection(2);
            slotsC[i].paint(g);
            i++;
            x += tileStep;
            slotsC[i].setPosition(x, y);
            slotsC[i].setDirection(2);
            slotsC[i].paint(g);
            i++;
            x += tileStep;
        }

        for (i = 0; i < countD; ) {
            slotsD[i].setPosition(x, y);
            slotsD[i].setDirection(2);
            slotsD[i].paint(g);
            i++;
            x += tileStep;
            slotsD[i].setPosition(x, y);
            slotsD[i].setDirection(2);
            slotsD[i].paint(g);
            i++;
            x += tileStep;
            slotsD[i].setPosition(x, y);
            slotsD[i].setDirection(2);
            slotsD[i].paint(g);
            i++;
            x += tileStep;
        }
        x += gap;

        // i and j are reused to hold the chow pair that highlight marks.
        i = matchIndices[matchPos];
        int j = matchIndices[matchPos + 1];
        int k;
        for (k = 0; k < handCount; k++) {
            // Only the selected tile is lifted, and only while the cursor is shown.
            if (cursor == k && showCursor && cursor == k) {
                liftOffset = 5;
            } else {
                liftOffset = 0;
            }
            hand[k].setPosition(x, y - liftOffset);
            if (revealed) {
                hand[k].setDirection(2);
            } else if (mirrored) {
                hand[k].setDirection(0);
            } else {
                hand[k].setDirection(1);
            }
            hand[k].paint(g);
            if (highlight) {
                // When highlight is set, GameCanvas.jingImage is drawn at a fixed 100, 235 once
                // for each hand tile, and the selector marks the two chow tiles.
                g.drawImage(GameCanvas.jingImage, 100, 235, 0);
                if (k == i || k == j) {
                    g.drawImage(selectorImage, x - offsetX, y - offsetY, 0);
                }
            }
            if (showCursor && cursor == k) {
                g.drawImage(selectorImage, x - offsetX, y - offsetY, 0);
            }
            x += tileStep;
        }

        if (heldPiece != null) {
            if (mirrored) {
                // The held piece does not follow the hand: its x is rightEdge - 12 when mirrored
                // and 12 otherwise.
                k = rightEdge - 12;
            } else {
                k = 12;
            }
            // Unlike hand tiles, the held piece is lifted whenever the cursor is on it, even with
            // showCursor false.
            if (cursor == handCount) {
                liftOffset = 5;
            } else {
                liftOffset = 0;
            }
            heldPiece.setPosition(k, y - liftOffset);
            if (revealed) {
                heldPiece.setDirection(2);
            } else if (mirrored) {
                heldPiece.setDirection(0);
            } else {
                heldPiece.setDirection(1);
            }
            heldPiece.paint(g);
            if (showCursor && cursor == handCount) {
                g.drawImage(selectorImage, k - offsetX, y - offsetY, 0);
            }
        }
    }

    public final Bone chooseDiscard() {
        // The hand plus the held piece form the candidate set for evaluateHand, which returns the
        // tile it could not group, or null when every tile fits.
        Bone[] candidateHand = new Bone[handCount + 1];
        for (int i = 0; i < handCount; i++) {
            candidateHand[i] = hand[i];
        }
        candidateHand[handCount] = heldPiece;
        Bone expected = evaluateHand(candidateHand, false);
        // If the chosen tile is the held piece, it is just dropped; if it is in the hand, the held
        // piece takes its slot. The hand is not sorted here, unlike in discardSelected.
        for (int i = 0; i <= handCount; i++) {
            if (candidateHand[i] == expected) {
                if (i == handCount) {
                    heldPiece = null;
                } else {
                    hand[i] = heldPiece;
                    heldPiece = null;
                }
            }
        }
        return expected;
    }

    /**
     * 递归拆分牌组：全部能拆开时返回 null，否则返回拆不掉的牌
     */
    private Bone evaluateHand(Bone[] candidateHand, boolean pairUsed) {
        // Works on the first tile: it finds equal tiles in the same row and, outside row 3,
        // same-row tiles within two columns, then tries to remove a group containing the first
        // tile and recurse on the rest.
        int row = candidateHand[0].getRow();
        int col = candidateHand[0].getCol();
        int[] adjacentIndices = new int[5];
        int[] pairLikeIndices = new int[3];
        int pairCount = 0;
        for (int i = 0; i < adjacentIndices.length; i++) {
            adjacentIndices[i] = -1;
            if (i < 3) {
                pairLikeIndices[i] = -1;
            }
        }

        // pairLikeIndices collects tiles equal to the first; adjacentIndices[diff + 2] holds the
        // last tile at each column distance.
        for (int i = 1; i < candidateHand.length; i++) {
            if (candidateHand[i].getRow() == row) {
                if (candidateHand[i].getCol() == col) {
                    pairLikeIndices[pairCount] = i;
                    pairCount++;
                } else {
                    int diff;
                    if (row != 3 && (diff = candidateHand[i].getCol() - col) >= -2 && diff <= 2) {
                        adjacentIndices[diff + 2] = i;
                    }
                }
            }
        }

        // Fallback result is the first tile; each failed attempt below replaces it with the tile
        // its recursion left over, so the last attempt decides what is returned.
        Bone result = candidateHand[0];
        Bone nested;
        Bone[] remaining;
        int position;
        int index;
        // Triplet attempt: the first tile plus two equal ones. A three-tile array that forms a
        // group ends the recursion with null.
        if (pairCount >= 2) {
            if (candidateHand.length == 3) {
                return null;
            }
            remaining = new Bone[candidateHand.length - 3];
            position = 0;
            for (index = 1; index < candidateHand.length; index++) {
                if (index != pairLikeIndices[0] && index != pairLikeIndices[1]) {
                    remaining[position] = candidateHand[index];
                    position++;
                }
            }
            if ((nested = evaluateHand(remaining, pairUsed)) == null) {
                return null;
            }
            result = nested;
        }
        // Run attempts follow in the order (c-2, c-1), (c-1, c+1), (c+1, c+2); the first one whose
        // remainder splits fully returns null.
        if (adjacentIndices[0] != -1 && adjacentIndices[1] != -1) {
            if (candidateHand.length == 3) {
                return null;
            }
            remaining = new Bone[candidateHand.length - 3];
            position = 0;
            for (index = 1; index < candidateHand.length; index++) {
                if (index != adjacentIndices[0] && index != adjacentIndices[1]) {
                    remaining[position] = candidateHand[index];
                    position++;
                }
            }
            if ((nested = evaluateHand(remaining, pairUsed)) == null) {
                return null;
            }
            result = nested;
        }
        if (adjacentIndices[1] != -1 && adjacentIndices[3] != -1) {
            if (candidateHand.length == 3) {
                return null;
            }
            remaining = new Bone[candidateHand.length - 3];
            position = 0;
            for (index = 1; index < candidateHand.length; index++) {
                if (index != adjacentIndices[1] && index != adjacentIndices[3]) {
                    remaining[position] = candidateHand[index];
                    position++;
                }
            }
            if ((nested = evaluateHand(remaining, pairUsed)) == null) {
                return null;
            }
            result = nested;
        }
        if (adjacentIndices[3] != -1 && adjacentIndices[4] != -1) {
            if (candidateHand.length == 3) {
                return null;
            }
            remaining = new Bone[candidateHand.length - 3];
            position = 0;
            for (index = 1; index < candidateHand.length; index++) {
                if (index != adjacentIndices[3] && index != adjacentIndices[4]) {
                    remaining[position] = candidateHand[index];
                    position++;
                }
            }
            if ((nested = evaluateHand(remaining, pairUsed)) == null) {
                return null;
            }
            result = nested;
        }
        // The pair is tried last and only once per path, since pairUsed becomes true for the
        // recursion. For row 0 columns 1, 2, 3, 5, 5, the (c+1, c+2) run leaves the two 5s, which
        // form the pair, so the call returns null.
        if (pairCount > 0 && !pairUsed) {
            if (candidateHand.length == 2) {
                return null;
            }
            remaining = new Bone[candidateHand.length - 2];
            position = 0;
            for (index = 1; index < candidateHand.length; index++) {
                if (index != pairLikeIndices[0]) {
                    remaining[position] = candidateHand[index];
                    position++;
                }
            }
            if ((nested = evaluateHand(remaining, true)) == null) {
                return null;
            }
            // The pair attempt's result is returned directly, replacing any leftover from the
            // group attempts.
            return nested;
        }
        return result;
    }

    /**
     * Allocates no arrays and sets no position; only the constructor with arguments prepares the
     * hand and group arrays.
     */
    public Pile() {}

    public static boolean hasSavedGame() {
        try {
            RecordStore recordStore;
            // With create set to false, MIDP throws RecordStoreNotFoundException, a
            // RecordStoreException, when the store is missing, so this returns false.
            if ((recordStore = RecordStore.openRecordStore("mydamaoxian", false)) == null) {
                return false;
            }
            // The store is opened only to test that it exists and is closed right away.
            recordStore.closeRecordStore();
            return true;
        } catch (RecordStoreException ex) {
            return false;
        }
    }

    public static void loadSavedGame() {
        RecordStore recordStore = null;
        try {
            // Opens or creates the store and reads record 1. A store with no records makes
            // getRecord throw a RecordStoreException, which the handler below catches before
            // closing the store.
            byte[] bytes = (recordStore = RecordStore.openRecordStore("mydamaoxian", true))
                    .getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream input = new DataInputStream(bais);

            try {
                // Reads nine ints in the order serialize writes them. A read error is caught here
                // so the store still closes; fields read before the error keep their new values.
                GameCanvas.mapIndex = input.readInt();
                GameCanvas.money = input.readInt();
                GameCanvas.skillPoints = input.readInt();
                for (int i = 0; i < 6; i++) {
                    GameCanvas.mapUnlocked[i] = input.readInt();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            recordStore.closeRecordStore();
            System.out.println("load");
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
    }

    public static void saveGame() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("mydamaoxian", true);
            byte[] bytes = serialize();

            // The first save adds a record, which gets ID 1 in a new store, the ID that load
            // reads; later saves overwrite record 1.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {

                recordStore.setRecord(1, bytes, 0, bytes.length);
            }

            recordStore.closeRecordStore();

            System.out.println("save");
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    private static byte[] serialize() {
        // Builds a 36-byte array of nine ints in memory; an exception while writing is printed,
        // and the bytes written so far are returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);

        try {
            // Field order must match loadSavedGame.
            output.writeInt(GameCanvas.mapIndex);
            output.writeInt(GameCanvas.money);
            output.writeInt(GameCanvas.skillPoints);
            for (int i = 0; i < 6; i++) {
                output.writeInt(GameCanvas.mapUnlocked[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return baos.toByteArray();
    }

}
