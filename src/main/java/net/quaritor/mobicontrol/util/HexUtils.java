/*
 * Converts a byte array to uppercase hexadecimal text, two characters per byte.
 */
package net.quaritor.mobicontrol.util;

public final class HexUtils {
    private static final int RADIX = 16;
    private static final int BYTE_MASK = 0xFF;

    private HexUtils() { }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i : data) {
            // The mask undoes sign extension, so byte -1 becomes 255, written as "F" then "F".
            sb.append(toHexDigit((i & BYTE_MASK) / RADIX));
            sb.append(toHexDigit((i & BYTE_MASK) % RADIX));
        }
        return sb.toString();
    }

    private static char toHexDigit(int i) {
        return Integer.toHexString(i).toUpperCase().charAt(0);
    }
}
