package net.quaritor.mobicontrol.customdata;

import net.quaritor.mobicontrol.datastore.DataStore;

/**
 * One custom data item: its id and the "EX" expression the server gave for it. getData reads the
 * item's current value each time it is called.
 */
public class CustomData {
    private final DataStore dataStore;
    private final String id;
    private final String expression;

    /**
     * Package-private: items are built through CustomDataFactory, which supplies the DataStore.
     */
    CustomData(final DataStore dataStore, final String id, final String expression) {
        this.dataStore = dataStore;
        this.id = id;
        this.expression = expression;
    }

    public String getId() {
        return id;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * The current value, evaluated the way data collection evaluates custom items (key "I" + id).
     */
    public String getData() {
        // Not cached. Every call evaluates the expression again, so two calls can return different
        // values as the %macros% change.
        return dataStore.query(CustomDataFactory.ITEM_PREFIX + id, expression).getOutput();
    }

    @Override
    public String toString() {
        return "CustomData{id='" + id + "', expression='" + expression + "'}";
    }
}
