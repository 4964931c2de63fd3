/*
 * Base for features that hold a device's Wi-Fi profiles to a server-supplied list of managed
 * SSIDs. Enabling snapshots the configured networks and the current connection, starts a
 * fixed-rate Timer running CheckAndRestoreTask, and registers a receiver for supplicant and
 * access-point broadcasts. Disabling clears the managed list, cancels the timer and unregisters.
 * Subclasses implement onConnectionInfoChanged with reconcileConnection, restoreProfiles and
 * restoreProfile to drop unmanaged networks and reapply stored settings. managedSsids is shared
 * between the timer thread, broadcast callbacks and pipeline tasks under lock, and bus messages
 * reach onMdmWifiConfigChanged through receive and the pipeline.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ReceiverRegistrar;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.wifi.WifiAccessPointManager;
import net.quaritor.mobicontrol.wifi.WifiConfigStore;
import net.quaritor.mobicontrol.wifi.WifiConfigurations;
import net.quaritor.mobicontrol.wifi.WifiSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Directs the handling for Wi-Fi connection or modification.
 */
@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.wifi.settings_changed"))
public abstract class BaseWifiProfilesFeature extends BaseFeature implements MessageListener {

    /**
     * Milliseconds before the first timer check, and the value setTimings falls back to for a
     * non-positive delay.
     */
    protected static final int defaultInitialDelay = 2000;

    /**
     * Milliseconds between timer checks, and the fallback setTimings uses for a zero or negative
     * period.
     */
    protected static final int defaultPeriod = 8000;

    /**
     * Shared immutable empty list that getSavedConfigs returns before any snapshot exists.
     */
    private static final List<WifiConfiguration> emptyConfigs = Collections.emptyList();

    /**
     * One instance shared by every subclass, created lazily by getPreference from the first
     * context passed in.
     */
    private static volatile DisabledSsidsPreference disabledSsidsPreference;

    /**
     * Guards managedSsids and the assignment of savedConfigs, which the timer thread, broadcast
     * callbacks and pipeline tasks all touch.
     */
    private final Object lock = new Object();

    /**
     * startTimer reads this only when it creates a new schedule, so setTimings affects later
     * timers only.
     */
    private int initialDelay = defaultInitialDelay;

    private int period = defaultPeriod;

    /**
     * Normalized SSIDs taken from settingsProvider, with no duplicates. loadManagedSsids rebuilds
     * it, disabling clears it, and onMdmWifiConfigChanged prunes it. Read or write it only while
     * holding lock.
     */
    private final List<String> managedSsids;

    /**
     * Backs getFeatureState instead of a platform flag. Only setFeatureState sets it, and only
     * when a WifiManager exists.
     */
    private boolean featureEnabled;

    /**
     * Indexed store of server-provided Wi-Fi settings, the source of both the managed SSID list
     * and the settings to reapply.
     */
    private final WifiConfigStore settingsProvider;

    /**
     * applyManagedSettings hands it valid stored settings so a profile can be added back to the
     * device.
     */
    private final WifiAccessPointManager settingsStorage;

    /**
     * Decides in restoreProfile whether a configuration still matches its counterpart.
     */
    private final WifiConfigurations profileComparator;

    /**
     * Obtained from the Wi-Fi system service. setFeatureState returns early when it is null.
     */
    private final WifiManager wifiManager;

    private final BroadcastReceiver wifiStateReceiver = new WifiStateReceiver(this);

    /**
     * Configured networks captured at the last refreshRestorePoint. The subclasses compare it with
     * the live list to find removed, edited or newly added profiles.
     */
    private List<WifiConfiguration> savedConfigs;

    /**
     * Network connected when the feature was last enabled, which restoreLastGoodConfig reconnects
     * to.
     */
    private WifiConfiguration lastGoodConfig;

    /**
     * Null while no schedule runs. startTimer replaces it, and stopTimer cancels and clears it.
     */
    private Timer timer;

    private final ThrottledToaster toaster;

    private final ReceiverRegistrar receiverRegistry;

    /**
     * Runs restore and settings-change tasks away from the thread that triggered them.
     */
    private final Pipeline executor;

    private final Context context;

    protected BaseWifiProfilesFeature(@NotNull final Context context,
                                      @NotNull final WifiConfigurations profileComparator,
                                      @NotNull final WifiConfigStore settingsProvider,
                                      @NotNull final WifiAccessPointManager settingsStorage,
                                      @NotNull final SettingsStorage storage,
                                      @NotNull final String featureKey,
                                      @NotNull final ThrottledToaster toaster,
                                      @NotNull final Pipeline executor,
                                      @NotNull final Logger logger) {
        super(storage, createKey(featureKey), logger);
        this.context = context;

        this.settingsProvider = settingsProvider;
        this.settingsStorage = settingsStorage;
        this.profileComparator = profileComparator;
        this.toaster = toaster;
        this.executor = executor;

        this.managedSsids = new LinkedList<>();

        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.receiverRegistry = new ReceiverRegistrar(context);
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public boolean getFeatureState() {
        // Returns the cached flag, where true means the restriction is active.
        return this.featureEnabled;
    }

    /**
     * The context matters only on the first call. Later calls return the existing instance.
     */
    protected static DisabledSsidsPreference getPreference(final Context context) {
        if (disabledSsidsPreference == null) {
            disabledSsidsPreference = new DisabledSsidsPreference(context);
        }
        return disabledSsidsPreference;
    }

    protected void registerReceiver(@NotNull final String... actions) {
        receiverRegistry.register(wifiStateReceiver, actions);
    }

    protected void unregisterReceiver() {
        receiverRegistry.unregister();
    }

    /**
     * Enabling takes the snapshot and records the current connection before starting the timer, so
     * the first check has something to compare against. Disabling empties the managed list before
     * cancelling the timer. Afterwards the receiver is registered or unregistered to match the new
     * state.
     */
    @Override
    protected void setFeatureState(final boolean newEnabledState) throws FeatureException {
        // Without a WifiManager nothing can be monitored, so the stored flag is left unchanged.
        if (getWifiManager() == null) {
            return;
        }

        this.featureEnabled = newEnabledState;

        if (this.featureEnabled) {
            refreshRestorePoint(true);
            startTimer();
        } else {
            if (this.managedSsids != null) {
                synchronized (lock) {
                    this.managedSsids.clear();
                }
            }
            stopTimer();
        }

        // dynamically register or unregister whether Feature is enabled or disabled
        if (getFeatureState()) {
            // The supplicant action comes from the platform constant, while the access-point
            // action is passed as a literal. WifiStateReceiver handles only these two.
            registerReceiver(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, "android.net.wifi.WIFI_AP_STATE_CHANGED");
        } else {
            unregisterReceiver();
        }
    }

    @Override
    public void rollback() throws FeatureException {
        // Stops broadcast callbacks before the base class reverts the feature, so no callback acts
        // during the rollback.
        this.unregisterReceiver();
        super.rollback();
    }

    /**
     * Get all currently saved (or available to device to connect to) list of WiFi profiles
     * and update our internal 'restore state' data.
     *
     * @param saveScanResultAsLastGood - TRUE if we have to update last good config state.
     */
    protected synchronized void refreshRestorePoint(final boolean saveScanResultAsLastGood) {
        getLogger().debugFormat("[%s] Calculating restore point ..", getTagName());

        synchronized (lock) {
            // Takes the platform's configured list as the new snapshot. getSavedConfigs exposes it
            // only as a read-only view.
            savedConfigs = wifiManager.getConfiguredNetworks();
        }

        // Rebuilds the managed list so later comparisons use the current server settings.
        loadManagedSsids();

        if (saveScanResultAsLastGood) {
            saveLastGoodConfig();
        }
    }

    protected ThrottledToaster getToaster() {
        return toaster;
    }

    protected void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Schedules CheckAndRestoreTask on a new Timer thread. With the defaults the first run comes
     * after 2000 ms and then one every 8000 ms.
     */
    protected void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new CheckAndRestoreTask(this), initialDelay, period);
    }

    /**
     * Looks up the connected network in the live configured list by its id. A negative id, which
     * the platform reports when no network is connected, leaves the previous value in place.
     */
    private void saveLastGoodConfig() {
        if (getWifiManager().getConnectionInfo() != null) {

            final int networkId = getWifiManager().getConnectionInfo().getNetworkId();
            if (networkId >= 0) {
                lastGoodConfig = WifiConfigurations.findByNetworkId(networkId, getWifiManager().getConfiguredNetworks());

                getLogger().debugFormat("[%s] Last good Wi-Fi config=%s", getTagName(), lastGoodConfig);
            }
        }
    }

    /**
     * True only when the list exists and holds at least one SSID. The emptiness check runs under
     * lock.
     */
    protected boolean hasManagedSsids() {
        boolean existsManagedSsidList;

        // managed SSID list was initialized
        existsManagedSsidList = this.managedSsids != null;

        // managed SSID list contains valid SSID
        if (existsManagedSsidList) {
            synchronized (lock) {
                existsManagedSsidList = !this.managedSsids.isEmpty();
            }
        }

        return existsManagedSsidList;
    }

    /**
     * Is SSID under managed tracking.
     *
     * @param SSID - SSID to look for in managed SSID list.
     * @return TRUE - if managed SSID list contains this SSID string, or if no SSID string
     * is given and the managed SSID list is not empty.
     * FALSE - otherwise.
     */
    public boolean isManagedSsid(final String SSID) {
        boolean isManagedSsid = hasManagedSsids();

        if (isManagedSsid && SSID != null && SSID.length() > 0) {
            synchronized (lock) {
                // Compares both the lower-cased and the exact SSID with the stored entries, so
                // "Office" matches a stored "office" or "Office".
                isManagedSsid = this.managedSsids.contains(SSID.toLowerCase()) || this.managedSsids.contains(SSID);
            }
        }

        return isManagedSsid;
    }

    /**
     * Find if WiFi settings is available.
     *
     * @param SSID - SSID for which we want to query WiFi settings.
     * @return null - if SSID is empty or no settings for given SSID was available.
     */
    protected WifiSettings findSettingsForSsid(final String SSID) {
        WifiSettings rc = null;

        if (!TextUtils.isEmpty(SSID)) {

            synchronized (lock) {
                // Scans the settings in index order, skipping null slots, and returns the first
                // one with a non-empty SSID that WifiConfigurations.ssidsEqual accepts.
                final int count = settingsProvider.getCount();
                for (int i = 0; i < count; i++) {
                    final WifiSettings settings = settingsProvider.loadSettings(i);
                    if (settings != null) {
                        if (settings.getSsid().length() > 0 && WifiConfigurations.ssidsEqual(SSID, settings.getSsid())) {
                            rc = settings;
                            break;
                        }
                    }
                }
            }
        }
        return rc;
    }

    /**
     * Load the managed SSID list
     */
    protected void loadManagedSsids() {
        String logSsid = null;

        if (settingsProvider != null && this.managedSsids != null) {
            // The count is read outside the lock, but the clear and refill happen in one locked
            // section, so readers never see a half-built list.
            final int count = settingsProvider.getCount();

            synchronized (lock) {
                // Clear previous SSID list
                this.managedSsids.clear();

                for (int i = 0; i < count; i++) {
                    final WifiSettings settings = settingsProvider.loadSettings(i);
                    if (settings != null && settings.getSsid().length() > 0) {
                        // Stores the normalized form and skips repeats, so two settings for the
                        // same network add one entry.
                        logSsid = StringUtils.normalize(settings.getSsid());
                        if (!this.managedSsids.contains(logSsid)) {
                            this.managedSsids.add(logSsid);
                        }
                    }
                }
            }
        }

        // Runs even when the provider is absent, which produces the "no managed SSID list"
        // warning.
        logManagedSsidList();
    }

    /**
     * An empty list gives a warning. Otherwise one verbose line shows the managed SSIDs and the
     * snapshot SSIDs, each joined with ';'.
     */
    private void logManagedSsidList() {
        if (!hasManagedSsids()) {
            getLogger().warningFormat("[%s] **** No managed SSID list provided!", getTagName());
        } else {
            Preconditions2.checkNotNull(managedSsids, "managedSSIDList parameter can't be null.");

            final String managedSsidList;
            final String availableOldProfiles;

            synchronized (lock) {
                managedSsidList = StringUtils.join(this.managedSsids, ";");
            }

            List<String> oldConfigs = new LinkedList<>();
            for (WifiConfiguration config : getSavedConfigs()) {
                oldConfigs.add(config.SSID);
            }

            availableOldProfiles = StringUtils.join(oldConfigs, ";");

            Log.v("soti",
                    String.format("[%s] Managed SSID list: %s {Available old config listing=%s}", getTagName(), managedSsidList, availableOldProfiles));
        }
    }

    /**
     * Simple class name used as the log prefix, for example WifiProfilesFeature.
     */
    final String getTagName() {
        return this.getClass().getSimpleName();
    }

    public WifiManager getWifiManager() {
        return this.wifiManager;
    }

    /**
     * The timer calls this with null and the receiver with the live connection info.
     * Implementations decide what to remove and what to restore.
     */
    protected abstract void onConnectionInfoChanged(@Nullable final WifiInfo wifiInfo);

    public WifiConfiguration getLastGoodConfig() {
        return lastGoodConfig;
    }

    public List<WifiConfiguration> getSavedConfigs() {
        // Never returns null: before the first snapshot it returns the empty list, and afterwards
        // a read-only view.
        return savedConfigs == null ? emptyConfigs : Collections.unmodifiableList(savedConfigs);
    }

    /**
     * Non-positive values fall back to the defaults, so setTimings(0, 6000) gives 2000 and 6000.
     */
    protected void setTimings(final int initialDelay, final int period) {
        this.initialDelay = initialDelay <= 0 ? defaultInitialDelay : initialDelay;
        this.period = period <= 0 ? defaultPeriod : period;
    }

    /**
     * Checks the snapshot rather than the live list, so a network added since the last
     * refreshRestorePoint returns false.
     */
    protected boolean hasNetworkId(final int networkId) {
        final List<WifiConfiguration> configuredNetworks = getSavedConfigs();

        if (configuredNetworks == null || configuredNetworks.isEmpty()) {
            return false;
        }

        for (WifiConfiguration item : configuredNetworks) {
            if (item.networkId == networkId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Queues the comparison on the pipeline. The task searches the first list for each managed
     * SSID and the second for an entry with the same network id.
     */
    protected void restoreProfiles(final List<WifiConfiguration> currentConfigs, final List<WifiConfiguration> oldConfigs) {
        this.executor.execute(new RestoreProfilesTask(this, currentConfigs, oldConfigs));
    }

    /**
     * Handles one managed profile. It does nothing if the SSID is in the disabled-SSID preference
     * or is not managed. With no counterpart, or when the profile is neither connected nor keyed,
     * the stored settings are applied again. With the same SSID and network id but a differing
     * configuration, a connected counterpart is removed first and the settings are then applied.
     */
    void restoreProfile(final WifiConfiguration newConfig, final WifiConfiguration oldConfig) {
        if (getPreference(this.context).hasItem(newConfig.SSID)) {
            // Do not try to restore profiles that are disabled to access under MDM
            getLogger().debugFormat("[%s] Ignoring profile {SSID=%s} restoration as it was MDM disabled!", this.getTagName(), newConfig.SSID);
        } else {
            if (isManagedSsid(newConfig.SSID)) {
                // A null counterpart means the profile is gone from the other list, so it is
                // treated as forgotten.
                if (oldConfig == null || !WifiConfigurations.isConnectedOrKeyed(newConfig, getWifiManager())) {
                    getLogger().infoFormat("[%s] Forget not allowed. Attempting to restore config {SSID=%s} ..", this.getTagName(),
                            newConfig.SSID);

                    if (applyManagedSettings(newConfig.SSID)) {
                        getToaster().show(getToastMessage());
                    }

                } else if (WifiConfigurations.ssidsEqual(newConfig.SSID, oldConfig.SSID) && newConfig.networkId == oldConfig.networkId) {
                    if (!this.profileComparator.configurationsMatch(newConfig, oldConfig)) {
                        // Settings were modified. Delete the modified configuration before restoring.
                        if (WifiConfigurations.isConnected(oldConfig, getWifiManager())) {
                            getLogger().debugFormat("[%s] Deleting modified profile {SSID=%s} to restore old configuration ..", this.getTagName(), oldConfig.SSID);
                            // Passing force removes the profile even though it is managed, and
                            // skips the unmanaged-network fallback in removeProfile.
                            removeProfile(oldConfig.networkId, oldConfig.SSID, true);
                        }

                        getLogger().infoFormat("[%s] Modification not allowed. Attempting to restore config {SSID=%s} ..", this.getTagName(),
                                newConfig.SSID);

                        if (applyManagedSettings(newConfig.SSID)) {
                            getToaster().show(getToastMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * The copy is made under lock, so callers can iterate it while loadManagedSsids rebuilds the
     * original.
     */
    final List<String> getManagedSsids() {
        final List<String> rc = new LinkedList<>();

        if (hasManagedSsids()) {
            synchronized (lock) {
                for (String ssid : this.managedSsids) {
                    rc.add(ssid);
                }
            }
        }
        return rc;
    }

    /**
     * With valid connection info, only the connected network is checked, and only if it is in the
     * live list. Otherwise every live configuration is checked. removeUnmanagedProfile then
     * removes those that are unmanaged and absent from the snapshot.
     */
    protected void reconcileConnection(final List<WifiConfiguration> currentConfigs, final WifiInfo removeCandidate) {
        if (WifiConfigurations.isConnectionInfoValid(removeCandidate)) {
            if (WifiConfigurations.findByNetworkId(removeCandidate.getNetworkId(), currentConfigs) != null) {
                removeUnmanagedProfile(removeCandidate.getNetworkId(), removeCandidate.getSSID());
            }
        } else {
            if (currentConfigs != null && !currentConfigs.isEmpty()) {
                for (WifiConfiguration item : currentConfigs) {
                    removeUnmanagedProfile(item.networkId, item.SSID);
                }
            }
        }
    }

    /**
     * Does nothing when there is no last good config or it is already connected. Otherwise it
     * enables that network without disabling the others and asks the platform to reconnect.
     */
    final void restoreLastGoodConfig() {
        final WifiConfiguration lastGoodConfig = getLastGoodConfig();
        if (lastGoodConfig != null && !WifiConfigurations.isConnected(this.lastGoodConfig, getWifiManager())) {
            getLogger().warningFormat("[%s] Restoring last known good configuration {SSID=%s, netId=%s} ..", getTagName(), lastGoodConfig.SSID, lastGoodConfig.networkId);

            getWifiManager().enableNetwork(lastGoodConfig.networkId, false);
            getWifiManager().reconnect();
        }
    }

    /**
     * Runs only while Wi-Fi is on. Stored settings that pass isSettingsValid are added to the
     * access point manager, and missing or invalid ones are logged as errors.
     */
    private synchronized boolean applyManagedSettings(final String ssid) {
        if (getWifiManager() != null && getWifiManager().isWifiEnabled()) {
            final WifiSettings wifiSettings = findSettingsForSsid(ssid);

            if (WifiConfigurations.isSettingsValid(wifiSettings)) {
                this.settingsStorage.add(wifiSettings);
            } else {
                getLogger().errorFormat("[%s] Invalid Wi-Fi settings in storage for SSID=%s", getTagName(), ssid);
            }
        }

        return false;
    }

    /**
     * Acts only for a non-negative network id. Without force the SSID must be unmanaged, and that
     * case also reconnects the last good network and shows the toast.
     */
    private synchronized void removeProfile(final int networkId, final String SSID, boolean force) {
        if (getWifiManager() != null && networkId >= 0) {
            getLogger().debugFormat("[%s] Verifying if profile {SSID=%s, force=%s} needs to be removed!", getTagName(), SSID, force);

            if (force || !isManagedSsid(SSID)) {
                getWifiManager().removeNetwork(networkId);
                getWifiManager().saveConfiguration();

                // Rechecked because force can pass the first test. Only unmanaged removals trigger
                // the fallback.
                if (!force && !isManagedSsid(SSID)) {
                    getLogger().infoFormat("[%s] --> Server policy restricts adding new network {SSID=%s}", getTagName(), SSID);

                    // network added by user on-the-go but not considered as managed SSID restore last good config
                    restoreLastGoodConfig();

                    getToaster().show(getToastMessage());
                }
            }
        }
    }

    /**
     * Removes a network only when its SSID is unmanaged, its id is non-negative and the snapshot
     * lacks that id, such as a network the user joined after the feature was enabled. Returns
     * whether a removal was attempted.
     */
    private boolean removeUnmanagedProfile(final int networkId, final String SSID) {
        boolean isProfileRemoved = false;

        // if SSID not managed or network Id not found a old config
        if (!isManagedSsid(SSID) && networkId >= 0 && !hasNetworkId(networkId)) {
            removeProfile(networkId, SSID, false);

            isProfileRemoved = true;
        }

        return isProfileRemoved;
    }

    /**
     * Refreshes the snapshot without touching lastGoodConfig. For a failed add or update (negative
     * result), it drops the SSID from the managed list so later checks neither keep nor restore
     * it. The match is exact. The list is logged again only if it changed.
     */
    protected void onMdmWifiConfigChanged(final String actionToken, final String SSID, final int result) {
        boolean managedSsidListChanged = false;

        getLogger().infoFormat("[%s][onMdmWifiConfigChanged] SSID {%s}, action=%s, result=%d", getTagName(), SSID, actionToken, result);

        // refresh WiFi profile point
        refreshRestorePoint(false);

        synchronized (lock) {
            if (result < 0 && ("WIFI_ADD".equals(actionToken) || "WIFI_UPDATE".equals(actionToken))) {
                // We remove such invalid SSID from predefined list
                // This is to prevent further stages of processing for this unacceptable SSID
                if (this.managedSsids.contains(SSID)) {
                    this.managedSsids.remove(SSID);
                    managedSsidListChanged = true;
                }
            }
        }

        if (managedSsidListChanged) {
            logManagedSsidList();
        }
    }

    @Override
    public void receive(@NotNull final Message2 message) throws MessageDeliveryException {
        if (message.isTopic("net.quaritor.mobicontrol.wifi.settings_changed")) {
            this.executor.execute(new SettingsChangedTask(this, message));
        }
    }
}
