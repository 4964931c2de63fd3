/*
 * Blocks Bluetooth PAN tethering by switching PAN tethering off, disconnecting PAN clients and
 * untethering any matching Bluetooth interface. The adapter and the PAN proxy arrive
 * asynchronously. The constructor posts a task that fetches the default adapter and asks it for
 * the PAN proxy. serviceListener stores the proxy when it connects and reapplies the block if the
 * feature is already on. Until the posted task has found an adapter, setFeatureState does nothing,
 * so no state is recorded; restoreTethering switches PAN tethering back on when the proxy is
 * present.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

@Settings2(
        values = {
                @Setting(name = Manifest.permission.BLUETOOTH, type = BluetoothAdapter.class),
                @Setting(name = Manifest.permission.BLUETOOTH_ADMIN, type = BluetoothAdapter.class)
        })
public class BluetoothTetheringControlFeature extends BaseTetheringControlFeature {
    static final String TAG = BluetoothTetheringControlFeature.class.getSimpleName();
    final ConnectivityManager connectivityManager;
    // Both are written from the posted task and the profile callback and read from other calls,
    // hence volatile; either may be null.
    volatile BluetoothAdapter bluetoothAdapter;
    volatile BluetoothPan bluetoothPan;

    final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceDisconnected(final int profile) {
            if (profile == BluetoothProfile.PAN) {
                // Dropping the proxy makes restore and remove skip the PAN calls until it
                // reconnects.
                bluetoothPan = null;
            }
        }

        @Override
        public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
            if (profile == BluetoothProfile.PAN) {
                bluetoothPan = (BluetoothPan) proxy;
                final Logger logger = getLogger();
                logger.debugFormat("[%s] Bluetooth PAN connected", BluetoothTetheringControlFeature.TAG);

                // Reapplies the block for a feature switched on before the proxy existed, when the
                // PAN part was skipped; errors are only logged.
                if (getFeatureState() && connectivityManager.isTetheringSupported()) {
                    try {
                        removeTetherInterfaces();
                    } catch (FeatureException e) {
                        logger.error("Exception", e);
                    }
                }
            }
        }
    };


    @Inject
    public BluetoothTetheringControlFeature(final Context context, final SettingsStorage settingsStorage,
                                            final Handler handler, final Logger logger) {
        super(context, settingsStorage, "DisableBTTethering",
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), logger);
        connectivityManager = getConnectivityManager();
        Preconditions2.checkNotNull(connectivityManager, "connectivityManager parameter can't be null.");
        // Adapter lookup and the proxy request run on the handler's thread, not in the
        // constructor; a device without Bluetooth leaves bluetoothAdapter null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.getProfileProxy(getContext(), serviceListener, BluetoothProfile.PAN);
                }
            }
        });

    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureException {
        // With no adapter yet the call is ignored entirely, including the flag and receiver
        // registration in the base.
        if (bluetoothAdapter != null) {
            super.setFeatureState(enabled);
        }
    }

    @Override
    protected void handleConflictIntent(Context context, Intent intent) throws FeatureException {
        if (intent.getAction().equals("android.net.conn.TETHER_STATE_CHANGED")) {
            removeTetherInterfaces();
        }
    }

    @Override
    protected void restoreTethering() {
        // Needs the PAN proxy and at least one Bluetooth regex with the adapter enabled.
        if (bluetoothPan != null && isTetheringAvailable()) {
            getLogger().debugFormat("[%s] Restoring Bluetooth PAN function ..", BluetoothTetheringControlFeature.TAG);
            bluetoothPan.setBluetoothTethering(true);
        }
    }

    @Override
    protected void removeTetherInterfaces() throws FeatureException {
        // When Bluetooth is not tetherable, only an error is logged. Otherwise PAN switch-off and
        // client disconnect happen first, and the base untether runs only if a matching interface
        // is still tethered.
        if (isTetheringAvailable()) {
            if (bluetoothPan != null) {
                getLogger().infoFormat("[%s] Disabling Bluetooth tethering due to server policy ..", BluetoothTetheringControlFeature.TAG);
                bluetoothPan.setBluetoothTethering(false);
                disconnectPanDevices(bluetoothPan);
            }
            if (isInterfaceTethered()) {
                super.removeTetherInterfaces();
            }
        } else {
            getLogger().errorFormat("[%s] Bluetooth is not tetherable ..", BluetoothTetheringControlFeature.TAG);
        }
    }

    @Override
    protected boolean isTetheringAvailable() {
        Optional<String[]> ts = getTetherableInterfaces();
        // Dereferences bluetoothAdapter, so it must run after the adapter is set; the
        // setFeatureState guard and the proxy callback requested through that adapter both ensure
        // this. True only when the adapter is enabled and the platform returns at least one
        // Bluetooth regex.
        return bluetoothAdapter.isEnabled() && ts.isPresent() && ts.get().length > 0;
    }

    @Override
    protected boolean isInterfaceTethered() {
        if (!isTetheringAvailable()) {
            return false;
        }

        // get() follows the availability check, which has already confirmed the Optional is
        // present and non-empty.
        final String iem = findMatchingInterface(connectivityManager.getTetheredIfaces(), getTetherableInterfaces().get());
        return iem != null && !iem.isEmpty();
    }

    @Override
    protected Optional<String[]> getTetherableInterfaces() {
        return Optional.fromNullable(connectivityManager.getTetherableBluetoothRegexs());
    }

    private static void disconnectPanDevices(final BluetoothPan bthPan) {
        // Disconnects nothing unless the proxy reports tethering on and has at least one connected
        // device; each connected device is then disconnected in list order.
        if (bthPan == null || !bthPan.isTetheringOn()) {
            return;
        }

        final List<BluetoothDevice> devices = bthPan.getConnectedDevices();
        if(devices == null || devices.isEmpty()) {
            return;
        }

        for (BluetoothDevice btd : devices) {
            bthPan.disconnect(btd);
        }
    }
}
