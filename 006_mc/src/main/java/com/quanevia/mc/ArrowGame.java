/*
 * Runs a two-sided tile game as a state machine whose static state (0 to 12) is shared with the
 * rest of the program. After construction and deal(), a caller alternates update(), which draws
 * for the player and plays the opponent's turn, with handleKey(), which drives the player's
 * choices, and render(), which paints the table, both hands and the button bar. The static fields
 * claimPhase, claimType, playerClaimBubble and moveMade carry claim progress between this class
 * and the code that reads or sets them.
 */
package com.quanevia.mc;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrowGame {
    /**
     * Kept in 0..12 by setState, but it is public, so direct writes skip that check.
     */
    public static int state = 0;
    public static boolean handsRevealed = false;
    private Pile playerPile;
    private Pile opponentPile;
    private ActionMenu buttonBar;
    private BoneTable deck;
    /**
     * Index returned by the button bar in state 4: 0 win, 1 kong, 2 pong, 3 chow, 4 cancel.
     */
    private static int lastButton=0;
    /**
     * Set to true whenever the player draws or claims; no method here clears it.
     */
    public static boolean moveMade=false;
    /**
     * Handshake for opponent claims: this class raises it from 0 to 1 and only acts once it reads
     * 2, then resets it to 0; until then update() keeps repeating the same state.
     */
    public static int claimPhase=0;
    /**
     * Kind of the latest claim by either side: 0 chow, 1 pong, 2 kong, 3 win.
     */
    public static int claimType;
    /**
     * Raised from 0 to 1 on any player claim; this class never lowers it.
     */
    public static int playerClaimBubble=0;

    public ArrowGame(int width, int height) {
        // All three sprites share one image, and any failure is rethrown as a RuntimeException
        // carrying only the exception's text.
        try {
            deck = new BoneTable();
            Image source = Image.createImage("/demo/arrow.png");
            buttonBar = new ActionMenu(source, 240, 320);
            // Player hand sits at (8, 278) and opponent hand at (232, 14), matching the fixed 240
            // by 320 layout.
            playerPile = new Pile(source, 8, 278, true);
            opponentPile = new Pile(source, 232, 14, false);
        } catch (Exception ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    private static void setState(int newState) {
        // Out-of-range values are ignored silently, leaving the previous state in place.
        if (newState >= 0 && newState < 13) {
            state = newState;
        }
    }

    public static int getState() {
        return state;
    }

    /**
     * Each side gets 13 bones, drawn alternately from the freshly shuffled table, and play
     * restarts at state 0, where the player draws first.
     */
    public final void deal() {
        deck.shuffle();
        playerPile.clear();
        opponentPile.clear();

        // Alternating draws take 26 bones from the table, 13 for each side.
        for (int a = 0; a < 13; ++a) {
            playerPile.add(deck.drawBone());
            opponentPile.add(deck.drawBone());
        }

        playerPile.sort();
        opponentPile.sort();
        setState(0);
    }

    private boolean drawCard(boolean isLeft) {
        // No draw once the game is over (state 12).
        if(state==12){
        return false;    
        }
        Bone bone;
        // A null from the table means it is empty, and the caller moves to state 12.
        if ((bone = deck.drawBone()) == null) {
            return false;
        } else {
            if (isLeft) {
                playerPile.addDrawn(bone);
            } else {
                opponentPile.addDrawn(bone);
            }

        return true;
        }
    }

    /**
     * Only states 1, 2, 4 and 5 react to keys; every other state belongs to the opponent or to
     * an ended game. Arrow codes -3, -4, -5 and the digits 52, 54, 53 are handled as the same
     * keys.
     */
    public final void handleKey(int key) {
        boolean canKong;
        switch(state) {
        case 1:
            // Any key press resolves state 1: with no self-drawn win or kong the player goes
            // straight to discarding (state 2), otherwise the menu opens with pong and chow off,
            // since a drawn bone cannot be ponged or chowed.
            if (playerPile.getDrawn() != null) {
            boolean canWin = playerPile.canWin(playerPile.getDrawn());
            boolean canConcealedKong = playerPile.canConcealedKong(playerPile.getDrawn());
            canKong = playerPile.canKong(playerPile.getDrawn());
            if (!canWin && !canConcealedKong && !canKong) {
                setState(2);
            } else {
                buttonBar.setOptions(canWin, canKong, false, false, canConcealedKong);
                setState(4);
            }
            } else {
            // Without a drawn bone the player goes back to state 0 to draw.
            setState(0);
            }
        	break;
        case 2:
        	 if (playerPile.getDrawn() != null) {
                 if (key == -3 || key == 52) {
                 playerPile.moveSelection(true);
                 }

                 if (key == -4 || key == 54) {
                 playerPile.moveSelection(false);
                 }

                 // Fire discards the highlighted bone onto the table, and state 3 lets the
                 // opponent try to claim it.
                 if (key == -5 || key == 53) {
                     deck.setDiscard(playerPile.discardSelected());
                     setState(3);
                 }

                 } else {
                 setState(0);
                 }
        	 break;
        case 4:
            // Each button result below is checked in turn; a value matching none leaves state 4
            // unchanged.
            lastButton = buttonBar.handleKey(key);
            // Cancel returns to discarding if the player holds a drawn bone, else to drawing.
            if(lastButton==4){
            	if(playerPile.getDrawn() == null){
                 	setState(0);
                 }else{
                 	setState(2);
                 }
                 ActionMenu.reset();
            }
            // Win ends the game in state 6, where render reveals the hands and scores the player's
            // hand.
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
            // Chow first needs the player to pick which sequence to use, so it opens state 5.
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
            	// A concealed kong uses only the drawn bone; otherwise the table discard joins the
            	// kong. Either way state 0 then gives the player a replacement draw.
            	if (buttonBar.isConcealedKong()) {
                playerPile.concealedKong(playerPile.getDrawn());
                } else {
                playerPile.kong(deck.getDiscard(), playerPile.getDrawn());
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
            	// After a pong, state 1 re-checks the drawn bone, or falls back to state 0 when
            	// there is none.
            	playerPile.pong(deck.getDiscard());
            	setState(1);
            	ActionMenu.reset();
            	moveMade=true;
            	break;
            }else{
            	break;
            }
        case 5:
            // Key 35 (the '#' key) cancels chow selection, going back to discarding or to drawing
            // like the menu's cancel; it matches none of the keys below.
            if (key==35) {
                if(playerPile.getDrawn() == null){
                 	setState(0);
                 }else{
                 	setState(2);
                 }
                 ActionMenu.reset();
            }

            if (key == -3 || key == 52) {
                playerPile.moveChowSelection(true);
            }

            if (key == -4 || key == 54) {
                playerPile.moveChowSelection(false);
            }

            if (key == -5 || key == 53) {
            	// Confirm builds the chow from the table discard at the chosen position.
            	playerPile.chow(deck.getDiscard());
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
     * and active states sleep 200 ms, which paces the opponent's moves.
     */
    public final void update() {
        // 200 ms per step by default; waiting states lower it to 1 ms.
        int delay=200;
        Bone discard;
        boolean canWin;
        boolean canKong;
        boolean canPong;
        boolean canChow;
        switch(state) {
        case 0:
            // The player draws; an empty table ends the game in state 12.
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
        // possible claim counts. With no claim, the opponent draws (state 7).
        case 3:
            // A claim on the player's discard first raises claimPhase to 1;
            // it is only carried out once claimPhase has been set to 2.
            if (deck.getDiscard() != null) {
                 discard = deck.getDiscard();
                 // Example: the opponent can pong but not win, kong or chow. The first call sets
                 // claimPhase to 1 and stays in state 3; calls keep repeating until claimPhase
                 // reads 2, then the pong is made, play moves to state 9 to discard, and
                 // claimPhase returns to 0.
                 if (opponentPile.canWin(discard)) {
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
                 if(opponentPile.canKong(discard)){
                	claimType=2;
                	if(claimPhase==0){
                		claimPhase=1;
                	}
                	if(claimPhase==2){
                		opponentPile.kong(discard, opponentPile.getDrawn());
                        // After a kong the opponent draws a replacement in state 7.
                        setState(7);
                        claimPhase=0;
                	}
                	break;
                 }
                 if(opponentPile.canChow(discard)){
                	claimType=0;
                	if(claimPhase==0){
                		claimPhase=1;
                	}
                	if(claimPhase==2){
                		opponentPile.chow(discard);
                        setState(9);
                        claimPhase=0;
                	}
                	break;
                }
                 if(opponentPile.canPong(discard)){
                	claimType=1;
                	if(claimPhase==0){
                		claimPhase=1;
                	}
                	if(claimPhase==2){
                		opponentPile.pong(discard);
                		setState(9);
                        claimPhase=0;
                	}
                	break;
                }
                setState(7);
                break;
            }
            // With no discard on the table the opponent simply draws.
            setState(7);
            break;
        case 7:
            // An empty table ends the game; otherwise state 8 examines the drawn bone.
            if (!drawCard(false)) {
                 setState(12);
            } else {
                 setState(8);
            }
            break;
        // A drawn bone that completes the opponent's hand ends the game in state 11 before any
        // concealed kong is tried.
        case 8:
            if (opponentPile.getDrawn() != null) {
                 if (opponentPile.canWin(opponentPile.getDrawn())) {
                     setState(11);
                     break;
                 }

                 // A concealed kong follows the same claimPhase handshake as claims in state 3,
                 // then draws a replacement in state 7.
                 if (opponentPile.canConcealedKong(opponentPile.getDrawn())) {
                 System.out.println("\u7535\u8111\u6697\u6760");
                 claimType=2;
                 	if(claimPhase==0){
                 		claimPhase=1;
                 	}
                 	if(claimPhase==2){
                 		System.out.println("\u7535\u8111\u6697\u6760222");
                 		opponentPile.concealedKong(opponentPile.getDrawn());
                         setState(7);
                         claimPhase=0;
                 	}
                 	break;
                 }
                 // No win or concealed kong, so the opponent discards next.
                 setState(9);
                 break;
             }
              setState(7);
            break;
        // Without a drawn bone, the opponent draws again rather than discarding.
        case 9:
            if (opponentPile.getDrawn() != null) {
                 // chooseDiscard picks the opponent's discard, which goes to the table for the
                 // player to claim in state 10.
                 deck.setDiscard(opponentPile.chooseDiscard());
                 setState(10);
            } else {
                setState(7);
            }
            break;
        // The opponent's discard is offered to the player. Only possible claims are enabled,
        // and concealed kong is always off here.
        case 10:
            if (deck.getDiscard() == null) {
             setState(0);
             break;
            }
            discard = deck.getDiscard();
             canWin = playerPile.canWin(discard);
             canKong = playerPile.canKong(discard);
             canPong = playerPile.canPong(discard);
             canChow = playerPile.canChow(discard);
            // With no possible claim the player draws; otherwise the menu in state 4 waits for
            // keys.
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

        // An interrupted sleep is only printed, and the step still counts.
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
        // The five groups (hand, chow, pong, kong, concealed kong) are exchanged between the two
        // piles through temporaries; the drawn bone is not part of the exchange.
        Bone[] bakA=playerPile.getHandTiles();
        Bone[] bakB=playerPile.getChowTiles();
        Bone[] bakC=playerPile.getPongTiles();
        Bone[] bakD=playerPile.getKongTiles();
        Bone[] bakE=playerPile.getConcealedKongTiles();
        
        playerPile.setHandTiles(opponentPile.getHandTiles());
        playerPile.setChowTiles(opponentPile.getChowTiles());
        playerPile.setPongTiles(opponentPile.getPongTiles());
        playerPile.setKongTiles(opponentPile.getKongTiles());
        playerPile.setConcealedKongTiles(opponentPile.getConcealedKongTiles());
        
        opponentPile.setHandTiles(bakA);
        opponentPile.setChowTiles(bakB);
        opponentPile.setPongTiles(bakC);
        opponentPile.setKongTiles(bakD);
        opponentPile.setConcealedKongTiles(bakE);
        
        // Group counts are exchanged the same way so each pile's arrays and counts stay
        // consistent.
        int bakA_=playerPile.getHandCount();int bakB_=playerPile.getChowCount();int bakC_=playerPile.getPongCount();int bakD_=playerPile.getKongCount();int bakE_=playerPile.getConcealedKongCount();
        playerPile.setHandCount(opponentPile.getHandCount());playerPile.setChowCount(opponentPile.getChowCount());playerPile.setPongCount(opponentPile.getPongCount());playerPile.setKongCount(opponentPile.getKongCount());playerPile.setConcealedKongCount(opponentPile.getConcealedKongCount());
        opponentPile.setHandCount(bakA_);opponentPile.setChowCount(bakB_);opponentPile.setPongCount(bakC_);opponentPile.setKongCount(bakD_);opponentPile.setConcealedKongCount(bakE_);
        // Clearing the flag makes each request swap once instead of every frame.
        GameCanvas.swapHands=false;
        }
        // The table is painted first so hands and the button bar draw over it.
        deck.paintTable(g, 240);
        boolean chowSelecting = false;
        boolean discardSelecting = false;
        // The player's hand highlights the chow choice in state 5 and the discard choice in state
        // 2.
        if (state == 5) {
            chowSelecting = true;
        }
        if(state==2){
            discardSelecting=true;
        }
        if (state == 6||state==11||state==12) {
            handsRevealed=true;
        }
        playerPile.paint(g, chowSelecting, discardSelecting, handsRevealed, 240);
        // The opponent's hand never shows a selection.
        opponentPile.paint(g, false, false,handsRevealed, 240);
        buttonBar.paint(g);
        switch(state) {
        // A win by the player reveals the player's hand, and a win by the opponent (state 11)
        // reveals the opponent's hand.
        case 6: 
        	// Called on every frame while the game rests in state 6.
        	playerPile.updateHandType();
        	break;
        case 11:
        	opponentPile.updateHandType();
        	break;
        case 12:
        	System.out.println("\u7559\u5c402222");
        	break;
        default:
        	break;
        }
    }
}
