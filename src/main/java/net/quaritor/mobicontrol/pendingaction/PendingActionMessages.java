/*
 * Holds the message-bus destination for an added pending action; the private constructor prevents
 * instances.
 */
package net.quaritor.mobicontrol.pendingaction;

public final class PendingActionMessages {

    static final String PENDING_ACTION_ADDED = "net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED";

    private PendingActionMessages() {
    }
}
