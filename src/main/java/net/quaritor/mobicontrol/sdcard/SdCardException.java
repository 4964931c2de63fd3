/*
 * Checked exception for SD card operations; each constructor forwards its message and cause
 * unchanged to DeviceInfoException, so callers can catch either type.
 */
package net.quaritor.mobicontrol.sdcard;

import net.quaritor.mobicontrol.deviceinfo2.DeviceInfoException;

public class SdCardException extends DeviceInfoException {

    public SdCardException() {
        super();
    }

    public SdCardException(String detailMessage) {
        super(detailMessage);
    }

    public SdCardException(Throwable throwable) {
        super(throwable);
    }

    public SdCardException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
