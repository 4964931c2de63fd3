/*
 * Exposes the restriction policy's USB host storage permission as the DisableUsbHostStorage
 * feature flag, with the feature state the inverse of whether host storage is allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.usbhost;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the Disable USB Host Storage feature.
 *
 * @see RestrictionPolicy#isUsbHostStorageAllowed()
 * @see RestrictionPolicy#allowUsbHostStorage(boolean)
 */
public class UsbHostStorageFeature extends BaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public UsbHostStorageFeature(@NotNull SettingsStorage settingsStorage,
                                 @NotNull RestrictionPolicy restrictionPolicy,
                                 @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableUsbHostStorage"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // Allowed host storage reads as the feature being off, and blocked host storage reads as
        // on.
        return !restrictionPolicy.isUsbHostStorageAllowed();
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureException {
        // Passing the negation keeps writes consistent with reads: enabling the feature calls
        // allowUsbHostStorage(false).
        restrictionPolicy.allowUsbHostStorage(!enabled);
    }
}
