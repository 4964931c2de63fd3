/*
 * Injectable concrete form of the UsbManager-based mass storage feature; it adds nothing beyond
 * binding it to the base class's DisableMassStorage key.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

public class MassStorageFeature extends UsbManagerMassStorageFeature {

    @Inject
    public MassStorageFeature(Context context, SettingsStorage settingsStorage, SdCardManager sdCardManager, ThrottledToaster toaster, Logger logger) {
        // The toaster is passed as the base class's policy argument, which shows the conflict
        // toasts.
        super(context, settingsStorage, FEATURE_KEY, sdCardManager, toaster, logger);
    }
}
