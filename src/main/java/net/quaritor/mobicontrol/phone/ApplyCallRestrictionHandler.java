/*
 * Exposes the Policy bound under the CallRestriction qualifier as a FeatureCommand named
 * CallRestriction, leaving all command behaviour to FeatureCommand.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.at.commands.FeatureCommand;

public class ApplyCallRestrictionHandler extends FeatureCommand {
    public static final String NAME = "CallRestriction";

    @Inject
    public ApplyCallRestrictionHandler(@CallRestriction Policy policy) {
        super(policy);
    }
}
