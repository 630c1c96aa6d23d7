package com.quanevia.mc;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The mahjong MIDlet from its start, driven with keys as a player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MahjongFlowTest {
    static Object canvas;

    @BeforeClass
    public static void startMidlet() {
        canvas = start("com.quanevia.mc.MID", 240, 320);
    }

    @Test
    public void a_soundPromptThenSplashThenMenu() {
        assertEquals(0, getInt(canvas, "screenState"));
        press(-7);
        assertTrue(waitFor(canvas, "screenState", 2, 15000));
    }
}
