/*
 * Adds antivirus definition details to a device snapshot as two key-value entries. The version is
 * read through DefinitionProcessor and the last update time comes from DefinitionStorage.
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class DefinitionItem implements SnapshotItem {

    public static final String NAME = "AntivirusDefinitions";

    private final DefinitionProcessor definitionProcessor;
    private final DefinitionStorage definitionStorage;

    @Inject
    public DefinitionItem(DefinitionProcessor definitionProcessor, DefinitionStorage definitionStorage) {
        this.definitionProcessor = definitionProcessor;
        this.definitionStorage = definitionStorage;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        keyValueStore.putString("AntivirusDefinitionsVersion", this.definitionProcessor.getDefinitionsVersion());
        // Written as epoch milliseconds. If no update was ever recorded, storage returns the
        // epoch, so 0 is written.
        keyValueStore.putLong("AntivirusDefinitionsLastUpdate", this.definitionStorage.getLastDefinitionsUpdateDate().getTime());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
