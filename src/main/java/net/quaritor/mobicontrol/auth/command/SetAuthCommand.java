/*
 * Deprecated script command that applies the policy bound under the Auth annotation and records an
 * event-journal entry when that succeeds. Any arguments are ignored.
 */
package net.quaritor.mobicontrol.auth.command;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.auth.Auth;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

/**
 * A {@link Command} that applies the auth policy.
 */
@Deprecated
public class SetAuthCommand implements Command {

    public static final String NAME = "__setauth";

    private final Context context;

    private final Policy processor;

    private final EventJournal journal;

    @Inject
    SetAuthCommand(@Auth final Policy processor,
                   final EventJournal journal,
                   final Context context) {
        this.processor = processor;
        this.context = context;
        this.journal = journal;
    }

    @Override
    public CommandResult execute(final String[] args) {

        CommandResult result;

        try {
            // Apply runs before the journal entry, so a PolicyException skips the journal and
            // reaches only the Android log.
            processor.apply();
            journal.logInfo(context.getString(StringResourceIds.str_eventlog_action_auth));
            result = CommandResult.success();
        } catch (PolicyException e) {
            // Only PolicyException is caught; other runtime exceptions from apply propagate to the
            // caller.
            Log.e("soti", String.format("[%s] [execute] - failed applying auth policy, err=%s", getClass(), e), e);
            result = CommandResult.failure();
        }

        return result;
    }

}
