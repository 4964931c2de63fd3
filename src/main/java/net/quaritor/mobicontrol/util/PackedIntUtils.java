/*
 * Packs two ints into one long, the first in the upper 32 bits, and reads each one back; it also
 * parses a normalized string as an int, giving 0 on failure.
 */
package net.quaritor.mobicontrol.util;

public final class PackedIntUtils {
    public static final long INT_MASK = 0xFFFFFFFFL;
    public static final int INT_BITS = 32;

    private PackedIntUtils() {
    }

    public static long pack(int highValue, int lowValue) {
        // Masking stops sign extension of the low half: pack(1, -1) gives 0x1FFFFFFFF, from which
        // lowInt returns -1 and highInt returns 1.
        return (highValue & INT_MASK) << INT_BITS | lowValue & INT_MASK;
    }

    public static int lowInt(long packedValue) {
        return (int) (packedValue & INT_MASK);
    }

    public static int highInt(long packedValue) {
        return (int) (packedValue >> INT_BITS & INT_MASK);
    }

    public static int parseIntOrZero(String val) {
        try {
            return Integer.parseInt(StringUtils.normalize(val));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
