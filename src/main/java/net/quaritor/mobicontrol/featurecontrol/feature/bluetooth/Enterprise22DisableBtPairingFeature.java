package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import net.quaritor.mobicontrol.featurecontrol.HiddenApi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ReceiverRegistrar;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 * Enterprise feature to disable Bluetooth pairing.
 */
@Settings2(values = {@Setting(name = "android.permission.BLUETOOTH", type = BluetoothAdapter.class),
        @Setting(name = "android.permission.BLUETOOTH_ADMIN", type = BluetoothAdapter.class)})
public class Enterprise22DisableBtPairingFeature extends BaseFeature {
    // Log tag prefixed to every debug line this feature writes.
    private static final String LOG_TAG = "Enterprise22DisableBtPairingFeature";
    // Settings key used by the injected constructor; subclasses can pass another key through the
    // protected constructor.
    public static final String DISABLE_KEY = "DisableBTPairing";
    // Delay before the follow-up bond check: 3000 ms after a pairing request or bond change.
    private static final int PAIRING_DELAY_MS = 3000;
    // Volatile because it is assigned on the handler's thread and read from setFeatureState and
    // receiver callbacks.
    volatile BluetoothAdapter adapter;
    private final Context context;
    private final ThrottledToaster toaster;
    private final ReceiverRegistrar restrictionHelper;
    // Last state accepted by setFeatureState; true means pairing is disabled and the receiver is
    // registered.
    private boolean enabled;
    // Handles both registered actions: anything that is not a pairing request is treated as a bond
    // state change.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
                onPairingRequest(intent);
            } else {
                onBondStateChanged(intent);
            }
        }
    };

    // The adapter is looked up asynchronously, so until the posted runnable has run, getAdapter
    // returns null and setFeatureState does nothing.
    protected Enterprise22DisableBtPairingFeature(@NotNull final Context context, @NotNull final SettingsStorage storage, @NotNull final String featureKey,
                                      @NotNull final ThrottledToaster toaster, @NotNull final Handler handler, @NotNull final Logger logger) {
        super(storage, createKey(featureKey), logger);
        // Only the toaster is checked, because every pairing and bond event shows a toast through
        // it.
        Preconditions2.checkNotNull(toaster, "toaster parameter can't be null.");
        this.toaster = toaster;
        this.context = context;
        // Built once and reused, so every register and unregister call goes through the same
        // registrar.
        this.restrictionHelper = new ReceiverRegistrar(context);

        // The default adapter is fetched on the handler's thread rather than the caller's; the
        // field stays null on devices without Bluetooth.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }
        });
    }

    @Inject
    public Enterprise22DisableBtPairingFeature(final Context context, final SettingsStorage storage, final ThrottledToaster toaster, final Handler handler, final Logger logger) {
        // Uses DISABLE_KEY as the feature key.
        this(context, storage, DISABLE_KEY, toaster, handler, logger);
    }

    // Null until the posted lookup has run, and stays null on devices without Bluetooth.
    protected BluetoothAdapter getAdapter() {
        return adapter;
    }

    protected ThrottledToaster getToaster() {
        return toaster;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public String getToastMessage() {
        // Shown after every pairing request and every bond state change while the receiver is
        // registered.
        return getContext().getString(StringResourceIds.str_toast_disable_bt_pairing);
    }

    protected void registerReceiver(@NotNull final String... actions) {
        // Always registers the same receiver instance, so unregisterReceiver needs no argument.
        restrictionHelper.register(receiver, actions);
    }

    protected void unregisterReceiver() {
        restrictionHelper.unregister();
    }

    // When the adapter is null the requested state is not stored either, so getFeatureState keeps
    // its previous value.
    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        if (getAdapter() == null) {
            // We are unable to apply policy due to bluetooth adapter not supported
            return;
        }

        this.enabled = enabled;
        getLogger().debugFormat("[%s] Updated feature restriction state to %s", LOG_TAG, this.enabled);
        // Reads the state just stored, so the receiver is registered exactly while pairing is
        // disabled.
        if (getFeatureState()) {
            registerReceiver(BluetoothDevice.ACTION_PAIRING_REQUEST, BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        } else {
            unregisterReceiver();
        }
    }

    @Override
    public boolean getFeatureState() {
        return enabled;
    }

    // A null device is ignored. Cancelling the bond, cancelling the user prompt and refusing
    // confirmation together cover the stages a pairing may be in.
    protected static void cancelPairing(final BluetoothDevice btDevice) {
        if (btDevice != null) {
            // Cancel pairing
            btDevice.cancelBondProcess();
            // Invoked through HiddenApi rather than as a direct call; its result is discarded.
            HiddenApi.callIfPresent(btDevice, "cancelPairingUserInput", new Class<?>[0]);

            // Set pairing confirmation to false
            btDevice.setPairingConfirmation(false);
        }
    }

    // Only the NONE to BONDING and BONDING to BONDED transitions are acted on; every other pair,
    // including ERROR defaults, is ignored.
    protected static void handleBondStateChange(final BluetoothDevice btDevice, final int bondState, final int previousBondState) {
        if (previousBondState == BluetoothDevice.BOND_BONDING && bondState == BluetoothDevice.BOND_BONDED) {
            // Bonded while our feature is turned on
            // -> remove the bond now and once more after a delay
            btDevice.removeBond();
            scheduleBondRemoval(btDevice);
        } else if (previousBondState == BluetoothDevice.BOND_NONE && bondState == BluetoothDevice.BOND_BONDING) {
            // Bonding started while our feature is turned on
            // -> cancel the pairing and remove any bond after a delay
            cancelPairing(btDevice);
            scheduleBondRemoval(btDevice);
        }
    }

    // The device extra is dereferenced for logging before the null check in cancelPairing, so a
    // missing extra throws here.
    protected void onPairingRequest(final Intent intent) {
        BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        getLogger().debugFormat("[%s] Disabling Bluetooth pairing request with %s due to server policy", LOG_TAG, btDevice.getName());
        cancelPairing(btDevice);
        scheduleBondRemoval(btDevice);
        getToaster().show(getToastMessage());
    }

    // Missing state extras default to ERROR, which handleBondStateChange ignores; the toast is
    // still shown for every bond state change.
    protected void onBondStateChanged(final Intent intent) {
        BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
        getLogger().debugFormat("[%s] Disabling Bluetooth bonding with %s due to server policy", LOG_TAG, btDevice.getName());
        handleBondStateChange(btDevice, bondState, previousBondState);
        getToaster().show(getToastMessage());
    }

    /**
     * Schedules bond removal.
     *
     * @param btDevice bluetooth device. Used to remove bond.
     */
    protected static void scheduleBondRemoval(final BluetoothDevice btDevice) {
        // Each call creates its own Timer for a single task that runs 3000 ms later, so a burst of
        // events schedules several checks.
        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The device is captured when the task is scheduled and checked again only when it
                // runs.
                if (btDevice != null)
                    if (Boolean.TRUE.equals(HiddenApi.callIfPresent(btDevice, "getTrustState", new Class<?>[0])) || btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        btDevice.removeBond();
                    }
            }
        }, PAIRING_DELAY_MS);
    }

    @Override
    public void rollback() throws FeatureException {
        // Unregisters before the base rollback so no pairing events are handled while settings are
        // restored.
        unregisterReceiver();
        super.rollback();
    }
}
