package net.quaritor.mobicontrol.geofence;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.processing.Policy;

/**
 * Geofences: rules from the "Geofencing" settings are applied on startup and on
 * {@code apply geofence [wipe]}; alerts go to the server, or wait in the database while offline.
 */
@Id("geofence")
public class GeofenceModule extends BinderModule {

    @Override
    protected void configure() {
        // Eager, so the processor exists as soon as the injector does and can apply the rules at
        // startup.
        bind(GeofenceProcessor.class).asEagerSingleton();
        // The qualified Policy resolves to the same singleton processor, not to a second instance.
        bind(Policy.class).annotatedWith(GeofenceQualifier.class).to(GeofenceProcessor.class);
        bind(GeofenceEventNotifier.class).asEagerSingleton();
        bind(GeofenceSettingStorage.class).in(Singleton.class);
        // The apply command is looked up under GEOFENCE_NAME.
        getApplyCommandBinder().addBinding(GeofenceService.GEOFENCE_NAME).to(GeofenceService.class);
        getSnapshotItemBinder().addBinding(GeofenceSnapshotContributor.SNAPSHOT_KEY).to(GeofenceSnapshotContributor.class);
    }
}
