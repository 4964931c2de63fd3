/*
 * Runs the auth feature command against the policy bound with @Auth and then writes an info entry
 * to the event journal. The inherited apply does the actual work, and this class only adds the log
 * step after it.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.at.commands.ApplyException;
import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class ApplyAuthSettingsHandler extends FeatureCommand {
    private final Context context;
    private final EventJournal journal;

    public static final String NAME = "auth";

    @Inject
    public ApplyAuthSettingsHandler(@Auth Policy policy, EventJournal journal, Context context) {
        super(policy);
        this.context = context;
        this.journal = journal;
    }

    @Override
    public CommandResult apply(String[] parameters) throws ApplyException {
        // If the base apply throws ApplyException, the journal line below is never written, so the
        // log records only applies that returned a result.
        CommandResult result = super.apply(parameters);
        journal.logInfo(context.getString(StringResourceIds.str_eventlog_action_auth));
        return result;
    }
}
