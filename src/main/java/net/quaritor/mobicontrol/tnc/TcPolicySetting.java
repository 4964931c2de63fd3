/*
 * Passes the injected TcProcessor to the FeatureCommand base; POLICY_NAME holds the policy name
 * TC.
 */
package net.quaritor.mobicontrol.tnc;

import javax.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;

/**
 * Feature command for the T&C policy.
 */
public class TcPolicySetting extends FeatureCommand {
    static final String POLICY_NAME = "TC";

    @Inject
    public TcPolicySetting(TcProcessor processor) {
        super(processor);
    }
}
