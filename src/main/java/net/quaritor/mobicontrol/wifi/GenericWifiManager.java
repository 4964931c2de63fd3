/*
 * Applies WifiSettings through the standard Android WifiManager. Each add or update turns the
 * settings into a WifiConfiguration with the injected ProfileConfigurator and hands it to the
 * platform. It saves the platform configuration only on a non-negative result, then reports the
 * result through notifySettingsChanged. Both methods are synchronized on the instance and do
 * nothing when isWifiManagerAvailable returns false.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.wifi.profile.ProfileConfigurator;

import org.jetbrains.annotations.NotNull;

/**
 * Generic Wi-Fi manager implementation based on the Android Wi-Fi manager.
 *
 */
public class GenericWifiManager extends BaseWifiManager {

    private final ProfileConfigurator<WifiConfiguration> configMapper;

    /**
     * Defines generic Wi-Fi manager.
     *
     * @param context       Android context.
     * @param eventLog      The event journal.
     * @param messageBus    The message bus.
     * @param configMapper  Wi-Fi configuration mapper.
     * @param logger        Logger
     */
    @Inject
    public GenericWifiManager(@NotNull final Context context,
                              @NotNull final EventJournal eventLog,
                              @NotNull final MessageBus messageBus,
                              @NotNull final ProfileConfigurator<WifiConfiguration> configMapper,
                              @NotNull final Logger logger) {
        super(context, eventLog, messageBus, logger);
        this.configMapper = configMapper;

    }

    @Override
    public synchronized void add(final WifiSettings settings) {
        if (isWifiManagerAvailable()) {
            final WifiConfiguration wifiConfiguration = configMapper.configure(settings);
            Preconditions2.checkNotNull(wifiConfiguration, "wifiConfiguration parameter can't be null.");

            getLogger().infoFormat("[GenericWiFiManager][addWifiAccessPoint] Adding network {SSID=%s}", settings.getSsid());
            // addNetwork returns a negative id on failure. Only a non-negative id is enabled and
            // saved, but the notification below is sent in both cases with the raw id.
            final int networkId = getWifiManager().addNetwork(wifiConfiguration);
            if (networkId >= 0) {
                // Passing false enables this network without disabling the other configured
                // networks.
                getWifiManager().enableNetwork(networkId, false);
                getWifiManager().saveConfiguration();
            }
            notifySettingsChanged(WifiAction.WIFI_ADD, wifiConfiguration.SSID, networkId);
        }
    }

    @Override
    public synchronized void update(final WifiSettings settings, final AccessPoint accessPoint) {
        // Update needs an access point that is present. An absent one makes the call a no-op with
        // no notification.
        if (isWifiManagerAvailable() && accessPoint.isPresent()) {
            final WifiConfiguration wifiConfiguration = configMapper.configure(settings);
            Preconditions2.checkNotNull(wifiConfiguration, "wifiConfiguration parameter can't be null.");
            // Carrying over the existing networkId makes updateNetwork change that entry instead
            // of adding a second one.
            wifiConfiguration.networkId = accessPoint.getWifiConfiguration().networkId;

            getLogger().infoFormat("[GenericWiFiManager][updateWifiAccessPoint] Updating network {SSID=%s}", settings.getSsid());
            final int result = getWifiManager().updateNetwork(wifiConfiguration);
            if (result >= 0) {
                getWifiManager().saveConfiguration();
            }
            // result is passed unchanged, so a negative value reaches listeners as the failure
            // code.
            notifySettingsChanged(WifiAction.WIFI_UPDATE, wifiConfiguration.SSID, result);
        }
    }
}
