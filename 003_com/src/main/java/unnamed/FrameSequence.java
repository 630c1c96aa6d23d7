package unnamed;

/**
 * One action of a sheet: the ids of its frames, in play order.
 */
public class FrameSequence {

	/**
	 * This equals frameIndices.length as ActionSequence.load reads them.
	 */
	public short frameCount;
	public short[] frameIndices;
}
