/*
 * Exception type for this package; its four constructors pass message and cause unchanged to
 * MobiControlException.
 */
package net.quaritor.mobicontrol.deviceinfo2;

import net.quaritor.mobicontrol.MobiControlException;

public class DeviceInfoException extends MobiControlException {
    public DeviceInfoException() {
    }

    public DeviceInfoException(String message) {
        super(message);
    }

    public DeviceInfoException(Throwable throwable) {
        super(throwable);
    }

    public DeviceInfoException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
