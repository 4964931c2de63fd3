/*
 * Immutable record of one collected value: the item and rule ids, the value's type and its
 * serialized bytes. All four fields are set once in the constructor and exposed only through
 * getters.
 */
package net.quaritor.mobicontrol.collector.impl;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.CollectedItemType;

public class CollectedDataRecord {

    /**
     * Item id as passed in; negative ids name built-in collectors and positive ids script-backed
     * items in CollectorFactory.
     */
    private final int itemId;
    private final int ruleId;
    private final CollectedItemType type;
    private final BinaryBuffer data;

    /**
     * Instantiates a new collected data record.
     * 
     * @param itemId
     *            the item id
     * @param ruleId
     *            the rule id
     * @param type
     *            the data type
     * @param data
     *            the data
     */
    public CollectedDataRecord(final int itemId, final int ruleId, final CollectedItemType type, final BinaryBuffer data) {
        this.itemId = itemId;
        this.ruleId = ruleId;
        this.type = type;
        this.data = data;
    }

    public int getItemId() {
        return itemId;
    }

    public int getRuleId() {
        return ruleId;
    }

    public CollectedItemType getType() {
        return type;
    }

    /**
     * True only when the buffer holds at least one byte, so a record built from an empty buffer
     * reports no data.
     */
    public boolean hasData() {
        return this.data.size() > 0;
    }

    public BinaryBuffer getData() {
        return data;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        builder.append("CollectedDataRecord");
        builder.append("{itemId=").append(itemId);
        builder.append(", ruleId=").append(ruleId);
        builder.append(", type=").append(type);
        // The buffer is appended through its own toString, so what a log line shows for the data
        // depends on BinaryBuffer.
        builder.append(", data=").append(data);
        builder.append('}');

        return builder.toString();
    }
}
