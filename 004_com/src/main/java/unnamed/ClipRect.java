package unnamed;

/**
 * One clip of a sheet image: the source rectangle of a frame piece.
 */
public class ClipRect {

	/**
	 * Each is filled from one big-endian short of the .an file, so it stays within -32768..32767.
	 */
	public int x, y, width, height;

}
