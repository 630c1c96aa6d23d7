/*
 * Keeps the one running MIDlet in a static field so that quit can end it from anywhere.
 */
package com.quanevia.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

	private GameCanvas canvas;
	public static Midlet instance;

	protected void startApp() {
		// A second startApp, such as after a resume, keeps the running canvas.
		if (instance != null) {
			return;
		}
		instance = this;
		canvas = new GameCanvas();
		Display.getDisplay(instance).setCurrent(canvas);
		canvas.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		// This needs a prior startApp, since instance is used directly, and it is cleared last.
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
