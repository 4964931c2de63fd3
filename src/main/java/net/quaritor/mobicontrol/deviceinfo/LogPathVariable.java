/*
 * Replaces %logpath% with the log path that the injected DeviceEnvironment reports at the moment
 * of substitution.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.DeviceEnvironment;

class LogPathVariable extends SubstitutionVariable {
    private final DeviceEnvironment pathProvider;

    @Inject
    LogPathVariable(final DeviceEnvironment pathProvider) {
        super("logpath");
        this.pathProvider = pathProvider;
    }

    @Override
    public String getValue() {
        return this.pathProvider.getLogPath();
    }
}
