package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.processing.FeatureNames;
import net.quaritor.mobicontrol.processing.FeaturePolicy;
import net.quaritor.mobicontrol.processing.PolicyException;

import org.jetbrains.annotations.NotNull;

/**
 * Applies, rolls back and wipes every device feature bound for this device. One failing feature
 * does not stop the others; the failures are reported together afterwards.
 */
@Singleton
public class DeviceFeatureProcessor extends FeaturePolicy {
    private static final String TAG = "DeviceFeatureProcessor";

    private final Set<Feature> features;
    private final Logger logger;

    @Inject
    public DeviceFeatureProcessor(@NotNull final Set<Feature> features,
                                  @NotNull final AdminContext adminContext,
                                  @NotNull final Pipeline pipeline,
                                  @NotNull final Logger logger) {
        super(adminContext, pipeline);
        this.features = features;
        this.logger = logger;
    }

    @Override
    protected void doApply() throws PolicyException {
        final List<PolicyException> failures = new ArrayList<PolicyException>();
        // Every feature is tried; a failure is collected and the loop goes on to the next one.
        for (Feature feature : features) {
            try {
                feature.apply();
            } catch (FeatureException e) {
                logger.error("[" + TAG + "] failed to apply " + feature.getKeys(), e);
                failures.add(new PolicyException(FeatureNames.DEVICE_FEATURE, e));
            }
        }
        // Thrown only after all features ran: one PolicyException that wraps every collected
        // failure.
        throwIfFailed(failures);
    }

    @Override
    protected void doRollback() throws PolicyException {
        rollbackAll();
    }

    @Override
    protected void doWipe() throws PolicyException {
        // Wipe and rollback do the same thing. Each feature undoes its restriction only while it
        // is on.
        rollbackAll();
    }

    private void rollbackAll() throws PolicyException {
        final List<PolicyException> failures = new ArrayList<PolicyException>();
        for (Feature feature : features) {
            try {
                feature.rollback();
            } catch (FeatureException e) {
                logger.error("[" + TAG + "] failed to roll back " + feature.getKeys(), e);
                failures.add(new PolicyException(FeatureNames.DEVICE_FEATURE, e));
            }
        }
        throwIfFailed(failures);
    }

    private static void throwIfFailed(final List<PolicyException> failures) throws PolicyException {
        // An empty list means every feature succeeded, and nothing is thrown.
        if (!failures.isEmpty()) {
            throw new PolicyException(FeatureNames.DEVICE_FEATURE, failures);
        }
    }
}
