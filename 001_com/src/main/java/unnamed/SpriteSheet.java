package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A sprite sheet read from /action/<name>.an, big-endian:
 * <pre>
 * byte  imageCount N
 * N x { short clipCount M; M x { short x; short y; short w; short h } }
 * short frameCount F
 * F x { short pieceCount P; P x { byte image; short clip; byte transform; short dx; short dy } }
 * short actionCount A
 * A x { short frameCount K; K x short frameId }
 * </pre>
 * Image i is /action/<imageNames[i]>.p.
 */
public class SpriteSheet {

	public byte imageCount;
	public short moduleCounts[] = new short[0];
	public Rect modules[][] = new Rect[0][];
	public Image images[] = new Image[0];
	public short frameWidth;
	public Frame frames[] = new Frame[0];
	public Action actions[] = new Action[0];

	/** An action: the ids of its frames, in order. */
	public static class Action {
		public short frameCount;
		public short frameIds[];
	}

	/**
	 * Never returns null: a missing file gives an empty sheet, and a short one keeps what was read.
	 */
	public static SpriteSheet load(String path, String imageNames[]) {
		SpriteSheet sheet = new SpriteSheet();
		// An absolute path is looked up from the classpath root, whichever class is asked.
		InputStream is = "".getClass().getResourceAsStream(path);
		if (is == null) {
			System.out.println("no sheet " + path);
			return sheet;
		}
		DataInputStream dis = new DataInputStream(is);
		try {
			// A count byte above 127 reads as negative, so the array creation throws and the sheet
			// stays empty.
			byte n = dis.readByte();
			sheet.moduleCounts = new short[n];
			sheet.modules = new Rect[n][];
			sheet.images = new Image[n];
			for (int i = 0; i < n; i++) {
				short m = dis.readShort();
				sheet.modules[i] = new Rect[m];
				for (int j = 0; j < m; j++) {
					Rect r = sheet.modules[i][j] = new Rect();
					r.x = dis.readShort();
					r.y = dis.readShort();
					r.width = dis.readShort();
					r.height = dis.readShort();
				}
				sheet.moduleCounts[i] = m;
				// This rises only after an image's clips are all read, so a short file leaves it
				// at the number of complete images.
				sheet.imageCount = (byte) (i + 1);
			}
			sheet.frames = new Frame[dis.readShort()];
			for (int i = 0; i < sheet.frames.length; i++) {
				// The piece count read here sizes the frame, and f.count bounds the loop.
				Frame f = new Frame(dis.readShort());
				for (int k = 0; k < f.count; k++) {
					f.imageIndex[k] = dis.readByte();
					f.moduleIndex[k] = dis.readShort();
					f.transform[k] = dis.readByte();
					f.offsetX[k] = dis.readShort();
					f.offsetY[k] = dis.readShort();
				}
				sheet.frames[i] = f;
			}
			sheet.actions = new Action[dis.readShort()];
			for (int i = 0; i < sheet.actions.length; i++) {
				Action a = new Action();
				a.frameIds = new short[dis.readShort()];
				for (int k = 0; k < a.frameIds.length; k++) {
					a.frameIds[k] = dis.readShort();
				}
				a.frameCount = (short) a.frameIds.length;
				sheet.actions[i] = a;
			}
			dis.close();
			// Images load only once the whole file has been parsed, so a short file leaves clips
			// but no images. Names beyond n are ignored, and with fewer names the later images
			// stay null.
			for (int i = 0; i < n && i < imageNames.length; i++) {
				sheet.images[i] = ImageLoader.loadImage("/action/" + imageNames[i].toLowerCase() + ".p");
			}
		} catch (Exception e) {
			System.out.println("sheet " + path + ": " + e);
		}
		return sheet;
	}
}
