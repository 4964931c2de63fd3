/*
 * Maps the DisableHomeKey feature onto the home key state of RestrictionPolicy, inverting in both
 * directions.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restrictions;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

public class HomeKeyFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public HomeKeyFeature(SettingsStorage storage, RestrictionPolicy policy, Logger logger) {
        super(storage, createKey("DisableHomeKey"), logger);
        this.restrictionPolicy = policy;
    }

    @Override
    public boolean getFeatureState() {
        // An enabled home key reads as false. setFeatureState(true) passes false to
        // setHomeKeyState, which then reads back as true.
        return !restrictionPolicy.isHomeKeyEnabled();
    }

    @Override
    protected void setFeatureState(boolean enabled) {
        restrictionPolicy.setHomeKeyState(!enabled);
    }
}
