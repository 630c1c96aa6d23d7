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
	public byte layerCount;
	public short[] sliceCounts;
	public SlotList[][] slices;
	public ChordStore[] layers;
	public FrameSequence[] frames;
	public int baseOffset;

	/**
	 * Reads the sheet at path and loads its images by name. A missing or short file is printed and the
	 * part read so far is returned: never null, as the canvas caches the result.
	 */
	public static ActionSequence load(String path, String[] names, String[] cols) {
		ActionSequence sheet = new ActionSequence();
		sheet.images = new Image[names.length];
		for (int i = 0; i < names.length; i++) {
			sheet.images[i] = HairSalonCanvas.loadActionImage(names[i], cols == null ? null : cols[i]);
		}
		try {
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
			sheet.layerCount = in.readByte();
			sheet.sliceCounts = new short[sheet.layerCount];
			sheet.slices = new SlotList[sheet.layerCount][];
			for (int i = 0; i < sheet.layerCount; i++) {
				sheet.sliceCounts[i] = in.readShort();
				sheet.slices[i] = new SlotList[sheet.sliceCounts[i]];
				for (int j = 0; j < sheet.sliceCounts[i]; j++) {
					SlotList clip = new SlotList();
					clip.srcX = in.readShort();
					clip.srcY = in.readShort();
					clip.width = in.readShort();
					clip.height = in.readShort();
					sheet.slices[i][j] = clip;
				}
			}
			sheet.layers = new ChordStore[in.readShort()];
			for (int i = 0; i < sheet.layers.length; i++) {
				ChordStore frame = new ChordStore(in.readShort());
				for (int j = 0; j < frame.count; j++) {
					frame.byteValues[j] = in.readByte();
					frame.shortValues[j] = in.readShort();
					frame.byteFlags[j] = in.readByte();
					frame.shortIndices[j] = in.readShort();
					frame.shortOffsets[j] = in.readShort();
				}
				sheet.layers[i] = frame;
			}
			sheet.frames = new FrameSequence[in.readShort()];
			for (int i = 0; i < sheet.frames.length; i++) {
				FrameSequence action = new FrameSequence();
				action.frameCount = in.readShort();
				action.frameIndices = new short[action.frameCount];
				for (int j = 0; j < action.frameCount; j++) {
					action.frameIndices[j] = in.readShort();
				}
				sheet.frames[i] = action;
			}
			in.close();
		} catch (Exception e) {
			System.out.println(path + ": " + e);
		}
		return sheet;
	}
}
