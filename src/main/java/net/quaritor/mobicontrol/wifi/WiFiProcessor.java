package net.quaritor.mobicontrol.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.bf.collect.Joiner;

import org.jetbrains.annotations.NotNull;

/**
 * The WiFi Access Point Processor.
 * <p/>
 * This class receives requests to process WiFi configuration policies
 * and performs the appropriate action
 */
@SubscriberMarker
public class WiFiProcessor implements Policy {
    /**
     * The time to wait for Wi-Fi to come up after it is switched on: 5 × 1000 = 5000 ms.
     */
    private static final int stateChangeTimeoutMs = 5 * 1000;

    final WifiAccessPointManager accessPointManager;
    private final WifiConfigStore settingsStore;
    private final Pipeline taskExecutor;
    private final Context context;
    private final MessageBus settingsFilter;
    private final Logger logger;
    /**
     * Monitor used by the state-change receiver to wake ensureWifiEnabled early.
     */
    final Object waitLock = new Object();

    /**
     * Contructor called by Dependency Injection.
     *
     * @param context            the application context
     * @param accessPointManager the hardware specific AP manager
     * @param settingsStore      the settings store
     * @param taskExecutor       the task executor
     * @param settingsFilter     message bus for audit messages
     * @param logger             logger
     */
    @Inject
    public WiFiProcessor(
            @NotNull final Context context,
            @NotNull final WifiAccessPointManager accessPointManager,
            @NotNull final WifiConfigStore settingsStore,
            @NotNull final Pipeline taskExecutor,
            @NotNull final MessageBus settingsFilter,
            @NotNull final Logger logger) {
        this.context = context;
        this.accessPointManager = accessPointManager;
        this.settingsStore = settingsStore;
        this.taskExecutor = taskExecutor;
        this.settingsFilter = settingsFilter;
        this.logger = logger;
    }

    /**
     * Applies WiFi Settings asynchronously. (Does not block caller)
     */
    @Override
    public void apply() throws PolicyException {
        // Runs on the pipeline, so the caller returns at once and failures surface there.
        taskExecutor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                applyPolicy();
            }
        });
    }

    /**
     * Wipes WiFi settings asynchronously on agent wipe message.
     */
    @Override
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        taskExecutor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                wipeIfEnabled();
            }
        });
    }

    /**
     * rollback is not implemented.
     */
    @Override
    public void rollback() {
    }

    /**
     * Adds an access point based on the received settings asynchronously.
     *
     * @param settings WiFi settings.
     */
    public void addSettings(final WifiSettings settings) {
        taskExecutor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                accessPointManager.add(settings);
            }
        });
    }

    /**
     * Resets access point configuration.
     */
    public void resetAccessPoints() {
        accessPointManager.reset();
    }

    // Applies policy.
    final void applyPolicy() throws PolicyException {

        // A pending removal takes priority over applying. When it is set, support and the enabled
        // state are not checked for the apply path.
        if (settingsStore.isRemoveSet()) {
            wipeIfEnabled();
        } else {
            if (!accessPointManager.isSupported(context)) {
                throw new PolicyException("WifiAp", (Throwable) null);
            }

            if (ensureWifiEnabled()) {
                applyAllSettings();
            }
        }
    }

    // Wipes all settings, enabling WiFi for the wipe if it was disabled.
    final void wipeIfEnabled() {
        // If Wi-Fi was off, it is turned on only for the length of the wipe and turned off again
        // afterwards. If it cannot be enabled, nothing is wiped.
        if (accessPointManager.isSupported(context)) {
            if (accessPointManager.isWifiEnabled()) {
                wipeAllSettings();
            } else {
                if (ensureWifiEnabled()) {
                    wipeAllSettings();
                    accessPointManager.setWifiEnabled2(false);
                }
            }
        }
    }

    // Applies all settings in WiFi settings storage.
    private synchronized void applyAllSettings() {
        // The previous SSID list must be read before the new one is saved at the end, because
        // removal compares the two.
        final List<String> prevSSIDs = settingsStore.getSavedSsidList();

        final int count = settingsStore.getCount();
        if ((count > 0) || !prevSSIDs.isEmpty()) {
            logger.info("[WifiProcessor][apply] Applying Wifi settings ..");
        }

        // 1. Update or add WiFi configurations from the settings store.
        List<String> currSSIDs = addOrUpdateSettings(count);

        // 2. Remove WiFi configurations which are no longer present in the settings.
        removeDeletedSettings(prevSSIDs, currSSIDs);

        // 3. Save the current WiFi AP setting SSIDs to local persistent storage.
        settingsStore.saveSsidList(currSSIDs);
    }

    // Wipes all settings in WiFi settings storage.
    private synchronized void wipeAllSettings() {
        final int count = settingsStore.getCount();

        if (count > 0) {
            logger.info("[WifiProcessor][wipe] Wiping Wifi settings ..");
        }

        // Invalid settings are skipped, but the store is still cleared afterwards, so their access
        // points may be left behind.
        for (int i = 0; i < count; i++) {
            final WifiSettings settings = settingsStore.loadSettings(i);

            // Clear access point only if the settings are valid.
            if (WifiConfigurations.isSettingsValid(settings)) {

                AccessPoint accessPoint = accessPointManager.findBySsid(settings.getSsid());
                if (accessPoint.isPresent()) {
                    accessPointManager.delete(accessPoint);
                }
            }
        }

        // Remove all WiFi settings from the store.
        settingsStore.clear();
    }

    // Updates or adds WiFi entries and returns their SSIDs.
    private List<String> addOrUpdateSettings(final int count) {
        final List<String> currentSSIDList = new LinkedList<String>();

        for (int i = 0; i < count; i++) {
            final WifiSettings wifiSettings = settingsStore.loadSettings(i);
            // The SSID is listed even if the later add or update fails. The next apply therefore
            // treats it as a previous SSID.
            currentSSIDList.add(wifiSettings.getSsid());

            AccessPoint accessPoint = accessPointManager.findBySsid(wifiSettings.getSsid());
            if (accessPoint.isPresent()) {
                logger.debugFormat("[WiFiProcessor][handleAddOrUpdateWifiSettings] Updating WiFi %s",
                        wifiSettings.getSsid());
                accessPointManager.update(wifiSettings, accessPoint);
            } else {
                logger.debugFormat("[WiFiProcessor][handleAddOrUpdateWifiSettings] Adding WiFi %s",
                        wifiSettings.getSsid());
                accessPointManager.add(wifiSettings);
            }

            // Send audit message over the message bus
            int resourceId = accessPoint.isPresent() ? StringResourceIds.wifi_proxy_configuration_updated :
                    StringResourceIds.wifi_proxy_configuration_created;
            final String msg = context.getString(resourceId, wifiSettings.getSsid());
            settingsFilter.send(DsMessage.createInfoBusMessage(msg, EventType.CUSTOM_MESSAGE));
        }

        return currentSSIDList;
    }

    // Removes WiFi entry which is present in the old profile (SSID list) but missing in the new profile.
    private void removeDeletedSettings(
            final List<String> oldSSIDList,
            final List<String> newSSIDList) {

        Preconditions2.checkNotNull(oldSSIDList, "oldSSIDList parameter can't be null.");
        Preconditions2.checkNotNull(newSSIDList, "newSSIDList parameter can't be null.");

        // SSIDs that appear in only one of the two lists. For example, old {A,B} and new {B,C}
        // give {A,C}. Duplicates collapse and order is lost.
        final List<String> changedSSIDs = findChangedSsids(newSSIDList, oldSSIDList);
        logger.infoFormat("[WiFiProcessor] Changed SSIDs since last operation={%s}", Joiner.on(";").join(changedSSIDs));

        // An empty new list leaves every old SSID changed, so the loop below deletes them all.
        if (oldSSIDList.isEmpty()) {
            // Nothing to do. Just add new settings.
        } else {
            for (final String ssid : changedSSIDs) {
                // Only SSIDs that were present before and are now gone are deleted. New ones are
                // skipped, since they were already added.
                if (oldSSIDList.contains(ssid) && !newSSIDList.contains(ssid)) {
                    logger.infoFormat("[WiFiProcessor] Settings {SSID=%s} is no longer in new profile list.", ssid);

                    final AccessPoint accessPoint = accessPointManager.findBySsid(ssid);
                    if (accessPoint.isPresent()) {
                        accessPointManager.delete(accessPoint);
                    } else {
                        logger.errorFormat("[WiFiProcessor] SSID[%s] was not found. skip..", ssid);
                    }
                }
            }
        }
    }

    // Returns list of changed SSIDs.
    private static List<String> findChangedSsids(final List<String> newSSIDs, final List<String> oldSSIDs) {
        final List<String> list1 = new LinkedList<String>(newSSIDs);
        final List<String> list2 = new LinkedList<String>(oldSSIDs);
        final Collection<String> intersection = new HashSet<String>(list1);
        final Collection<String> union = new HashSet<String>();

        union.addAll(list1);
        union.addAll(list2);
        intersection.retainAll(list2);
        union.removeAll(intersection);

        return new LinkedList<String>(union);
    }

    /**
     * Ensures WiFi is enabled, if not it enables it.
     *
     * @return true if WiFi is now enabled; false otherwise
     */
    public boolean ensureWifiEnabled() {
        boolean enabled = true;
        if (!accessPointManager.isWifiEnabled()) {
            // The receiver is registered before Wi-Fi is switched on, so that a quick state change
            // is not missed. The final check uses the real state, not whether the wait ended by
            // timeout.
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    if (accessPointManager.isWifiEnabled()) {
                        synchronized (waitLock) {
                            waitLock.notifyAll();
                        }
                    }
                }
            };

            context.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            accessPointManager.setWifiEnabled2(true);
            // This blocks the calling thread for up to stateChangeTimeoutMs.
            waitForStateChange(stateChangeTimeoutMs);
            context.unregisterReceiver(receiver);
            enabled = accessPointManager.isWifiEnabled();
        }
        return enabled;
    }

    private void waitForStateChange(long timeout) {
        // This skips the wait if Wi-Fi became enabled between the switch-on call and here. A
        // notify sent before wait starts is lost, and the timeout covers that case.
        if (!accessPointManager.isWifiEnabled()) {
            //if wifi is not already enable then we can wait for some time
            synchronized (waitLock) {
                try {
                    // The wait may also end early by spurious wakeup or interrupt. The interrupt
                    // flag is not restored.
                    waitLock.wait(timeout);
                } catch (InterruptedException interruptException) {
                    // An interruption just ends the wait early.
                }
            }
        }
    }

}
