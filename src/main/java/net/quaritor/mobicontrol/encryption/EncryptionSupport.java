/*
 * Static helper, not instantiable, that reports whether the current device is absent from the
 * SupportedDevice values.
 */
package net.quaritor.mobicontrol.encryption;

import java.util.Arrays;

import net.quaritor.mobicontrol.util.DeviceInfo;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

public final class EncryptionSupport {

    private EncryptionSupport() {
    }

    public static boolean isDeviceNotBlocked() {
        // Returns false as soon as any SupportedDevice value matches both the model and the OS
        // version from DeviceInfo, ignoring case; e.g. a value with the same model but another OS
        // version does not match, so the result stays true.
        return !FluentList.fromCollection(Arrays.asList(SupportedDevice.values())).any(new Transformer<Boolean, SupportedDevice>() {
            @Override
            public Boolean transform(final SupportedDevice supportedDevice) {
                return matchesDevice(supportedDevice);
            }

            public Boolean matchesDevice(final SupportedDevice supportedDevice) {
                return supportedDevice.getModel().equalsIgnoreCase(DeviceInfo.getModel()) && supportedDevice.getVersion().equalsIgnoreCase(DeviceInfo.getOsVersion());
            }
        });
    }
}
