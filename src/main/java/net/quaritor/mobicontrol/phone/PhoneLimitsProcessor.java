/*
 * apply and wipe log and submit a task to the injected Pipeline, and both tasks end in
 * applySettings. That method pushes call, SMS and data limits through PhoneLimitsManager, in that
 * order. apply reads PhoneLimitsSettings before submitting. wipe applies the all-zero noLimits
 * set, which switches each limit feature off. The reset methods skip the pipeline and call the
 * manager directly.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;

/**
 * Applies new policies for telephony limits and processes the Wipe command to remove the policies.
 */
public class PhoneLimitsProcessor implements Policy {
    private final PhoneLimitsManager phoneLimitsManager;
    private final PhoneLimitsStorage telephonyLimitStorage;
    private final Pipeline executionPipeline;
    final Logger logger;

    @Inject
    public PhoneLimitsProcessor(
            PhoneLimitsManager phoneLimitsManager,
            PhoneLimitsStorage telephonyLimitStorage,
            Pipeline executionPipeline,
            Logger logger) {
        this.phoneLimitsManager = phoneLimitsManager;
        this.telephonyLimitStorage = telephonyLimitStorage;
        this.executionPipeline = executionPipeline;
        this.logger = logger;
    }

    @Override
    public void apply() throws PolicyException {
        logger.debug("[TelephonyLimitProcessor][apply] Applying telephony limits - submit");
        // Read here, before submission, and captured as a final local for the anonymous task, so
        // storage changes made after this point do not reach this task.
        final PhoneLimitsSettings settings = telephonyLimitStorage.read();
        executionPipeline.execute(new SimpleTask<Object, PolicyException>() {

            @Override
            protected void executeInternal() throws PolicyException {
                logger.debug("[TelephonyLimitProcessor][apply] Applying telephony limits");
                applySettings(settings);
            }
        });
    }

    @Override
    public void wipe() throws PolicyException {
        logger.debug("[TelephonyLimitProcessor][wipe] Removing telelphony limites - submit");

        executionPipeline.execute(new SimpleTask<Object, PolicyException>() {

            @Override
            protected void executeInternal() throws PolicyException {
                logger.debug("[TelephonyLimitProcessor][wipe] Removing telelphony limites");
                // In noLimits every LimitValues is empty, so setCallLimits and setSmsLimits turn
                // their features off, and setDataCallLimits clears its flag and writes zeros.
                applySettings(PhoneLimitsSettings.noLimits());
            }
        });
    }

    /**
     * Rollback does not restore earlier limits; it submits the same task as wipe.
     */
    @Override
    public void rollback() throws PolicyException {
        wipe();
    }

    public void resetCallsCount() {
        phoneLimitsManager.resetCallsCount();
    }

    public void resetSmsCount() {
        phoneLimitsManager.resetSmsCount();
    }

    public void resetDataCount() {
        phoneLimitsManager.resetDataCount();
    }

    /**
     * The settings store incoming before outgoing, but the manager takes outgoing first, which
     * sets the argument order here.
     */
    final void applySettings(final PhoneLimitsSettings settings) {
        phoneLimitsManager.setCallLimits(settings.getOutgoingCallLimits(), settings.getIncomingCallLimits());
        phoneLimitsManager.setSmsLimits(settings.getOutgoingSmsLimits(), settings.getIncomingSmsLimits());
        phoneLimitsManager.setDataCallLimits(settings.getDataCallLimits());
    }
}
