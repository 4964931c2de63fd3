/*
 * Resolves the "battery" substitution variable to the current battery level. It asks the battery
 * status provider afresh on each getValue call rather than keeping a reading.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.BatteryStatus;
import net.quaritor.mobicontrol.deviceinfo2.BatteryStatusProvider;

import org.jetbrains.annotations.NotNull;

public class BatteryProvider extends SubstitutionVariable {
    private final BatteryStatusProvider batteryStatusProvider;

    @Inject
    public BatteryProvider(@NotNull final BatteryStatusProvider batteryStatusProvider) {
        super("battery");
        this.batteryStatusProvider = batteryStatusProvider;
    }

    @Override
    public String getValue() {
        final Optional<BatteryStatus> status = batteryStatusProvider.getBatteryStatus();
        if (status.isPresent()) {
            return String.valueOf(status.get().getLevel());
        }
        // An absent status yields an empty string, so the variable expands to nothing instead of
        // failing.
        return "";
    }
}
