package com.quanevia.mc;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player player;

    public MusicPlayer(String url, String type, boolean loop) {
        try {
        	// If creation fails, player stays null and every other method does nothing.
        	player = Manager.createPlayer(getClass().getResourceAsStream(url), type);
            player.realize();
            player.prefetch();
            if (loop) {
               // A loop count of -1 repeats without end.
               player.setLoopCount(-1);
            } else {
               player.setLoopCount(1);
            }
        } catch (Exception e) {
            System.out.println("music break;");
            return;
        }
    }

    public final void play() {
        if (player == null) return;
        try {
            player.start();
            VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
            if (vc != null) {
              vc.setLevel(80);
            }
        } catch (Exception e) {
        }
    }

    public final void stop() {
    	if (player == null) return;
		try {
			player.stop();
		} catch (Exception e) {}
		
		try {
			// Rewinding is skipped for an unrealized (100) or closed (0) player.
			if (player.getState() == Player.UNREALIZED || player.getState() == Player.CLOSED) {
				return;
			}
			player.setMediaTime(0L);
		} catch (Exception e) {
		}
    }
    
    public final void close() {
    	if (player == null) return;
		try {
			// A started (400) player is stopped before being deallocated and closed.
			if (player.getState() == Player.STARTED)
				player.stop();
			player.deallocate();
			player.close();
			// Setting player to null makes later calls do nothing.
			player = null;
		} catch (Exception e) {
		}
    }
}
