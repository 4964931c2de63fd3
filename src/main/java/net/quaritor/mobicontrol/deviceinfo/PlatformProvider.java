/*
 * Resolves "platform" to the platform string from the hardware info service, fetched on each
 * expansion with no fallback value of its own.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;

import org.jetbrains.annotations.NotNull;

public class PlatformProvider extends SubstitutionVariable {
    private final HardwareInfo hardwareInfo;

    @Inject
    public PlatformProvider(@NotNull final HardwareInfo hardwareInfo) {
        super("platform");
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
       return hardwareInfo.getPlatform();
    }
}
