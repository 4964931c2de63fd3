/*
 * A set of collected items that share one rule's high and low limits. The constructor copies the
 * given set, so later changes to the caller's set do not reach the group.
 */
package net.quaritor.mobicontrol.collector;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class CollectedItemGroup {
    private final long highLimit;
    private final long lowLimit;
    private final Set<CollectedItem> items;

    CollectedItemGroup(final Set<CollectedItem> collectedItems, final long highLimit, final long lowLimit) {
        net.quaritor.mobicontrol.util.Preconditions2.checkNotNull(collectedItems, "collectedItems parameter can't be null.");

        this.highLimit = highLimit;
        this.lowLimit = lowLimit;
        this.items = new HashSet<>(collectedItems);
    }

    /**
     * The result holds the union of both item sets, deduplicated by CollectedItem equality. Both
     * limits come from items1 only; those of items2 are dropped.
     */
    public static CollectedItemGroup merge(final CollectedItemGroup items1, final CollectedItemGroup items2) {
        net.quaritor.mobicontrol.util.Preconditions2.checkNotNull(items1, "items1 parameter can't be null.");
        net.quaritor.mobicontrol.util.Preconditions2.checkNotNull(items2, "items2 parameter can't be null.");

        final Set<CollectedItem> items = new HashSet<>();
        items.addAll(items1.getItems());
        items.addAll(items2.getItems());
        return new CollectedItemGroup(items, items1.getHighLimit(), items1.getLowLimit());
    }

    /**
     * Callers get a read-only view, and any attempt to modify it throws
     * UnsupportedOperationException.
     */
    public Set<CollectedItem> getItems() {
        return Collections.unmodifiableSet(items);
    }

    public long getHighLimit() {
        return highLimit;
    }

    public long getLowLimit() {
        return lowLimit;
    }
    
}
