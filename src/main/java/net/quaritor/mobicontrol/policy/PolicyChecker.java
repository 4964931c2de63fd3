package net.quaritor.mobicontrol.policy;

import android.content.Context;

/**
 * Performs check if certain policy is accepted.
 */
public interface PolicyChecker {
    /**
     * Checks if policy is accepted.
     * @return true - when policy is accepted, false - otherwise.
     */
    boolean isPolicyAccepted();

    /**
     * Adds action that should give user a reaction
     * @param context - context
     * @throws PolicyActionException when failed to add pending action
     */
    void addPendingAction(final Context context) throws PolicyActionException;

    /**
     * Checks if user action is pending
     * @return - true when user action is pending, false - otherwise
     */
    boolean isUserActionPending();

    /**
     * Intent action to send the user action in
     * @return - non null string action
     */
    String getAction();

    /**
     * @return - Scheduler that will define when next check should happen.
     */
    PolicyScheduler getScheduler();
}
