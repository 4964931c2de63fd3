/*
 * Feature command named MdmLog, built on the Policy that Guice injects under @LogQualifier.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.Policy;

import org.jetbrains.annotations.NotNull;

public class MdmLogger extends FeatureCommand {

    public static final String NAME = "MdmLog"; // NON-NLS

    @Inject
    public MdmLogger(@LogQualifier @NotNull Policy policy) {
        super(policy);
    }
}
