/*
 * Resolves "imsi" to the subscriber identifier returned by the hardware info service's
 * getSubscriberId2, queried on each expansion with no caching or fallback.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;

import org.jetbrains.annotations.NotNull;

public class ImsiProvider extends SubstitutionVariable {
    private final HardwareInfo hardwareInfo;

    @Inject
    public ImsiProvider(@NotNull final HardwareInfo hardwareInfo) {
        super("imsi");
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
        return hardwareInfo.getSubscriberId2();
    }
}
