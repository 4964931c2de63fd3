package net.quaritor.mobicontrol.lockdown;

/**
 * Basic control over lockdown functionality.
 *
 */
interface LockdownControl {

    /**
     * Apply lockdown profile.
     *
     * @param profile lockdown profile
     * @throws net.quaritor.mobicontrol.lockdown.LockdownException in case of failure
     */
    void apply(LockdownProfile profile) throws LockdownException;

    /**
     * Set enabled state.
     *
     * @param enabled enabled state
     * @throws net.quaritor.mobicontrol.lockdown.LockdownException in case of failure
     */
    void setEnabled(boolean enabled) throws LockdownException;

    /**
     * Check enabled state.
     *
     * @return enabled state
     */
    boolean isEnabled();

    /**
     * Start the lockdown.
     *
     * @throws net.quaritor.mobicontrol.lockdown.LockdownException in case of failure
     */
    void start() throws LockdownException;

    /**
     * Stop the lockdown.
     *
     * @throws net.quaritor.mobicontrol.lockdown.LockdownException in case something went wrong
     */
    void stop() throws LockdownException;
}
