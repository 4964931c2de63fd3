package net.quaritor.mobicontrol.sdcard;

/**
 * State of one storage volume, as parsed from the mount service's state strings. getName gives the
 * platform state string the value stands for.
 */
public enum MountState {
    SD_CARD_MOUNTED("mounted"),
    SD_CARD_UNMOUNTED("unmounted"),
    SD_CARD_REMOVED("removed"),
    SD_CARD_USB_SHARED("shared"),
    SD_CARD_UNKNOWN("unknown");

    private final String name;

    MountState(final String name) {
        this.name = name;
    }

    /**
     * Returns the platform state string, for example "mounted" for SD_CARD_MOUNTED, not the
     * constant's name().
     */
    public String getName() {
        return name;
    }
}
