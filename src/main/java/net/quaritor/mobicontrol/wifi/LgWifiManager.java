/*
 * Applies WifiSettings through the LG MDM API instead of the platform WifiManager. The injected
 * ProfileConfigurator builds an LGMDMWifiConfiguration, and lgManager adds, updates or removes it.
 * Negative result codes go to logErrorCode, and the outcome is reported through
 * notifySettingsChanged. The base class's platform WifiManager is still used to check availability
 * and, on update, to read the existing network's key management. add, update and delete are
 * synchronized on the instance.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMWifiConfiguration;

import javax.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.wifi.profile.ProfileConfigurator;

import org.jetbrains.annotations.NotNull;

/**
 * Wi-Fi dispatcher for LG devices.
 *
 */
public class LgWifiManager extends BaseWifiManager {

    private final ProfileConfigurator<LGMDMWifiConfiguration> configMapper;
    private final LGMDMManager lgManager;

    @Inject
    public LgWifiManager(@NotNull final LGMDMManager lgManager,
                         @NotNull final Context context,
                         @NotNull final EventJournal eventLog,
                         @NotNull final MessageBus messageBus,
                         @NotNull final ProfileConfigurator<LGMDMWifiConfiguration> configMapper,
                         @NotNull final Logger logger) {
        super(context, eventLog, messageBus, logger);
        this.configMapper = configMapper;
        this.lgManager = lgManager;
    }

    @Override
    public synchronized void add(final WifiSettings settings) {
        if (isWifiManagerAvailable()) {
            getLogger().infoFormat("[LgWiFiManager][addWifiAccessPoint] Adding network {SSID=%s}",
                    settings.getSsid());
            final LGMDMWifiConfiguration lgWifiConfig = configMapper.configure(settings);
            // A non-negative result is used as the network id to enable, without disabling other
            // networks. A negative one is only logged, and the notification below carries it
            // either way.
            final int result = lgManager.addWifiNetwork(lgWifiConfig);
            if (result >= 0) {
                lgManager.enableWifiNetwork(result, false);
            } else {
                logErrorCode(result);
            }
            notifySettingsChanged(WifiAction.WIFI_ADD, lgWifiConfig.SSID, result);
        }
    }

    @Override
    public synchronized void update(final WifiSettings settings,
                                    final AccessPoint accessPoint) {
        if (isWifiManagerAvailable() && accessPoint.isPresent()) {
            final LGMDMWifiConfiguration lgWifiConfig = configMapper.configure(settings);
            lgWifiConfig.networkId = accessPoint.getWifiConfiguration().networkId;
            // The existing platform entry is looked up by the quoted SSID, the form kept in
            // WifiConfiguration.SSID.
            final WifiConfiguration existingCfg = WifiConfigurations.findBySsid(StringUtils.quote(settings.getSsid()),
                    getWifiManager().getConfiguredNetworks());
            // When the platform entry is found and its key-management bits differ from the newly
            // built ones, the existing bits replace them. The update then keeps that network's key
            // management.
            if (existingCfg != null && existingCfg.allowedKeyManagement != null
                    && !lgWifiConfig.allowedKeyManagement.equals(existingCfg.allowedKeyManagement)) {
                lgWifiConfig.allowedKeyManagement = existingCfg.allowedKeyManagement;
            }

            getLogger().infoFormat("[LgWiFiManager][updateWifiAccessPoint] Updating network {SSID=%s}",
                    settings.getSsid());
            final int result = lgManager.updateWifiNetwork(lgWifiConfig);
            // A failed update is only logged, and the notification carries the negative code.
            if (result < 0) {
                logErrorCode(result);
            }
            notifySettingsChanged(WifiAction.WIFI_UPDATE, lgWifiConfig.SSID, result);
        }
    }

    @Override
    public synchronized void delete(final AccessPoint accessPoint) {
        if (isWifiManagerAvailable()) {
            final WifiConfiguration wifiConfig = accessPoint.getWifiConfiguration();
            // Only a configuration accepted by WifiConfigurations.isValid is removed. Otherwise
            // delete does nothing and sends no notification.
            if (WifiConfigurations.isValid(wifiConfig)) {
                getLogger().infoFormat("[LgWiFiManager][deleteWifiAccessPoint] Removing network {SSID=%s, netId=%s} ..",
                        wifiConfig.SSID, wifiConfig.networkId);
                lgManager.removeWifiNetwork(wifiConfig.networkId);
                // The removal is persisted with saveWifiConfiguration. The notification reports 0
                // whatever removeWifiNetwork returned.
                lgManager.saveWifiConfiguration();
                notifySettingsChanged(WifiAction.WIFI_DELETE, wifiConfig.SSID, 0);
            }
        }
    }

    /**
     * Logs an error message depending on the result code provided.
     *
     * @param result error code
     */
    private void logErrorCode(final int result) {
        // Each listed code gets the log message shown. Any other code, including non-negative
        // ones, falls to default and logs nothing.
        switch (result) {
            case -1:
                getLogger().errorFormat("[LgWifiManager] General failure while adding WiFi config");
                break;
            case -12:
                getLogger().errorFormat("[LgWifiManager] Invalid EAP string");
                break;
            case -14:
                getLogger().errorFormat("[LgWifiManager] Invalid Phase2 string");
                break;
            case -11:
                getLogger().errorFormat("[LgWifiManager] Keystore is locked");
                break;
            case -10:
                getLogger().errorFormat("[LgWifiManager] No certificate name");
                break;
            default:
                break;
        }

    }
}
