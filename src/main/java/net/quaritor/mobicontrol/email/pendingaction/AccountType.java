/*
 * Pairs each email account kind with the pending-action type under which its pending actions are
 * stored and queried.
 */
package net.quaritor.mobicontrol.email.pendingaction;

import net.quaritor.mobicontrol.pendingaction.PendingAction2;

public enum AccountType {
    POP_IMAP(PendingAction2.EMAIL),
    EXCHANGE(PendingAction2.EAS);

    private final PendingAction2 type;

    AccountType(final PendingAction2 type) {
        this.type = type;
    }


    public PendingAction2 getPendingActionType() {
        return type;
    }

}
