/*
 * Loads a decoded map resource and paints it inside a 240×320 view at the current scroll offset. A
 * map with layer type 0 is a grid of cells, each with a background tile and a foreground tile. A
 * map with layer type 1 is a list of freely placed images. Grid maps are painted through a
 * wrap-around cache image that holds an extra tile column and row, so after a scroll only the
 * newly exposed tiles are redrawn. setScroll() sets the position that the next paint() uses, and
 * reload() marks the cache for a full redraw.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.quanevia.mc.GameCanvas;

final public class TileMap {

	private byte layerType;

	private short tileW, tileH;

	private short cols, rows;

	private int bgColor;

	private Image[] images;

	private String[] imageNames;

	/**
	 * For each cell, the low nibble selects the image for the background tile and the high nibble
	 * selects the image for the foreground tile.
	 */
	private byte[][] tileIds;

	/**
	 * For each cell, this holds the tile index plus one, so 0 leaves that layer of the cell empty.
	 * foreground uses the same scheme.
	 */
	public byte[][] background;
	private byte[][] foreground;

	/**
	 * Bits 0 to 2 hold the background transform, bits 4 to 6 hold the foreground transform, and
	 * bit 7 hides the foreground tile.
	 */
	private byte[][] tileFlags;

	/**
	 * For each placed image, the high nibble is the image index and the low nibble is the
	 * transform.
	 */
	private byte[] spriteData;

	private short[] spriteX, spriteY;

	private byte[] spriteIds;

	private short[] spriteW, spriteH;

	private int[] spriteKinds;
	private String[] spriteNames;

	private short viewW, viewH;

	private short scrollX, scrollY;

	/**
	 * When true, the next cached paint clears the whole cache and redraws every tile in view.
	 */
	private boolean dirty = true;
	private boolean cached = true;
	private Image cacheImage;
	private Graphics cacheGraphics;
	/**
	 * The inclusive range of tile columns and rows currently held in the cache image, together
	 * with cachedX1 and cachedY1.
	 */
	private int cachedX0, cachedY0;
	private int cacheCols, cacheRows;
	private int cacheW, cacheH;
	private int cachedX1, cachedY1;

	private int offsetX, offsetY;

	/**
	 * The view is fixed at 240×320 and caching is forced on. A cache image is made only for layer
	 * type 0.
	 */
	public TileMap(String resourcePath, int screenW, int screenH, boolean useCache) {
		this.viewW = 240;

		this.viewH = 320;

		this.cached = true;

		try {
			load(resourcePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cached && layerType == 0) {
			System.gc();

			// With 32-pixel tiles: 240 / 32 + 1 = 8 columns, and the remainder of 16 adds one
			// more, giving 9 columns and a cache 288 pixels wide. With 16-pixel tiles there is no
			// remainder, so there are 16 columns. The extra column lets a view that straddles tile
			// edges still fit.
			cacheCols = viewW / tileW + 1;
			cacheRows = viewH / tileH + 1;
			if (viewW % tileW != 0) {
				cacheCols++;
			}
			if (viewH % tileH != 0) {
				cacheRows++;
			}

			cacheW = cacheCols * tileW;
			cacheH = cacheRows * tileH;

			cacheImage = Image.createImage(cacheW, cacheH);
			cacheGraphics = cacheImage.getGraphics();

			dirty = true;
		}
	}

	@SuppressWarnings("unused")
	public final void reload(String resourcePath, boolean keepPalette) {
		try {
			load(resourcePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dirty = true;
	}

	private void load(String resourcePath) throws IOException {
		InputStream in = getClass().getResourceAsStream(resourcePath);

		// The raw resource bytes are decoded before parsing. The rest of the format is read in a
		// fixed order with DataInputStream.
		byte[] data = ResourceDecoder.decode(ImageLoader.readAll(in));

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		try {
			layerType = dis.readByte();

			byte imageCount = dis.readByte();
			images = new Image[imageCount];
			imageNames = new String[imageCount];
			for (int i = 0; i < imageCount; i++) {
				String fullName = dis.readUTF();

				// Keeps the name up to one character past the first dot, so "tiles.png" becomes
				// "tiles.p". A name with no dot gives trimAt 1 and keeps only the first character.
				int dot = fullName.indexOf('.');
				int trimAt = dot + 2;

				String shortName = fullName.substring(0, trimAt);

				imageNames[i] = shortName;

				images[i] = GameCanvas.loadTileImage(shortName, 1, null);
			}

			tileW = dis.readShort();
			tileH = dis.readShort();

			cols = dis.readShort();
			rows = dis.readShort();

			bgColor = dis.readInt();

			// Cells are read column by column, four bytes each: image nibbles, background index +
			// 1, foreground index + 1, and flags.
			if (layerType == 0) {

				tileIds = new byte[cols][rows];
				background = new byte[cols][rows];
				foreground = new byte[cols][rows];
				tileFlags = new byte[cols][rows];
				for (int cx = 0; cx < cols; cx++) {

					for (int cy = 0; cy < rows; cy++) {
						int combo = dis.readByte();
						tileIds[cx][cy] = (byte) combo;

						combo = dis.readByte();
						background[cx][cy] = (byte) combo;

						combo = dis.readByte();
						foreground[cx][cy] = (byte) combo;

						int flags = dis.readByte();
						tileFlags[cx][cy] = (byte) flags;
					}
				}
			} else if (layerType == 1) {

				tileFlags = new byte[cols][rows];
				for (int cx = 0; cx < cols; cx++) {
					for (int cy = 0; cy < rows; cy++) {
						int flag = dis.readByte();
						tileFlags[cx][cy] = (byte) flag;
					}
				}

				// Each placed image is one packed byte followed by x and y shorts. Counts are
				// signed bytes.
				byte spriteCount = dis.readByte();

				spriteData = new byte[spriteCount];
				spriteX = new short[spriteCount];
				spriteY = new short[spriteCount];

				for (int i = 0; i < spriteCount; i++) {
					spriteData[i] = dis.readByte();
					spriteX[i] = dis.readShort();
					spriteY[i] = dis.readShort();
				}

				byte spriteRefCount = dis.readByte();
				spriteIds = new byte[spriteRefCount];
				spriteW = new short[spriteRefCount];
				spriteH = new short[spriteRefCount];

				for (int i = 0; i < spriteRefCount; i++) {
					spriteIds[i] = dis.readByte();
					spriteW[i] = dis.readShort();
					spriteH[i] = dis.readShort();
				}
			}

			// Both layer types end with the same list of (int kind, UTF name) pairs.
			byte nameCount = dis.readByte();

			spriteKinds = new int[nameCount];

			spriteNames = new String[nameCount];

			for (int i = 0; i < nameCount; i++) {
				int kind = dis.readInt();
				spriteKinds[i] = kind;

				String name = dis.readUTF();
				spriteNames[i] = name;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bais.close();
				dis.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * The vertical scroll is always reset to 0, so only sx moves the view.
	 */
	public final void setScroll(int sx, int sy) {
		scrollX = (short) sx;
		scrollY = 0;
	}

	public final void paint(Graphics g, int screenW, int screenH) {
		g.setClip(0, 0, viewW, viewH);

		offsetX = 0;
		offsetY = 0;

		// Image maps draw every placed image shifted by the scroll and skip the tile paths
		// entirely.
		if (layerType == 1) {
			for (int i = 0; i < spriteData.length; i++) {
				int imgIdx = (spriteData[i] & 0xFF) >> 4;
				int flip = spriteData[i] & 0x0F;
				int drawX = offsetX + (spriteX[i] - scrollX);
				int drawY = offsetY + (spriteY[i] - scrollY);
				ImageLoader.drawSprite(g, images[imgIdx], drawX, drawY, flip);
			}
			return;
		}

		if (cached && cacheImage != null) {
			// The tile range that the view needs now. It always spans cacheCols columns and
			// cacheRows rows, matching the cache size.
			int tileX0 = scrollX / tileW;
			int tileY0 = scrollY / tileH;
			int tileX1 = tileX0 + cacheCols - 1;
			int tileY1 = tileY0 + cacheRows - 1;

			if (dirty) {
				dirty = false;
				cacheGraphics.setColor(bgColor);
				cacheGraphics.fillRect(0, 0, cacheW, cacheH);
				redrawRegion(tileX0, tileY0, tileX1, tileY1);
				cachedX0 = tileX0;
				cachedX1 = tileX1;
				cachedY0 = tileY0;
				cachedY1 = tileY1;
			}

			// Only columns new to the view are redrawn. With 32-pixel tiles, 9 cache columns and
			// cached columns 0..8, scrolling to x 40 gives columns 1..9. Only column 9 is drawn,
			// into slot 9 % 9 = 0, which column 0 no longer needs.
			if (cachedX0 != tileX0) {
				int rx, rw;
				if (tileX0 < cachedX0) {
					rx = tileX0;
					rw = cachedX0 - 1;
					if (rw > tileX1) {
						rw = tileX1;
					}
				} else {
					rx = cachedX1 + 1;
					rw = tileX1;
					if (rx < tileX0) {
						rx = tileX0;
					}
				}
				redrawRegion(rx, cachedY0, rw, cachedY1);
				cachedX0 = tileX0;
				cachedX1 = tileX1;
			}

			// Works the same way as the column case, but for rows. The column and row ranges must
			// both be updated before the cache is blitted.
			if (cachedY0 != tileY0) {
				int ry, rh;
				if (tileY0 < cachedY0) {
					ry = tileY0;
					rh = cachedY0 - 1;
					if (rh > tileY1) {
						rh = tileY1;
					}
				} else {
					ry = cachedY1 + 1;
					rh = tileY1;
					if (ry < tileY0) {
						ry = tileY0;
					}
				}
				redrawRegion(cachedX0, ry, cachedX1, rh);
				cachedY0 = tileY0;
				cachedY1 = tileY1;
			}

			// the cache image wraps around, so the view may span up to four pieces of it
			int pixLeft = scrollX % cacheW;

			// With cacheW 288 and scrollX 100, pixLeft is 100 and pixRight is 340 % 288 = 52.
			// Because 52 is not greater than 100, the view is split: 188 pixels come from cache x
			// 100 onward, then 52 pixels come from cache x 0.
			int pixRight = (scrollX + viewW) % cacheW;

			int pixUp = scrollY % cacheH;

			int pixDown = (scrollY + viewH) % cacheH;

			g.setColor(bgColor);
			g.fillRect(0, 0, viewW, viewH);

			// Each branch sets the clip so the pieces tile the view exactly. Both axes can wrap at
			// once, which needs four blits.
			if (pixRight > pixLeft) {

				if (pixDown > pixUp) {

					g.drawImage(cacheImage, offsetX - pixLeft, offsetY - pixUp, Graphics.LEFT | Graphics.TOP);
				} else {

					g.setClip(offsetX, offsetY, viewW, cacheH - pixUp);
					g.drawImage(cacheImage, offsetX - pixLeft, offsetY - pixUp, Graphics.LEFT | Graphics.TOP);
					{
						g.setClip(offsetX, offsetY + (cacheH - pixUp), viewW, pixDown);
					}
					g.drawImage(cacheImage, offsetX - pixLeft, offsetY + cacheH - pixUp, Graphics.LEFT | Graphics.TOP);
				}
			} else {

				if (pixDown > pixUp) {

					g.setClip(offsetX, offsetY, cacheW - pixLeft, viewH);
					g.drawImage(cacheImage, offsetX - pixLeft, offsetY - pixUp, Graphics.LEFT | Graphics.TOP);
					{
						g.setClip(offsetX + (cacheW - pixLeft), offsetY, pixRight, viewH);
					}
					g.drawImage(cacheImage, offsetX + cacheW - pixLeft, offsetY - pixUp, Graphics.LEFT | Graphics.TOP);
				} else {

					g.setClip(offsetX, offsetY, cacheW - pixLeft, cacheH - pixUp);
					g.drawImage(cacheImage, offsetX - pixLeft, offsetY - pixUp, Graphics.LEFT | Graphics.TOP);
					{
						g.setClip(offsetX + (cacheW - pixLeft), offsetY, pixRight, cacheH - pixUp);
					}
					g.drawImage(cacheImage, offsetX + cacheW - pixLeft, offsetY - pixUp, Graphics.LEFT | Graphics.TOP);
					{
						g.setClip(offsetX, offsetY + (cacheH - pixUp), cacheW - pixLeft, pixDown);
					}
					g.drawImage(cacheImage, offsetX - pixLeft, offsetY + cacheH - pixUp, Graphics.LEFT | Graphics.TOP);
					{
						g.setClip(offsetX + (cacheW - pixLeft), offsetY + (cacheH - pixUp), pixRight, pixDown);
					}
					g.drawImage(cacheImage, offsetX + cacheW - pixLeft, offsetY + cacheH - pixUp, Graphics.LEFT
							| Graphics.TOP);
				}
			}
		} else {

			g.setColor(bgColor);
			g.fillRect(0, 0, viewW, viewH);
			int mOffX = 0;

			int mOffY = 0;

			Graphics mg = g;
			// When there is no cache, only the tiles that overlap the view are drawn, clamped to
			// the map bounds.
			int startCol = (short) (scrollX / tileW);
			int startRow = (short) (scrollY / tileH);
			if (startCol < 0) {
				startCol = 0;
			}
			if (startRow < 0) {
				startRow = 0;
			}
			int endCol = Math.min(cols, (short) ((short) (scrollX + viewW) / tileW) + 1);
			int endRow = Math.min(rows, (short) ((short) (scrollY + viewH) / tileH) + 1);
			for (int px = startCol; px < endCol; px++) {
				for (int py = startRow; py < endRow; py++) {
					if (px < 0 || py < 0 || px >= cols || py >= rows) {
						continue;
					}

					int dx = px * tileW - scrollX + offsetX + mOffX;
					int dy = py * tileH - scrollY + offsetY + mOffY;

					// An index byte of 0 gives -1, which means no tile. The & 0xFF lets stored
					// indexes above 127 reach 254.
					int bgTileId = (background[px][py] & 0xFF) - 1;
					if (bgTileId >= 0) {
						ImageLoader.drawTile(mg, images[tileIds[px][py] & 0x0F], bgTileId, tileW, tileH, tileTransform(tileFlags[px][py],
								(byte) 0), dx, dy);
					}
					int fgTileId = (foreground[px][py] & 0xFF) - 1;
					if (fgTileId >= 0) {
						// the top flag bit hides the foreground tile
						if (((tileFlags[px][py] & 0xFF) >> 7 & 1) == 1) {

							// This skips only the foreground tile. The background tile for this
							// cell has already been drawn.
							continue;
						}
						ImageLoader.drawTile(mg, images[(tileIds[px][py] & 0xFF) >> 4], fgTileId, tileW, tileH, tileTransform(
								tileFlags[px][py], (byte) 1), dx, dy);
					}
				}
			}
		}
	}

	/**
	 * Redraws an inclusive tile range into the cache. Each tile goes to the cache slot given by
	 * its index modulo the cache size.
	 */
	private void redrawRegion(int tx0, int ty0, int tx1, int ty1) {
		cacheGraphics.setColor(bgColor);
		for (int tx = tx0; tx <= tx1; tx++) {

			// Column 10 with 9 cache columns lands in slot 1, at cache x = 1 * tileW.
			int cx = tx % cacheCols * tileW;
			for (int ty = ty0; ty <= ty1; ty++) {

				int cy = ty % cacheRows * tileH;

				cacheGraphics.setClip(cx, cy, tileW, tileH);
				// Every slot is cleared first, so tiles outside the map show as background instead
				// of leftover tiles.
				cacheGraphics.fillRect(cx, cy, tileW, tileH);

				if (tx < 0 || ty < 0 || tx >= cols || ty >= rows) {
					continue;
				}

				int bgIdx = (background[tx][ty] & 0xFF) - 1;
				if (bgIdx >= 0) {
					ImageLoader.drawTile(cacheGraphics, images[tileIds[tx][ty] & 0x0F], bgIdx, tileW, tileH, tileTransform(tileFlags[tx][ty],
							(byte) 0), cx, cy);
				}
				int fgIdx = (foreground[tx][ty] & 0xFF) - 1;
				// the top flag bit hides the foreground tile, as in the uncached path
				if (fgIdx >= 0 && ((tileFlags[tx][ty] & 0xFF) >> 7 & 1) == 0) {
					ImageLoader.drawTile(cacheGraphics, images[(tileIds[tx][ty] & 0xFF) >> 4], fgIdx, tileW, tileH, tileTransform(
							tileFlags[tx][ty], (byte) 1), cx, cy);
				}
			}
		}
	}

	/**
	 * Selects the transform bits for a layer. Flags 0x53 give 3 for the background and 5 for the
	 * foreground.
	 */
	private static int tileTransform(byte mode, byte layer) {
		if (layer == 0) {
			return mode & 0x07;
		}
		return (mode & 0xFF) >> 4 & 0x07;
	}
}
