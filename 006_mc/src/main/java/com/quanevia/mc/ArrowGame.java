package com.quanevia.mc;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrowGame {
    public static int state = 0;
    public static boolean handsRevealed = false;
    private Pile leftStack;
    private Pile rightStack;
    private ActionMenu buttonBar;
    private BoneTable deck;
    private static int lastButton=0;
    public static boolean moveMade=false;
    public static int claimPhase=0;
    /**
     * Which claim was last made: 0 chow, 1 pong, 2 kong, 3 win.
     */
    public static int claimType;
    public static int playerClaimBubble=0;

    public ArrowGame(int width, int height) {
        try {
            deck = new BoneTable();
            Image source = Image.createImage("/demo/arrow.png");
            buttonBar = new ActionMenu(source, 240, 320);
            leftStack = new Pile(source, 8, 278, true);
            rightStack = new Pile(source, 232, 14, false);
        } catch (Exception ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Values outside 0 to 12 are silently ignored, so the current state stays unchanged.
     */
    private static void setState(int newState) {
        if (newState >= 0 && newState < 13) {
            state = newState;
        }
    }

    public static int getState() {
        return state;
    }

    /**
     * Each side gets 13 bones, drawn alternately from the freshly shuffled table, and play
     * restarts at state 0, where the left side draws first.
     */
    public final void deal() {
        deck.shuffle();
        leftStack.clear();
        rightStack.clear();

        for (int a = 0; a < 13; ++a) {
            leftStack.add(deck.drawBone());
            rightStack.add(deck.drawBone());
        }

        leftStack.sort();
        rightStack.sort();
        setState(0);
    }

    /**
     * Returns false once the game has reached state 12 or the table is empty; update() turns
     * either case into state 12.
     */
    private boolean drawCard(boolean isLeft) {
        if(state==12){
        return false;    
        }
        Bone bone;
        if ((bone = deck.drawBone()) == null) {
            return false;
        } else {
            if (isLeft) {
                leftStack.addDrawn(bone);
            } else {
                rightStack.addDrawn(bone);
            }

        return true;
        }
    }

    /**
     * Only states 1, 2, 4 and 5 react to keys; every other state belongs to the right side or to
     * an ended game. Arrow codes -3, -4, -5 and the digits 52, 54, 53 are handled as the same
     * keys.
     */
    public final void handleKey(int key) {
        boolean canKong;
        switch(state) {
        // Checks the drawn bone once and offers a win or kong menu (state 4) only when one of
        // these claims is possible, otherwise it goes straight to choosing a discard.
        case 1:
            if (leftStack.getDrawn() != null) {
            boolean canWin = leftStack.canWin(leftStack.getDrawn());
            boolean canConcealedKong = leftStack.canConcealedKong(leftStack.getDrawn());
            canKong = leftStack.canKong(leftStack.getDrawn());
            if (!canWin && !canConcealedKong && !canKong) {
                setState(2);
            } else {
                buttonBar.setOptions(canWin, canKong, false, false, canConcealedKong);
                setState(4);
            }
            } else {
            setState(0);
            }
        	break;
        case 2:
        	 if (leftStack.getDrawn() != null) {
                 if (key == -3 || key == 52) {
                 leftStack.moveSelection(true);
                 }

                 if (key == -4 || key == 54) {
                 leftStack.moveSelection(false);
                 }

                 if (key == -5 || key == 53) {
                     deck.setDiscard(leftStack.discardSelected());
                     setState(3);
                 }

                 } else {
                 setState(0);
                 }
        	 break;
        case 4:
            // The button index picks the claim: 0 win, 1 kong, 2 pong, 3 chow, 4 cancel. Cancel
            // returns to drawing or discarding, depending on whether a drawn bone is still held.
            lastButton = buttonBar.handleKey(key);
            if(lastButton==4){
            	if(leftStack.getDrawn() == null){
                 	setState(0);
                 }else{
                 	setState(2);
                 }
                 ActionMenu.reset();
            }
            if(lastButton==0){
            	claimType=3;
            	if(playerClaimBubble==0){
            		playerClaimBubble=1;
            	}
            	setState(6);
            	ActionMenu.reset();
            	moveMade=true;
            	break;
            }
            if(lastButton==3){
            	setState(5);
            	ActionMenu.reset();
            	break;
            }
            if(lastButton==1){
            	claimType=2;
            	if(playerClaimBubble==0){
            		playerClaimBubble=1;
            	}
            	if (buttonBar.isConcealedKong()) {
                leftStack.concealedKong(leftStack.getDrawn());
                } else {
                leftStack.kong(deck.getDiscard(), leftStack.getDrawn());
                }
                setState(0);
                ActionMenu.reset();
                moveMade=true;
                break;
            }
            if(lastButton==2){
            	claimType=1;
            	if(playerClaimBubble==0){
            		playerClaimBubble=1;
            	}
            	leftStack.pong(deck.getDiscard());
            	// After a pong the flow returns to state 1, so the hand is checked again before
            	// discarding.
            	setState(1);
            	ActionMenu.reset();
            	moveMade=true;
            	break;
            }else{
            	break;
            }
        case 5:
            // Key 35 cancels the chow choice, but the other key checks below still run in the same
            // call.
            if (key==35) {
                if(leftStack.getDrawn() == null){
                 	setState(0);
                 }else{
                 	setState(2);
                 }
                 ActionMenu.reset();
            }

            if (key == -3 || key == 52) {
                leftStack.moveChowSelection(true);
            }

            if (key == -4 || key == 54) {
                leftStack.moveChowSelection(false);
            }

            if (key == -5 || key == 53) {
            	leftStack.chow(deck.getDiscard());
            	setState(1);
            	moveMade=true;
            	claimType=0;
            	if(playerClaimBubble==0){
            		playerClaimBubble=1;
            	}
            	break;
            }
        }

    }

    /**
     * One step of the game per call. States that only wait for input or for the end sleep 1 ms,
     * and active states sleep 200 ms, which paces the right side's moves.
     */
    public final void update() {
        int delay=200;
        Bone discard;
        boolean canWin;
        boolean canKong;
        boolean canPong;
        boolean canChow;
        switch(state) {
        case 0:
            if (!drawCard(true)) {
                setState(12);
            } else {
                setState(1);
                moveMade=true;
            }
            break;
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
        case 11:
        case 12:
            delay=1;
            break;
        // In order, win, kong, chow and pong are tried on the player's discard, and only the first
        // possible claim counts. With no claim, the right side draws (state 7).
        case 3:
            // A claim on the player's discard first raises claimPhase to 1;
            // it is only carried out once claimPhase has been set to 2.
            if (deck.getDiscard() != null) {
                 discard = deck.getDiscard();
                 if (rightStack.canWin(discard)) {
                 claimType=3;
                 if(claimPhase==0){
                	 claimPhase=1;
                 }
                 if(claimPhase==2){
                     setState(11);
                     claimPhase=0;
                 }
                 break;
                 }
                 if(rightStack.canKong(discard)){
                	claimType=2;
                	if(claimPhase==0){
                		claimPhase=1;
                	}
                	if(claimPhase==2){
                		rightStack.kong(discard, rightStack.getDrawn());
                        setState(7);
                        claimPhase=0;
                	}
                	break;
                 }
                 if(rightStack.canChow(discard)){
                	claimType=0;
                	if(claimPhase==0){
                		claimPhase=1;
                	}
                	if(claimPhase==2){
                		rightStack.chow(discard);
                        setState(9);
                        claimPhase=0;
                	}
                	break;
                }
                 if(rightStack.canPong(discard)){
                	claimType=1;
                	if(claimPhase==0){
                		claimPhase=1;
                	}
                	if(claimPhase==2){
                		rightStack.pong(discard);
                		setState(9);
                        claimPhase=0;
                	}
                	break;
                }
                setState(7);
                break;
            }
            setState(7);
            break;
        case 7:
            if (!drawCard(false)) {
                 setState(12);
            } else {
                 setState(8);
            }
            break;
        // A drawn bone that completes the right hand ends the game in state 11 before any
        // concealed kong is tried.
        case 8:
            if (rightStack.getDrawn() != null) {
                 if (rightStack.canWin(rightStack.getDrawn())) {
                     setState(11);
                     break;
                 }

                 if (rightStack.canConcealedKong(rightStack.getDrawn())) {
                 System.out.println("\u7535\u8111\u6697\u6760");
                 claimType=2;
                 	if(claimPhase==0){
                 		claimPhase=1;
                 	}
                 	if(claimPhase==2){
                 		System.out.println("\u7535\u8111\u6697\u6760222");
                 		rightStack.concealedKong(rightStack.getDrawn());
                         // A concealed kong leads back to state 7 to draw a replacement bone, and
                         // no discard is made yet.
                         setState(7);
                         claimPhase=0;
                 	}
                 	break;
                 }
                 setState(9);
                 break;
             }
              setState(7);
            break;
        // Without a drawn bone, the right side draws again rather than discarding.
        case 9:
            if (rightStack.getDrawn() != null) {
                 deck.setDiscard(rightStack.chooseDiscard());
                 setState(10);
            } else {
                setState(7);
            }
            break;
        // The right side's discard is offered to the left hand. Only possible claims are enabled,
        // and concealed kong is always off here.
        case 10:
            if (deck.getDiscard() == null) {
             setState(0);
             break;
            }
            discard = deck.getDiscard();
             canWin = leftStack.canWin(discard);
             canKong = leftStack.canKong(discard);
             canPong = leftStack.canPong(discard);
             canChow = leftStack.canChow(discard);
            if (!canWin && !canChow && !canKong && !canPong) {
                 setState(0);
            } else {
                 buttonBar.setOptions(canWin, canKong, canPong, canChow, false);
                 setState(4);
            }
            break;
        default:
            break;
        }

        try {
            Thread.sleep(delay);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the table, both hands and the button bar. In states 6, 11 and 12 handsRevealed is set
     * and remains set afterwards.
     */
    public final void render(Graphics g, int width, int height) {
        // swap the contents of both hands
        if(GameCanvas.swapHands){
        Bone[] bakA=leftStack.getHandTiles();
        Bone[] bakB=leftStack.getChowTiles();
        Bone[] bakC=leftStack.getPongTiles();
        Bone[] bakD=leftStack.getKongTiles();
        Bone[] bakE=leftStack.getConcealedKongTiles();
        
        leftStack.setHandTiles(rightStack.getHandTiles());
        leftStack.setChowTiles(rightStack.getChowTiles());
        leftStack.setPongTiles(rightStack.getPongTiles());
        leftStack.setKongTiles(rightStack.getKongTiles());
        leftStack.setConcealedKongTiles(rightStack.getConcealedKongTiles());
        
        rightStack.setHandTiles(bakA);
        rightStack.setChowTiles(bakB);
        rightStack.setPongTiles(bakC);
        rightStack.setKongTiles(bakD);
        rightStack.setConcealedKongTiles(bakE);
        
        int bakA_=leftStack.getHandCount();int bakB_=leftStack.getChowCount();int bakC_=leftStack.getPongCount();int bakD_=leftStack.getKongCount();int bakE_=leftStack.getConcealedKongCount();
        leftStack.setHandCount(rightStack.getHandCount());leftStack.setChowCount(rightStack.getChowCount());leftStack.setPongCount(rightStack.getPongCount());leftStack.setKongCount(rightStack.getKongCount());leftStack.setConcealedKongCount(rightStack.getConcealedKongCount());
        rightStack.setHandCount(bakA_);rightStack.setChowCount(bakB_);rightStack.setPongCount(bakC_);rightStack.setKongCount(bakD_);rightStack.setConcealedKongCount(bakE_);
        GameCanvas.swapHands=false;
        }
        deck.paintTable(g, 240);
        boolean chowSelecting = false;
        boolean discardSelecting = false;
        if (state == 5) {
            chowSelecting = true;
        }
        if(state==2){
            discardSelecting=true;
        }
        if (state == 6||state==11||state==12) {
            handsRevealed=true;
        }
        leftStack.paint(g, chowSelecting, discardSelecting, handsRevealed, 240);
        rightStack.paint(g, false, false,handsRevealed, 240);
        buttonBar.paint(g);
        switch(state) {
        // A win by the left side reveals the left hand, and a win by the right side (state 11)
        // reveals the right hand.
        case 6: 
        	leftStack.updateHandType();
        	break;
        case 11:
        	rightStack.updateHandType();
        	break;
        case 12:
        	System.out.println("\u7559\u5c402222");
        	break;
        default:
        	break;
        }
    }
}
