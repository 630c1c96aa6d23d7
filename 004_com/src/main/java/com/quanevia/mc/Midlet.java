/*
 * Entry point of the application. The constructor records the static instance and builds the game
 * canvas. quit() destroys the MIDlet, tells the platform it has ended and clears the instance.
 */
package com.quanevia.mc;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

	private boolean started;
	public static Midlet instance;
	private static GameCanvas canvas;
	
	public Midlet() {
		Display.getDisplay(this);
		instance = this;
		canvas = new GameCanvas();
	}
	
	public void startApp() {
		// The started flag makes sure the canvas is set only on the first start. Resuming after a
		// pause leaves the display as it is.
		if (!started) {
			started = true;
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	public void pauseApp() {
		System.out.println("asdsadsa");
	}

	public void destroyApp(boolean unconditional) {
	}
	
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
