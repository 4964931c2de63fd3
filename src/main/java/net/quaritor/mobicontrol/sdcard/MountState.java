package net.quaritor.mobicontrol.sdcard;

/**
 * State of one storage volume, as parsed from the mount service's state strings. getName gives the
 * platform state string the value stands for. The order is that of the SD card screen's spinner
 * rows (SdCardSpinnerAdapter uses the ordinal as the row).
 */
public enum MountState {
    SD_CARD_UNKNOWN("unknown"),
    SD_CARD_REMOVED("removed"),
    SD_CARD_UNMOUNTED("unmounted"),
    SD_CARD_MOUNTED("mounted"),
    SD_CARD_USB_SHARED("shared");

    private final String name;

    MountState(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
