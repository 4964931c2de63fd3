package net.quaritor.mobicontrol.util;

import java.util.Arrays;

/**
 * Byte array helpers. ByteUtils is another name of this class.
 */
public class ByteArrays {
    private static final byte[] EMPTY = new byte[0];

    /**
     * Protected so that ByteUtils can extend this class.
     */
    protected ByteArrays() {
    }

    /**
     * A copy of the array.
     */
    public static byte[] concatSingle(final byte[] array) {
        // The copy has the full length, so it is equal to the array but a separate one.
        return Arrays.copyOf(array, array.length);
    }

    /**
     * A copy of the array; null stays null.
     */
    public static byte[] copy(final byte[] array) {
        return array == null ? null : concatSingle(array);
    }

    public static byte[] copyBytes(final byte[] array) {
        return copy(array);
    }

    public static byte[] newEmptyArray() {
        // Each call returns its own zero-length array, never the shared field.
        return EMPTY.clone();
    }
}
