/*
 * Script command malwarescan that asks ScanProcessor for a scan right away. Its arguments are
 * ignored. It always reports success once requestScan returns, whatever the scan's outcome;
 * findings come later through the scanner listener.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.Command;

/**
 * The malwarescan command to trigger explicit scan.
 */
public class ScanCommand implements Command {
    public static final String NAME = "malwarescan";

    private final ScanProcessor scanProcessor;
    private final Logger logger;

    @Inject
    public ScanCommand(final ScanProcessor scanProcessor, final Logger logger) {
        this.scanProcessor = scanProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        logger.debug("[ScanCommand][execute] - begin");
        scanProcessor.requestScan();
        logger.debug("[ScanCommand][execute] - end");

        return CommandResult.success();
    }
}
