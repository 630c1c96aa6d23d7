/*
 * Loads a binary map resource into either a layered tile grid (mode 0) or a flag grid with two
 * sprite placement lists (mode 1), and draws it relative to a camera set by setCamera. In mode 0,
 * paint keeps a wrap-around off-screen buffer slightly larger than the screen, redraws only the
 * strips of cells that scroll into view, and copies the buffer to the screen in up to four clipped
 * pieces. paintObjects is the second pass: in mode 0 it draws the layer-2 cells flagged for it,
 * and in mode 1 it draws the second placement list. It reuses the offsets that paint reset, so
 * paint should come first in a frame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.quanevia.mc.GameCanvas;

/**
 * 地图绘制 
 *
 */
public final class TileMap {

	/**
	 * 0 selects the per-cell layered grid and 1 selects the object lists; paint and paintObjects
	 * branch on it.
	 */
	private byte mode;
	public short cellWidth;
	public short cellHeight;
	private short columns;
	private short rows;
	public short mapWidth;
	public short mapHeight;
	private int backColor;
	private Image tileImages[];
	private String imageNames[];
	/**
	 * Per cell, the low nibble picks the image for layer 1 and the high nibble picks the image for
	 * layer 2.
	 */
	private byte tileImg[][];
	/**
	 * Layer values store the frame number plus one, so 0 means the cell has nothing on that layer.
	 */
	private byte layer1[][];
	private byte layer2[][];
	/**
	 * Per-cell bits: 0–2 are the layer-1 transform, bit 3 blocks walking, 4–6 are the layer-2
	 * transform, and bit 7 moves layer 2 to the object pass in paintCells.
	 */
	private byte flags[][];
	/**
	 * High nibble selects the image; the low nibble is passed as drawSprite's last argument.
	 */
	private byte objIds[];
	private short objX[];
	private short objY[];
	private byte extraIds[];
	private short extraX[];
	private short extraY[];
	private int tags[];
	private String tagNames[];
	private short screenWidth;
	private short screenHeight;
	/**
	 * Map-pixel position of the screen's top-left corner.
	 */
	private short cameraX;
	private short cameraY;
	private boolean dirty = true;
	private boolean cached = true;
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * Inclusive range of map columns and rows currently held in the buffer.
	 */
	private int cachedCol;
	private int cachedRow;
	/**
	 * Buffer size in cells; a map cell c is stored in buffer column c % tilesAcross.
	 */
	private int tilesAcross;
	private int tilesDown;
	private int bufferWidth;
	private int bufferHeight;
	private int cachedColEnd;
	private int cachedRowEnd;
	private int offsetX;
	private int offsetY;

	public TileMap(String level, int scrW, int scrH, boolean bCache) {
		screenWidth = 240;
		screenHeight = 320;
		cached = true;
			try {
				loadMap(level);
			} catch (Exception e) {
				e.printStackTrace();
			}

		if (cached && mode == 0) {
			System.gc();
			// One spare cell holds a partly scrolled edge, and one more is added when the screen
			// is not a whole number of cells. With 16×24 cells: 240/16+1 = 16 across, and 320/24+1
			// = 14 plus 1 because 320 % 24 = 8, giving 15 down and a 256×360 buffer.
			tilesAcross = screenWidth / cellWidth + 1;
			tilesDown = screenHeight / cellHeight + 1;
			if (screenWidth % cellWidth != 0) {
				tilesAcross++;
			}
			if (screenHeight % cellHeight != 0) {
				tilesDown++;
			}
			bufferWidth = tilesAcross * cellWidth;
			bufferHeight = tilesDown * cellHeight;
			buffer = Image.createImage(bufferWidth, bufferHeight);
			bufferGraphics = buffer.getGraphics();
			dirty = true;
		}
	}

	/**
	 * The buffer and its cell counts from the constructor are not recomputed here; dirty only
	 * forces a full redraw on the next paint.
	 */
	public final void reload(String level, boolean bSameImage) {
		try {
			loadMap(level);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dirty = true;
	}

	private void loadMap(String fileName) throws IOException {
		// A name without a leading '/' resolves relative to this class's package.
		InputStream is = getClass().getResourceAsStream(fileName);
		// No decoder: the data passes through unchanged.
		byte[] b = ImageLoader.readAll(is);
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		DataInputStream dis = new DataInputStream(bais);
		try {
			mode = dis.readByte();
			byte imageCount = dis.readByte();
			tileImages = new Image[imageCount];
			imageNames = new String[imageCount];
			for (int i = 0; i < imageCount; i++) {
				String str;
				// Keeps the name up to one character past the first dot; "grass.png" has its dot
				// at 5 and becomes "grass.p".
				imageNames[i] = (str = dis.readUTF()).substring(0, str
						.indexOf('.') + 2);
				tileImages[i] = GameCanvas.loadImage(imageNames[i],
						1, null);
			}
			// Header order after the images: cell width, cell height, columns, rows, then the back
			// colour as an int.
			cellWidth = dis.readShort();
			cellHeight = dis.readShort();
			columns = dis.readShort();
			rows = dis.readShort();
			backColor = dis.readInt();
			if (mode == 0) {
				// Arrays are indexed [column][row] and read column by column, four bytes per cell.
				tileImg = new byte[columns][rows];
				layer1 = new byte[columns][rows];
				layer2 = new byte[columns][rows];
				flags = new byte[columns][rows];
				for (int i = 0; i < columns; i++) {
					for (int j = 0; j < rows; j++) {
						tileImg[i][j] = dis.readByte();
						layer1[i][j] = dis.readByte();
						layer2[i][j] = dis.readByte();
						flags[i][j] = dis.readByte();
					}
				}
			} else
				if (mode == 1) {
					flags = new byte[columns][rows];
					for (int i = 0; i < columns; i++) {
						for (int j = 0; j < rows; j++) {
							flags[i][j] = dis.readByte();
						}
					}

					// Each list count is a single signed byte.
					byte objects = dis.readByte();
					objIds = new byte[objects];
					objX = new short[objects];
					objY = new short[objects];
					for (int i = 0; i < objects; i++) {
						objIds[i] = dis.readByte();
						objX[i] = dis.readShort();
						objY[i] = dis.readShort();
					}

					byte extraObjs = dis.readByte();
					extraIds = new byte[extraObjs];
					extraX = new short[extraObjs];
					extraY = new short[extraObjs];
					for (int i = 0; i < extraObjs; i++) {
						extraIds[i] = dis.readByte();
						extraX[i] = dis.readShort();
						extraY[i] = dis.readShort();
					}
				}

			byte tagCount = dis.readByte();
			tags = new int[tagCount];
			tagNames = new String[tagCount];
			for (int i = 0; i < tagCount; i++) {
				tags[i] = dis.readInt();
				tagNames[i] = dis.readUTF();
			}

			// Pixel size as a short; 100 columns of 16 gives 1600.
			mapWidth = (short) (columns * cellWidth);
			mapHeight = (short) (rows * cellHeight);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bais.close();
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void setCamera(int x, int y) {
		cameraX = (short) x;
		cameraY = (short) y;
	}

	public final void paint(Graphics g, int screenX, int screenY) {
		// Resets the clip because the buffer copies below leave it narrowed.
		g.setClip(0, 0, screenWidth, screenHeight);
		offsetX = 0;
		offsetY = 0;

		if (mode == 1) {
			for (int i = 0; i < objIds.length; i++) {
				ImageLoader.drawSprite(g,
						tileImages[(objIds[i] & 0xff) >> 4],
						0 + (objX[i] - cameraX) + offsetX, 0 + (objY[i] - cameraY)
								+ offsetY, objIds[i] & 0xf);
			}
		} else {
			if (cached && buffer != null) {
				// lastCol and lastRow span the whole buffer, not just the screen, so the extra
				// cells are kept filled too.
				int firstCol = cameraX / cellWidth;
				int lastCol = firstCol + tilesAcross - 1;
				int firstRow = cameraY / cellHeight;
				int lastRow = firstRow + tilesDown - 1;

				// A full redraw after load or reload; it also sets the cached range that the
				// incremental steps compare against.
				if (dirty) {
					dirty = false;
					bufferGraphics.setColor(backColor);
					bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
					redrawBuffer(firstCol, firstRow, lastCol, lastRow);
					cachedCol = firstCol;
					cachedColEnd = lastCol;
					cachedRow = firstRow;
					cachedRowEnd = lastRow;
				}

				// Redraws only the columns that entered view. With cached 10..25 and 16 across,
				// moving to 12..27 redraws 26..27 into slots 10 and 11, over the columns that
				// left. A jump larger than the buffer is clamped to the new range.
				if (cachedCol != firstCol) {
					int colStart;
					int colEnd;
					if (firstCol < cachedCol) {
						colStart = firstCol;
						colEnd = cachedCol - 1;
						if (colEnd > lastCol) {
							colEnd = lastCol;
						}
					} else {
						colEnd = lastCol;
						colStart = cachedColEnd + 1;
						if (colStart < firstCol) {
							colStart = firstCol;
						}
					}
					// Columns use the old row range and rows then use the new column range, so the
					// corner cells exposed by a diagonal move are drawn once.
					redrawBuffer(colStart, cachedRow, colEnd, cachedRowEnd);
					cachedCol = firstCol;
					cachedColEnd = lastCol;
				}

				if (cachedRow != firstRow) {
					int rowStart;
					int rowEnd;
					if (firstRow < cachedRow) {
						rowStart = firstRow;
						rowEnd = cachedRow - 1;
						if (rowEnd > lastRow) {
							rowEnd = lastRow;
						}
					} else {
						rowEnd = lastRow;
						rowStart = cachedRowEnd + 1;
						if (rowStart < firstRow) {
							rowStart = firstRow;
						}
					}
					redrawBuffer(cachedCol, rowStart, cachedColEnd, rowEnd);
					cachedRow = firstRow;
					cachedRowEnd = lastRow;
				}

				// Map pixel x sits at x % bufferWidth in the buffer. With width 256, screen 240
				// and cameraX 100: from = 100 and upto = 84, so the view wraps, and two pieces are
				// drawn, 156 and 84 pixels wide.
				int drawUptoXOff = (cameraX + screenWidth) % bufferWidth;
				int drawUptoYOff = (cameraY + screenHeight) % bufferHeight;
				int drawFromXOff = cameraX % bufferWidth;
				int drawFromYOff = cameraY % bufferHeight;

				g.setColor(backColor);
				g.fillRect(0, 0, screenWidth, screenHeight);

				// When neither axis wraps, one copy covers the screen.
				if (drawUptoXOff > drawFromXOff) {
					if (drawUptoYOff > drawFromYOff) {
						g.drawImage(buffer, offsetX - drawFromXOff, offsetY
								- drawFromYOff, Graphics.TOP | Graphics.LEFT);
					} else {
						// Only the vertical axis wraps: the buffer's bottom part goes on top, and
						// its top part goes below.
						g.setClip(offsetX, offsetY, screenWidth, bufferHeight
								- drawFromYOff);
						g.drawImage(buffer, offsetX - drawFromXOff, offsetY
								- drawFromYOff, Graphics.TOP | Graphics.LEFT);
						g.setClip(offsetX, offsetY + bufferHeight
								- drawFromYOff, screenWidth, drawUptoYOff);
						g.drawImage(buffer, offsetX - drawFromXOff, offsetY
								+ bufferHeight - drawFromYOff, Graphics.TOP
								| Graphics.LEFT);
					}
				} else {
					if (drawUptoYOff > drawFromYOff) {
						// Only the horizontal axis wraps: the right part of the buffer goes on the
						// left, then its left part follows.
						g.setClip(offsetX, offsetY, bufferWidth - drawFromXOff,
								screenHeight);
						g.drawImage(buffer, offsetX - drawFromXOff, offsetY
								- drawFromYOff, Graphics.TOP | Graphics.LEFT);
						g.setClip(offsetX + bufferWidth - drawFromXOff, offsetY,
								drawUptoXOff, screenHeight);
						g.drawImage(buffer,
								offsetX + bufferWidth - drawFromXOff, offsetY
										- drawFromYOff, Graphics.TOP
										| Graphics.LEFT);
					} else {
						// Both axes wrap, so the four buffer quadrants are placed crosswise.
						g.setClip(offsetX, offsetY, bufferWidth - drawFromXOff,
								bufferHeight - drawFromYOff);
						g.drawImage(buffer, offsetX - drawFromXOff, offsetY
								- drawFromYOff, Graphics.TOP | Graphics.LEFT);
						g.setClip(offsetX + bufferWidth - drawFromXOff, offsetY,
								drawUptoXOff, bufferHeight - drawFromYOff);
						g.drawImage(buffer,
								offsetX + bufferWidth - drawFromXOff, offsetY
										- drawFromYOff, Graphics.TOP
										| Graphics.LEFT);
						g.setClip(offsetX, offsetY + bufferHeight
								- drawFromYOff, bufferWidth - drawFromXOff,
								drawUptoYOff);
						g.drawImage(buffer, offsetX - drawFromXOff, offsetY
								+ bufferHeight - drawFromYOff, Graphics.TOP
								| Graphics.LEFT);
						g.setClip(offsetX + bufferWidth - drawFromXOff, offsetY
								+ bufferHeight - drawFromYOff, drawUptoXOff,
								drawUptoYOff);
						g.drawImage(buffer,
								offsetX + bufferWidth - drawFromXOff, offsetY
										+ bufferHeight - drawFromYOff,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				// Without a buffer, the visible cells are drawn directly on every call.
				g.setColor(backColor);
				g.fillRect(0, 0, screenWidth, screenHeight);
				paintCells(g, 0, 0, false);
			}
		}
	}

	public final void paintObjects(Graphics g, int screenX, int screenY) {
		if (mode == 1) {
			for (int i = 0; i < extraIds.length; i++) {
				ImageLoader.drawSprite(g,
						tileImages[(extraIds[i] & 0xff) >> 4],
						0 + (extraX[i] - cameraX) + offsetX, 0 + (extraY[i] - cameraY)
								+ offsetY, extraIds[i] & 0xf);
			}
		} else {

			// Draws only the layer-2 cells with bit 7, so they appear over whatever is drawn
			// between the two passes.
			paintCells(g, 0, 0, true);
		}
	}

	private void paintCells(Graphics g, int startX, int startY, boolean objects) {
		// Start is clamped at 0; end is exclusive and capped at the map size. With cameraX 100,
		// cell 16 and screen 240: start 6, end min(columns, 340/16+1 = 22).
		short colStart = (short) (cameraX / cellWidth);
		short rowStart = (short) (cameraY / cellHeight);
		if (colStart < 0) {
			colStart = 0;
		}
		if (rowStart < 0) {
			rowStart = 0;
		}

		int colEnd = Math.min(columns, (short) ((short) (cameraX
				+ screenWidth)
				/ cellWidth) + 1);
		int rowEnd = Math.min(rows, (short) ((short) (cameraY
				+ screenHeight)
				/ cellHeight) + 1);
		for (int c = colStart; c < colEnd; c++) {
			for (int r = rowStart; r < rowEnd; r++) {
				if (c >= 0 && r >= 0 && c < columns && r < rows) {
					int drawX = c * cellWidth - cameraX + offsetX + startX;
					int drawY = r * cellHeight - cameraY + offsetY + startY;
					if (objects) {
						int frameNum;
						if ((frameNum = (layer2[c][r] & 0xff) - 1) >= 0 && hasFlag(flags[c][r], (byte) 1)) {
							ImageLoader.drawTile(g,
											tileImages[(tileImg[c][r] & 0xff) >> 4],
											frameNum, cellWidth, cellHeight,
											getTransform(flags[c][r], (byte) 1),
											drawX, drawY);
						}
					} else {
						int frameNum;
						if ((frameNum = (layer1[c][r] & 0xff) - 1) >= 0) {
							ImageLoader.drawTile(g,
											tileImages[tileImg[c][r] & 0xf],
											frameNum, cellWidth, cellHeight,
											getTransform(flags[c][r], (byte) 0),
											drawX, drawY);
						}
						int frm2;
						// The base pass skips layer-2 cells with bit 7, which are left for the
						// object pass.
						if ((frm2 = (layer2[c][r] & 0xff) - 1) >= 0 && !hasFlag(flags[c][r], (byte) 1)) {
							ImageLoader.drawTile(g,
											tileImages[(tileImg[c][r] & 0xff) >> 4],
											frm2, cellWidth, cellHeight,
											getTransform(flags[c][r], (byte) 1),
											drawX, drawY);
						}
					}
				}
			}
		}
	}

	private void redrawBuffer(int colStart, int rowStart, int colEnd, int rowEnd) {
		bufferGraphics.setColor(backColor);
		for (int c = colStart; c <= colEnd; c++) {
			// Each cell is filled with the back colour inside its own clip first, so transparent
			// tile pixels don't show the old cell.
			int drawX = (c % tilesAcross) * cellWidth;
			for (int r = rowStart; r <= rowEnd; r++) {
				int drawY = (r % tilesDown) * cellHeight;
				bufferGraphics.setClip(drawX, drawY, cellWidth, cellHeight);
				bufferGraphics.fillRect(drawX, drawY, cellWidth, cellHeight);
				// Cells outside the map stay plain back colour.
				if (c >= 0 && c < columns && r >= 0 && r < rows) {
					int frameNum;
					if ((frameNum = (layer1[c][r] & 0xff) - 1) >= 0) {
						ImageLoader.drawTile(bufferGraphics,
										tileImages[tileImg[c][r] & 0xf], frameNum,
										cellWidth, cellHeight,
										getTransform(flags[c][r], (byte) 0),
										drawX, drawY);
					}

					if ((frameNum = (layer2[c][r] & 0xff) - 1) >= 0) {
						ImageLoader.drawTile(bufferGraphics,
										tileImages[(tileImg[c][r] & 0xff) >> 4],
										frameNum, cellWidth, cellHeight,
										getTransform(flags[c][r], (byte) 1),
										drawX, drawY);
					}
				}
			}
		}
	}

	/**
	 * Layer 0 tests bit 3 and any other layer tests bit 7; a flag of 0x88 is true for both.
	 */
	private static boolean hasFlag(byte flagSet, byte layer) {
		if (layer == 0) {
			return ((flagSet & 0xff) >> 3 & 1) == 1;
		}
		return ((flagSet & 0xff) >> 7 & 1) == 1;
	}

	/**
	 * Layer 0 uses bits 0–2 and any other layer uses bits 4–6; 0x35 gives 5 and 3.
	 */
	private static int getTransform(byte flagSet, byte layer) {
		if (layer == 0) {
			return flagSet & 7;
		}
		return (flagSet & 0xff) >> 4 & 7;
	}

	/**
	 * A set bit 3 blocks the cell; indices are not range-checked, so out-of-map cells throw.
	 */
	public final boolean isWalkable(int c, int r) {
		if (hasFlag(flags[c][r], (byte) 0)) {
			return false;
		}
		return true;
	}
}
