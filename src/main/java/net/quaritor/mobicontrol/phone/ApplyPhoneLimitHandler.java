/*
 * Exposes the Policy bound under the PhoneLimits qualifier as a FeatureCommand named PhoneLimits,
 * with no behaviour of its own.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.at.commands.FeatureCommand;

public class ApplyPhoneLimitHandler extends FeatureCommand {
    public static final String NAME = "PhoneLimits";

    @Inject
    public ApplyPhoneLimitHandler(@PhoneLimits Policy policy) {
        super(policy);
    }

}
