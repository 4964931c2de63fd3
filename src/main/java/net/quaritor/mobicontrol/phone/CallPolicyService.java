package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.FeatureNames;

/**
 * Script command {@code apply callpolicy [wipe]}.
 */
public class CallPolicyService extends FeatureCommand {
    public static final String CALL_POLICY_NAME = FeatureNames.CALL_POLICY;

    @Inject
    public CallPolicyService(final CallPolicyProcessor processor) {
        super(processor);
    }
}
