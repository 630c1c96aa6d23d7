package unnamed;

/**
 * A rectangle: a clip of a sprite sheet image, or a box of a frame.
 */
public class Rect {

	/**
	 * Pixel values, filled from big-endian shorts by SpriteSheet.load.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
}
