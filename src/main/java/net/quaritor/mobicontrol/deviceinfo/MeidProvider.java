/*
 * Replaces the empty "esn" value with the device identifier from the enterprise hardware info
 * service, queried on each call.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.EnterpriseHardwareInfo;

import org.jetbrains.annotations.NotNull;

public class MeidProvider extends EsnProvider {
    private final EnterpriseHardwareInfo enterpriseHardwareInfo;

    @Inject
    public MeidProvider(@NotNull final EnterpriseHardwareInfo enterpriseHardwareInfo) {
        // The implicit call to EsnProvider's constructor gives this provider the "esn" name.
        this.enterpriseHardwareInfo = enterpriseHardwareInfo;
    }

    @Override
    public String getValue() {
        return enterpriseHardwareInfo.getDeviceIdentifier();
    }
}
