package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.quanevia.game.GameCanvas;

/**
 * One frame of a sprite sheet (its pieces), and the game's save in record 1 of "quaneviaRms":
 * 16 x 2 booleans (unlocked, level outer), then 25 ints (collected tip tags, -1 ends).
 */
public final class GameScreen {

	public short moduleCount;
	public byte[] imageIndices;
	public short[] moduleIndices;
	public byte[] transforms;
	public short[] offsetX;
	public short[] offsetY;

	public static boolean hasSavedGame() {
		try {
			// A missing store throws RecordStoreNotFoundException when it may not be created.
			RecordStore recordStore = RecordStore.openRecordStore("quaneviaRms", false);
			recordStore.closeRecordStore();
			return true;
		} catch (RecordStoreException e) {
			return false;
		}
	}

	public static void loadGame() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("quaneviaRms", true);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
			try {
				for (int i = 0; i < 16; i++) {
					for (int j = 0; j < 2; j++) {
						GameCanvas.unlocked[i][j] = dis.readBoolean();
					}
				}
				for (int i = 0; i < 25; i++) {
					GameCanvas.collectedIds[i] = dis.readInt();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	public static void saveGame() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (int i = 0; i < 16; i++) {
				for (int j = 0; j < 2; j++) {
					dos.writeBoolean(GameCanvas.unlocked[i][j]);
				}
			}
			for (int i = 0; i < 25; i++) {
				dos.writeInt(GameCanvas.collectedIds[i]);
			}
			byte[] record = baos.toByteArray();
			RecordStore recordStore = RecordStore.openRecordStore("quaneviaRms", true);
			// The first record added to an empty store gets id 1.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(record, 0, record.length);
			} else {
				recordStore.setRecord(1, record, 0, record.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
