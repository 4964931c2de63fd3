/*
 * Maps wire ids 0 to 12 to named message kinds.
 */
package net.quaritor.comm;

/**
 * Enumeration of supported message types.
 */
public enum MessageType2 {

    BT_UNKNOWN_DATA(0),

    BT_ROOT_CERT(1),

    BT_USER_LOGIN(2),

    BT_CERT_PVK(3),

    BT_CERT_PFX(4),

    BT_FILEENC_KEY(5),

    BT_SSPI_DATA(6),

    BT_STATS_REQUEST(7),

    BT_STATS_RECEIVED(8),

    BT_DEVICE_STATS(9),

    TEM_STATS_REQUEST(10),

    TEM_STATS_RECEIVED(11),

    TEM_DEVICE_STATS(12);

    private int id;

    MessageType2(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Scans all values in order; any id with no match, for example 42, maps to BT_UNKNOWN_DATA, so
     * callers never get null.
     */
    public static MessageType2 fromInt(final int i) {
        for (MessageType2 type : values()) {
            if (type.getId() == i) {
                return type;
            }
        }

        return BT_UNKNOWN_DATA;
    }
}
