/*
 * Feature command named scan, built on the Policy bound with the @Scan annotation; all behavior
 * comes from FeatureCommand.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.Policy;

public class ScanApplyCommandHandler extends FeatureCommand {

    public static final String NAME = "scan";

    @Inject
    public ScanApplyCommandHandler(@Scan final Policy policy){
        super(policy);
    }
}
