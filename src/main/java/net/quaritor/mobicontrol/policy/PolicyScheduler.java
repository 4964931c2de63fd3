package net.quaritor.mobicontrol.policy;

/**
 * Interface to schedule policy checks.
 */
public interface PolicyScheduler {
    /**
     * Should be called to communicate with policy checker. Policy checker is required to init any persistence logic should it be required.
     * @param policyChecker - payload
     */
    void init(final PolicyChecker policyChecker);

    /**
     * Returns time in which next check could happen
     * @return - time
     */
    long getNextTime();

    /**
     * When policy is successfully set, interval between checks can be reset to default.
     */
    void resetInterval();
}
