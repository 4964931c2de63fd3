package org.apache.commons.net.ntp;

/**
 * One SNTP packet (RFC 4330): the 48-byte header, with all timestamps held as seconds since the
 * NTP epoch (1900-01-01). A new message is a client request (version 3, mode 3); a message read
 * from bytes is a server reply, completed by updateDestinationTime before the clock offset is read.
 */
public class NtpMessage {

    private static final int PACKET_SIZE = 48;
    private static final int MODE_CLIENT = 3;
    private static final int MODE_SERVER = 4;
    private static final int MODE_BROADCAST = 5;
    /**
     * A leap indicator of 3 means the server clock is not synchronized.
     */
    private static final int LEAP_ALARM = 3;
    private static final int MAX_STRATUM = 15;
    /**
     * Scale of the 32-bit fraction: 0.5 s is 0x80000000.
     */
    private static final double TWO_POW_32 = 4294967296.0;
    /**
     * Root delay and dispersion are 16.16 fixed point: 1.5 s is 0x00018000.
     */
    private static final double TWO_POW_16 = 65536.0;

    private byte leapIndicator;
    /**
     * Only the client constructor keeps this default. A decoded packet overwrites it.
     */
    private byte version = 3;
    private byte mode;
    private short stratum;
    private byte pollInterval;
    private byte precision;
    private double rootDelay;
    private double rootDispersion;
    private final byte[] referenceIdentifier = new byte[4];
    private double referenceTimestamp;
    private double originateTimestamp;
    private double receiveTimestamp;
    private double transmitTimestamp;
    private double destinationTimestamp;

    /**
     * A client request; the caller sets the transmit timestamp just before sending.
     */
    public NtpMessage() {
        this.mode = MODE_CLIENT;
    }

    /**
     * Decodes a received packet.
     */
    public NtpMessage(final byte[] array) {
        // The array must hold at least 48 bytes, or this constructor throws
        // ArrayIndexOutOfBoundsException. Byte 0 packs leap in the top 2 bits, version in the next
        // 3 and mode in the low 3. For example, 0x1C gives leap 0, version 3, mode 4.
        leapIndicator = (byte) ((array[0] >> 6) & 0x3);
        version = (byte) ((array[0] >> 3) & 0x7);
        mode = (byte) (array[0] & 0x7);
        // Read unsigned, so strata 128-255 do not turn negative.
        stratum = unsignedByteToShort(array[1]);
        pollInterval = array[2];
        precision = array[3];

        rootDelay = readFixed16(array, 4);
        rootDispersion = readFixed16(array, 8);

        System.arraycopy(array, 12, referenceIdentifier, 0, 4);

        referenceTimestamp = decodeTimestamp(array, 16);
        originateTimestamp = decodeTimestamp(array, 24);
        receiveTimestamp = decodeTimestamp(array, 32);
        transmitTimestamp = decodeTimestamp(array, 40);
    }

    public byte[] toByteArray() {
        final byte[] p = new byte[PACKET_SIZE];

        // A new request packs leap 0, version 3, mode 3, giving 0x1B.
        p[0] = (byte) (leapIndicator << 6 | version << 3 | mode);
        p[1] = (byte) stratum;
        p[2] = pollInterval;
        p[3] = precision;

        writeFixed16(p, 4, rootDelay);
        writeFixed16(p, 8, rootDispersion);

        System.arraycopy(referenceIdentifier, 0, p, 12, 4);

        encodeTimestamp(p, 16, referenceTimestamp);
        encodeTimestamp(p, 24, originateTimestamp);
        encodeTimestamp(p, 32, receiveTimestamp);
        encodeTimestamp(p, 40, transmitTimestamp);

        return p;
    }

    /**
     * Records when the reply arrived, in NTP seconds.
     */
    public void updateDestinationTime(final double destinationTime) {
        this.destinationTimestamp = destinationTime;
    }

    /**
     * Offset of the server clock against the local clock in seconds:
     * ((T2 - T1) + (T3 - T4)) / 2.
     */
    public double getLocalTimeShift() {
        // For T1=100, T2=105, T3=105.5, T4=101 the offset is (5 + 4.5) / 2 = 4.75 s. The result is
        // meaningless until updateDestinationTime has set T4.
        return ((receiveTimestamp - originateTimestamp) + (transmitTimestamp - destinationTimestamp)) / 2;
    }

    /**
     * Round-trip delay in seconds: (T4 - T1) - (T3 - T2).
     */
    public double getRoundTripDelay() {
        // With the same T1 to T4, the delay is (101 - 100) - (105.5 - 105) = 0.5 s.
        return (destinationTimestamp - originateTimestamp) - (transmitTimestamp - receiveTimestamp);
    }

    /**
     * A usable server reply: server or broadcast mode, synchronized leap state, stratum 1-15 and a
     * transmit time set.
     */
    public boolean isValid() {
        // A zero transmit time means the server did not fill the packet.
        return (mode == MODE_SERVER || mode == MODE_BROADCAST)
                && leapIndicator != LEAP_ALARM
                && stratum >= 1 && stratum <= MAX_STRATUM
                && transmitTimestamp != 0;
    }

    public int getMode() {
        return mode;
    }

    public int getStratum() {
        return stratum;
    }

    public double getTransmitTimestamp() {
        return transmitTimestamp;
    }

    /**
     * Writes NTP seconds as a 64-bit fixed point value (32 bits seconds, 32 bits fraction).
     */
    public static void encodeTimestamp(final byte[] array, final int pointer, final double timestamp) {
        // The cast truncates toward zero. Seconds at or above 2^32 lose their high bits in the
        // 4-byte field. Example: 3.25 becomes seconds 3, fraction 0x40000000.
        final long seconds = (long) timestamp;
        final long fraction = (long) ((timestamp - seconds) * TWO_POW_32);
        for (int i = 0; i < 4; i++) {
            array[pointer + i] = (byte) (seconds >>> (8 * (3 - i)));
            array[pointer + 4 + i] = (byte) (fraction >>> (8 * (3 - i)));
        }
    }

    public static double decodeTimestamp(final byte[] array, final int pointer) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            // Bytes are read unsigned into a long, so seconds covers 0 to 2^32-1 without going
            // negative.
            seconds = (seconds << 8) | unsignedByteToShort(array[pointer + i]);
            fraction = (fraction << 8) | unsignedByteToShort(array[pointer + 4 + i]);
        }
        return seconds + fraction / TWO_POW_32;
    }

    private static double readFixed16(final byte[] array, final int pointer) {
        // This builds a signed int, so a set top bit decodes as a negative value.
        final int value = ((array[pointer] & 0xff) << 24) | ((array[pointer + 1] & 0xff) << 16)
                | ((array[pointer + 2] & 0xff) << 8) | (array[pointer + 3] & 0xff);
        return value / TWO_POW_16;
    }

    private static void writeFixed16(final byte[] array, final int pointer, final double value) {
        // The cast truncates toward zero. Values of 32768 s or more overflow the int.
        final int fixed = (int) (value * TWO_POW_16);
        array[pointer] = (byte) (fixed >>> 24);
        array[pointer + 1] = (byte) (fixed >>> 16);
        array[pointer + 2] = (byte) (fixed >>> 8);
        array[pointer + 3] = (byte) fixed;
    }

    private static short unsignedByteToShort(final byte b) {
        return (short) (b & 0xff);
    }
}
