/*
 * Maps the "DisableCellularData" feature onto the device restriction policy, translating between
 * "restriction on" and the policy's "cellular data allowed" flag in both directions.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.connectivity;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Cellular Data Restriction enabler or disabler.
 */
public class CellularDataRestriction extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public CellularDataRestriction(SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy,
                                   final Logger logger) {
        super(settingsStorage, createKey("DisableCellularData"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // Reports true when cellular data is not allowed, so the state reads as "restriction
        // active".
        return !restrictionPolicy.isCellularDataAllowed();
    }

    @Override
    protected void setFeatureState(final boolean enable) {
        // A request to enable the restriction turns cellular data off, and disabling it turns data
        // back on.
        restrictionPolicy.setCellularData(!enable);
    }
}
