/*
 * Applies WifiSettings through the Samsung enterprise WifiPolicy. The injected ProfileConfigurator
 * turns settings into a WifiAdminProfile, and both add and update pass it to setWifiProfile.
 * delete removes a network by its SSID through removeNetworkConfiguration. Outcomes go to
 * notifySettingsChanged with the SSID quoted, as 0 for success or -1 for failure. Only update is
 * synchronized.
 */
package net.quaritor.mobicontrol.wifi;

import android.app.enterprise.WifiAdminProfile;
import android.app.enterprise.WifiPolicy;
import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.wifi.profile.ProfileConfigurator;

import org.jetbrains.annotations.NotNull;

/**
 * Wi-Fi dispatcher for Samsung devices.
 *
 */
public class SamsungWifiManager extends BaseWifiManager {

    private final ProfileConfigurator<WifiAdminProfile> profileMapper;
    private final WifiPolicy wifiPolicy;

    /**
     * Defines Samsung Wi-Fi manager.
     * @param profileMapper Wi-Fi configuration mapper.
     * @param wifiPolicy    Wi-Fi policy class instance for Samsung SDK.
     * @param context       Android context.
     * @param eventLog      The event journal.
     * @param messageBus    The message bus.
     * @param logger        Logger
     */
    @Inject
    public SamsungWifiManager(@NotNull final ProfileConfigurator<WifiAdminProfile> profileMapper,
                              @NotNull final WifiPolicy wifiPolicy,
                              @NotNull final Context context,
                              @NotNull final EventJournal eventLog,
                              @NotNull final MessageBus messageBus,
                              @NotNull final Logger logger) {
        super(context, eventLog, messageBus, logger);
        this.profileMapper = profileMapper;
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public void add(final WifiSettings settings) {
        if (isWifiManagerAvailable()) {
            getLogger().infoFormat("[%s][addWifiAccessPoint] Adding network {SSID=%s}", getTag(), settings.getSsid());
            boolean isSuccess;
            try {
                final WifiAdminProfile profile = profileMapper.configure(settings);
                isSuccess = wifiPolicy.setWifiProfile(profile);
            } catch (IllegalArgumentException e) {
                getLogger().error("Exception:", e);
                isSuccess = false;
            }
            // For example, if setWifiProfile returns false the notification carries -1. If it
            // returns true, 0.
            notifySettingsChanged(WifiAction.WIFI_ADD, StringUtils.quote(settings.getSsid()), isSuccess ? 0 : -1);
        }
    }

    @Override
    public synchronized void update(final WifiSettings settings, final AccessPoint accessPoint) {
        // Existence is checked through WifiPolicy by the unquoted SSID, and the passed accessPoint
        // is not used. If no profile exists, nothing is applied or reported.
        if (isWifiManagerAvailable() && wifiPolicy.getWifiProfile(settings.getSsid()) != null) {
            getLogger().infoFormat("[%s][updateWifiAccessPoint] Updating network {SSID=%s}", getTag(),
                    settings.getSsid());
            final WifiAdminProfile profile = profileMapper.configure(settings);

            // There is no catch here, so an IllegalArgumentException from building or applying the
            // profile reaches the caller and no notification is sent.
            final boolean isSuccess = wifiPolicy.setWifiProfile(profile);
            notifySettingsChanged(WifiAction.WIFI_UPDATE, StringUtils.quote(settings.getSsid()), isSuccess ? 0 : -1);
        }
    }

    @Override
    public void delete(final AccessPoint accessPoint) {
        if (isWifiManagerAvailable()) {
            // The SSID is passed to removeNetworkConfiguration exactly as stored in the platform
            // configuration, and passed through StringUtils.quote only for the notification.
            final String ssid = accessPoint.getWifiConfiguration().SSID;
            getLogger().infoFormat("[%s][deleteWifiAccessPoint] Removing network SSID %s", getTag(), ssid);
            try {
                if (wifiPolicy.removeNetworkConfiguration(ssid)) {
                    notifySettingsChanged(WifiAction.WIFI_DELETE, StringUtils.quote(ssid), 0);
                } else {
                    getLogger().warningFormat("[%s][deleteWifiAccessPoint] Failed to delete SSID %s", getTag(), ssid);
                    notifySettingsChanged(WifiAction.WIFI_DELETE, StringUtils.quote(ssid), -1);
                }
            } catch (Exception ex) {
                // An exception from removal is logged with the SSID, and no notification is sent
                // for that delete.
                getLogger().errorFormat("[%s][deleteWifiAccessPoint] Failed to delete ssid '%s'", getTag(), ssid, ex);
            }
        }
    }

    /**
     * The log tag is the runtime class's simple name, so a subclass logs under its own name.
     */
    private String getTag() {
        return this.getClass().getSimpleName();
    }
}
