package net.quaritor.mobicontrol.device;

/**
 * Reset types accepted by the reset command.
 */
public enum ResetType {
    /**
     * Hard reset.
     */
    HARD_RESET("h"),
    /**
     * Soft reset.
     */
    SOFT_RESET("s"),
    /**
     * Wipe the device.
     */
    WIPE_DEVICE("w"),
    /**
     * Wipe the device and its external storage.
     */
    WIPE_DEVICE_AND_EXTERNAL_STORAGE("e");

    private final String type;

    ResetType(final String type) {
        this.type = type;
    }

    /**
     * Option letter matched against the arguments with its prefix removed.
     */
    String getParamName() {
        return type;
    }

}
