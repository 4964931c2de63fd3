/*
 * Maps the DisableMockLocations feature onto the mock location setting of RestrictionPolicy,
 * negating in both directions.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restrictions;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

public class MockLocationFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public MockLocationFeature(SettingsStorage storage, RestrictionPolicy policy, Logger logger) {
        super(storage, createKey("DisableMockLocations"), logger);
        this.restrictionPolicy = policy;
    }

    @Override
    public boolean getFeatureState() {
        // Mock locations enabled reads as false. setFeatureState(true) passes false to
        // setMockLocation, which then reads back as true.
        return !restrictionPolicy.isMockLocationEnabled();
    }

    @Override
    protected void setFeatureState(boolean enabled) {
        restrictionPolicy.setMockLocation(!enabled);
    }
}
