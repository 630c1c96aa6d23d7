package unnamed;

/**
 * Resource data decoding: no decoder is written, the data passes through unchanged.
 */
public final class Decoder {
    public static byte[] decode(byte[] data) {
        // The same array is returned, so changing the result changes the input.
        return data;
    }
}
