/*
 * Enforces a minimum Wi-Fi security level by disabling saved networks whose security mode is below
 * the level in settings, and re-enabling them when the level drops or is removed. apply reads the
 * required level into securityLevel, then uses the executor to re-enable tracked networks that now
 * qualify and disable the ones that fall short. While the level is above zero it also registers a
 * receiver for supplicant and access-point state broadcasts. The SSIDs this class has disabled are
 * kept in the store returned by getPreference. apply, the connection and MDM callbacks and
 * applyProfileRestriction all read and write that store, so it decides which networks can later be
 * re-enabled.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.wifi.WifiAccessPointManager;
import net.quaritor.mobicontrol.wifi.WifiConfigStore;
import net.quaritor.mobicontrol.wifi.WifiConfigurations;

import org.jetbrains.annotations.NotNull;

public class Enterprise22MinimumWifiSecurityFeature extends BaseWifiProfilesFeature {

	/**
	 * Prefix put into every log message from this class.
	 */
	private static final String ENTERPRISE_TAG = "Enterprise22MinimumWifiSecurityFeature";

    /**
     * Holds the required level that apply reads; when no value is stored, apply uses 0.
     */
    private static final SettingsKey securityLevelKey = SettingsKey.forNameAndKey("DeviceFeature",
            "MinimumWifiSecurityLevel");

    private final ExecutorService executor;
    /**
     * Cached required level, changed only through updateSecurityLevel. Zero means the feature is
     * off, and the background tasks read it when they run.
     */
    private int securityLevel;


    @Inject
    public Enterprise22MinimumWifiSecurityFeature(@NotNull final Context context,
                                                  @NotNull final ExecutorService executorService,
                                                  @NotNull final WifiConfigurations wifiConfigurations,
                                                  @NotNull final WifiConfigStore wifiConfigStore,
                                                  @NotNull final WifiAccessPointManager wifiAccessPointManager,
                                                  @NotNull final SettingsStorage settingsStorage,
                                                  @NotNull final ThrottledToaster throttledToaster,
                                                  @NotNull final Pipeline pipeline,
                                                  @NotNull final Logger logger) {
        super(context, wifiConfigurations, wifiConfigStore, wifiAccessPointManager, settingsStorage,
                "MinimumWifiSecurityLevel", throttledToaster, pipeline, logger);

        this.executor = executorService;
        this.securityLevel = 0;
    }

    @Override
    public boolean getFeatureState() {
        return getSecurityLevel() > 0;
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(StringResourceIds.str_toast_enforce_wifi_min_security);
    }

    final int getSecurityLevel() {
        return securityLevel;
    }

    /**
     * Logs only when the value really changes, so repeated apply calls with the same setting stay
     * quiet.
     */
    private void updateSecurityLevel(final int securityLevel) {
        if (this.securityLevel != securityLevel) {
            this.securityLevel = securityLevel;
            getLogger().debugFormat("[%s] Minimum Wi-Fi security level updated to %s", ENTERPRISE_TAG, securityLevel);
        }
    }

    @Override
    public void apply() throws FeatureException {
        // Without a WifiManager nothing is applied, and the cached level is left as it was.
        if (getWifiManager() != null) {
            final int currentSecurityLevel = getSecurityLevel();
            // A missing or non-integer setting becomes 0, which turns the feature off in the
            // branch below.
            final int requiredSecurityLevel = getSettingsStorage().getValue(securityLevelKey).getInteger().or(0);

            getLogger().debugFormat("[DFC] [%s] [apply] - current security=%s, required security=%s", ENTERPRISE_TAG, currentSecurityLevel, requiredSecurityLevel);
            if (currentSecurityLevel != requiredSecurityLevel) {
                updateSecurityLevel(requiredSecurityLevel);
            }

            // Checked after the update, so this branch follows the level just read from settings.
            if (getFeatureState()) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the level when the task runs, not when it was submitted, so a
                        // later apply that changes the level before this runs is respected.
                        final int level = getSecurityLevel();
                        for (WifiConfiguration network : getWifiManager().getConfiguredNetworks()) {
                            // Only networks this class disabled earlier, and whose mode now meets
                            // the level, are re-enabled and dropped from the list. For example, a
                            // tracked network with mode 3 is released when the level falls from 4
                            // to 2, because 3 >= 2.
                            if (getPreference(getContext()).hasItem(network.SSID)
                                    && WifiConfigurations.getSecurityType(network).getMode() >= level) {
                                applyProfileRestriction(network, true);
                                getPreference(getContext()).remove(network.SSID);
                            }
                        }
                        // Runs after the release loop, so networks still below the level are
                        // disabled again and their SSIDs are recorded.
                        disableNetworksBelowLevel(level);
                    }
                });
                registerReceiver(new String[]{"android.net.wifi.supplicant.STATE_CHANGE", "android.net.wifi.WIFI_AP_STATE_CHANGED"});
            } else {
                // The feature is off: stop listening, then in the background re-enable everything
                // on the list.
                unregisterReceiver();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Must run before removeAll, because reenableManagedNetworks finds its
                        // networks by looking them up in that same list.
                        reenableManagedNetworks();
                        getPreference(getContext()).removeAll();
                    }
                });
            }
        }
    }

    /**
     * Disables every saved network whose mode is below the filter, whether or not it is already
     * tracked. With a filter of 2, networks of mode 0 and 1 are disabled and recorded, and mode 2
     * and above are left alone.
     */
    final void disableNetworksBelowLevel(final int securityFilterLevel) {
        getLogger().infoFormat("[%s][disableAllNetworks] securityFilterLevel: %s", ENTERPRISE_TAG, securityFilterLevel);

        for (WifiConfiguration network : getWifiManager().getConfiguredNetworks()) {
            int currentSecurityLevel = WifiConfigurations.getSecurityType(network).getMode();
            if (currentSecurityLevel < securityFilterLevel) {
                applyProfileRestriction(network, false);
            }
        }
    }

    /**
     * Re-enables only the tracked SSIDs and leaves the list unchanged; the caller clears it.
     */
    final void reenableManagedNetworks() {
        for (WifiConfiguration mdmNetwork : getWifiManager().getConfiguredNetworks()) {
            if (getPreference(getContext()).hasItem(mdmNetwork.SSID)) {
                applyProfileRestriction(mdmNetwork, true);
            }
        }
    }

    @Override
    protected void rollbackInternal() throws FeatureException {
        // Only resets the cached level, so getFeatureState and isWipeNeeded both return false
        // afterwards; no network is enabled or disabled here.
        if (getWifiManager() != null) {
            getLogger().info("[DFC] wiping " + getKeys() + " to 0");
            updateSecurityLevel(0);
        }
    }

    @Override
    protected boolean isWipeNeeded() {
        return (getSecurityLevel() != 0);
    }

    @Override
    protected void onConnectionInfoChanged(final WifiInfo wifiInfo) {
        // Runs on the executor. It looks up the saved configuration for the current connection and
        // restricts it if its mode is below the cached level, even when the feature is off, where
        // the level is 0 and no mode is below it.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                getLogger().debugFormat("[%s][onCheckWifiProfilesPolicyConflict] wifi:\n\t", ENTERPRISE_TAG, wifiInfo);

                if (WifiConfigurations.isConnectionInfoValid(wifiInfo)) {
                    final WifiConfiguration network = WifiConfigurations.findByNetworkId(wifiInfo.getNetworkId(),
                            getWifiManager().getConfiguredNetworks());

                    if (network == null) {
                        getLogger().warning("[%s] *** No configuration match found to delete {SSID=%s}", ENTERPRISE_TAG, wifiInfo.getSSID());
                    } else if (WifiConfigurations.getSecurityType(network).getMode() < getSecurityLevel()) {
                        applyProfileRestriction(network, false);
                    }
                }
            }
        });
    }

    @Override
    protected void onMdmWifiConfigChanged(String action, String ssid, int networkId) {
        // Runs the base handling first, then takes the SSID off the restricted list, so this class
        // will no longer re-enable that profile on its own.
        super.onMdmWifiConfigChanged(action, ssid, networkId);
        if (getPreference(getContext()).hasItem(ssid)) {     // MDM updated this profile, exclude it from restriction logic
            getPreference(getContext()).remove(ssid);
        }

        // Only added or updated profiles with a valid network id are checked, and only while the
        // level is above 0. A pushed profile below the level is disabled at once.
        if (getFeatureState() && networkId >= 0 && ("WIFI_ADD".equals(action) || "WIFI_UPDATE".equals(action))) {
            final WifiConfiguration getNetwork = WifiConfigurations.findBySsid(ssid, getWifiManager().getConfiguredNetworks());
            if (WifiConfigurations.isValid(getNetwork) &&
                    WifiConfigurations.getSecurityType(getNetwork).getMode() < getSecurityLevel()) {
                applyProfileRestriction(getNetwork, false);
            }
        }
    }

    /**
     * Synchronized, so executor tasks and callbacks cannot interleave their disconnect, disable
     * and enable steps on the WifiManager.
     */
    private synchronized void applyProfileRestriction(final WifiConfiguration network, final boolean manage) {
        if (manage) {                           // policy restrictions are lifted
            // Passing false enables this network without disabling the other saved networks.
            getWifiManager().enableNetwork(network.networkId, false);
            getLogger().debugFormat("[%s] --> Server policy restriction taken off, re-enabled Wi-Fi profile {SSID=%s}", ENTERPRISE_TAG, network.SSID);

            // Reconnect right away if there is no current connection
            if (!WifiConfigurations.isConnectionInfoValid(getWifiManager().getConnectionInfo())) {
                getWifiManager().reconnect();
            }
        } else {                                // restrict this network
            // If the network being restricted is the current connection, it is dropped first, and
            // the reconnect after the disable lets the device move to another enabled network.
            boolean needsReconnect = false;
            final WifiInfo activeConnection = getWifiManager().getConnectionInfo();
            if (activeConnection != null && WifiConfigurations.ssidsEqual(activeConnection.getSSID(), network.SSID)) {
                needsReconnect = true;
                getWifiManager().disconnect();
            }
            // The SSID is recorded before the disable, so even a network disabled here can be
            // found and re-enabled later.
            getPreference(getContext()).add(network.SSID);
            getWifiManager().disableNetwork(network.networkId);
            if (needsReconnect) {
                getWifiManager().reconnect();
            }
            getLogger().infoFormat("[%s] --> Server policies restrict the use of Wi-Fi profile {SSID=%s} not meeting the required security level %s",
                    ENTERPRISE_TAG, network.SSID, getSecurityLevel());
            getToaster().show(getToastMessage());
        }

    }

}
