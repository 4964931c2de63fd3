/*
 * Static helpers that write collected values into a BinaryBuffer, most as a timestamp followed by
 * the value. The timestamp and integer helpers switch the buffer to little-endian and put its
 * previous setting back, so callers' buffers keep their byte order.
 */
package net.quaritor.mobicontrol.collector.impl;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.util.TimeUtils;

import java.io.IOException;

public final class DataSerializer {
    // Private constructor so that it cannot be instantiated
    private DataSerializer() {
    }

    /**
     * The time is converted by TimeUtils.millisToFileTime and always written as an 8-byte
     * little-endian long, whatever order the buffer had.
     */
    public static void writeTimestamp(long timestamp, BinaryBuffer dst) {
        boolean oldEndian = dst.isBigEndian();
        dst.setBigEndian(false);
        long value = TimeUtils.millisToFileTime(timestamp);
        dst.writeLong(value);
        dst.setBigEndian(oldEndian);
    }

    /**
     * The value goes out as a single unsigned byte after the timestamp, so callers pass values
     * meant for one byte, such as a battery level.
     */
    public static void writeTimestampedInt(int value, BinaryBuffer data) {
        writeTimestamp(System.currentTimeMillis(), data);
        data.writeUnsignedByte(value);
    }

    public static void writeIntValue(int value, BinaryBuffer data) {
        // Written little endian; the buffer's previous endianness is restored afterwards
        boolean oldEndian = data.isBigEndian();
        data.setBigEndian(false);
        writeTimestamp(System.currentTimeMillis(), data);
        data.writeInt(value);
        data.setBigEndian(oldEndian);
    }

    /**
     * Float and double use the buffer's current byte order and add no timestamp; LocationCollector
     * sets little-endian before calling them.
     */
    public static void writeFloat(float value, BinaryBuffer data) {
        data.writeFloat(value);
    }

    public static void writeDouble(double value, BinaryBuffer data) {
        data.writeDouble(value);
    }

    /**
     * The string uses the buffer's own byte order; an IOException from the buffer is rethrown as
     * CollectionException.
     */
    public static void writeString(String value, BinaryBuffer data) throws CollectionException {
        try {
            writeTimestamp(System.currentTimeMillis(), data);
            data.writeString(value);
        } catch (IOException e) {
            throw new CollectionException(e);
        }
    }

    public static void writeLongValue(long value, BinaryBuffer data) {
        boolean oldEndian = data.isBigEndian();
        data.setBigEndian(false);
        writeTimestamp(System.currentTimeMillis(), data);
        data.writeLong(value);
        data.setBigEndian(oldEndian);
    }
}
