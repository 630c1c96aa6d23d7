package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import com.quanevia.game.GameCanvas;

/**
 * A sprite sheet: its images, the clips cut from them, the frames built from clips, and the
 * actions that list frames. The .an file is read big-endian in this order:
 * <pre>
 * byte  imageCount N
 * N x { short clipCount M; M x { short x; short y; short w; short h } }
 * short frameCount F
 * F x { short pieceCount P; P x { byte image; short clip; byte transform; short dx; short dy } }
 * short actionCount A
 * A x { short frameCount K; K x short frameId }
 * </pre>
 */
public final class AnimationData {

	public static final class Action {
		public short frameCount;
		public short[] frameIds;
	}

	public Image[] frameImages;
	public int imageCount;
	public short[] moduleCounts;
	public SpriteModule[][] modules;
	public GameScreen[] frames;
	public Action[] actions;
	public int width;

	/**
	 * Never returns null: callers cache the result. A missing or short file is printed and the
	 * sheet keeps what was read.
	 */
	public static AnimationData load(String path, String[] imageNames, String[] palettes) {
		AnimationData data = new AnimationData();
		// Images load before the file is read, so they exist even if reading fails; palettes, when
		// not null, needs an entry per name.
		data.frameImages = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			data.frameImages[i] = GameCanvas.loadImage(imageNames[i], palettes == null ? null : palettes[i]);
		}
		try {
			// A missing resource gives a null stream, and the first read throws into the catch
			// below.
			DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(path));
			// Signed byte: 128 or more reads negative and the arrays below throw.
			data.imageCount = dis.readByte();
			data.moduleCounts = new short[data.imageCount];
			// Rows left unfilled after a failed read stay null while imageCount keeps the full
			// count.
			data.modules = new SpriteModule[data.imageCount][];
			for (int i = 0; i < data.imageCount; i++) {
				data.moduleCounts[i] = dis.readShort();
				data.modules[i] = new SpriteModule[data.moduleCounts[i]];
				for (int j = 0; j < data.moduleCounts[i]; j++) {
					SpriteModule m = data.modules[i][j] = new SpriteModule();
					m.x = dis.readShort();
					m.y = dis.readShort();
					m.width = dis.readShort();
					m.height = dis.readShort();
				}
			}
			// If reading stops earlier, frames and actions stay null.
			data.frames = new GameScreen[dis.readShort()];
			for (int i = 0; i < data.frames.length; i++) {
				GameScreen f = data.frames[i] = new GameScreen();
				// This count sizes five parallel arrays; index j of each array describes one
				// piece.
				f.moduleCount = dis.readShort();
				f.imageIndices = new byte[f.moduleCount];
				f.moduleIndices = new short[f.moduleCount];
				f.transforms = new byte[f.moduleCount];
				f.offsetX = new short[f.moduleCount];
				f.offsetY = new short[f.moduleCount];
				for (int j = 0; j < f.moduleCount; j++) {
					f.imageIndices[j] = dis.readByte();
					f.moduleIndices[j] = dis.readShort();
					f.transforms[j] = dis.readByte();
					f.offsetX[j] = dis.readShort();
					f.offsetY[j] = dis.readShort();
				}
			}
			data.actions = new Action[dis.readShort()];
			for (int i = 0; i < data.actions.length; i++) {
				Action a = data.actions[i] = new Action();
				a.frameCount = dis.readShort();
				a.frameIds = new short[a.frameCount];
				for (int j = 0; j < a.frameCount; j++) {
					a.frameIds[j] = dis.readShort();
				}
			}
			dis.close();
		} catch (Exception e) {
			System.out.println("sheet " + path + ": " + e);
		}
		// Always returns the sheet, partly filled if reading failed.
		return data;
	}
}
