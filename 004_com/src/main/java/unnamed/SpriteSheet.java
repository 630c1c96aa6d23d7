package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import com.quanevia.mc.GameCanvas;

/**
 * An action sheet (/action/name.an), read in this layout (DataInputStream, big-endian):
 *
 * <pre>
 * byte  imageCount N
 * N x { short clipCount M; M x { short x; short y; short w; short h } }
 * short frameCount F
 * F x { short pieceCount P; P x { byte image; short clip; byte transform; short dx; short dy } }
 * short actionCount A
 * A x { short frameCount K; K x short frameId }
 * </pre>
 */
public final class SpriteSheet {

	public byte typeCount;
	public short[] typeSizes = new short[0];
	public ClipRect[][] clips = new ClipRect[0][];
	public FrameSet[] frameSets = new FrameSet[0];
	public Action[] actions = new Action[0];
	public int flipOffset;
	public Image[] images;

	public static final class Action {
		public short frameCount;
		public short[] frameIds;
	}

	/**
	 * Never returns null, as the callers cache the result; a missing or short file is printed and
	 * leaves the sheet with what was read.
	 */
	public static SpriteSheet load(String path, String[] imageNames, String[] args) {
		SpriteSheet sheet = new SpriteSheet();
		try {
			// A missing resource gives a null stream, and the first read then throws into the
			// catch below.
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
			// readByte is signed, so a count of 128 or more reads negative and the array below
			// throws.
			int n = in.readByte();
			sheet.typeSizes = new short[n];
			sheet.clips = new ClipRect[n][];
			for (int i = 0; i < n; i++) {
				sheet.typeSizes[i] = in.readShort();
				sheet.clips[i] = new ClipRect[sheet.typeSizes[i]];
				for (int j = 0; j < sheet.typeSizes[i]; j++) {
					ClipRect cr = sheet.clips[i][j] = new ClipRect();
					cr.x = in.readShort();
					cr.y = in.readShort();
					cr.width = in.readShort();
					cr.height = in.readShort();
				}
			}
			// Set only after the whole clip table is read, so a file cut short there leaves it 0.
			sheet.typeCount = (byte) n;
			sheet.frameSets = new FrameSet[in.readShort()];
			for (int i = 0; i < sheet.frameSets.length; i++) {
				// The piece count read here builds the FrameSet; each piece's five fields follow
				// in file order.
				FrameSet fs = sheet.frameSets[i] = new FrameSet(in.readShort());
				for (int k = 0; k < fs.count; k++) {
					fs.layers[k] = in.readByte();
					fs.ids[k] = in.readShort();
					fs.zs[k] = in.readByte();
					fs.xs[k] = in.readShort();
					fs.ys[k] = in.readShort();
				}
			}
			sheet.actions = new Action[in.readShort()];
			for (int i = 0; i < sheet.actions.length; i++) {
				Action a = sheet.actions[i] = new Action();
				a.frameCount = in.readShort();
				a.frameIds = new short[a.frameCount];
				for (int k = 0; k < a.frameCount; k++) {
					a.frameIds[k] = in.readShort();
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println(path + " " + e);
		}
		// Images load even after a failed read, one per name; args, when not null, needs an entry
		// per name.
		sheet.images = new Image[imageNames.length];
		for (int j = 0; j < imageNames.length; j++) {
			sheet.images[j] = GameCanvas.loadActionImage(imageNames[j], args == null ? null : args[j]);
		}
		return sheet;
	}
}
