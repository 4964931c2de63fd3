package net.quaritor.mobicontrol.util;

public final class ByteArrayUtils {

    private static final int BYTE_MASK = 0xFF;

    private ByteArrayUtils() {
    }

    /**
     * Reads the four bytes at offset as an unsigned 32-bit value.
     */
    public static long readUnsignedInt(final byte[] buffer, final int offset, final boolean bigEndian) {
        // Each byte is masked so a negative byte such as 0xFF reads as 255 and does not
        // sign-extend into the long. The buffer needs four bytes from offset.
        final long b0 = buffer[offset] & BYTE_MASK;
        final long b1 = buffer[offset + 1] & BYTE_MASK;
        final long b2 = buffer[offset + 2] & BYTE_MASK;
        final long b3 = buffer[offset + 3] & BYTE_MASK;
        if (bigEndian) {
            return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
        }
        return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
    }
}
