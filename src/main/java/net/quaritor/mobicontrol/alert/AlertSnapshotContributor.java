/*
 * Adds the current rule keys and sequence ids to a snapshot under the ARV key, reloading the rules
 * from storage on each add; it is also included in partial snapshots.
 */
package net.quaritor.mobicontrol.alert;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot2.SnapshotException;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class AlertSnapshotContributor implements SnapshotItem {
    public static final String SNAPSHOT_KEY = "ARV";

    private final AlertRuleRepository ruleRepository;

    @Inject
    public AlertSnapshotContributor(final AlertRuleRepository ruleRepository) {
        this.ruleRepository = ruleRepository;
    }

    @Override
    public void add(final KeyValueStore keyValueStore) throws SnapshotException {
        keyValueStore.putString(SNAPSHOT_KEY, ruleRepository.serializeRules());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
