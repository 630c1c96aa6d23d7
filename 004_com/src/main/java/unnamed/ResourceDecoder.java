package unnamed;

public final class ResourceDecoder {

	/**
	 * No decoder is written: the data passes through unchanged, so the maps ship plain.
	 */
	public static byte[] decode(byte[] data) {
		// The same array comes back, so any later change by the caller also changes the input.
		return data;
	}
}
