/*
 * Holds one frame's list of image pieces. It also has static helpers that keep the levelUnlocked
 * flags in a record store: save() writes one boolean per level into record 1, load() reads them
 * back in the same order, and hasSave() checks whether the store exists. A FrameSet instance keeps
 * per-piece data in parallel arrays, each count entries long.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.quanevia.mc.GameCanvas;

public class FrameSet {

	public static boolean hasSave() {
		try {
			RecordStore rs;
			// Opening without create throws when the store does not exist. The catch below turns
			// that into false.
			if ((rs = RecordStore.openRecordStore("tdrms", false)) == null) {
				return false;
			}
			rs.closeRecordStore();
			return true;
		} catch (RecordStoreException e) {
		}
		return false;
	}

	/**
	 * Reads all of levelUnlocked's flags in the order serialize writes them; a short record (an older
	 * save held three) leaves the remaining flags as they were.
	 */
	public static void load() {
		RecordStore rs = null;
		byte[] data = null;
		try {
			rs = RecordStore.openRecordStore("tdrms", true);
			// Record 1 is the only record that save() writes. If it is missing, getRecord throws,
			// the outer catch handles it, and the flags stay unchanged.
			data = rs.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			try {
				for (int i = 0; i < GameCanvas.levelUnlocked.length; i++) {
					GameCanvas.levelUnlocked[i] = dis.readBoolean();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			rs.closeRecordStore();
			System.out.println("load");
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static void save() {
		try {
			RecordStore rs = RecordStore.openRecordStore("tdrms", true);
			byte[] data = serialize();
			// The first record added to an empty store gets id 1, so every later save overwrites
			// that same record with setRecord(1).
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
			System.out.println("save");
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private static byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// writeBoolean writes one byte, so a record with 6 levels is 6 bytes long.
			for (int i = 0; i < GameCanvas.levelUnlocked.length; i++) {
				dos.writeBoolean(GameCanvas.levelUnlocked[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * BaseSprite.draw reads these per piece: layers selects the sheet image, ids selects the clip,
	 * xs and ys give the offset, and zs is passed as the drawing mode.
	 */
	public short count;
	public byte[] layers;
	public short[] ids;
	public byte[] zs;
	public short[] xs, ys;
	public ClipRect boxA, boxB;
	public boolean dirty;
	public ClipRect boxC;

	public FrameSet() {
	}

	/**
	 * Allocates every array at length count and three empty boxes. The default constructor leaves
	 * all of them null.
	 */
	public FrameSet(short count) {
		this.count = count;
		this.layers = new byte[count];
		this.ids = new short[count];
		this.zs = new byte[count];
		this.xs = new short[count];
		this.ys = new short[count];
		this.boxA = new ClipRect();
		this.boxB = new ClipRect();
		this.boxC = new ClipRect();
		this.dirty = false;
	}

}
