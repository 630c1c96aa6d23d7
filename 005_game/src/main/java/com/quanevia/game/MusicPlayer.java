package com.quanevia.game;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Wraps one MIDP Player; when creation fails, player stays null and every call does nothing.
 */
public final class MusicPlayer {
	private Player player;

	public MusicPlayer(String resourcePath, String mimeType, boolean loop)
	{
		try {
			this.player = Manager.createPlayer(this.getClass()
					.getResourceAsStream(resourcePath), mimeType);
			this.player.realize();
			this.player.prefetch();
			if (loop) {
				// A loop count of -1 makes the Player repeat without end.
				this.player.setLoopCount(-1);
			} else {
				this.player.setLoopCount(1);
			}

		} catch (Exception e) {
			System.out.println("music break;");
		}
	}

	public final void play() {
		if (this.player == null) {
			return;
		}

		try {
			this.player.start();
			VolumeControl control = (VolumeControl) ((Controllable) this.player)
					.getControl("VolumeControl");
			if (control != null) {
				// Volume is set after start(), at 80 on the 0-100 scale.
				control.setLevel(80);
			}

		} catch (Exception e) {
		}
	}

	public final void stop() {
		if (this.player == null) {
			return;
		}

		try {
			this.player.stop();
		} catch (Exception e) {
		}

		try {
			// State 100 is UNREALIZED and 0 is CLOSED; setMediaTime is skipped for both and
			// rewinds the player otherwise.
			if (this.player.getState() == 100 || this.player.getState() == 0) {
				return;
			}
			this.player.setMediaTime(0L);
		} catch (Exception e) {
		}
	}
}
