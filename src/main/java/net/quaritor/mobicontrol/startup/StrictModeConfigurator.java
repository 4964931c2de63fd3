/*
 * Reads the "StrictMode" meta-data value and calls the supplied enabler only when that value is
 * exactly "1". The enabler passed in, chosen by StrictModeFactory, decides what enabling actually
 * does.
 */
package net.quaritor.mobicontrol.startup;

import android.util.Log;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Enables {@code Strict Mode} when the application's "StrictMode" meta-data is set to "1".
 */
public class StrictModeConfigurator {
    private final MetaDataReader metaDataReader;
    private final StrictModeEnabler strictModeEnabler;

    public StrictModeConfigurator(@NotNull final MetaDataReader metaDataReader, @NotNull final StrictModeEnabler strictModeEnabler) {
        this.metaDataReader = metaDataReader;
        this.strictModeEnabler = strictModeEnabler;
    }

    public void configure() {
        Optional<String> strictModeFlag = metaDataReader.readMetaData("StrictMode");
        Log.d("mdmagent", String.format("[ApplicationStrictMode][configure] - strictModeFlag: %s", strictModeFlag));
        // A missing value defaults to "0", and any value other than "1", such as "true" or " 1",
        // leaves strict mode off.
        if (strictModeFlag.or("0").equals("1")) {
            Log.d("mdmagent", String.format("[ApplicationStrictMode][configure] - enabling strict mode..."));
            strictModeEnabler.enable();
        }
    }
}
