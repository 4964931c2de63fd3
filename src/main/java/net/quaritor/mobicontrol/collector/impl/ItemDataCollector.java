/*
 * Collects the output of a configured script for items with positive ids. The item's settings
 * entry is parsed as key-value text, its "EX" entry names the script, and the data store runs the
 * query whose output is written as a timestamped string.
 */
package net.quaritor.mobicontrol.collector.impl;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.collector.CollectionResult;
import net.quaritor.mobicontrol.datastore.DataStore;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class ItemDataCollector extends AbstractCollector {
    public final static String ITEM_PREFIX = "I";

    private final DataStore dataStore;

    private final SettingsStorage settings;

    @Inject
    public ItemDataCollector(final DataStore dataStore, final SettingsStorage settings) {
        this.dataStore = dataStore;
        this.settings = settings;
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        // The key is "I" followed by the item id, for example "I12" for item 12, so the item has
        // to be set before collect; an absent setting parses as an empty store.
        Optional<String> optStorePropertiesString = settings.getSection("DataCollection").getValue(buildKey()).getString();
        KeyValueStore store = new KeyValueStore(optStorePropertiesString.or(""));
        String scriptKey = store.getString("EX");
        String value = null;
        // With no "EX" entry no query is made and an empty string is written.
        if (scriptKey != null) {
            value = dataStore.query(buildKey(), scriptKey).getOutput();
        }

        BinaryBuffer bb = new BinaryBuffer();
        DataSerializer.writeString(value == null ? "" : value, bb);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_STRING, bb);
    }

    private String buildKey() {
        return ITEM_PREFIX + getItem().getId();
    }
}
