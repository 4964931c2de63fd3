package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.FeatureNames;

/**
 * "apply WebFilter [wipe]": applies or wipes the web filter configuration.
 */
public class WebfilterApplyCommandHandler extends FeatureCommand {

    /**
     * The command is keyed by the feature name, so renaming the feature also renames the command.
     */
    public static final String NAME = FeatureNames.WEB_FILTER;

    @Inject
    public WebfilterApplyCommandHandler(final WebfilterProcessor processor) {
        // Applying and wiping are both left to the processor through FeatureCommand.
        super(processor);
    }
}
