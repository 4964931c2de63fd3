package net.quaritor.mobicontrol.customdata;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.datastore.DataStore;

/**
 * Builds custom data items from their id and "EX" expression.
 */
public class CustomDataFactory {
    /**
     * Prefix of the data-store key. Item "5" is queried under the key "I5".
     */
    static final String ITEM_PREFIX = "I";

    private final DataStore dataStore;

    @Inject
    public CustomDataFactory(final DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * Each call builds a new item; items are not reused by id.
     */
    public CustomData create(final String id, final String expression) {
        return new CustomData(dataStore, id, expression);
    }
}
