/*
 * Loads a map resource, decoded through Decoder.decode, as either a tile grid with background and
 * foreground layers (type 0) or two lists of positioned sprites (type 1), followed in both cases
 * by named objects. For tile grids, paintBack keeps an off-screen buffer one or two tiles larger
 * than the 240 by 320 view and treats it as a ring addressed by column and row modulo its size. It
 * redraws only the columns and rows that enter the view and blits the buffer in up to four pieces;
 * paintFront then draws the tiles flagged for the foreground pass. paintBack must run before
 * paintFront because it sets offsetX and offsetY. Static methods save and load the level flags,
 * stars and tips arrays of MainCanvas to the record store quaneviaRms.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.quanevia.mc.MainCanvas;

public class TileMap {
    private byte   mapType;          // 0 = tile layers, 1 = sprite lists
    private short  tileWidth;
    private short  tileHeight;
    private short  columns;
    private short  rows;
    private int    backgroundColor;

    public  Image[]  tileImages;
    private String[] tileImageNames;

    // Low four bits: image index for the background layer,
    // high four bits: image index for the foreground layer.
    private byte[][] layerImages;
    public  byte[][] backgroundTiles;  // Tile index + 1 in the background layer, 0 = none
    public  byte[][] foregroundTiles;  // Tile index + 1 in the foreground layer, 0 = none
    // Bit 7: foreground tile is drawn in the foreground pass,
    // bits 4-6: foreground transform, bits 0-2: background transform.
    private byte[][] tileAttributes;

    private byte[]  backSprites;       // High nibble: image index, low nibble: transform
    private short[] backSpriteX;
    private short[] backSpriteY;
    private byte[]  frontSprites;      // High nibble: image index, low nibble: transform
    private short[] frontSpriteX;
    private short[] frontSpriteY;
    private int[]    objectIds;
    private String[] objectNames;

    private short  viewWidth;
    private short  viewHeight;
    private short  scrollX;
    private short  scrollY;

    private boolean bufferDirty;       // true if the whole buffer must be redrawn
    private boolean useBuffer;

    public  Image    bufferImage;
    private Graphics bufferGraphics;

    /**
     * These four fields record which map columns and rows the buffer currently holds; paintBack
     * compares them with the visible range to find what to redraw.
     */
    private int bufferFirstCol;
    private int bufferFirstRow;
    private int bufferCols;
    private int bufferRows;
    private int bufferWidth;
    private int bufferHeight;
    private int bufferLastCol;
    private int bufferLastRow;
    /**
     * Set to zero by paintBack and added to every draw position in both paint passes.
     */
    private int offsetX;
    private int offsetY;

    public TileMap(String filename, int x, int y, boolean flag) {
        this.bufferDirty = true;
        this.useBuffer = true;
        this.viewWidth = 240;
        this.viewHeight = 320;
        useBuffer = true;

        try {
            loadMap(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (useBuffer) {
            if (mapType == 0) {
                System.gc();
                // Example: 16-pixel tiles give 240 / 16 + 1 = 16 columns and 320 / 16 + 1 = 21
                // rows; 24-pixel tiles give 11 columns and 320 / 24 + 1 = 14 rows, plus one for
                // the remainder of 8, so 15. The spare column and row hold the partly visible
                // tiles at both edges while scrolling. The sizing relies on loadMap having read a
                // nonzero tile size.
                bufferCols = (viewWidth / tileWidth) + 1;
                bufferRows = (viewHeight / tileHeight) + 1;
                if (viewWidth % tileWidth != 0) {
                    bufferCols++;
                }
                if (viewHeight % tileHeight != 0) {
                    bufferRows++;
                }
                bufferWidth = bufferCols * tileWidth;
                bufferHeight = bufferRows * tileHeight;
                bufferImage = Image.createImage(bufferWidth, bufferHeight);
                bufferGraphics = bufferImage.getGraphics();
                bufferDirty = true;
            }
        }
    }

    public final void load(String filename, boolean flag) {
        try {
            loadMap(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The buffer keeps the size computed in the constructor, so a reloaded map reuses it;
        // marking it dirty makes the next paintBack repaint it entirely.
        bufferDirty = true;
    }

    private void loadMap(String filename) throws IOException {

        InputStream is = this.getClass().getResourceAsStream(filename);
        byte[] data = ImageLoader.readAll(is);
        // The resource bytes are decoded before parsing; everything after is read with
        // DataInputStream, so shorts and ints are big-endian.
        data = Decoder.decode(data);

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Map type.
            mapType = dis.readByte();
            // Number of tile images.
            byte numOfImages = dis.readByte();
            // Counts are signed bytes, so lists hold at most 127 entries; a negative count makes
            // the allocation throw NegativeArraySizeException, which is not an IOException and
            // reaches the caller's catch.
            tileImages = new Image[numOfImages];
            tileImageNames = new String[numOfImages];
            for (int i0 = 0; i0 < numOfImages; i0++) {
                // Read tile image's name and load it
                String imageName = dis.readUTF();
                // Keeps the name up to one character past the first dot, e.g. "tiles.png" becomes
                // "tiles.p"; a name without a dot keeps only its first character.
                int pos = imageName.indexOf('.') + 2;
                imageName = imageName.substring(0, pos);
                tileImageNames[i0] = imageName;
                tileImages[i0] = MainCanvas.loadImage(imageName, 1, null);
            }

            // Tile size, map size and background colour.
            tileWidth = dis.readShort();
            tileHeight = dis.readShort();
            columns = dis.readShort();
            rows = dis.readShort();
            backgroundColor = dis.readInt();

            // Depending on map type ...
            if (mapType == 0) {
                // Arrays are indexed [column][row], and the file stores each column's rows in turn
                // with four interleaved bytes per cell: image pair, background tile, foreground
                // tile, attributes.
                layerImages = new byte[columns][rows];
                backgroundTiles = new byte[columns][rows];
                foregroundTiles = new byte[columns][rows];
                tileAttributes = new byte[columns][rows];
                for (int i0 = 0; i0 < columns; i0++) {
                    for (int i1 = 0; i1 < rows; i1++) {
                        layerImages[i0][i1]     = dis.readByte();
                        backgroundTiles[i0][i1] = dis.readByte();
                        foregroundTiles[i0][i1] = dis.readByte();
                        tileAttributes[i0][i1]  = dis.readByte();
                    }
                }
            }
            else if (mapType == 1) {
                tileAttributes = new byte[columns][rows];
                for (int i0 = 0; i0 < columns; i0++) {
                    for (int i1 = 0; i1 < rows; i1++) {
                        tileAttributes[i0][i1] = dis.readByte();
                    }
                }

                // Each sprite entry is a packed byte followed by x and y shorts in map pixels.
                byte numOfBackSprites = dis.readByte();
                backSprites = new byte[numOfBackSprites];
                backSpriteX = new short[numOfBackSprites];
                backSpriteY = new short[numOfBackSprites];
                for (int i0 = 0; i0 < numOfBackSprites; i0++) {
                    backSprites[i0] = dis.readByte();
                    backSpriteX[i0] = dis.readShort();
                    backSpriteY[i0] = dis.readShort();
                }

                byte numOfFrontSprites = dis.readByte();
                frontSprites = new byte[numOfFrontSprites];
                frontSpriteX = new short[numOfFrontSprites];
                frontSpriteY = new short[numOfFrontSprites];
                for (int i0 = 0; i0 < numOfFrontSprites; i0++) {
                    frontSprites[i0] = dis.readByte();
                    frontSpriteX[i0] = dis.readShort();
                    frontSpriteY[i0] = dis.readShort();
                }
            }

            // Objects follow either map type; any other type value skips straight to them.
            byte numOfObjects = dis.readByte();
            objectIds = new int[numOfObjects];
            objectNames = new String[numOfObjects];
            for (int i0 = 0; i0 < numOfObjects; i0++) {
                objectIds[i0] = dis.readInt();
                objectNames[i0] = dis.readUTF();
            }
        } catch (IOException e) {
            // A read error is only printed, leaving the map partly filled with whatever was read
            // before it.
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

    /**
     * Reset map scrolling properties.
     */
    public final void setViewport(int x, int y) {
        this.scrollX = 0;
        this.scrollY = 0;
    }

    /**
     * Masking with 255 stops sign extension, e.g. byte -93 becomes 163 and shifts to 10; without
     * it the shift would give -6.
     */
    private static int highNibble(byte b) {
        int i0 = b;
        i0 &= 255;
        i0 >>= 4;
        System.out.println("ssss");
        return i0;
    }

    /**
     * Paints the background layer, refreshing the scrolling buffer where needed.
     */
    public final void paintBack(Graphics graphics, int x, int y) {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        offsetX = 0;
        offsetY = 0;
        if (mapType == 1) {
            // Sprites are drawn at map position minus scroll, with the high nibble choosing the
            // image and the low nibble passed to drawSprite.
            for (int i = 0; i < backSprites.length; i++) {
                ImageLoader.drawSprite(
                        graphics,
                        tileImages[highNibble(backSprites[i])],
                        0 + (backSpriteX[i] - scrollX) + offsetX,
                        0 + (backSpriteY[i] - scrollY) + offsetY,
                        backSprites[i] & 15);
            }
            return;
        }
        if (useBuffer && this.bufferImage != null) {
            // The visible range spans bufferCols columns from the one under scrollX, e.g. scrollX
            // 20 with 16-pixel tiles and 16 buffer columns gives columns 1 to 16.
            int firstCol = scrollX / tileWidth;
            int lastCol = firstCol + bufferCols - 1;
            int firstRow = scrollY / tileHeight;
            int lastRow = firstRow + bufferRows - 1;
            // A dirty buffer is cleared and refilled for the whole range, after which the range
            // checks below find nothing to do.
            if (bufferDirty) {
                bufferDirty = false;
                bufferGraphics.setColor(backgroundColor);
                bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
                redrawBuffer(firstCol, firstRow, lastCol, lastRow);
                bufferFirstCol = firstCol;
                bufferLastCol = lastCol;
                bufferFirstRow = firstRow;
                bufferLastRow = lastRow;
            }
            // Columns are updated over the old row range and rows over the new column range, so
            // after a diagonal scroll the corner cells are filled by the row pass.
            if (this.bufferFirstCol != firstCol) {
                int fromCol;
                int toCol;
                // Scrolling left redraws from the new first column up to the old one, capped at
                // lastCol when the jump exceeds the buffer width.
                if (firstCol < this.bufferFirstCol) {
                    fromCol = firstCol;
                    toCol = this.bufferFirstCol - 1;
                    if (toCol > lastCol) {
                        toCol = lastCol;
                    }
                }
                else {
                    // Scrolling right redraws from past the old last column to the new one; if the
                    // jump skips the whole old range, it starts at firstCol instead. Example: old
                    // columns 0 to 15 and new 1 to 16 redraw only column 16, into slot 16 % 16 = 0
                    // where column 0 was.
                    fromCol = this.bufferLastCol + 1;
                    toCol = lastCol;
                    if (fromCol < firstCol) {
                        fromCol = firstCol;
                    }
                }
                redrawBuffer(fromCol, this.bufferFirstRow, toCol, this.bufferLastRow);
                bufferFirstCol = firstCol;
                bufferLastCol = lastCol;
            }
            if (this.bufferFirstRow != firstRow) {
                int fromRow;
                int toRow;
                if (firstRow < this.bufferFirstRow) {
                    fromRow = firstRow;
                    toRow = this.bufferFirstRow - 1;
                    if (toRow > lastRow) {
                        toRow = lastRow;
                    }
                }
                else {
                    fromRow = this.bufferLastRow + 1;
                    toRow = lastRow;
                    if (fromRow < firstRow) {
                        fromRow = firstRow;
                    }
                }
                redrawBuffer(this.bufferFirstCol, fromRow, this.bufferLastCol, toRow);
                bufferFirstRow = firstRow;
                bufferLastRow = lastRow;
            }
            // srcX and srcY are where the view's top-left falls inside the ring buffer, endX and
            // endY where its far edge falls; since the buffer is wider and taller than the view,
            // endX not greater than srcX means the view wraps horizontally.
            int srcX = scrollX % bufferWidth;
            int endX = (scrollX + viewWidth) % bufferWidth;
            int srcY = scrollY % bufferHeight;
            int endY = (scrollY + viewHeight) % bufferHeight;
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            // The buffer wraps around, so the view may need up to four pieces
            if (endX > srcX) {
                if (endY > srcY) {
                    graphics.drawImage(this.bufferImage, -srcX + offsetX, -srcY + offsetY, 0);
                }
                else {
                    graphics.setClip(offsetX, offsetY, viewWidth, bufferHeight - srcY);
                    graphics.drawImage(this.bufferImage, -srcX + offsetX, -srcY + offsetY, 0);
                    graphics.setClip(offsetX, (bufferHeight - srcY) + offsetY, viewWidth, endY);
                    graphics.drawImage(this.bufferImage, -srcX + offsetX, (bufferHeight - srcY) + offsetY, 0);
                }
            }
            else if (endY > srcY) {
                // Example: bufferWidth 256 and scrollX 20 give srcX 20 and endX 4, so buffer
                // columns 20 to 255 fill screen x 0 to 235 and buffer columns 0 to 3 fill screen x
                // 236 to 239.
                graphics.setClip(offsetX, offsetY, bufferWidth - srcX, viewHeight);
                graphics.drawImage(this.bufferImage, -srcX + offsetX, -srcY + offsetY, 0);
                graphics.setClip((bufferWidth - srcX) + offsetX, offsetY, endX, viewHeight);
                graphics.drawImage(this.bufferImage, (bufferWidth - srcX) + offsetX, -srcY + offsetY, 0);
            }
            else {
                // Wrapping both ways needs four clipped copies, one per quadrant of the buffer.
                graphics.setClip(offsetX, offsetY, bufferWidth - srcX, bufferHeight - srcY);
                graphics.drawImage(this.bufferImage, -srcX + offsetX, -srcY + offsetY, 0);
                graphics.setClip((bufferWidth - srcX) + offsetX, offsetY, endX, bufferHeight - srcY);
                graphics.drawImage(this.bufferImage, (bufferWidth - srcX) + offsetX, -srcY + offsetY, 0);
                graphics.setClip(offsetX, (bufferHeight - srcY) + offsetY, bufferWidth - srcX, endY);
                graphics.drawImage(this.bufferImage, -srcX + offsetX, (bufferHeight - srcY) + offsetY, 0);
                graphics.setClip((bufferWidth - srcX) + offsetX, (bufferHeight - srcY) + offsetY, endX, endY);
                graphics.drawImage(this.bufferImage, (bufferWidth - srcX) + offsetX, (bufferHeight - srcY) + offsetY, 0);
            }
            return;
        }
        // Without a buffer, the background layer and the unflagged foreground tiles are drawn
        // straight to the screen.
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        drawTiles(graphics, 0, 0, false);
    }

    /**
     * Paints the foreground layer over the map.
     */
    public final void paintFront(Graphics graphics, int x, int y) {
        if (mapType == 1) {
            for (int i = 0; i < frontSprites.length; i++) {
                ImageLoader.drawSprite(
                        graphics,
                        tileImages[highNibble(frontSprites[i])],
                        0 + (frontSpriteX[i] - scrollX) + offsetX,
                        0 + (frontSpriteY[i] - scrollY) + offsetY,
                        frontSprites[i] & 15);
            }
            return;
        }
        // Only tiles with bit 7 set are drawn here; unflagged ones were drawn by paintBack.
        drawTiles(graphics, 0, 0, true);
    }

    /**
     * Draws the visible tiles directly, either the foreground pass or the
     * background layer with the foreground tiles not flagged for the foreground pass.
     */
    private void drawTiles(Graphics graphics, int dx, int dy, boolean foreground) {
        short startTileCol = (short) (scrollX / tileWidth);
        short startTileRow = (short) (scrollY / tileHeight);
        if (startTileCol < 0) {
            startTileCol = 0;
        }
        if (startTileRow < 0) {
            startTileRow = 0;
        }
        // The end is exclusive: scrollX 20, 16-pixel tiles and a 240 view give 260 / 16 + 1 = 17,
        // so columns 1 to 16, the last partly visible; min keeps the range inside the map.
        int lastTileCol = Math.min(columns, (short) ((short) (scrollX + viewWidth) / tileWidth) + 1);
        int lastTileRow = Math.min(rows, (short) ((short) (scrollY + viewHeight) / tileHeight) + 1);
        for (int tileCol = startTileCol; tileCol < lastTileCol; tileCol++) {
            for (int tileRow = startTileRow; tileRow < lastTileRow; tileRow++) {
                if (tileCol >= 0
                        && tileRow >= 0
                        && tileCol < columns
                        && tileRow < rows) {
                    int drawX = tileCol * tileWidth - scrollX + offsetX + dx;
                    int drawY = tileRow * tileHeight - scrollY + offsetY + dy;
                    if (foreground) {
                        // Tile bytes hold index plus one, read unsigned, so 0 means empty and 255
                        // means tile 254.
                        int frontIndex = (foregroundTiles[tileCol][tileRow] & 0xFF) - 1;
                        if (frontIndex >= 0
                                && inFrontPass(tileAttributes[tileCol][tileRow], (byte) 1)) {
                            int transform = extractAttribute(tileAttributes[tileCol][tileRow], (byte) 1);
                            // Foreground tiles take their image from the high nibble of
                            // layerImages and their transform from bits 4 to 6.
                            ImageLoader.drawTile(
                                    graphics,
                                    tileImages[(layerImages[tileCol][tileRow] & 0xFF) >> 4],
                                    frontIndex, tileWidth, tileHeight, transform, drawX, drawY);
                        }
                    }
                    else {
                        int backIndex = (backgroundTiles[tileCol][tileRow] & 0xFF) - 1;
                        if (backIndex >= 0) {
                            int transform = extractAttribute(tileAttributes[tileCol][tileRow], (byte) 0);
                            ImageLoader.drawTile(
                                    graphics,
                                    tileImages[layerImages[tileCol][tileRow] & 0x0f],
                                    backIndex, tileWidth, tileHeight, transform, drawX, drawY);
                        }
                        int frontIndex = (foregroundTiles[tileCol][tileRow] & 0xFF) - 1;
                        if (frontIndex >= 0
                                && !inFrontPass(tileAttributes[tileCol][tileRow], (byte) 1)) {
                            int transform = extractAttribute(tileAttributes[tileCol][tileRow], (byte) 1);
                            ImageLoader.drawTile(
                                    graphics,
                                    tileImages[(layerImages[tileCol][tileRow] & 0xFF) >> 4],
                                    frontIndex, tileWidth, tileHeight, transform, drawX, drawY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the given range of tiles into the wrapping buffer.
     */
    private void redrawBuffer(int firstCol, int firstRow, int lastCol, int lastRow) {
        // Both layers are baked in whatever bit 7 says, so in buffered mode paintFront draws
        // flagged tiles again on top. Each slot is cleared first, so a reused slot shows no old
        // tile, and cells outside the map stay blank.
        bufferGraphics.setColor(backgroundColor);
        for (int col = firstCol; col <= lastCol; col++) {
            // Each map column and row has a fixed slot at its index modulo the buffer size;
            // paintBack never passes more than bufferCols columns or bufferRows rows, so no two
            // cells in one call share a slot.
            int bufX = (col % bufferCols) * tileWidth;
            for (int row = firstRow; row <= lastRow; row++) {
                int bufY = (row % bufferRows) * tileHeight;
                // The clip confines the clear and both tile draws to this slot.
                bufferGraphics.setClip(bufX, bufY, tileWidth, tileHeight);
                bufferGraphics.fillRect(bufX, bufY, tileWidth, tileHeight);
                if (col >= 0
                        && col < columns
                        && row >= 0
                        && row < rows) {
                    int backIndex = (backgroundTiles[col][row] & 0xFF) - 1;
                    if (backIndex >= 0) {
                        int transform = extractAttribute(tileAttributes[col][row], (byte) 0);
                        ImageLoader.drawTile(
                                bufferGraphics,
                                tileImages[layerImages[col][row] & 0x0f],
                                backIndex, tileWidth, tileHeight, transform, bufX, bufY);
                    }
                    int frontIndex = (foregroundTiles[col][row] & 0xFF) - 1;
                    if (frontIndex >= 0) {
                        int transform = extractAttribute(tileAttributes[col][row], (byte) 1);
                        ImageLoader.drawTile(
                                bufferGraphics,
                                tileImages[(layerImages[col][row] & 0xFF) >> 4],
                                frontIndex, tileWidth, tileHeight, transform, bufX, bufY);
                    }
                }
            }
        }
    }

    /**
     * Checks whether bit 7 of the attribute byte is set.
     */
    private static boolean inFrontPass(byte attributes, byte layer) {
        // Example: attribute byte -128 reads as 128, and 128 >> 7 is 1.
        return (((attributes & 0xFF) >> 7) & 1) == 1;
    }

    /**
     * Extracts the 3-bit transform of a layer: bits 0-2 for layer 0,
     * bits 4-6 otherwise.
     */
    private static int extractAttribute(byte attributes, byte layer) {
        int i0 = attributes;
        int i1 = layer;
        if (i1 == 0) {
            i0 &= 7;
        } else {
            // Example: byte -75 (181 unsigned) gives 5 for layer 0, and otherwise 181 >> 4 = 11,
            // masked to 3; bit 3 is never read.
            i0 &= 255;
            i0 >>= 4;
            i0 &= 7;
        }
        return i0;
    }

    public TileMap() {
    }

    public static boolean hasRecord() {
        boolean result = true;
        try {
            // Opening without creation throws when the store does not exist, which yields false;
            // an existing store is closed again at once.
            RecordStore store = RecordStore.openRecordStore("quaneviaRms", false);
            if (store == null) {
                result = false;
            }
            else {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException e) {
            result = false;
        }
        return result;
    }

    public static void loadRecord() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("quaneviaRms", true);
            // A newly created empty store has no record 1, so getRecord throws
            // InvalidRecordIDException, which the outer catch handles; the store is closed either way.
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(byteInput);
            try {
                // Layout: for each of 16 levels, two entries of a boolean flag and an int star
                // value, then 32 tip ints, 288 bytes in all, matching serializeRecords. The star
                // value appears twice per level, and the second read wins.
                for (int i = 0; i < 16; i++) {
                    for (int j = 0; j < 2; j++) {
                        MainCanvas.levelFlags[i][j] = input.readBoolean();
                        MainCanvas.levelStars[i] = input.readInt();
                    }
                }
                for (int k = 0; k < 32; k++) {
                    MainCanvas.savedTips[k] = input.readInt();
                }
            }
            catch (Exception e) {
                // A short or damaged record stops the read here, leaving later entries at their
                // current values.
                e.printStackTrace();
            }
            System.out.println("load");
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore("quaneviaRms", true);
            byte[] record = serializeRecords();
            // An empty store gets its first record by addRecord, which the record store numbers 1;
            // otherwise record 1 is overwritten.
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
            System.out.println("save");
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private static byte[] serializeRecords() {
        // Writes the same layout that loadRecord reads; writes to a ByteArrayOutputStream do not
        // throw.
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteOutput);
        try {
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 2; j++) {
                    output.writeBoolean(MainCanvas.levelFlags[i][j]);
                    output.writeInt(MainCanvas.levelStars[i]);
                }
            }
            for (int k = 0; k < 32; k++) {
                output.writeInt(MainCanvas.savedTips[k]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteOutput.toByteArray();
    }
}
