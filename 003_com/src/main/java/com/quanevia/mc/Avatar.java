/*
 * Models one salon customer as a state machine that render both advances and draws, once per
 * frame, with the screen Graphics. randomize rolls the look (sex, cloth, hair, color) and a
 * shuffled partIds order, then resets the customer to state 0 at 55,55. render moves through the
 * states: looking for a free seat in HairSalonCanvas.seated, waiting with a bubble, being served
 * while a gauge fills, showing the result, then turning away and leaving, which toggles the canvas
 * spawn flags. Timers only count while HairSalonCanvas.roundPhase is 1. drawBody builds the figure
 * from image strips and picks each strip column by clipping.
 */
package com.quanevia.mc;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Avatar {
    
    /**
     * Selects the render case: 0 looks for a seat, 1 and 2 wait, 3 sits, 4 turns away, 5 leaves, 6
     * is being served and 7 shows the result.
     */
    public int state = 0;
    
    public int posX;
    
    public int posY;
    
    private boolean frontFacing = true;
    
    private boolean sideFacing = true;
            
    /**
     * render reads only partIds[0], which picks the wish bubble image in state 2.
     */
    public int[] partIds = new int[3];

    /**
     * Values 0, 1 or 2. The type picks the tool animation and gauge bar image in state 6, and
     * types other than 0 get half the fill step. Types 0 and 2 change the hair when finished; type
     * 1 changes the color.
     */
    public int type = 0;
    
    /**
     * 0 selects the male face strip, cloth columns from 3 up and hair table entries 2 to 4; any
     * other value selects the female ones.
     */
    private int sex = 0;

    private int cloth = 0;

    private int hair = 0;

    private int newHair = 0;

    /**
     * Counts finished wait cycles in states 1 and 2, and also serves as the face strip column in
     * drawBody, so the face drawn changes as waiting goes on.
     */
    private int tries = 0;

    /**
     * Column in the hair strip, 0 to 4, each one hair width wide.
     */
    private int color = 0;

    private int newColor = 0;

    /**
     * randomize shuffles this pool in place and copies it into partIds, so after randomize both
     * hold some ordering of 0, 1 and 2 with no duplicates.
     */
    private int[] shuffle = {0,1,2};
    
    private int swapIndex = 0;
    
    private int swapTemp = 0;
    
    /**
     * Its low bit gives the one-pixel bob and chooses the shadow band.
     */
    private int animStep = 0;
    
    private int tickCount = 0;
    
    /**
     * Cleared when the state 5 countdown ends; after that, state 5 stops counting.
     */
    public boolean active = true;
    
    public boolean ready = false;
    
    /**
     * Written into the claimed Slot.slot and matched later to free that seat again.
     */
    public int slotId = 0;
    
    /**
     * Service progress; state 6 ends at 40, which is also the full pixel height of the bar.
     */
    public int gauge = 0;
    
    private int gaugeStep = 0;
    
    /**
     * In state 7, true shows face column 0 and false shows column 2. A finished service of type 1
     * or 2 clears it unless ready is set.
     */
    public boolean pending = false;
    
    /**
     * Ticks within the current wait phase. A phase ends once this passes 30, so each phase lasts
     * 31 counted ticks.
     */
    private int animCount = 0;
    
    /**
     * Runs 0 to 2 within a wait cycle: phases 0 and 1 show the wish bubble in state 2, and phase 2
     * shows the think bubble.
     */
    private int phase = 0;
    
    /**
     * Never reset here; the gauge grows each time it reaches a multiple of 5.
     */
    private int gaugeTimer = 0;

    /**
     * Shared timer for the seat check every 20 ticks in state 0 and for the 15-count steps in
     * states 4 and 5; each transition resets it to 1.
     */
    int counter = 1;
        
    /**
     * Width of one cloth strip column and the cloth clip size.
     */
    private int bodyWidth = 16;
    
    private int bodyHeight = 20;

    private int headSize = 18;
    
    private int faceWidth = 32;
    
    private int faceHeight = 33;
    
    /**
     * Hair tables are indexed by hair for females (0 to 2) and by 2 + hair for males (2 to 4). The
     * widths are also the color column stride in the hair strips.
     */
    private int[] hairWidths = {40, 36, 31, 26, 26};
    
    private int[] hairHeights = {39, 42, 25, 26, 22};
    
    private int[] backHairWidths = {40, 36, 31, 26, 26};
    
    private int[] backHairHeights = {40, 47, 36, 39, 34};
    
    /**
     * Offsets from the draw position to the hair's left edge and bottom, one table per view: side,
     * back and front.
     */
    private int[] sideOffsetX = {11, 9, 6, 4, 4};
    
    private int[] sideOffsetY = {20, 14, 30, 31, 31};
    
    private int[] backOffsetX = {11, 9, 7, 4, 4};
    
    private int[] backOffsetY = {19, 10, 19, 20, 20};
        
    private int[] frontOffsetX = {11, 9, 6, 4, 4};
    
    private int[] frontOffsetY = {14, 8, 25, 25, 25};
    
    //顾客初始化
    public final void randomize() {
        Random rnd = new Random();
        // nextInt() % n lies in -(n-1)..n-1, so abs gives 0..n-1; for example, % 2 yields 0 or 1.
        this.sex = Math.abs(rnd.nextInt() % 2);
        if (this.sex == 0) {
            this.cloth = Math.abs(rnd.nextInt() % 4);
        } else {
            this.cloth = Math.abs(rnd.nextInt() % 3);
        }
        this.hair = Math.abs(rnd.nextInt() % 3);
        this.color = Math.abs(rnd.nextInt() % 5);
        
        for (int i = 0; i < this.partIds.length; i++) {
            // Fisher-Yates step: i = 0 swaps with an entry in 0..2, i = 1 with one in 1..2, and i
            // = 2 only with itself. The pool keeps its last order between calls, and the result is
            // still a permutation.
            this.swapIndex = i + Math.abs(rnd.nextInt() % (3 - i));
            this.swapTemp = this.shuffle[i];
            this.shuffle[i] = this.shuffle[this.swapIndex];
            this.shuffle[this.swapIndex] = this.swapTemp;
            this.partIds[i] = this.shuffle[i];
        }
        
        // render recomputes gaugeStep from type and the buff on every call, so this value lasts
        // only until the next render.
        if (this.partIds[0] == 0) {
            this.gaugeStep = 2;
        } else {
            this.gaugeStep = 1;
        }
        
        this.state = 0;
        this.frontFacing = true;
        this.sideFacing = true;
        this.posX = 55;
        this.posY = 55;
        this.gauge = 0;
        
        System.out.println("random Role: sex=" + this.sex + " cloth=" + this.cloth + " hair=" + this.hair + " color=" + this.color);
    }
    
    public final void render(Graphics g) {
        //buff效果
        if (HairSalonCanvas.isBuffed && HairSalonCanvas.buffType == 2) {
            if (this.type == 0) {
                this.gaugeStep = 4;
            } else {
                this.gaugeStep = 2;
            }
        } else {
            if (this.type == 0) {
                this.gaugeStep = 2;
            } else {
                this.gaugeStep = 1;
            }
        }
        switch (this.state) {
            case 0: //正在移动
                drawBody(g, this.posX, this.posY, this.frontFacing, this.sideFacing);
                if (HairSalonCanvas.roundPhase == 1) {
                    this.counter++;
                }
                //占座处理
                if (this.counter % 20 == 0) {
                    for (int i = 0; i < 4; i++) {
                        Slot seat = (Slot) HairSalonCanvas.seated.elementAt(i);
                        // The first ready seat is claimed: the customer moves onto it, the seat
                        // stores this slotId and is marked taken, and the wait timers reset.
                        if (seat.ready) {
                            Avatar customer = this;
                            customer.state = 2;
                            customer.posX = seat.x + 4;
                            customer.posY = seat.y + 30;
                            seat.ready = false;
                            seat.slot = customer.slotId;
                            customer.tries = 0;
                            customer.animCount = 0;
                            customer.phase = 0;
                            customer.gauge = 0;
                            customer.active = true;
                            return;
                        }
                        // A taken seat sends the customer toward leaving, but later seats are
                        // still checked and a ready one overrides this. State 4 therefore sticks
                        // only when none of the four seats is ready.
                        if (!seat.ready) {
                            this.state = 4;
                            this.posX = 40;
                            this.posY = 55;
                            this.counter = 1;
                        }
                    }
                    return;
                }
                return;
            case 1: //排队前往沙发
                drawBody(g, this.posX, this.posY, true, false);
                if (HairSalonCanvas.roundPhase == 1) {
                    this.animCount++;
                }
                if (this.phase > 1) {
                    g.setClip(0, 0, 128, 160);
                    g.drawImage(HairSalonCanvas.thinkImage, this.posX - 8, this.posY - 64, 0);
                }
                // After phase 2 a cycle ends. When tries has already reached 2, the customer frees
                // the first of seats 0 to 2 that holds its slotId and turns away.
                if (this.animCount > 30) {
                    this.phase++;
                    this.animCount = 0;
                    if (this.phase > 2) {
                        this.phase = 0;
                        if (this.tries < 2) {
                            this.tries++;
                            return;
                        } else {
                            for (int i = 0; i < 3; i++) {
                                Slot seat = (Slot) HairSalonCanvas.seated.elementAt(i);
                                if (seat.slot == this.slotId) {
                                    seat.ready = true;
                                    break;
                                }
                            }
                            this.state = 4;
                            this.posX = 40;
                            this.posY = 55;
                            this.counter = 1;
                            return;
                        }
                    }
                }
                return;
            case 2: //等待理发
                drawBody(g, this.posX, this.posY, true, false);
                if (HairSalonCanvas.roundPhase == 1) {
                    this.animCount++;
                }
                if (this.phase > 1) {
                    g.setClip(0, 0, 128, 160);
                    g.drawImage(HairSalonCanvas.thinkImage, this.posX - 8, this.posY - 64, 0);
                } else {
                    g.setClip(0, 0, 128, 160);
                    g.drawImage(HairSalonCanvas.wishImages[this.partIds[0]], this.posX + 14, this.posY - 64, 0);
                }
                // With tries starting at 0, the customer leaves after three full cycles, which is
                // 3 × 3 × 31 = 279 counted ticks.
                if (this.animCount > 30) {
                    this.phase++;
                    this.animCount = 0;
                    if (this.phase > 2) {
                        if (this.tries < 2) {
                            this.tries++;
                            this.phase = 0;
                            return;
                        } else {
                            // Freeing the matching seat lets a later customer claim it in state 0.
                            for (int i = 0; i < 4; i++) {
                                Slot seat = (Slot) HairSalonCanvas.seated.elementAt(i);
                                if (seat.slot == this.slotId) {
                                    seat.ready = true;
                                    break;
                                }
                            }
                            this.state = 4;
                            this.posX = 40;
                            this.posY = 55;
                            this.counter = 1;
                            this.phase = 0;
                            return;
                        }
                    }
                }
                return;
            case 3: //坐在沙发上
                drawBody(g, this.posX, this.posY, true, true);
                return;
            case 4: //准备离开
                if (HairSalonCanvas.roundPhase == 1) {
                    this.counter++;
                }
                drawBody(g, this.posX, this.posY, false, true);
                // counter starts at 1, so 14 counted ticks pass before the spawn flags flip and
                // state 5 begins.
                if (this.counter >= 15) {
                    HairSalonCanvas.spawnEnabled = false;
                    HairSalonCanvas.spawning = true;
                    this.state = 5;
                    this.counter = 1;
                    return;
                }
                return;
            case 5: //正在离开
                // Nothing is drawn in this state. After another 14 counted ticks the spawn flags
                // are restored and active is cleared, which also stops this counter.
                if (HairSalonCanvas.roundPhase == 1 && this.active) {
                    this.counter++;
                    if (this.counter >= 15) {
                        this.counter = 1;
                        HairSalonCanvas.spawning = false;
                        HairSalonCanvas.spawnEnabled = true;
                        this.active = false;
                    }
                }
                return;
            case 6: //理发中
                //计算进度
                if (HairSalonCanvas.roundPhase == 1) {
                    this.gaugeTimer++;
                    // Worked example: unbuffed type 0 adds 2 every 5 ticks, so 40 takes 20 steps,
                    // or 100 counted ticks. The same service takes 50 ticks when buffed. Other
                    // types take 200 ticks, or 100 when buffed.
                    if (this.gaugeTimer % 5 == 0) {
                        this.gauge += this.gaugeStep;
                    }
                }
                if (this.gauge >= 40) { //理发动画完成
                    this.state = 7;
                    Random rnd = new Random();
                    // The roll repeats until it differs from the current hair or color, so the
                    // result always differs from before.
                    if (this.type == 0 || this.type == 2) {
                        this.newHair = Math.abs(rnd.nextInt() % 3);
                        while (this.newHair == this.hair) {
                            this.newHair = Math.abs(rnd.nextInt() % 3);
                        }
                        this.hair = this.newHair;
                    } else {
                        this.newColor = Math.abs(rnd.nextInt() % 5);
                        while (this.newColor == this.color) {
                            this.newColor = Math.abs(rnd.nextInt() % 5);
                        }
                        this.color = this.newColor;
                    }
                    this.counter = 1;
                    // A finished type 0 service releases HairSalonCanvas.stylistBusy; other types
                    // clear pending only when ready is false.
                    if (this.type == 0) {
                        HairSalonCanvas.stylistBusy = false;
                    } else {
                        if (!this.ready) {
                            this.pending = false;
                        }
                    }
                }
                // The customer is still drawn here in the frame that switches to state 7.
                drawBody(g, this.posX, this.posY, true, false);
                g.setClip(0, 0, 128, 160);
                if (this.type == 0) {
                    HairSalonCanvas.cutTool.advanceFrame();
                    HairSalonCanvas.cutTool.drawSprite(g, this.posX - 8, this.posY - 50);
                } else if (this.type == 1) {
                    HairSalonCanvas.permTool.advanceFrame();
                    HairSalonCanvas.permTool.drawSprite(g, this.posX - 8, this.posY - 50);
                } else if (this.type == 2) {
                    HairSalonCanvas.dyeTool.advanceFrame();
                    HairSalonCanvas.dyeTool.drawSprite(g, this.posX - 8, this.posY - 50);
                }
                g.setClip(0, 0, 128, 160);
                g.drawImage(HairSalonCanvas.gaugeImages[0], this.posX + 28, this.posY - 42, 0);
                if (this.type == 0) {
                    // The fill clip spans gauge pixels upward from posY while the bar is drawn at
                    // posY - 40, so only its bottom gauge rows show. At 40 the whole bar is
                    // visible.
                    g.setClip(this.posX + 30, this.posY - this.gauge, 4, this.gauge);
                    g.drawImage(HairSalonCanvas.gaugeImages[1], this.posX + 30, this.posY - 40, 0);
                } else {
                    g.setClip(this.posX + 30, this.posY - this.gauge, 4, this.gauge);
                    g.drawImage(HairSalonCanvas.gaugeImages[2], this.posX + 30, this.posY - 40, 0);
                }
                return;
            case 7: //理发完成
                // drawBody reads tries as the face column, so this picks column 0 or 2.
                if (this.pending) {
                    this.tries = 0;
                } else {
                    this.tries = 2;
                }
                drawBody(g, this.posX, this.posY, true, false);
                g.setClip(0, 0, 128, 160);
                g.drawImage(HairSalonCanvas.wishImages[3], this.posX + 14, this.posY - 64, 0);
                break;
        }
    }
    
    private void drawBody(Graphics g, int x, int y, boolean frontFacing, boolean sideFacing) {
        // animStep rises every fourth counted call, so its low bit flips every four counted calls.
        if (HairSalonCanvas.roundPhase == 1) {
            this.tickCount++;
            if (this.tickCount % 4 == 0) {
                this.animStep++;
            }
        }
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT in every draw here. The 8-pixel clip ends
        // at y + 3 while the shadow's bottom alternates between y + 11 and y + 3, showing one of
        // two 8-pixel bands in turn.
        if (sideFacing) {
            g.setClip(x, (y + 3) - 8, 18, 8);
            g.drawImage(HairSalonCanvas.shadow, x, ((y + 3) + 8) - ((this.animStep % 2) << 3), 36);
        }
        g.setClip(0, 0, 128, 160);
        if (frontFacing) {
            // Both flags give the side view, frontFacing alone gives the front view, and neither
            // gives the back view. Side and back share placement but use different cloth, face and
            // hair images.
            if (sideFacing) {
                //侧脸
                g.setClip(x, (y - 2) - this.headSize, this.headSize, this.headSize);
                g.drawImage(HairSalonCanvas.body, x, y - 2, 36);
                if (this.sex == 0) { //男性
                    g.setClip(x + 1, y - this.bodyHeight, this.bodyWidth, this.bodyHeight);
                    // Shifting the strip left by column × bodyWidth puts that column under the
                    // clip. For example, a male with cloth 1 shows column 4, drawn from x + 1 -
                    // 64.
                    g.drawImage(HairSalonCanvas.clothImages[0], (x + 1) - ((this.cloth + 3) * this.bodyWidth), y, 36);
                    // The face clip sits above y - 19 and drops one pixel on odd animStep values;
                    // the strip is shifted by tries columns.
                    g.setClip(x - 7, (y - 19) - this.faceHeight + (this.animStep % 2), this.faceWidth, this.faceHeight);
                    g.drawImage(HairSalonCanvas.faceImages[0], (x - 7) - (this.tries * this.faceWidth), (y - 19) + (this.animStep % 2), 36);
                    // For example, a male with hair 1 uses entry 3: width 26, height 26, side
                    // offsets 4 and 31. Color 3 then shifts the strip 78 pixels left.
                    g.setClip(x - this.sideOffsetX[2 + this.hair], (y - this.sideOffsetY[2 + this.hair]) - this.hairHeights[2 + this.hair] + (this.animStep % 2), this.hairWidths[2 + this.hair], this.hairHeights[2 + this.hair]);
                    g.drawImage(HairSalonCanvas.hairFrontImages[2 + this.hair], ((x - this.sideOffsetX[2 + this.hair]) - (this.color * this.hairWidths[2 + this.hair])), (y - this.sideOffsetY[2 + this.hair]) + (this.animStep % 2), 36);
                } else { //女性
                    g.setClip(x + 1, y - this.bodyHeight, this.bodyWidth, this.bodyHeight);
                    g.drawImage(HairSalonCanvas.clothImages[0], (x + 1) - (this.cloth * this.bodyWidth), y, 36);
                    g.setClip(x - 7, (y - 19) - this.faceHeight + (this.animStep % 2), this.faceWidth, this.faceHeight);
                    g.drawImage(HairSalonCanvas.faceImages[1], (x - 7) - (this.tries * this.faceWidth), (y - 19) + (this.animStep % 2), 36);
                    g.setClip(x - this.sideOffsetX[this.hair], (y - this.sideOffsetY[this.hair]) - this.hairHeights[this.hair] + (this.animStep % 2), this.hairWidths[this.hair], this.hairHeights[this.hair]);
                    g.drawImage(HairSalonCanvas.hairFrontImages[this.hair], ((x - this.sideOffsetX[this.hair]) - (this.color * this.hairWidths[this.hair])), (y - this.sideOffsetY[this.hair]) + (this.animStep % 2), 36);
                }
            } else {
                //正脸
                g.setClip(x, y - 14, this.headSize, this.headSize);
                g.drawImage(HairSalonCanvas.body, x, y, 36);
                if (this.sex == 0) { //男性
                    g.setClip(x + 1, y - 14, this.bodyWidth, this.bodyHeight);
                    g.drawImage(HairSalonCanvas.clothImages[1], (x + 1) - ((this.cloth + 3) * this.bodyWidth), y, 36);
                    g.setClip(x - 7, (y - 13) - this.faceHeight + (this.animStep % 2), this.faceWidth, this.faceHeight);
                    g.drawImage(HairSalonCanvas.faceImages[0], (x - 7) - (this.tries * this.faceWidth), (y - 13) + (this.animStep % 2), 36);
                    g.setClip(x - this.frontOffsetX[2 + this.hair], (y - this.frontOffsetY[2 + this.hair]) - this.hairHeights[2 + this.hair] + (this.animStep % 2), this.hairWidths[2 + this.hair], this.hairHeights[2 + this.hair]);
                    g.drawImage(HairSalonCanvas.hairFrontImages[2 + this.hair], ((x - this.frontOffsetX[2 + this.hair]) - (this.color * this.hairWidths[2 + this.hair])), (y - this.frontOffsetY[2 + this.hair]) + (this.animStep % 2), 36);
                } else { //女性
                    g.setClip(x + 1, y - 14, this.bodyWidth, this.bodyHeight);
                    g.drawImage(HairSalonCanvas.clothImages[1], (x + 1) - (this.cloth * this.bodyWidth), y, 36);
                    g.setClip(x - 7, (y - 13) - this.faceHeight + (this.animStep % 2), this.faceWidth, this.faceHeight);
                    g.drawImage(HairSalonCanvas.faceImages[1], (x - 7) - (this.tries * this.faceWidth), (y - 13) + (this.animStep % 2), 36);
                    g.setClip(x - this.frontOffsetX[this.hair], (y - this.frontOffsetY[this.hair]) - this.hairHeights[this.hair] + (this.animStep % 2), this.hairWidths[this.hair], this.hairHeights[this.hair]);
                    g.drawImage(HairSalonCanvas.hairFrontImages[this.hair], ((x - this.frontOffsetX[this.hair]) - (this.color * this.hairWidths[this.hair])), (y - this.frontOffsetY[this.hair]) + (this.animStep % 2), 36);
                }
            }
        } else {
            //背面
            g.setClip(x, (y - 2) - this.headSize, this.headSize, this.headSize);
            g.drawImage(HairSalonCanvas.body, x, y - 2, 36);
            if (this.sex == 0) { //男性
                g.setClip(x + 1, y - this.bodyHeight, this.bodyWidth, this.bodyHeight);
                g.drawImage(HairSalonCanvas.clothImages[1], (x + 1) - ((this.cloth + 3) * this.bodyWidth), y, 36);
                g.setClip(x - 7, (y - 19) - this.faceHeight + (this.animStep % 2), this.faceWidth, this.faceHeight);
                g.drawImage(HairSalonCanvas.faceImages[2], (x - 7) - (this.tries * this.faceWidth), (y - 19) + (this.animStep % 2), 36);
                g.setClip(x - this.backOffsetX[2 + this.hair], (y - this.backOffsetY[2 + this.hair]) - this.backHairHeights[2 + this.hair] + (this.animStep % 2), this.backHairWidths[2 + this.hair], this.backHairHeights[2 + this.hair]);
                g.drawImage(HairSalonCanvas.hairBackImages[2 + this.hair], ((x - this.backOffsetX[2 + this.hair]) - (this.color * this.backHairWidths[2 + this.hair])), (y - this.backOffsetY[2 + this.hair]) + (this.animStep % 2), 36);
            } else { //女性
                g.setClip(x + 1, y - this.bodyHeight, this.bodyWidth, this.bodyHeight);
                g.drawImage(HairSalonCanvas.clothImages[1], (x + 1) - (this.cloth * this.bodyWidth), y, 36);
                g.setClip(x - 7, (y - 19) - this.faceHeight + (this.animStep % 2), this.faceWidth, this.faceHeight);
                g.drawImage(HairSalonCanvas.faceImages[2], (x - 7) - (this.tries * this.faceWidth), (y - 19) + (this.animStep % 2), 36);
                g.setClip(x - this.backOffsetX[this.hair], (y - this.backOffsetY[this.hair]) - this.backHairHeights[this.hair] + (this.animStep % 2), this.backHairWidths[this.hair], this.backHairHeights[this.hair]);
                g.drawImage(HairSalonCanvas.hairBackImages[this.hair], ((x - this.backOffsetX[this.hair]) - (this.color * this.backHairWidths[this.hair])), (y - this.backOffsetY[this.hair]) + (this.animStep % 2), 36);
            }
        }
    }
}
