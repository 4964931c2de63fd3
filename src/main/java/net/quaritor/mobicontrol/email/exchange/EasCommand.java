/*
 * Registers the "eas" feature command type, handing the injected email policy processor to the
 * FeatureCommand base without adding any behavior of its own.
 */
package net.quaritor.mobicontrol.email.exchange;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.email.EmailPolicyProcessor;

import org.jetbrains.annotations.NotNull;

public class EasCommand extends FeatureCommand {
    public static final String TYPE_EAS = "eas";

    @Inject
    public EasCommand(@NotNull final EmailPolicyProcessor emailPolicyProcessor) {
        super(emailPolicyProcessor);
    }
}
