package com.quanevia.mc;

import static com.quanevia.mc.DispatcherPlayTest.*;
import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The last level of a career won: the finale is told, then levels start again. */
public class DispatcherFinaleTest {

    @BeforeClass
    public static void startMidlet() {
        // Reuses the play test's start, so canvas and mc refer to this MIDlet too.
        DispatcherPlayTest.startMidlet();
    }

    @Test
    public void finaleAfterTheLastLevel() {
        hold(RIGHT_SOFT);   // music off
        assertTrue(waitFor(canvas, "gameState", 2, 15000));
        assertTrue(waitFor(canvas, "inputLock", false, 5000));
        hold(FIRE);
        assertTrue(waitFor(canvas, "gameState", MENU, 5000));
        menuItem(0);
        storyTipPlay();
        hold(FIRE);
        stonesOfType(1);   // to truck 0: lost
        // Losing saves a record and opens the level select, the short way there.
        assertTrue(waitFor(canvas, "subState", 2, 10000));
        hold(RIGHT_SOFT);   // saved, to the level select
        assertTrue(waitFor(canvas, "gameState", SELECT, 10000));
        for (int i = 0; i < 16; i++) {
            flags()[i][0] = true;   // a career with every level open
        }
        // From level 0, three rows down and three to the right reach 15, so the levels lie four to
        // a row.
        for (int i = 0; i < 3; i++) {
            hold(DOWN);
            hold(RIGHT);
        }
        assertEquals(15, getInt(canvas, "selectedLevel"));
        hold(FIRE);
        storyTipPlay();
        assertEquals(15, getInt(mc, "stage"));
        hold(UP);
        hold(UP);
        hold(FIRE);   // the third converter turns right, to truck 2
        assertEquals(2, getInt(button(2), "direction"));
        set(canvas, "stonesCollected", 44);
        stonesOfType(2);
        assertTrue(waitFor(canvas, "subState", 2, 15000));
        assertTrue((Boolean) get(canvas, "levelWon"));
        hold(LEFT_SOFT);
        assertEquals(4, getInt(canvas, "subState"));
        assertTrue(waitFor(() -> getInt(canvas, "typeStage") > 0, 5000));   // the finale text is typed on screen
        // At most 40 presses, stopping once the finale leaves LEVEL so no press falls on the menu.
        for (int i = 0; i < 40 && getInt(canvas, "gameState") == LEVEL; i++) hold(FIRE);
        assertTrue(waitFor(canvas, "gameState", MENU, 10000));
        assertEquals(0, getInt(canvas, "subState"));
        menuItem(1);
        hold(FIRE);   // a level starts again
        assertTrue(waitFor(canvas, "gameState", LEVEL, 10000));
        // Rechecks after half a second so a level that drops straight back to the menu fails.
        sleep(500);
        assertEquals(LEVEL, getInt(canvas, "gameState"));
    }
}
