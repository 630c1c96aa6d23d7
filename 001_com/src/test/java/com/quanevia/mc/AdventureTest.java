/*
 * Runs the first game from its MIDlet in the emulator at 240x320 and checks, in name order, the
 * canvas it shows, arrow scrolling, the save round trip and the sprite sheet engine. Later tests
 * depend on state the earlier ones leave: the same static canvas, its camera and the saved
 * progress. Fields are read and written by reflection through the harness, and screen checks
 * compare pixel colours painted off screen.
 */
package com.quanevia.mc;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.classloader.MIDletClassLoader;

/** 001 from its Midlet, on a fresh device: the map, scrolling, the save and the sprite engine. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdventureTest {

    static Displayable canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = start("com.quanevia.mc.Midlet", 240, 320);
        // the test sheet /action/hero.an and its image stand in the test resources
        ((MIDletClassLoader) canvas.getClass().getClassLoader()).addURL(new File("target/test-classes").toURI().toURL());
    }

    /** The colour of a screen pixel after the canvas paints. */
    static int pixel(Object screen, int x, int y) {
        // Paints into a fresh 240x320 image instead of reading the display, so the colour follows
        // the current map and camera; the mask drops the alpha byte.
        Image img = Image.createImage(240, 320);
        call(screen, "paint", img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void a_startShowsMapZeroOnceAcrossResumes() throws Exception {
        assertEquals(type("com.quanevia.mc.GameCanvas"), canvas.getClass());
        assertEquals(320, getInt(get(canvas, "map"), "mapWidth"));
        assertEquals(0x808080, pixel(canvas, 0, 8));
        // GameCanvas is built once by the MIDlet; a resume is expected to show that same instance
        // again, not a new one whose constructor would reload the save.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(canvas, current());
    }

    @Test
    public void b_arrowsScrollInsideTheMap() {
        Object map = get(canvas, "map");
        // With -4 right, -2 down, -1 up and -3 left, x goes 8, 16, 16, 16, 16, 8 and y goes 0, 0,
        // 8, 0, 0, 0: the second up is absorbed by the clamp at 0.
        keys(20, -4, -4, -2, -1, -1, -3);
        assertEquals(8, getInt(map, "cameraX"));
        assertEquals(0, getInt(map, "cameraY"));
        assertEquals(0xd0d0d0, pixel(canvas, 0, 8));
        for (int i = 0; i < 50; i++) {
            keys(0, -4, -2);
        }
        // The camera stops at map size minus screen size, 320 - 240 = 80 and 480 - 320 = 160;
        // fifty steps of 8 overshoot both.
        assertTrue(waitFor(map, "cameraX", 320 - 240, 1000));
        assertTrue(waitFor(map, "cameraY", 480 - 320, 1000));
    }

    @Test
    public void c_savedGameIsLoadedAtStartAndPicksItsMap() throws Exception {
        Class<?> game = type("com.quanevia.mc.GameCanvas");
        int[][] stats = (int[][]) get(game, "stats");
        stats[2][1] = 42;
        set(game, "progress", (byte) 1);
        // Saves a marked stat and progress 1, then clears both in memory; the new canvas finds the
        // save, loads it back and so picks /map/mp1.m, which is 480 wide.
        call(type("unnamed.Frame"), "saveGame");
        stats[2][1] = 0;
        set(game, "progress", (byte) 0);
        Object next = game.newInstance();
        assertEquals(42, stats[2][1]);
        assertEquals(1, getInt(game, "progress"));
        assertEquals(480, getInt(get(next, "map"), "mapWidth"));
    }

    @Test
    public void d_spriteLoadsItsSheetAnimatesAndDraws() throws Exception {
        Class<?> type = type("com.quanevia.mc.AnimatedSprite");
        set(type, "sheetNames", new String[] {"HERO", "NONE"});
        set(type, "sheetSpecs", new String[] {"Hero", "a,b"});
        Object hero = type.getConstructor(int.class).newInstance(0);
        String seen = "";
        for (int i = 0; i < 7; i++) {
            call(hero, "animate");
            seen += getInt(hero, "frame");
        }
        assertEquals("0011100", seen);
        Image img = Image.createImage(40, 40);
        Graphics g = img.getGraphics();
        call(hero, "drawFrame", g, 10, 20);
        int[] rgb = new int[2];
        img.getRGB(rgb, 0, 2, 9, 21, 2, 1);
        assertEquals(0xffffff, rgb[0] & 0xffffff);
        assertEquals(0xff0000, rgb[1] & 0xffffff);
        // a missing sheet gives an empty one
        Object none = type.getConstructor(int.class).newInstance(1);
        // SpriteSheet.load starts every array empty and returns early when the file is missing, so
        // actions has length 0 rather than being null.
        assertEquals(0, ((Object[]) get(get(none, "sheet"), "actions")).length);
    }
}
