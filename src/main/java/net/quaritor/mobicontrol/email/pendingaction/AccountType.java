package net.quaritor.mobicontrol.email.pendingaction;

import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * Maps each account kind to the pending-action type its handler stores under.
 */
public enum AccountType {
    POP_IMAP(PendingActionType.EMAIL),
    EXCHANGE(PendingActionType.EAS);

    private final PendingActionType type;

    AccountType(final PendingActionType type) {
        this.type = type;
    }


    public PendingActionType getPendingActionType() {
        return type;
    }

}
