package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.Policy;

/**
 * Service Implementation for Geofence commands.
 */
public class GeofenceService extends FeatureCommand {
    /**
     * Name under which this feature is known; other code may look it up by this exact string.
     */
    public static final String GEOFENCE_NAME = "geofence";

    //Guice initializer
    @Inject
    public GeofenceService(@GeofenceQualifier final Policy policy) {
        super(policy);
    }
}
