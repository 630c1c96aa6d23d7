/*
 * Builds the main canvas once in the constructor and shows it on the first startApp only, so later
 * resumes leave the current screen alone; the static instance lets openUrl reach platformRequest.
 */
package com.quanevia.mc;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

    private boolean started;

    private static MainCanvas screen;

    public static Midlet instance;

    public Midlet() {
        Display.getDisplay(this);
        instance = this;

        screen = new MainCanvas();
    }

    public void startApp() {
        if (!started) {
            started = true;

            Display.getDisplay(this).setCurrent(screen);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void openUrl(String url) {
        try {
            instance.pauseApp();
            instance.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
