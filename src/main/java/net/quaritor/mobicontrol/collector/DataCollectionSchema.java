/*
 * Table and column names, and the selection strings that CollectionStore queries share.
 */
package net.quaritor.mobicontrol.collector;

class DataCollectionSchema {
	private DataCollectionSchema() { }

    static final String TABLE_NAME = "data_collection";
	
	static final String COL_CREATE_TIME = "create_time";
	static final String COL_ITEM_ID = "item_id";
	static final String COL_ITEM_TYPE = "item_type";
	static final String COL_RULE_ID = "rule_id";
	static final String COL_PAYLOAD = "payload";

    static final String SELECT_BY_ITEM_AND_RULE = "(" + COL_ITEM_ID + "=?) AND (" + COL_RULE_ID + "=?)";
    /**
     * Placeholders bind the item id, the rule id, then a create_time cutoff. The time comparison
     * is strictly less than.
     */
    static final String SELECT_BEFORE_TIME = "(" + COL_ITEM_ID + "=?) AND (" + COL_RULE_ID + "=?) AND (" + COL_CREATE_TIME + "<?)";

    /**
     * Indexes into the count, min and max aggregate row that CollectionStore.queryCounts selects,
     * in that order.
     */
    static final int COLUMN_COUNT = 0;
    static final int COLUMN_MIN_TIME = 1;
    static final int COLUMN_MAX_TIME = 2;

	static final String[] PROJECTION = new String[] {
    	COL_ITEM_ID, COL_ITEM_TYPE, COL_RULE_ID, COL_PAYLOAD, COL_CREATE_TIME
    };
	
}
