package net.quaritor.mobicontrol.util;

/**
 * One key=value pair of a KeyValueStore. APN mappings store the APN id as the key and the
 * agent's APN name as the value.
 */
public class MappingEntry {
    private final String key;
    private final String value;

    public MappingEntry(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Long getApnId() {
        // A null key, or a key that is not a decimal number, throws NumberFormatException.
        return Long.valueOf(key);
    }

    public String getAgentName() {
        return value;
    }

    @Override
    public String toString() {
        // Gives the key=value form.
        return key + "=" + value;
    }
}
