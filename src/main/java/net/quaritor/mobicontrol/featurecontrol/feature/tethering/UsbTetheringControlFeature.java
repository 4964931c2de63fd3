/*
 * Blocks USB tethering by turning USB tethering off and switching the USB port to the accessory
 * function, then untethering any matching USB interface that remains. On top of the base receiver
 * it listens for USB attach and state broadcasts, so plugging in reapplies the block. Disabling
 * the feature switches the port back to MTP, unless a stored DisableMassStorage setting is true or
 * the port is no longer in accessory mode.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

@Setting(
        name = Manifest.permission.MANAGE_USB,
        type = UsbManager.class)
public class UsbTetheringControlFeature extends BaseTetheringControlFeature {
    private static final String TAG_PREFIX_USB = "DisableUSBTethering";
    private static final String TAG = UsbTetheringControlFeature.class.getSimpleName();

    private final ConnectivityManager connectivityManager;
    private final UsbManager usbManager;

    @Inject
    public UsbTetheringControlFeature(final Context context, final SettingsStorage settingsStorage,
                                      final Logger logger) {
        super(context, settingsStorage, TAG_PREFIX_USB,
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), logger);
        // Both system services are required; the constructor checks each for null.
        connectivityManager = getConnectivityManager();
        Preconditions2.checkNotNull(connectivityManager, "connectivityManager parameter can't be null.");
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Preconditions2.checkNotNull(usbManager, "usbManager parameter can't be null.");
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        super.setFeatureState(enabled);
        // Runs after the base, which has already set the flag and handled the tether-state
        // receiver. The USB actions are registered only while on and the platform offers USB
        // regexes; otherwise unregisterReceiver is called.
        if(getFeatureState() && isTetheringAvailable()) {
            registerReceiver("android.hardware.usb.action.USB_DEVICE_ATTACHED", "android.hardware.usb.action.USB_ACCESSORY_ATTACHED",
                    "android.hardware.usb.action.USB_STATE");
        } else {
            unregisterReceiver();
        }
    }

    @Override
    protected void handleConflictIntent(final Context context, final Intent intent) throws FeatureException {
        // Any of the three USB actions or a tether-state change reapplies the block.
        if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")
                || intent.getAction().equals("android.hardware.usb.action.USB_ACCESSORY_ATTACHED")
                || intent.getAction().equals("android.hardware.usb.action.USB_STATE")
                || intent.getAction().equals("android.net.conn.TETHER_STATE_CHANGED")) {
            removeTetherInterfaces();
        }
    }

    @Override
    protected void restoreTethering() {
        if(isTetheringAvailable()) {
            // DisableMassStorage under DeviceFeature, with a missing value treated as false; when
            // true the port is left as it is.
            final boolean msPolicy = getSettingsStorage()
                    .getValue(SettingsKey.forNameAndKey("DeviceFeature", "DisableMassStorage"))
                    .getBoolean().or(false);
            getLogger().debugFormat("[%s] Restoring USB function (if any required), isMassStoragePolicyApplied=%s ..",
                    UsbTetheringControlFeature.TAG, msPolicy);

            // Switches to MTP only while accessory mode, the state removeTetherInterfaces leaves
            // behind, is still active.
            if(!msPolicy && usbManager.isFunctionEnabled(UsbManager.USB_FUNCTION_ACCESSORY)) {
                usbManager.setCurrentFunction(UsbManager.USB_FUNCTION_MTP, true);
                getLogger().debugFormat("[%s] Restored USB function to MTP", UsbTetheringControlFeature.TAG);
            }
        }
    }

    @Override
    protected void removeTetherInterfaces() throws FeatureException {
        if(isTetheringAvailable()) {
            // isInterfaceTethered is evaluated here for the log before tethering is switched off,
            // and again afterwards.
            getLogger().infoFormat("[%s] Disabling USB tethering due to server policy, isInterfaceCurrentlyTethered=%s ..",
                    UsbTetheringControlFeature.TAG, isInterfaceTethered());

            // Tethering goes off first, then the port moves to accessory mode; the base untether
            // runs only if a matching interface is still listed as tethered.
            connectivityManager.setUsbTethering(false);
            usbManager.setCurrentFunction(UsbManager.USB_FUNCTION_ACCESSORY, false);
            getLogger().debugFormat("[%s] USB function set to accessory mode", UsbTetheringControlFeature.TAG);

            if(isInterfaceTethered()) {
                super.removeTetherInterfaces();
            }
        } else {
            getLogger().errorFormat("[%s] USB is not tetherable ..", UsbTetheringControlFeature.TAG);
        }
    }

    @Override
    protected boolean isTetheringAvailable() {
        final Optional<String[]> tetherable = getTetherableInterfaces();
        // Only checks that the platform returns at least one USB regex, not that a cable is
        // attached.
        return tetherable.isPresent() && tetherable.get().length > 0;
    }

    @Override
    protected boolean isInterfaceTethered() {
        if(!isTetheringAvailable()) {
            return false;
        }

        final String iem = findMatchingInterface(connectivityManager.getTetheredIfaces(), getTetherableInterfaces().get());
        return iem != null && !iem.isEmpty();
    }

    @Override
    protected Optional<String[]> getTetherableInterfaces() {
        return Optional.fromNullable(connectivityManager.getTetherableUsbRegexs());
    }
}
