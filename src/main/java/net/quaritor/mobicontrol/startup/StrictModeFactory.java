/*
 * Builds a StrictModeConfigurator with an enabler chosen by OS version. Versions above HONEYCOMB
 * get SupportedStrictModeEnabler, while HONEYCOMB and older get UnsupportedStrictModeEnabler.
 */
package net.quaritor.mobicontrol.startup;

import android.content.Context;

import net.quaritor.mobicontrol.device.AndroidVersion;

/**
 * Factory class to create {@link StrictModeConfigurator} based on OS version.
 */
public final class StrictModeFactory {
    /**
     * The private constructor leaves the static create method as the only entry point.
     */
    private StrictModeFactory() {
    }

    public static StrictModeConfigurator create(Context context, int osVersion) {
        // The comparison is strict, so a version equal to HONEYCOMB takes the unsupported branch.
        return osVersion > AndroidVersion.HONEYCOMB.getVersion() ? new StrictModeConfigurator(new MetaDataReader(context), new SupportedStrictModeEnabler()) :
                new StrictModeConfigurator(new MetaDataReader(context), new UnsupportedStrictModeEnabler());
    }
}
