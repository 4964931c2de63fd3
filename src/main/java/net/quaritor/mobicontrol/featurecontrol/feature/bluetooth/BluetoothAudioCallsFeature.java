/*
 * Keeps Bluetooth headset calls blocked by disconnecting every device attached through the HEADSET
 * profile whenever the policy flag is on. The constructor posts a task to the injected handler,
 * which looks up the default adapter and asks it for a HEADSET proxy. The proxy arrives later
 * through serviceListener and is held in headset. After that, setFeatureState and the listener
 * both call disconnectConnectedDevices, which drops each connected device and requests a toast.
 * apply compares the stored setting with the in-memory flag and only calls setFeatureState when
 * they differ.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

/**
 * Feature to disable Bluetooth audio calls.
 */
@Settings2(values = {@Setting(name = "android.permission.BLUETOOTH", type = BluetoothAdapter.class),
        @Setting(name = "android.permission.BLUETOOTH_ADMIN", type = BluetoothAdapter.class)})
public class BluetoothAudioCallsFeature extends BaseFeature {
    static final String TAG = BluetoothAudioCallsFeature.class.getSimpleName();
    // Receives the HEADSET proxy requested in the constructor. On connect it stores the proxy and,
    // if the flag is already on, drops the current devices, so a policy set before the proxy
    // arrived still takes effect.
    final BluetoothProfile.ServiceListener serviceListener;
    // Volatile because the handler task and the listener write adapter and headset, while
    // setFeatureState, apply and disconnectConnectedDevices read them, possibly from other
    // threads.
    volatile BluetoothAdapter adapter;
    volatile BluetoothHeadset headset;
    private final Context context;
    private final ThrottledToaster toaster;
    // In-memory flag that starts false and changes only in setFeatureState. It records the last
    // value applied, not the stored setting or what the device reports.
    private boolean enabled;

    @Inject
    public BluetoothAudioCallsFeature(final Context context, final SettingsStorage storage, final ThrottledToaster toaster, final Handler handler, final Logger logger) {
        super(storage, createKey("DisableBTOutgoingCalls"), logger);
        this.serviceListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    headset = (BluetoothHeadset) proxy;
                    getLogger().debugFormat("[%s] Bluetooth Headset connected", TAG);
                    if (getFeatureState()) {
                        disconnectConnectedDevices();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(final int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    // With the proxy cleared, disconnectConnectedDevices does nothing until the
                    // service connects again.
                    headset = null;
                }
            }
        };
        this.context = context;
        this.toaster = toaster;

        // The adapter lookup and proxy request run later on the handler's thread. Until then
        // adapter is null, so setFeatureState and apply return early.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
                }
            }
        });
    }

    @Override
    public boolean getFeatureState() {
        return enabled;
    }

    @Override
    public void setFeatureState(final boolean enabled) {
        if (adapter == null) {
            // We are unable to apply policy due to bluetooth adapter not supported
            return;
        }

        // Devices are dropped only when the flag is turned on while a headset is connected.
        // Turning the flag off leaves connections alone.
        if (enabled && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
            disconnectConnectedDevices();
        }
        // The flag is set even when no proxy is held yet, so a later onServiceConnected can still
        // disconnect devices.
        this.enabled = enabled;
    }

    // Synchronized so the listener callback and policy callers do not walk and disconnect the
    // device list at the same time.
    final synchronized void disconnectConnectedDevices() {
        if (headset != null) {
            List<BluetoothDevice> connectedDevices = headset.getConnectedDevices();
            if (connectedDevices != null && !connectedDevices.isEmpty()) {
                for (BluetoothDevice btDevice : connectedDevices) {
                    disconnectDevice(btDevice);
                }
            }
        }
    }

    @Override
    public void apply() throws FeatureException {
        if (adapter == null) {
            // We are unable to apply policy due to bluetooth adapter not supported
            return;
        }

        boolean enabled = getFeatureStorageValue();
        // This only acts on a change. With the flag at its initial false, a stored false does
        // nothing, and a stored true calls setFeatureState(true).
        if (getFeatureState() != enabled) {
            getLogger().info("[DFC] applying " + getKeys() + " to " + enabled);
            setFeatureState(enabled);
            getLogger().debugFormat("[DFC] [%s][applied] - current state=%s", TAG, getFeatureState());
        }
    }

    @Override
    public String getToastMessage() {
        return context.getString(StringResourceIds.str_toast_disable_bt_audio_calls);
    }

    // Callers have already checked headset for null. Each device yields one log line, one
    // disconnect call and one toast request.
    private void disconnectDevice(final BluetoothDevice btDevice) {
        getLogger().infoFormat("[%s] Disabling Bluetooth audio calls via %s due to server policy ..", TAG, btDevice.getName());
        headset.disconnect(btDevice);
        toaster.show(getToastMessage());
    }
}
