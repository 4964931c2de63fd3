package net.quaritor.mobicontrol.appcontrol;

/**
 * A list of storage type support by application control manager.
 */
public enum StorageType {

    /**
     * Storage type 'internal memory'.
     */
    INTERNAL_MEMORY(false),

    /**
     * Storage type 'sd-card'.
     */
    SD_CARD(true);

    private final boolean sdCard;

    /**
     * The flag lets callers ask whether a storage type means the SD card without comparing enum
     * values.
     */
    private StorageType(final boolean sdCard) {
        this.sdCard = sdCard;
    }

    public boolean isSdCard() {
        return sdCard;
    }
}
