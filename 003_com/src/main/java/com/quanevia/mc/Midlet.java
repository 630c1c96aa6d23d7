/*
 * MIDlet entry point that builds the game canvas once, shows it and starts it; quit ends the app
 * through the static instance.
 */
package com.quanevia.mc;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

    private HairSalonCanvas canvas;
    public static Midlet instance;
    
    @Override
    protected void startApp() {
        // startApp is called again on resume, so an existing instance means the canvas is already
        // running.
        if (instance != null) {
            return;
        }
        instance = this;
        
        canvas = new HairSalonCanvas();
        Display.getDisplay(instance).setCurrent(canvas);
        canvas.start();
    }
    
    @Override
    protected void pauseApp() { }
    
    @Override
    protected void destroyApp(boolean unconditional) { }
    
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
