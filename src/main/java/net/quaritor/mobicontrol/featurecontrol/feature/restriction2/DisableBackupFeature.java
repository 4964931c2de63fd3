/*
 * Maps the device backup restriction onto a feature flag stored under the DisableGoogleBackup key,
 * inverting the policy's sense: reading negates isBackupAllowed and writing passes the negated
 * flag to setBackup, so a true state means backup is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction2;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

public class DisableBackupFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableBackupFeature(SettingsStorage settingsStorage,
                                RestrictionPolicy restrictionPolicy,
                                Logger logger) {
        super(settingsStorage, createKey("DisableGoogleBackup"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // A policy answer of allowed yields false, so the feature reports off.
        return !restrictionPolicy.isBackupAllowed(false);
    }

    @Override
    protected void setFeatureState(boolean featureState) {
        restrictionPolicy.setBackup(!featureState);
    }
}
