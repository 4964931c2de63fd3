/*
 * Pairs two flags in three ways: NOT_IMMEDIATE has neither, DISPLAY_PANEL is immediate only, and
 * DISPLAY_ITEM is immediate and displays its item. No constant displays an item without also being
 * immediate.
 */
package net.quaritor.mobicontrol.pendingaction;

/**
 * Indicates whether the pending actions is immediate or regular.
 */
public enum PendingActionType {
    NOT_IMMEDIATE(false, false),
    DISPLAY_PANEL(true, false),
    DISPLAY_ITEM(true, true);

    private final boolean isImmediate;
    private final boolean displayItem;

    PendingActionType(final boolean isImmediate, final boolean displayItem) {
        this.isImmediate = isImmediate;
        this.displayItem = displayItem;
    }

    public boolean isImmediate() {
        return isImmediate;
    }

    public boolean shouldDisplayItem(){
        return displayItem;
    }
}
