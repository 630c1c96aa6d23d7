package unnamed;

/**
 * One clip rectangle of a sheet image.
 */
public class SlotList {

	/**
	 * A pixel rectangle in its sheet image, read as shorts.
	 */
	public short srcX;
	public short srcY;
	public short width;
	public short height;
}
