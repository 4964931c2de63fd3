/*
 * Maps the numeric type codes stored in the item_type column to enum constants and back. Codes 6
 * and 9 have no constant.
 */
package net.quaritor.mobicontrol.collector;

public enum CollectedItemType {    
    COLLECTION_TYPE_STRING(0),
    COLLECTION_TYPE_FLOAT(1),
    COLLECTION_TYPE_INT(2),
    COLLECTION_TYPE_BYTE(3),
    COLLECTION_TYPE_SMALLINT(4),
    COLLECTION_TYPE_BIGINT(5),
	COLLECTION_TYPE_LOCATION(7),
	COLLECTION_TYPE_NET_TRAFFIC(8),
	COLLECTION_TYPE_CALL_LOG(10);

    private final int typeId;
    
    private CollectedItemType(final int typeId) {
        this.typeId = typeId;
    }

    /**
     * Searches every constant in turn. An unknown code, such as 6, throws IllegalStateException
     * rather than returning null.
     */
    public static CollectedItemType fromId(final int id) {
    	for (final CollectedItemType type : CollectedItemType.values()) {
    		if (type.id() == id) {
    			return type;
    		}
    	}
    	throw new IllegalStateException("Unsupported id " + id);
    }
    
    public int id() {
        return typeId;
    }

    /**
     * Prints only the numeric code, not the constant name.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CollectedItemType");
        sb.append("{typeId=").append(typeId);
        sb.append('}');
        return sb.toString();
    }
}
