/*
 * A GenericWifiManager whose isSupported always returns true. It keeps the parent's
 * WifiManager-based add and update, and its constructor passes every dependency straight to the
 * parent.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.wifi.profile.ProfileConfigurator;

import org.jetbrains.annotations.NotNull;

/**
 * Defines supported Wi-Fi manager.
 *
 */
public class SupportedWifiManager extends GenericWifiManager {
    @Inject
    public SupportedWifiManager(
            @NotNull final Context context,
            @NotNull final EventJournal eventLog,
            @NotNull final MessageBus messageBus,
            @NotNull final ProfileConfigurator<WifiConfiguration> configMapper,
            @NotNull final Logger logger
            ) {
        super(context, eventLog, messageBus, configMapper, logger);
    }

    /**
     * The context argument is not consulted, so WiFiProcessor's isSupported check always passes
     * for this manager.
     */
    @Override
    public boolean isSupported(@NotNull Context context) {
        return true;
    }
}
