/*
 * Extends the base mass storage feature to also control the USB function through UsbManager. While
 * the feature is on it also listens for USB state, device attached and accessory attached actions,
 * which lead to the base conflict handling. Mass storage counts as active when the SD card manager
 * is initialized or mass storage, MTP or PTP is enabled, and each sharing change also switches the
 * current function.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.Manifest;
import android.content.Context;
import android.hardware.usb.UsbManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.util.Preconditions2;

@Settings2(values = {
        @Setting(name = Manifest.permission.WRITE_SECURE_SETTINGS, type = android.provider.Settings.Secure.class),
        @Setting(name = "android.permission.MANAGE_USB", type = UsbManager.class),
})
public abstract class UsbManagerMassStorageFeature extends BaseEnterprise22DisableUSBMassStorageFeature {
    // Hidden platform name of the USB mass storage function.
    private static final String USB_FUNCTION_MASS_STORAGE = "mass_storage";
	
	private final UsbManager usbManager;
	
	@Inject
	public UsbManagerMassStorageFeature(Context context, SettingsStorage settingsStorage, String featureKey,
			SdCardManager sdCardManager, ThrottledToaster policy, Logger logger) {
		super(context, settingsStorage, featureKey, sdCardManager, policy, logger);
        Preconditions2.checkNotNull(sdCardManager, "sdCardManager parameter can't be null.");
        Preconditions2.checkNotNull(context, "context parameter can't be null.");
		// The USB service is looked up once in the constructor and reused by every later call.
		usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        Preconditions2.checkNotNull(usbManager, "usbManager parameter can't be null.");
	}
	
	@Override
    protected void setFeatureState(boolean enabled) throws FeatureException {
        super.setFeatureState(enabled);
        // Runs after the base registration of media filters, adding the USB actions to the same
        // receiver while the feature is on.
        if (getFeatureState()) {
        	registerActions(UsbManager.ACTION_USB_STATE, UsbManager.ACTION_USB_DEVICE_ATTACHED, 
            		UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        }
    }
	
	@Override
	protected boolean isMassStorageActive() {
		// Any one of these checks returning true makes handlePolicyConflict rewrite the secure
		// setting to 0.
		return super.isMassStorageActive() 
                || usbManager.isFunctionEnabled(USB_FUNCTION_MASS_STORAGE)
	            || usbManager.isFunctionEnabled(UsbManager.USB_FUNCTION_MTP)
	            || usbManager.isFunctionEnabled(UsbManager.USB_FUNCTION_PTP);
	}

	@Override
	protected void setUsbShareEnabled(boolean enabled) {
		// The SD card manager is started or stopped first; the function switch runs even if that
		// step failed, since the base method only logs errors.
		super.setUsbShareEnabled(enabled);
		if(enabled) {
			usbManager.setCurrentFunction(USB_FUNCTION_MASS_STORAGE,true);
		}
		else {
			usbManager.setCurrentFunction(UsbManager.USB_FUNCTION_ACCESSORY,true);
		}
	}
}
