/*
 * Guice-injectable concrete form of the base USB mass storage feature; it adds no behaviour of its
 * own and binds it to the shared DisableMassStorage key.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

public class DisableUsbMassStorageFeature extends BaseEnterprise22DisableUSBMassStorageFeature {

    @Inject
    public DisableUsbMassStorageFeature(Context context,
                                        SettingsStorage settingsStorage,
                                        SdCardManager sdCardManager,
                                        ThrottledToaster throttledToaster,
                                        Logger logger) {
        // FEATURE_KEY comes from the base class, so this feature and MassStorageFeature use the
        // same key.
        super(context, settingsStorage, FEATURE_KEY, sdCardManager, throttledToaster, logger);
    }
}
