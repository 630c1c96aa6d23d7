package unnamed;

/**
 * One clip rectangle of a sprite sheet image.
 */
public final class SpriteModule {
	public short x;
	public short y;
	public short width;
	public short height;
}
