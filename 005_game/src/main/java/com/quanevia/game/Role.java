/*
 * Simulates one role as an eight-state machine and paints it, layer by layer, on each call to
 * updateAndDraw. The owner calls randomize to pick a look and reset the state, then calls
 * updateAndDraw repeatedly; that one call both advances the current state's counters and draws the
 * role, and counters move only while GameCanvas.phase is 1. States 0-2 share the SlotInfo entries
 * in GameCanvas.slots (0-2 in states 0 and 1, 3-8 in state 2) with any other Role. States 4-6 also
 * share the static flags customerWaiting, autoSpawn and barberBusy. drawBody builds each layer by
 * clipping to one cell of a strip image and shifting the strip so the chosen column lands in the
 * clip.
 */
package com.quanevia.game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Every coordinate given to drawBody is the bottom-left anchor (Graphics.BOTTOM|LEFT, value 36) of
 * the body; head, face and hair are placed upward from it.
 */
public final class Role {
	// role drawn and driven by an 8-state machine

	public int state;

	/**
	 * Anchor x for drawBody; randomize and leaving a slot reset it to 40, and taking a slot sets
	 * it to the slot's x plus 4.
	 */
	public int posX;

	/**
	 * Anchor y: 55 at start and after leaving, the slot's y plus 30 while seated; the state-6
	 * gauge fills upward toward it.
	 */
	public int posY;

	/**
	 * Passed as drawBody's flags only in state 0; randomize sets both to true and this class never
	 * sets them false.
	 */
	private boolean showHair;
	private boolean showCloth;

	// shuffled from choiceTable; parts[0] selects the image shown above the head
	public int[] parts;

	/**
	 * In state 6 this picks the fill speed, the gauge image, the animated sprite, and whether
	 * finishing changes hair style (0 or 2) or hair color (other values).
	 */
	public int tool;

	// random sex, 0 or 1
	private int sex;

	// cloth style index (0-3 when sex is 0, else 0-2)
	private int clothStyle;

	/**
	 * Range 0-2; sex 0 reads the hair tables at 2+hairStyle (2-4) and sex 1 at hairStyle (0-2), so
	 * each five-entry table serves both.
	 */
	private int hairStyle;

	/**
	 * Scratch value drawn again until it differs from hairStyle, so finishing state 6 with tool 0
	 * or 2 always gives a different style.
	 */
	private int newHairStyle;

	/**
	 * Face column 0-2: drawBody shifts the face strip left by stage*faceWidth, e.g. stage 2 draws
	 * it from x-71. Waiting in states 1 and 2 raises it, and state 7 sets it to 0 or 2.
	 */
	public int stage;

	/**
	 * Hair color column 0-4; the hair strip is shifted left by colorIndex times the current hair
	 * cell width.
	 */
	private int colorIndex;

	private int newColorIndex;

	private int choiceTable[]; // swap-table for part layout

	/**
	 * Used only by randomize, together with swapTemp, to move values between parts and
	 * choiceTable.
	 */
	private int swapIndex;

	private int swapTemp;

	private int bobPhase; // bob counter; its parity offsets the body by one pixel

	/**
	 * Counts drawBody calls made during phase 1; every fourth one advances bobPhase.
	 */
	private int tickCount;

	/**
	 * Cleared when state 5 finishes; after that, state 5 stops counting.
	 */
	public boolean active;

	/**
	 * Read only at the end of state 6: when tool is not 0 and ready is false, passed is cleared.
	 */
	public boolean ready;

	/**
	 * Set to the slot taken in state 0; states 1 and 2 free a slot by matching roleId, not by this
	 * index.
	 */
	public int slotIndex;

	// tag written to the slot this role occupies
	public int roleId;

	// progress bar fill, finished at 40
	public int progress;
	/**
	 * Amount added to progress on every fifth phase-1 tick of state 6; updateAndDraw recomputes it
	 * from tool and the active bonus on each call, replacing what randomize set.
	 */
	private int progressStep;

	/**
	 * Picks the face in state 7: true gives stage 0, false gives stage 2.
	 */
	public boolean passed;

	// counts 30-tick steps
	public int timer;

	/**
	 * Phase-1 ticks since the last timer step in states 1 and 2; it must exceed 30, so one timer
	 * step takes 31 ticks.
	 */
	public int stepCount;

	/**
	 * Never reset in this class, so state 6 keeps the five-tick rhythm from wherever the count
	 * stands.
	 */
	private int progressTicks;

	/**
	 * Starts at 1 and is reset to 1 on each transition, so state 0 first reaches a multiple of 20
	 * after 19 phase-1 ticks, and states 4 and 5 reach 15 after 14.
	 */
	int frameTimer;
	/**
	 * Width of one cloth column and of the cloth clip; with partHeight it gives the 16x20 cloth
	 * cell.
	 */
	private int partWidth;
	private int partHeight;
	/**
	 * Side of the square clip used for bodyImage.
	 */
	private int headSize;
	/**
	 * Face cell size; faceWidth is also the column step for stage.
	 */
	private int faceWidth;
	private int faceHeight;
	/**
	 * Hair cell sizes per table entry 0-4 for the two layouts drawn with the first flag true; the
	 * width is also the color column step.
	 */
	private int[] hairWidths;
	private int[] hairHeights;
	/**
	 * Hair cell sizes for the layout drawn with the first flag false, which uses hair1Images.
	 */
	private int[] hairWidthsAlt;
	private int[] hairHeightsAlt;
	/**
	 * For the layout with both flags true: the hair cell starts hairOffsetX px left of the anchor,
	 * and its bottom edge sits hairOffsetY px above it.
	 */
	private int[] hairOffsetX;
	private int[] hairOffsetY;
	/**
	 * The same offsets for the layout with the first flag false.
	 */
	private int[] hairOffsetXAlt;
	private int[] hairOffsetYAlt;
	/**
	 * The same offsets for the layout with the first flag true and the second false.
	 */
	private int[] hairOffsetXB;
	private int[] hairOffsetYB;

	/**
	 * Only sets defaults: parts stays {0,0,0}, posX and posY stay 0, and the look is sex 0 with
	 * style 0 until randomize runs.
	 */
	public Role() {
		this.state = 0;
		this.showHair = true;
		this.showCloth = true;
		this.parts = new int[3];
		this.tool = 0;
		this.sex = 0;
		this.clothStyle = 0;
		this.hairStyle = 0;
		this.newHairStyle = 0;
		this.stage = 0;
		this.colorIndex = 0;
		this.newColorIndex = 0;
		this.choiceTable = new int[] { 0, 1, 2 };
		this.swapIndex = 0;
		this.swapTemp = 0;
		this.bobPhase = 0;
		this.tickCount = 0;
		this.active = true;
		this.ready = false;
		this.slotIndex = 0;
		this.roleId = 0;
		this.progress = 0;
		this.progressStep = 0;
		this.passed = false;
		this.timer = 0;
		this.stepCount = 0;
		this.progressTicks = 0;
		this.frameTimer = 1;
		this.partWidth = 16;
		this.partHeight = 20;
		this.headSize = 18;
		this.faceWidth = 32;
		this.faceHeight = 33;
		this.hairWidths = new int[] { 40, 36, 31, 26, 26 };
		this.hairHeights = new int[] { 39, 42, 25, 26, 22 };
		this.hairWidthsAlt = new int[] { 40, 36, 31, 26, 26 };
		this.hairHeightsAlt = new int[] { 40, 47, 36, 39, 34 };
		this.hairOffsetX = new int[] { 11, 9, 6, 4, 4 };
		this.hairOffsetY = new int[] { 20, 14, 30, 31, 31 };
		this.hairOffsetXAlt = new int[] { 11, 9, 7, 4, 4 };
		this.hairOffsetYAlt = new int[] { 19, 10, 19, 20, 20 };
		this.hairOffsetXB = new int[] { 11, 9, 6, 4, 4 };
		this.hairOffsetYB = new int[] { 14, 8, 25, 25, 25 };
	}

	/**
	 * Rolls a new look and puts the role back in state 0 at (40,55); stage, progress, timers,
	 * active and slot data keep their values. Math.abs(nextInt() % n) always lands in 0..n-1
	 * because the remainder is smaller than n in size, e.g. -7 % 3 is -1, which gives 1.
	 */
	public final void randomize() {
		Random random = new Random();
		this.sex = Math.abs(random.nextInt() % 2);
		if (this.sex == 0) // random cloth style by sex
		{
			this.clothStyle = Math.abs(random.nextInt() % 4);
		} else {
			this.clothStyle = Math.abs(random.nextInt() % 3);
		}

		this.hairStyle = Math.abs(random.nextInt() % 3); // random hair style
		this.colorIndex = Math.abs(random.nextInt() % 5); // random color

		int i;
		// Each parts[i] takes a random choiceTable entry and leaves its old value there, e.g. from
		// parts {0,0,0} and choiceTable {0,1,2}, drawing 2, 0, 2 gives parts {2,0,0}; both arrays
		// carry over to the next call.
		for (i = 0; i < this.parts.length; ++i) // swap part indices
		{
			this.swapIndex = Math.abs(random.nextInt() % 3);
			this.swapTemp = this.parts[i];
			this.parts[i] = this.choiceTable[this.swapIndex];
			this.choiceTable[this.swapIndex] = this.swapTemp;
		}

		if (this.parts[0] == 0) {
			this.progressStep = 2;
		} else {
			this.progressStep = 1;
		}

		this.state = 0;
		this.showHair = true;
		this.showCloth = true;
		this.posX = 40;
		this.posY = 55;
		System.out.println("random Role: sex=" + this.sex + " cloth="
				+ this.clothStyle + " hair=" + this.hairStyle + " color="
				+ this.colorIndex);
	}

	/**
	 * Each case both draws and advances counters, so the role is shown only through this call;
	 * state 5 and unknown states draw nothing.
	 */
	public final void updateAndDraw(Graphics g) {
		// Bonus 2 doubles the fill speed: 4 instead of 2 for tool 0, and 2 instead of 1
		// otherwise.
		if (GameCanvas.effectActive && GameCanvas.effectIndex == 2) {
			if (this.tool == 0) {
				this.progressStep = 4;
			} else {
				this.progressStep = 2;
			}
		} else if (this.tool == 0) {
			this.progressStep = 2;
		} else {
			this.progressStep = 1;
		}

		int slot;
		switch (this.state) {
			default:
				return;
			// Entering: each time frameTimer reaches a multiple of 20, look for a seat among slots
			// 0-2.
			case 0:
				this.drawBody(g, this.posX, this.posY, this.showHair, this.showCloth);
				if (GameCanvas.phase == 1) {
					// Counters move only while phase is 1, so a pause freezes every timer
					// here.
					frameTimer += 1;
				}

				if (this.frameTimer % 20 == 0) {
					// Slots are tried in order; the first free one is claimed by marking it taken
					// and tagging it with roleId, which is how state 1 finds and frees it later.
					for (slot = 0; slot < 3; ++slot) {
						SlotInfo info = (SlotInfo) GameCanvas.slots.elementAt(slot);
						if (info.free) { // take the first free slot
							this.posX = info.posX + 4;
							this.posY = info.posY + 30;
							info.free = false;
							this.frameTimer = 1;
							this.state = 1;
							this.slotIndex = slot;
							info.roleId = this.roleId;
							this.stepCount = 0;
							return;
						}
						// Reaching slot 2 without returning means slots 0-2 are all taken, so the
						// role goes straight to the leaving state 4 at the start point.
						if (slot == 2 && !info.free) {
							this.state = 4;
							this.posX = 40;
							this.posY = 55;
							this.frameTimer = 1;
						}
					}
					return;
				}
				break;
			// Seated wait: every 31 phase-1 ticks timer steps 0, 1, 2; when it passes 2 it returns
			// to 0 and stage rises, so stage reaches 2 after 186 ticks and the role leaves at 279.
			case 1:
				this.drawBody(g, this.posX, this.posY, true, false);
				if (GameCanvas.phase == 1) {
					++this.stepCount;
				}

				// The think image shows only while timer is 2, the last third of each 93-tick
				// round.
				if (this.timer > 1) {
					g.setClip(0, 0, 240, 320);
					g.drawImage(GameCanvas.thinkImage, this.posX - 8, this.posY - 64,
							0);
				}

				if (this.stepCount > 30) {
					++this.timer;
					this.stepCount = 0;
					if (this.timer > 2) {
						this.timer = 0;
						if (this.stage < 2) {
							++this.stage;
							return;
						}

						// Only slots 0-2 are searched, matching where state 0 seats the role.
						SlotInfo occupied;
						for (slot = 0; slot < 3; ++slot)
						{
							occupied = (SlotInfo) GameCanvas.slots.elementAt(slot);
							if (occupied.roleId == this.roleId) {
								occupied.free = true;
								break;
							}
						}
						this.state = 4;
						this.posX = 40;
						this.posY = 55;
						this.frameTimer = 1;
						return;
					}
				}
				break;
			// Same 31-tick timer and stage rise as state 1, but the role frees one of slots 3-8;
			// while timer is 0 or 1 it shows supposeImages[parts[0]], switching to the think image
			// at 2.
			case 2:
				this.drawBody(g, this.posX, this.posY, true, false);
				if (GameCanvas.phase == 1) {
					++this.stepCount;
				}

				if (this.timer > 1) {
					g.setClip(0, 0, 240, 320);
					g.drawImage(GameCanvas.thinkImage, this.posX - 8, this.posY - 64,
							0);
				} else {
					g.setClip(0, 0, 240, 320);
					g.drawImage(GameCanvas.supposeImages[this.parts[0]], this.posX
							+ 14, this.posY - 64, 0);
				}

				if (this.stepCount > 30) {
					++this.timer;
					this.stepCount = 0;
					if (this.timer > 2) {
						if (this.stage >= 2) {
							for (slot = 3; slot < 9; ++slot) {
								SlotInfo occupied = (SlotInfo) GameCanvas.slots.elementAt(slot);
								if (occupied.roleId == this.roleId) {
									occupied.free = true;
									break;
								}
							}
							this.state = 4;
							this.posX = 40;
							this.posY = 55;
							this.frameTimer = 1;
						} else {
							++this.stage;
						}
						this.timer = 0;
						return;
					}
				}
				break;
			// Fixed pose with both flags; no counter moves here.
			case 3:
				this.drawBody(g, this.posX, this.posY, true, true);
				return;
			// Leaving: after 14 phase-1 ticks it waits until customerWaiting is false, then claims
			// it and pauses autoSpawn.
			case 4:
				if (GameCanvas.phase == 1) {
					this.frameTimer += 1;
				}

				this.drawBody(g, this.posX, this.posY, false, true);
				// customerWaiting (the open door) is shared, so only one role at a time can go from state 4 to 5.
				if (this.frameTimer >= 15 && !GameCanvas.customerWaiting) {
					GameCanvas.autoSpawn = false;
					GameCanvas.customerWaiting = true;
					this.state = 5;
					this.frameTimer = 1;
				}
				break;
			// Draws nothing; after 14 more phase-1 ticks while active, it releases
			// customerWaiting, restores autoSpawn and clears active, after which this case does
			// nothing.
			case 5:
				if (GameCanvas.phase == 1 && this.active) {
					this.frameTimer += 1;
					if (this.frameTimer >= 15) {
						this.frameTimer = 1;
						GameCanvas.customerWaiting = false;
						GameCanvas.autoSpawn = true;
						this.active = false;
					}
				}
				break;
			// Progress rises by progressStep on every fifth phase-1 tick until it reaches 40; with
			// tool 0 and no bonus that is 20 steps or 100 ticks, and 200 ticks for other tools.
			case 6:
				if (GameCanvas.phase == 1) {
					++this.progressTicks;
					if (this.progressTicks % 5 == 0) {
						this.progress += this.progressStep;
					}
				}

				// The state becomes 7 here, but this call still goes on to draw the state-6
				// picture below.
				if (this.progress >= 40) {
					this.state = 7;
					Random random = new Random();
					// Tools 0 and 2 change the hair style, and any other tool changes the color;
					// each loop draws again until the new value differs, from 3 and 5 choices.
					if (this.tool != 0 && this.tool != 2) {
						this.newColorIndex = Math.abs(random.nextInt() % 5);
						while (this.newColorIndex == this.colorIndex) {
							this.newColorIndex = Math.abs(random.nextInt() % 5);
						}

						this.colorIndex = this.newColorIndex;
					} else {
						this.newHairStyle = Math.abs(random.nextInt() % 3);
						while (this.newHairStyle == this.hairStyle) {
							this.newHairStyle = Math.abs(random.nextInt() % 3);
						}

						this.hairStyle = this.newHairStyle;
					}

					this.frameTimer = 1;
					// Only tool 0 clears GameCanvas.barberBusy.
					if (this.tool == 0) {
						GameCanvas.barberBusy = false;
					} else if (!this.ready) {
						this.passed = false;
					}
				}

				this.drawBody(g, this.posX, this.posY, true, false);
				g.setClip(0, 0, 240, 320);
				// Tool 0 animates sprite0, tool 1 sprite2 and tool 2 sprite1, each with update
				// before draw; other tool values draw no sprite.
				if (this.tool == 0) {
					GameCanvas.sprite0.update();
					GameCanvas.sprite0.draw(g, this.posX - 8, this.posY
							- 50);
				} else if (this.tool == 1) {
					GameCanvas.sprite2.update();
					GameCanvas.sprite2.draw(g, this.posX - 8,
							this.posY - 50);
				} else if (this.tool == 2) {
					GameCanvas.sprite1.update();
					GameCanvas.sprite1.draw(g, this.posX - 8, this.posY
							- 50);
				}

				// The gauge background is drawn whole, then the fill is clipped to a 4-px column
				// of height progress that ends at posY, so it grows upward; at progress 10 only
				// the bottom 10 rows of the fill show.
				g.setClip(0, 0, 240, 320);
				g.drawImage(GameCanvas.guageImages[0], this.posX + 28,
						this.posY - 42, 0);
				if (this.tool == 0) {
					g.setClip(this.posX + 30, this.posY - this.progress, 4,
							this.progress);
					g.drawImage(GameCanvas.guageImages[1], this.posX + 30,
							this.posY - 40, 0);
					return;
				}

				g.setClip(this.posX + 30, this.posY - this.progress, 4, this.progress);
				g.drawImage(GameCanvas.guageImages[2], this.posX + 30,
						this.posY - 40, 0);
				return;
			// Result pose: passed picks face column 0, otherwise 2, with supposeImages[3] above
			// the head; no counter moves, so later calls repeat this picture.
			case 7:
				if (this.passed) {
					this.stage = 0;
				} else {
					this.stage = 2;
				}

				this.drawBody(g, this.posX, this.posY, true, false);
				g.setClip(0, 0, 240, 320);
				g.drawImage(GameCanvas.supposeImages[3], this.posX + 14, this.posY
						- 64, 0);
				return;
		}
	}

	/**
	 * Paints the shadow, then body, cloth, face and hair, each by clipping to one cell and drawing
	 * the whole strip shifted left by column times cell width. Both flags true uses
	 * clothImages[0], faceImages[0] or [1] by sex and the hairOffsetX/Y tables. First true and
	 * second false uses clothImages[1] and the XB/YB tables. First false uses clothImages[1],
	 * faceImages[2], hair1Images and the Alt tables.
	 */
	private void drawBody(Graphics g, int x, int y, boolean showHairCloth,
			boolean showShadow) {
		// On odd bobPhase the face and hair move down by 1 px; body and cloth do not bob.
		if (GameCanvas.phase == 1) {
			++this.tickCount;
			if (this.tickCount % 4 == 0) {
				++this.bobPhase;
			}
		}
		// The clip spans y-5 to y+3, and odd bobPhase moves the image's bottom from y+11 to y+3,
		// so a different 8-px band of it shows.
		if (showShadow) {
			g.setClip(x, y + 3 - 8, 18, 8);
			g.drawImage(GameCanvas.yingziImage, x, y + 3 + 8
					- ((bobPhase % 2) << 3), 36);
		}

		g.setClip(0, 0, 240, 320);
		if (showHairCloth) {
			if (showShadow) {
				g.setClip(x, y - 2 - this.headSize, this.headSize, this.headSize);
				g.drawImage(GameCanvas.bodyImage, x, y - 2, 36);
				// Sex 0 uses cloth columns 3-6 and hair entries 2-4, and sex 1 uses columns 0-2
				// and entries 0-2. E.g. sex 0, hairStyle 1, colorIndex 2: entry 3 gives a 26x26
				// clip at x-4, and the strip is drawn from x-4-52.
				if (this.sex == 0) {
					g.setClip(x + 1, y - this.partHeight, this.partWidth,
							this.partHeight);
					g.drawImage(GameCanvas.clothImages[0], x + 1 - (3 + this.clothStyle)
							* this.partWidth, y, 36);
					g.setClip(x - 7, y - 19 - this.faceHeight + this.bobPhase % 2,
							this.faceWidth, this.faceHeight);
					g.drawImage(GameCanvas.faceImages[0], x - 7 - this.stage
							* this.faceWidth, y - 19 + this.bobPhase % 2, 36);
					g.setClip(x - this.hairOffsetX[2 + this.hairStyle], y - this.hairOffsetY[2 + this.hairStyle] - this.hairHeights[2 + this.hairStyle] + this.bobPhase % 2, this.hairWidths[2 + this.hairStyle], this.hairHeights[2 + this.hairStyle]);
					g.drawImage(GameCanvas.hair0Images[2 + this.hairStyle], x - this.hairOffsetX[2 + this.hairStyle] - this.colorIndex * this.hairWidths[2 + this.hairStyle], y - this.hairOffsetY[2 + this.hairStyle] + this.bobPhase % 2, 36);
				} else {
					g.setClip(x + 1, y - this.partHeight, this.partWidth,
							this.partHeight);
					g.drawImage(GameCanvas.clothImages[0], x + 1 - this.clothStyle
							* this.partWidth, y, 36);
					g.setClip(x - 7, y - 19 - this.faceHeight + this.bobPhase % 2,
							this.faceWidth, this.faceHeight);
					g.drawImage(GameCanvas.faceImages[1], x - 7 - this.stage
							* this.faceWidth, y - 19 + this.bobPhase % 2, 36);
					g.setClip(x - this.hairOffsetX[this.hairStyle], y - this.hairOffsetY[this.hairStyle] - this.hairHeights[this.hairStyle] + this.bobPhase % 2, this.hairWidths[this.hairStyle], this.hairHeights[this.hairStyle]);
					g.drawImage(GameCanvas.hair0Images[this.hairStyle], x - this.hairOffsetX[this.hairStyle] - this.colorIndex * this.hairWidths[this.hairStyle], y - this.hairOffsetY[this.hairStyle] + this.bobPhase % 2, 36);
				}

			} else {
				// This layout clips body and cloth from y-14 and draws the body at y instead of
				// y-2.
				g.setClip(x, y - 14, this.headSize, this.headSize);
				g.drawImage(GameCanvas.bodyImage, x, y, 36);
				if (this.sex == 0) {
					g.setClip(x + 1, y - 14, this.partWidth, this.partHeight);
					g.drawImage(GameCanvas.clothImages[1], x + 1 - (3 + this.clothStyle)
							* this.partWidth, y, 36);
					g.setClip(x - 7, y - 13 - this.faceHeight + this.bobPhase % 2,
							this.faceWidth, this.faceHeight);
					g.drawImage(GameCanvas.faceImages[0], x - 7 - this.stage
							* this.faceWidth, y - 13 + this.bobPhase % 2, 36);
					g.setClip(x - this.hairOffsetXB[2 + this.hairStyle], y - this.hairOffsetYB[2 + this.hairStyle] - this.hairHeights[2 + this.hairStyle] + this.bobPhase % 2, this.hairWidths[2 + this.hairStyle], this.hairHeights[2 + this.hairStyle]);
					g.drawImage(GameCanvas.hair0Images[2 + this.hairStyle], x - this.hairOffsetXB[2 + this.hairStyle] - this.colorIndex * this.hairWidths[2 + this.hairStyle], y - this.hairOffsetYB[2 + this.hairStyle] + this.bobPhase % 2, 36);
				} else {
					g.setClip(x + 1, y - 14, this.partWidth, this.partHeight);
					g.drawImage(GameCanvas.clothImages[1], x + 1 - this.clothStyle
							* this.partWidth, y, 36);
					g.setClip(x - 7, y - 13 - this.faceHeight + this.bobPhase % 2,
							this.faceWidth, this.faceHeight);
					g.drawImage(GameCanvas.faceImages[1], x - 7 - this.stage
							* this.faceWidth, y - 13 + this.bobPhase % 2, 36);
					g.setClip(x - this.hairOffsetXB[this.hairStyle], y - this.hairOffsetYB[this.hairStyle] - this.hairHeights[this.hairStyle] + this.bobPhase % 2, this.hairWidths[this.hairStyle], this.hairHeights[this.hairStyle]);
					g.drawImage(GameCanvas.hair0Images[this.hairStyle], x - this.hairOffsetXB[this.hairStyle] - this.colorIndex * this.hairWidths[this.hairStyle], y - this.hairOffsetYB[this.hairStyle] + this.bobPhase % 2, 36);
				}

			}
		} else {
			g.setClip(x, y - 2 - this.headSize, this.headSize, this.headSize);
			g.drawImage(GameCanvas.bodyImage, x, y - 2, 36);
			if (this.sex == 0) {
				g.setClip(x + 1, y - this.partHeight, this.partWidth, this.partHeight);
				g.drawImage(GameCanvas.clothImages[1], x + 1 - (3 + this.clothStyle)
						* this.partWidth, y, 36);
				g.setClip(x - 7, y - 19 - this.faceHeight + this.bobPhase % 2, this.faceWidth, this.faceHeight);
				g.drawImage(GameCanvas.faceImages[2], x - 7 - this.stage
						* this.faceWidth, y - 19 + this.bobPhase % 2, 36);
				g.setClip(x - this.hairOffsetXAlt[2 + this.hairStyle], y - this.hairOffsetYAlt[2 + this.hairStyle] - this.hairHeightsAlt[2 + this.hairStyle] + this.bobPhase % 2, this.hairWidthsAlt[2 + this.hairStyle], this.hairHeightsAlt[2 + this.hairStyle]);
				g.drawImage(GameCanvas.hair1Images[2 + this.hairStyle], x - this.hairOffsetXAlt[2 + this.hairStyle] - this.colorIndex * this.hairWidthsAlt[2 + this.hairStyle], y - this.hairOffsetYAlt[2 + this.hairStyle] + this.bobPhase % 2, 36);
			} else {
				g.setClip(x + 1, y - this.partHeight, this.partWidth, this.partHeight);
				g.drawImage(GameCanvas.clothImages[1], x + 1 - this.clothStyle
						* this.partWidth, y, 36);
				g.setClip(x - 7, y - 19 - this.faceHeight + this.bobPhase % 2,
						this.faceWidth, this.faceHeight);
				g.drawImage(GameCanvas.faceImages[2], x - 7 - this.stage
						* this.faceWidth, y - 19 + this.bobPhase % 2, 36);
				g.setClip(x - this.hairOffsetXAlt[this.hairStyle], y - this.hairOffsetYAlt[this.hairStyle] - this.hairHeightsAlt[this.hairStyle] + this.bobPhase % 2, this.hairWidthsAlt[this.hairStyle], this.hairHeightsAlt[this.hairStyle]);
				g.drawImage(GameCanvas.hair1Images[this.hairStyle], x - this.hairOffsetXAlt[this.hairStyle] - this.colorIndex * this.hairWidthsAlt[this.hairStyle], y - this.hairOffsetYAlt[this.hairStyle] + this.bobPhase % 2, 36);
			}
		}
	}

}
