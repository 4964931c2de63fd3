/*
 * Blocks Bluetooth pairing with devices whose major device class matches one of three computer
 * constants, under the "DisableBTDesktopConnectivity" name. The pairing machinery comes from the
 * parent class: pairing-request and bond-state intents arrive through its hooks. A matching device
 * then has its pairing cancelled or its bond change handed back to the parent, and a throttled
 * toast is shown. When the restriction is switched on, existing bonds with matching devices are
 * removed before the parent records the new state.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class BtDeviceClassPairingFeature extends Enterprise22DisableBtPairingFeature {

    /**
     * This is the same name string that BtDesktopConnectivityFeature passes to createKey.
     */
    public static final String DESKTOP_CONNECTIVITY_KEY = "DisableBTDesktopConnectivity";

    private static final String TAG = BtDeviceClassPairingFeature.class.getSimpleName();

    @Inject
    public BtDeviceClassPairingFeature(final Context context, final SettingsStorage settings,
            final ThrottledToaster toaster, final Handler handler, final Logger logger) {
        super(context, settings, DESKTOP_CONNECTIVITY_KEY, toaster, handler, logger);
    }

    @Override
    protected void setFeatureState(final boolean state) throws FeatureException {
        // Without an adapter no bonds can be listed, so only the parent's state change runs.
        if (getAdapter() != null) {
            if (state) {
                // Only turning the restriction on purges bonds; turning it off leaves existing
                // pairings as they are.
                final List<BluetoothDevice> bondedDevices = getRestrictedBondedDevices();
                if (bondedDevices != null && !bondedDevices.isEmpty()) {
                    for (final BluetoothDevice device : bondedDevices) {
                        device.removeBond();
                    }
                }
            }
        }
        // Runs on every call after any bond removal, so the parent still applies the state when
        // there is no adapter.
        super.setFeatureState(state);
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(StringResourceIds.str_toast_disable_bt_desktop_connectivity);
    }

    @Override
    protected void onPairingRequest(final Intent intent) {
        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        getLogger().debugFormat("[%s] handleFeatureRestrictionAtRequest, major COD=%s", TAG, device.getBluetoothClass().getMajorDeviceClass());
        // A device counts as restricted when its major class equals any of these three constants.
        // The same test is repeated in onBondStateChanged and getRestrictedBondedDevices, so a
        // change must be made in all three places.
        if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP
                || device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP
                || device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER) {

            getLogger().debugFormat("[%s] Disabling Bluetooth pairing request with %s due to server policy",
                    TAG, device.getName());
            cancelPairing(device);
            // Besides cancelling the request, a bond removal is scheduled through the parent and
            // the user is told through the toaster.
            scheduleBondRemoval(device);
            getToaster().show(getToastMessage());
        }
    }

    @Override
    protected void onBondStateChanged(final Intent intent) {
        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        getLogger().debugFormat("[%s] handleFeatureRestrictionAtBond, major COD=%s", TAG, device.getBluetoothClass().getMajorDeviceClass());
        if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP
                || device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP
                || device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER) {

            // Integer.MIN_VALUE marks a missing extra. Both values are passed unchanged to the
            // parent's handleBondStateChange.
            final int curBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
            final int oldBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
            getLogger().debugFormat("[%s] Disabling Bluetooth bonding with %s due to server policy", TAG, device.getName());
            handleBondStateChange(device, curBondState, oldBondState);
            getToaster().show(getToastMessage());
        }
    }

    /**
     * Builds a fresh list of bonded devices that pass the computer-class test. The result is
     * empty, never null, when none match.
     */
    private List<BluetoothDevice> getRestrictedBondedDevices() {
        final List<BluetoothDevice> deviceList = new LinkedList<>();
        for (final BluetoothDevice device : getAdapter().getBondedDevices()) {
            if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP
                    || device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP
                    || device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER) {
                deviceList.add(device);
            }
        }
        return deviceList;
    }
}
