package net.quaritor.comm;

/**
 * Helper class for checksum computation.
 */
public final class Checksum {

    private static final int SHORT_MASK = 0xFFFF;
    private static final int BYTE_MASK = 0xFF;

    private Checksum() {
    }

    /**
     * Calculates checksum for provided byte array.
     * 
     * @param data array of bytes.
     * @param start start position in data.
     * @param length length of processed data in array.
     * @return Computed checksum.
     */
    public static short computeChecksum(byte[] data, int start, int length) {
        int result = 0;
        // Out-of-range start falls back to 0 instead of failing.
        if ((start < 0) || (start >= data.length)) {
            start = 0;
        }
        // A zero, negative or too-long length means the rest of the array from start.
        if ((length <= 0) || (length > data.length - start)) {
            length = data.length - start;
        }

        int end = start + length;
        for (int index = start; index < end; index++) {
            // Bytes are summed as unsigned and wrapped at 16 bits; for bytes 0xFF and 0x02 the sum
            // is 0x0101.
            result = (result + (data[index] & BYTE_MASK)) & SHORT_MASK;
        }

        return (short) result;
    }
}
