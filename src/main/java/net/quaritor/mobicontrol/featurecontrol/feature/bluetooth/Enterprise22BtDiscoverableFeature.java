/*
 * Enforces Bluetooth discoverability limits through the standard BluetoothAdapter rather than an
 * enterprise policy. The adapter, its starting discoverable timeout and a receiver are set up
 * later on the injected Handler, so apply changes scan mode only once that post has run. apply
 * picks disabled, limited or restore from two stored settings and records the result in
 * discoverableMode. It then registers the receiver for discoverable requests and scan-mode
 * changes, or unregisters it when the mode is DISCOVERABLE_ALWAYS. In limited mode a Timer also
 * polls the adapter, and the receiver calls back into setScanMode and the getters to undo the
 * changes it is notified of.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.IntegerFeature;
import net.quaritor.mobicontrol.featurecontrol.ReceiverRegistrar;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

@Settings2(values = {@Setting(name = Manifest.permission.BLUETOOTH, type = BluetoothAdapter.class),
        @Setting(name = Manifest.permission.BLUETOOTH_ADMIN, type = BluetoothAdapter.class)})
public class Enterprise22BtDiscoverableFeature extends IntegerFeature {

    public static final String LIMITED_DISCOVERABLE_KEY = "DisableBTLimitedDiscoverableMode";
    public static final String DISCOVERABLE_KEY = "DisableBTDiscoverable";
    private static final String DEVICE_FEATURE_GROUP = "DeviceFeature";
    // Used as originalTimeout until the handler post reads the adapter's own timeout, and kept if
    // there is no adapter.
    private static final int DEFAULT_TIMEOUT_SECONDS = 120;
    // The limited-mode poller first runs 2000 ms after applyLimitedMode and then every 6000 ms.
    private static final int POLL_DELAY_MS = 2000;
    private static final int POLL_PERIOD_MS = 6000;
    private static final String TAG = Enterprise22BtDiscoverableFeature.class.getSimpleName();
    private static final SettingsKey LIMITED_DISCOVERABLE_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE_GROUP, LIMITED_DISCOVERABLE_KEY);
    private static final SettingsKey DISCOVERABLE_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE_GROUP, DISCOVERABLE_KEY);

    // Written on the handler thread and read by apply, the Timer thread and the receiver; volatile
    // makes the written value visible to those threads. It stays null on devices without
    // Bluetooth.
    volatile BluetoothAdapter bluetoothAdapter;

    // Created together with the adapter, so it is null until the handler post has run or when
    // there is no adapter.
    Enterprise22BtDiscoverableReceiver discoverableReceiver;

    // Only one poller is live at a time, because apply cancels and clears it before any mode is
    // applied.
    private Timer timer;

    private final ThrottledToaster featureChangeNotifier;

    private final SettingsStorage settings;
    private final Logger logger;
    private final Context context;
    private final ReceiverRegistrar receiverRegistry;
    // Starts as DISCOVERABLE_ALWAYS, meaning no restriction. It is changed only by
    // applyLimitedMode, applyDisabledMode and rollbackInternal, and it is read from the Timer
    // thread and the receiver.
    private BtDiscoverableMode discoverableMode;
    // Timeout in seconds that is restored on rollback and used whenever indefinite discoverability
    // is cut back.
    int originalTimeout;

    @Inject
    public Enterprise22BtDiscoverableFeature(@NotNull final Context context,
                                             @NotNull final SettingsStorage settings,
                                             @NotNull final ThrottledToaster featureChangeNotifier,
                                             @NotNull final Handler handler,
                                             @NotNull final Logger logger) {
        this.featureChangeNotifier = featureChangeNotifier;
        this.settings = settings;
        this.logger = logger;
        this.context = context;
        receiverRegistry = new ReceiverRegistrar(context);
        discoverableMode = BtDiscoverableMode.DISCOVERABLE_ALWAYS;
        originalTimeout = DEFAULT_TIMEOUT_SECONDS;
        // The adapter lookup is deferred to the handler, so right after construction the adapter
        // is still null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    // Captured here, before apply can change the timeout, since apply does nothing
                    // to the adapter until this runs.
                    originalTimeout = (int) bluetoothAdapter.getDiscoverableTimeout().getSeconds();
                    discoverableReceiver = new Enterprise22BtDiscoverableReceiver(Enterprise22BtDiscoverableFeature.this);
                }
            }
        });
    }

    protected BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    protected Logger getDiscoveryLogger() {
        return logger;
    }

    protected int getOriginalTimeout() {
        return originalTimeout;
    }

    protected ThrottledToaster getFeatureChangeNotifier() {
        return featureChangeNotifier;
    }

    protected BtDiscoverableMode getDiscoverableMode() {
        return discoverableMode;
    }

    protected boolean isDisabledByPolicy() {
        return settings.getValue(DISCOVERABLE_SETTING).getBoolean().or(false);
    }

    // Defaults to false when unset, so limited mode applies only when the setting is stored as
    // true.
    protected boolean isLimitedByPolicy() {
        return settings.getValue(LIMITED_DISCOVERABLE_SETTING).getBoolean().or(false);
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(DISCOVERABLE_KEY, LIMITED_DISCOVERABLE_KEY);
    }

    protected String getToastText() {
        return context.getString(StringResourceIds.str_toast_disable_bt_discovery_changes);
    }

    // Every action is registered for the one receiver instance through the registrar.
    protected void registerActions(@NotNull final String... actions) {
        receiverRegistry.register(discoverableReceiver, actions);
    }

    protected void unregisterDiscoveryReceiver() {
        receiverRegistry.unregister();
    }

    @Override
    public void apply() throws FeatureException {
        if (bluetoothAdapter != null) {
            logger.debugFormat("[DFC] [%s][apply] - disabled_storage=%s, limited_storage=%s, feature_mode=%s",
                    TAG, isDisabledByPolicy(), isLimitedByPolicy(), getDiscoverableMode());
            // Cancelling first stops an older poller from running on after the mode changes.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // Disabled takes precedence over limited. With neither set and a restriction still
            // recorded, the timeout is restored; for example, disabled=false and limited=true
            // leads to applyLimitedMode.
            if (isDisabledByPolicy()) {
                applyDisabledMode();
            } else if (isLimitedByPolicy()) {
                applyLimitedMode();
            } else if (isWipeNeeded()) {
                rollbackInternal();
            }
        }
        // Runs even when the adapter is null, so registration follows discoverableMode, which
        // stays DISCOVERABLE_ALWAYS until a mode has been applied.
        if (getDiscoverableMode() == BtDiscoverableMode.DISCOVERABLE_ALWAYS) {
            unregisterDiscoveryReceiver();
        } else {
            registerActions(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
                    BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        }
    }

    @Override
    public void rollback() throws FeatureException {
        unregisterDiscoveryReceiver();
        super.rollback();
    }

    @Override
    protected boolean isWipeNeeded() {
        // Any recorded restriction, limited or disabled, counts as state to undo.
        return discoverableMode != BtDiscoverableMode.DISCOVERABLE_ALWAYS;
    }

    @Override
    protected void rollbackInternal() throws FeatureException {
        if (bluetoothAdapter != null) {
            logger.info("[DFC] wiping " + getKeys() + " to " + BtDiscoverableMode.DISCOVERABLE_ALWAYS);
            discoverableMode = BtDiscoverableMode.DISCOVERABLE_ALWAYS;
            // Only the timeout is restored; the scan mode is not changed back.
            bluetoothAdapter.setDiscoverableTimeout(java.time.Duration.ofSeconds(originalTimeout));
        }
    }

    private void applyLimitedMode() {
        // Re-entry leaves the scan mode alone, so repeated apply calls do not reset it. The poller,
        // which apply() cancelled, is started again on every call.
        if (getDiscoverableMode() != BtDiscoverableMode.DISCOVERABLE_LIMITED) {
            discoverableMode = BtDiscoverableMode.DISCOVERABLE_LIMITED;
            logger.info("[DFC] applying " + getKeys() + " to " + discoverableMode);
            int discoverableTimeout = (int) bluetoothAdapter.getDiscoverableTimeout().getSeconds();
            // Indefinite discoverability (timeout 0) is cut to connectable-only with the original
            // timeout. A device that is already discoverable keeps it with its current timeout; any
            // other scan mode is left alone.
            if (bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE && discoverableTimeout == 0) {
                setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, originalTimeout);
            } else if (bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, (int) bluetoothAdapter.getDiscoverableTimeout().getSeconds());
            }
        }

        // The task runs on the Timer's own thread and acts only while the mode is still
        // DISCOVERABLE_LIMITED, so a later mode change stops its effect even before the timer is
        // cancelled.
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        if (getDiscoverableMode() == BtDiscoverableMode.DISCOVERABLE_LIMITED) {
                            // Same rule as the entry check: discoverable with timeout 0 is dropped
                            // to connectable with the original timeout.
                            if ((int) bluetoothAdapter.getDiscoverableTimeout().getSeconds() == 0 &&
                                    bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                                setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, originalTimeout);
                            }
                        }
                    }
                }, POLL_DELAY_MS, POLL_PERIOD_MS);
    }

    // Unlike limited mode, disabled mode starts no poller and relies on the receiver to catch
    // later changes.
    private void applyDisabledMode() {
        if (getDiscoverableMode() != BtDiscoverableMode.DISCOVERABLE_DISABLED) {
            discoverableMode = BtDiscoverableMode.DISCOVERABLE_DISABLED;
            logger.info("[DFC] applying " + getKeys() + " to " + discoverableMode);
            // A duration of -1 skips the timeout write, so only the scan mode changes.
            setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, -1);
        }
    }

    // Shared by this class, its Timer task and the receiver. A duration above zero is written as
    // the discoverable timeout before the scan mode is set, while zero or below leaves the timeout
    // alone.
    protected void setScanMode(final int scanMode, final int duration) {
        try {
            // An ongoing discovery scan is cancelled before the adapter drops to connectable.
            if (scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE &&
                    bluetoothAdapter.isDiscovering()) {
                logger.debugFormat("[%s] Cancelling active discovery scan ..", TAG);
                bluetoothAdapter.cancelDiscovery();
            }
            if (duration > 0) {
                bluetoothAdapter.setDiscoverableTimeout(java.time.Duration.ofSeconds(duration));
                bluetoothAdapter.setScanMode(scanMode);
            } else {
                bluetoothAdapter.setScanMode(scanMode);
            }
        } catch (final SecurityException se) {
            logger.warningFormat("[%s] Security error encountered in changing scan mode: %s\tcurrent scan mode=%s",
                    TAG, se, bluetoothAdapter.getScanMode());
        }
    }
}
