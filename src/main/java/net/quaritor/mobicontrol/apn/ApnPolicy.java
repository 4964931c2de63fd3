package net.quaritor.mobicontrol.apn;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.Policy;

/**
 * Feature command that enforces APN settings through the qualified policy processor.
 */
public class ApnPolicy extends FeatureCommand {
    /**
     * Used as the policy name in every PolicyException raised for APN settings.
     */
    public static final String NAME = "apn";

    @Inject
    public ApnPolicy( @ProcessorQualifier final Policy processor ) {
        super( processor );
    }
}
