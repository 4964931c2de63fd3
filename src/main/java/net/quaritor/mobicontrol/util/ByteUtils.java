package net.quaritor.mobicontrol.util;

/**
 * Another name of ByteArrays.
 */
public final class ByteUtils extends ByteArrays {
    /**
     * Only the inherited static helpers are meant to be used.
     */
    private ByteUtils() {
    }
}
