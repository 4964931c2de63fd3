package net.quaritor.mobicontrol.wifi;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.FeatureNames;

/**
 * Feature command that applies or wipes the "Wifi" section through the Wi-Fi processor.
 */
public class WifiSettingsCommand extends FeatureCommand {
    /**
     * This is the apply name WifiModule registers this command under: "apply WifiAp".
     */
    public static final String NAME = FeatureNames.WIFI_AP;

    @Inject
    public WifiSettingsCommand(WiFiProcessor processor) {
        super(processor);
    }
}
