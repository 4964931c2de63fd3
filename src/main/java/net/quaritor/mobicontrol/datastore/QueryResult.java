package net.quaritor.mobicontrol.datastore;

/**
 * The value a custom data item gave.
 */
public class QueryResult {
    /**
     * Both fields are set once in the constructor and never change.
     */
    private final String key;
    private final String output;

    public QueryResult(final String key, final String output) {
        this.key = key;
        this.output = output;
    }

    public String getKey() {
        return key;
    }

    public String getOutput() {
        return output;
    }
}
