/*
 * Shared base for Wi-Fi access point managers that wraps the system WifiManager, finds saved
 * networks by SSID, deletes them and reports each change. Every change goes through
 * notifySettingsChanged. It writes a localized line to the logger and the event journal and sends
 * a bus message with the SSID and result code. For some failures it also posts a device error
 * message. Subclasses reach the shared services through the protected getters.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public abstract class BaseWifiManager implements WifiAccessPointManager {

    private final Logger logger;
    private final MessageBus eventPublisher;
    private final WifiManager wifiManager;
    private final Context context;
    private final EventJournal eventLog;

    public BaseWifiManager(@NotNull final Context context, @NotNull final EventJournal eventLog, @NotNull final MessageBus eventPublisher, @NotNull final Logger logger) {
        this.context = context;
        this.eventLog = eventLog;
        this.eventPublisher = eventPublisher;
        this.logger = logger;

        // getSystemService may return null; findBySsid and delete check isWifiManagerAvailable
        // before using it.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public boolean isSupported(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    @Override
    public AccessPoint findBySsid(final String ssid) {
        // The SSID is passed through StringUtils.formatSsid before it is matched against the saved
        // networks. An empty AccessPoint is returned when there is no manager, no match, or the
        // match fails WifiConfigurations.isValid.
        if (isWifiManagerAvailable()) {
            final WifiConfiguration configuration = WifiConfigurations.findBySsid(StringUtils.formatSsid(ssid), getWifiManager().getConfiguredNetworks());
            if (WifiConfigurations.isValid(configuration)) {
                return AccessPoint.fromConfiguration(configuration);
            }
        }
        return AccessPoint.empty();
    }

    protected void notifySettingsChanged(final WifiAction action, final String ssid, final int result){
        // A result of zero or more counts as success; a negative result is a failure code passed
        // on to logFailure.
        if(result >= 0) {
            logAction(ssid);
        } else {
            logFailure(ssid, action, result);
        }
        // The bus message is sent in both cases. It carries the SSID and the raw result under
        // "SSID" and "result", along with the action name, so listeners also see failures.
        final Bundle bundle = new Bundle();
        bundle.putString("SSID", ssid);
        bundle.putInt("result", result);
        eventPublisher.sendMessage(Message2.create("net.quaritor.mobicontrol.wifi.settings_changed", action.name(), bundle));
    }

    @Override
    public void delete(final AccessPoint accessPoint) {
        if (isWifiManagerAvailable()) {
            // getWifiConfiguration throws when the AccessPoint is empty, so callers pass one whose
            // isPresent is true.
            final WifiConfiguration config = accessPoint.getWifiConfiguration();
            if (WifiConfigurations.isValid(config)) {
                getLogger().infoFormat("[GenericWiFiManager][deleteWifiAccessPoint] Removing network {SSID=%s, netId=%s} ..", config.SSID, config.networkId);
                // The removal is saved right away, and the change is reported with result 0
                // whatever removeNetwork returned.
                getWifiManager().removeNetwork(config.networkId);
                getWifiManager().saveConfiguration();
                notifySettingsChanged(WifiAction.WIFI_DELETE, config.SSID, 0);
            }
        }
    }

    @Override
    public void reset() {
        // Only asks the system for a fresh scan; no saved network is changed.
        wifiManager.startScan();
    }

    protected Logger getLogger() {
        return logger;
    }

    protected MessageBus getEventPublisher() {
        return eventPublisher;
    }

    protected WifiManager getWifiManager() {
        return wifiManager;
    }

    protected boolean isWifiManagerAvailable() {
        return getWifiManager() != null;
    }

    protected void logFailure(final String ssid, final WifiAction action, final int errorCode) {
        final String msg = context.getString(StringResourceIds.str_eventlog_action_wifi_fail, ssid);
        logger.info(msg);
        eventLog.logError(msg);

        // Only error code -1 on an add or update raises the extra device error message; other
        // codes and actions stop after the journal entry.
        if(errorCode < 0 && errorCode == -1 && (action == WifiAction.WIFI_ADD || action==WifiAction.WIFI_UPDATE)){
            final String errorMessage = String.format("General failure while %s WiFi config {SSID=%s}", action == WifiAction.WIFI_ADD ? "adding" : "updating", ssid);
            getEventPublisher().postMessage(DsMessage.createInfoBusMessage(errorMessage, EventType.DEVICE_ERROR));
        }
    }

    protected void logAction(final String ssid){
        final String msg = context.getString(StringResourceIds.str_eventlog_action_wifi, ssid);
        logger.info(msg);
        eventLog.logInfo(msg);
    }

    @Override
    public boolean isWifiEnabled() {
        // Any state other than WIFI_STATE_ENABLED, including the enabling state, counts as
        // disabled.
        return getWifiManager().getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    @Override
    public void setWifiEnabled2(final boolean enabled) {
        getWifiManager().setWifiEnabled(enabled);
    }

}
