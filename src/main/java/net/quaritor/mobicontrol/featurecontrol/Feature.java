package net.quaritor.mobicontrol.featurecontrol;

import java.util.Set;

/**
 * One device restriction owning one or more keys of the "DeviceFeature" settings section.
 */
public interface Feature {

    /**
     * Brings the device to the state stored in settings.
     */
    void apply() throws FeatureException;

    /**
     * Undoes what apply did, when the device is still restricted.
     */
    void rollback() throws FeatureException;

    /**
     * Setting keys this feature owns.
     */
    Set<String> getKeys();
}
