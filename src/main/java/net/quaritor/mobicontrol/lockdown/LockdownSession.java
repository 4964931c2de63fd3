package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;

/**
 * Control kiosk lockdown state.
 *
 */
public interface LockdownSession extends Policy {

    /**
     * Activate lockdown.
     *
     * @throws net.quaritor.mobicontrol.lockdown.LockdownException in case of failure
     */
    void activate() throws LockdownException;

    /**
     * Apply lockdown profile.
     *
     * @param profile lockdown profile
     * @throws net.quaritor.mobicontrol.lockdown.LockdownException in case of failure
     */
    void applyProfile(LockdownProfile profile) throws LockdownException;

    /**
     * Re-apply current profile.
     *
     * @throws PolicyException in case of failure
     */
    void refresh() throws PolicyException;

    /**
     * Check if Lockdown is active.
     *
     * @return true if active
     */
    boolean isActive();

    /**
     * Deactivate lockdown.
     *
     * @throws net.quaritor.mobicontrol.lockdown.LockdownException in case of failure
     */
    void deactivate() throws LockdownException;
}
