package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import com.quanevia.mc.HairSalonCanvas;

/**
 * A sprite sheet read from /action/NAME.an (DataInputStream, big-endian):
 * <pre>
 * byte  imageCount N
 * N x { short clipCount M; M x { short x; short y; short w; short h } }
 * short frameCount F
 * F x { short pieceCount P; P x { byte image; short clip; byte transform; short dx; short dy } }
 * short actionCount A
 * A x { short frameCount K; K x short frameId }
 * </pre>
 */
public class ActionSequence {

	public Image[] images;
	public byte imageCount;
	public short[] clipCounts;
	public SlotList[][] clips;
	public ChordStore[] frames;
	public FrameSequence[] actions;
	/**
	 * Nothing here sets this, so it stays 0.
	 */
	public int baseOffset;

	/**
	 * Reads the sheet at path and loads its images by name. A missing or short file is printed and the
	 * part read so far is returned: never null, as the canvas caches the result.
	 */
	public static ActionSequence load(String path, String[] names, String[] cols) {
		ActionSequence sheet = new ActionSequence();
		// Images are sized by names and loaded before the file is read, so they are present even
		// when the file is missing.
		sheet.images = new Image[names.length];
		for (int i = 0; i < names.length; i++) {
			// cols may be null, which gives every image a null argument. Otherwise it needs at
			// least as many entries as names.
			sheet.images[i] = HairSalonCanvas.loadActionImage(names[i], cols == null ? null : cols[i]);
		}
		try {
			// A missing resource fails at the first read and is caught. images is kept and the
			// other arrays stay null.
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
			sheet.imageCount = in.readByte();
			sheet.clipCounts = new short[sheet.imageCount];
			sheet.clips = new SlotList[sheet.imageCount][];
			for (int i = 0; i < sheet.imageCount; i++) {
				sheet.clipCounts[i] = in.readShort();
				sheet.clips[i] = new SlotList[sheet.clipCounts[i]];
				for (int j = 0; j < sheet.clipCounts[i]; j++) {
					SlotList clip = new SlotList();
					clip.srcX = in.readShort();
					clip.srcY = in.readShort();
					clip.width = in.readShort();
					clip.height = in.readShort();
					sheet.clips[i][j] = clip;
				}
			}
			sheet.frames = new ChordStore[in.readShort()];
			for (int i = 0; i < sheet.frames.length; i++) {
				ChordStore frame = new ChordStore(in.readShort());
				for (int j = 0; j < frame.count; j++) {
					frame.imageIds[j] = in.readByte();
					frame.clipIds[j] = in.readShort();
					frame.transforms[j] = in.readByte();
					frame.offsetX[j] = in.readShort();
					frame.offsetY[j] = in.readShort();
				}
				sheet.frames[i] = frame;
			}
			sheet.actions = new FrameSequence[in.readShort()];
			for (int i = 0; i < sheet.actions.length; i++) {
				FrameSequence action = new FrameSequence();
				action.frameCount = in.readShort();
				// The stored count sizes the array, so the two always agree.
				action.frameIndices = new short[action.frameCount];
				for (int j = 0; j < action.frameCount; j++) {
					action.frameIndices[j] = in.readShort();
				}
				sheet.actions[i] = action;
			}
			in.close();
		} catch (Exception e) {
			System.out.println(path + ": " + e);
		}
		return sheet;
	}
}
