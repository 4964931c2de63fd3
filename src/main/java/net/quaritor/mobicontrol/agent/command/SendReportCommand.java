/*
 * Script command that builds a debug report labelled from a string resource, submits it, and logs
 * that it was sent.
 */
package net.quaritor.mobicontrol.agent.command;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.debugreport.DebugReport;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * SendReport Command
 */
public class SendReportCommand implements Command {

    public static final String NAME = "sendreport";

    private final Logger logger;
    private final Context context;

    /**
     * Instantiate the command
     */
    @Inject
    public SendReportCommand(final Logger logger, final Context context) {
        this.logger = logger;
        this.context = context;
    }

    @Override
    public CommandResult execute(final String[] args) {

        // The arguments are never read; the report label comes from the app's string resources
        // through the injected context.
        final DebugReport debugReport = new DebugReport(context.getString(StringResourceIds.agent_debug_report));
        debugReport.submitReport();
        logger.info("[SendDebugReportCommand] Debug Report was sent to the FTP server");

        // Success is returned once submitReport returns; its outcome is not checked here, so only
        // an exception from it prevents this result.
        return CommandResult.success();
    }
}
