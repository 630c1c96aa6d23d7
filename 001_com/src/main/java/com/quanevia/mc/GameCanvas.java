package com.quanevia.mc;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Frame;
import unnamed.ImageLoader;
import unnamed.KeyMap;
import unnamed.SpriteSheet;
import unnamed.TileMap;

/**
 * The game screen: continues a saved game, shows the map that progress selects and scrolls it with
 * the arrow keys.
 */
public class GameCanvas extends Canvas {

    /** Saved with progress in the "damaoxian" store by Frame. */
    public static int stats[][] = new int[6][3];
    public static byte progress;

    TileMap map;
    int cameraX;
    int cameraY;

    public GameCanvas() {
        setFullScreenMode(true);
        if (Frame.hasSave()) {
            Frame.loadGame();
        }
        // progress must be loaded first, because it names the map file: progress 1 opens
        // /map/mp1.m. 240 and 320 are the view size used by the clamp below.
        map = new TileMap("/map/mp" + progress + ".m", 240, 320, true);
    }

    protected void paint(Graphics g) {
        map.paint(g, 0, 0);
        // paint can leave the clip at its last piece of the buffer.
        g.setClip(0, 0, 240, 320);
        // Objects are drawn only after the clip is reset, so they can appear anywhere on the
        // 240x320 screen.
        map.paintObjects(g, 0, 0);
    }

    /**
     * Arrows move the camera by the walking speed, inside the map.
     */
    protected void keyPressed(int keyCode) {
        KeyMap.setKeyCode(keyCode);
        // Only one direction is taken per press: 0 moves up, 1 down, 2 left and 3 right, each by 8
        // pixels.
        if (KeyMap.consumeKey(0, true)) {
            cameraY -= 8;
        } else if (KeyMap.consumeKey(1, true)) {
            cameraY += 8;
        } else if (KeyMap.consumeKey(2, true)) {
            cameraX -= 8;
        } else if (KeyMap.consumeKey(3, true)) {
            cameraX += 8;
        }
        // The camera is kept between 0 and map size minus view. A 320-wide map lets cameraX reach
        // 80, and a map narrower than the view pins it to 0.
        cameraX = Math.max(0, Math.min(cameraX, map.mapWidth - 240));
        cameraY = Math.max(0, Math.min(cameraY, map.mapHeight - 320));
        map.setCamera(cameraX, cameraY);
        repaint();
    }

    /** Type 1: a map image, /map<name>. */
    public static Image loadImage(String name, int type, String unused) {
        return ImageLoader.loadImage("/map" + name.toLowerCase());
    }

    static SpriteSheet loadSpriteSheet(String name, String images[], int ids[]) {
        return SpriteSheet.load("/action/" + name.toLowerCase() + ".an", images);
    }
}
