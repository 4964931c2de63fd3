/*
 * Apply command named "Browser" that hands its Policy, the one marked with BrowserBinding, to
 * FeatureCommand.
 */
package net.quaritor.mobicontrol.browser;

import javax.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.Policy;

public class BrowserCommand extends FeatureCommand {
    public static final String NAME = "Browser";

    @Inject
    public BrowserCommand(@BrowserBinding Policy policy) {
        super(policy);
    }
}
