package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.FeatureNames;

/**
 * "apply AntivirusProtection [wipe]": applies or wipes the antivirus configuration.
 */
public class AntivirusApplyCommandHandler extends FeatureCommand {

    /**
     * Keyed by the shared feature name; changing that constant changes the keyword used after
     * "apply".
     */
    public static final String NAME = FeatureNames.ANTIVIRUS_PROTECTION;

    @Inject
    public AntivirusApplyCommandHandler(final AntivirusProcessor processor) {
        super(processor);
    }
}
