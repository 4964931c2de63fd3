/*
 * Adds the stored geofence rule list to an administration snapshot under the GRV key, only when at
 * least one rule is listed. It is also requested for partial snapshots.
 */
package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot2.SnapshotException;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Represents the contribution of current Geofence rules in an administration snapshot
 */
public class GeofenceSnapshotContributor implements SnapshotItem {

    private static final String SNAPSHOT_SECTION = "GRV";
    public static final String SNAPSHOT_KEY = "GRV";

    private final GeofenceSettingStorage settings;

    @Inject
    public GeofenceSnapshotContributor(GeofenceSettingStorage settings) {
        this.settings = settings;
    }

    @Override
    public void add(KeyValueStore store) throws SnapshotException {
        // getRules returns an empty store when CurrentRules is absent or empty, and strips the
        // SEQ= prefix from each rule's value.
        KeyValueStore rules = settings.getRules();
        if (rules.count() > 0) {
            store.putString(SNAPSHOT_KEY, rules.describe());
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
