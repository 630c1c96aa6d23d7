/*
 * Describes one animation frame as parallel per-piece arrays of length count. It also carries
 * static save helpers: serializeState writes GameCanvas's 6×3 stats table and progress byte,
 * saveGame stores the result in record 1 of a record store, and loadGame reads the values back in
 * the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Frame {

	public short count;
	public byte imageIndex[];
	public short moduleIndex[];
	public byte transform[];
	public short offsetX[];
	public short offsetY[];
	public Rect bounds;
	public Rect hitBox;
	public Rect collisionBox;
	public boolean ready;

	/**
	 * Piece i is described by element i of each array, so every array is sized to cnt.
	 */
	public Frame(short cnt) {
		count = cnt;
		imageIndex = new byte[cnt];
		moduleIndex = new short[cnt];
		transform = new byte[cnt];
		offsetX = new short[cnt];
		offsetY = new short[cnt];
		bounds = new Rect();
		hitBox = new Rect();
		collisionBox = new Rect();
		ready = false;
	}

	/**
	 * Leaves every array and box null; only code that fills them itself may use this form.
	 */
	public Frame() {
	}
	
	
	public static boolean hasSave(){
		try{
			RecordStore save=null;
			// When the store does not exist, opening with create set to false throws, and the
			// catch turns that into false.
			if((save=RecordStore.openRecordStore("damaoxian", false))==null){
				return false;
			}
			save.closeRecordStore();
			return true;

		} catch (RecordStoreException e) {
			return false;
		}
	}

	public static void loadGame() {
		try {
			RecordStore save=null;
			save=RecordStore.openRecordStore("damaoxian", true);
			// Record 1 is read directly; in a store that was just created empty this throws, and
			// the outer catch prints it, leaving the stats unchanged.
			byte[] bs = save.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(bs);
			DataInputStream dis = new DataInputStream(bais);
			try {

				// The read order must mirror serializeState: 18 ints row by row, then one byte, 73
				// bytes in all.
				for (int i = 0; i < 6; i++) {
					for (int j = 0; j < 3; j++) {
						com.quanevia.mc.GameCanvas.stats[i][j] = dis.readInt();
					}
				}

				com.quanevia.mc.GameCanvas.progress = dis.readByte();
			} catch (Exception e) {
				e.printStackTrace();
			}
			save.closeRecordStore();
			System.out.println("load");
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static void saveGame() {
		try {
			RecordStore save = RecordStore.openRecordStore("damaoxian", true);
			byte[] data = serializeState();
			// The first save adds the record, which becomes id 1 in a new store; later saves
			// overwrite record 1.
			if (save.getNumRecords() == 0) {
				save.addRecord(data, 0, data.length);
			} else {
				save.setRecord(1, data, 0, data.length);
			}
			save.closeRecordStore();
			System.out.println("save");
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private static byte[] serializeState() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {

			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 3; j++) {
					dos.writeInt(com.quanevia.mc.GameCanvas.stats[i][j]);
				}
			}

			// writeByte keeps only the low 8 bits of the value.
			dos.writeByte(com.quanevia.mc.GameCanvas.progress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}
}
