/*
 * A command named startconnectiondetect that passes the out-of-contact policy, injected through
 * OutOfContactQualifier, to the FeatureCommand base class.
 */
package net.quaritor.mobicontrol.outofcontact;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.at.commands.FeatureCommand;

public class StartConnectionDetectAction extends FeatureCommand {
    public static final String ACTION_NAME = "startconnectiondetect";

    @Inject
    public StartConnectionDetectAction(@OutOfContactQualifier Policy outOfContactPolicyProcessor) {
        super(outOfContactPolicyProcessor);
    }
}
