/*
 * Saves and restores the game's level-unlock flags and saved tip ids as one record in an RMS
 * record store, reading and writing the static arrays in HairSalonCanvas directly. save serializes
 * both arrays and writes the result as record 1, and load reads record 1 back in the same order.
 * An instance holds only per-slot arrays and three lists, which the static persistence methods do
 * not touch.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.quanevia.mc.HairSalonCanvas;

public class ChordStore {

	public short count;
	public boolean dirty;
	public byte[] imageIds;
	public short[] clipIds;
	public byte[] transforms;
	public short[] offsetX;
	public short[] offsetY;
	public SlotList firstList;
	public SlotList secondList;
	public SlotList thirdList;

	/**
	 * Allocates five parallel arrays of length count, indexed by slot, plus three empty lists; a
	 * negative count throws NegativeArraySizeException.
	 */
	public ChordStore(short count) {
		this.count = count;
		this.imageIds = new byte[count];
		this.clipIds = new short[count];
		this.transforms = new byte[count];
		this.offsetX = new short[count];
		this.offsetY = new short[count];
		this.firstList = new SlotList();
		this.secondList = new SlotList();
		this.thirdList = new SlotList();
		this.dirty = false;
	}

	/**
	 * Leaves every array and list null.
	 */
	public ChordStore() {
		
	}

	public static boolean hasStore() {
		try {
			// Opening with create set to false throws RecordStoreNotFoundException, a
			// RecordStoreException, when the store does not exist, so that case returns false.
			RecordStore recordStore = RecordStore.openRecordStore("quaneviaRms", false);
			if (recordStore == null)
			{
				return false;
			}
			else
			{
				recordStore.closeRecordStore();
				return true;
			}
		} catch (RecordStoreException e) {
			return false;
		}
	}

	public static void load() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("quaneviaRms",true);
			// Only record ID 1 is read. On a store just created by the open above, there is no
			// record, so getRecord throws and the load fails before anything is read; the catch
			// below then closes the store.
			byte[] record = recordStore.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(record);
			DataInputStream dis = new DataInputStream(bais);

			// A short record ends in an EOFException here, so fields read before it keep their new
			// values and the rest keep their old ones; a full record is 16*2*1 + 25*4 = 132 bytes.
			try {
				for(int i=0;i<16;i++) {
					for(int j=0;j<2;j++) {
						HairSalonCanvas.levelUnlocked[i][j] = dis.readBoolean();
					}
				}
				for(int i=0;i<25;i++) {
					HairSalonCanvas.savedTipIds[i] = dis.readInt();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			recordStore.closeRecordStore();
			System.out.println("load");
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	public static void save() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("quaneviaRms",true);
			byte[] record = serialize();
			// The first record added to a new store gets ID 1, which is the ID that load and
			// setRecord use.
			if(recordStore.getNumRecords() == 0) {
				recordStore.addRecord(record, 0, record.length);	
			} else {
				recordStore.setRecord(1, record, 0, record.length);	
			}
			recordStore.closeRecordStore();
			System.out.println("save");
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}
    
	// Record layout: 16 x 2 booleans, then 25 ints.
	private static byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for(int i=0;i<16;i++) {
				for(int j=0;j<2;j++) {
					 dos.writeBoolean(HairSalonCanvas.levelUnlocked[i][j]);
				}
			}
			for(int i=0;i<25;i++) {
				dos.writeInt(HairSalonCanvas.savedTipIds[i]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If a write fails, the bytes written up to that point are returned.
		return baos.toByteArray();
	}
    

}
