/*
 * Starts the game as a MIDlet: the first startApp creates the canvas, shows it and starts its
 * thread, and the static instance lets exitApp shut the application down.
 */
package com.quanevia.mc;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MID extends MIDlet {
    private GameCanvas screen;
    public static MID instance;
    public MID() {
    }
    protected void destroyApp(boolean param) {
        this.notifyDestroyed();
    }
    protected void pauseApp() {
        screen.hideNotify();
    }
    protected void startApp() {
        // A later startApp, as after a pause, creates nothing new.
        if (instance == null) {
            instance = this;
            screen = new GameCanvas();
            Display.getDisplay(instance).setCurrent(screen);
            screen.startGameThread();
        }
    }

    public static void exitApp(){
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance=null;
    }
}
