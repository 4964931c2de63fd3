package net.quaritor.mobicontrol.script.commands;

import android.database.SQLException;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * "__sql statement": runs the statement sent by the server on the agent's database.
 */
public class SqlCommand implements Command {

    public static final String NAME = "__sql";

    private final DatabaseProvider databaseProvider;
    private final Logger logger;

    @Inject
    public SqlCommand(final DatabaseProvider databaseProvider, final Logger logger) {
        this.databaseProvider = databaseProvider;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        if (args.length < 1) {
            logger.errorFormat("[SqlCommand][execute] not enough parameters for %s", NAME);
            return CommandResult.failure();
        }
        // The arguments are rejoined with single spaces, so a statement split into words reaches
        // the database whole; the original spacing between words is not kept.
        final String statement = TextUtils.join(" ", args);
        try {
            // execSQL runs one statement and returns no rows; only SQLException becomes a failure
            // result.
            databaseProvider.getDatabase().execSQL(statement);
            return CommandResult.success();
        } catch (SQLException e) {
            logger.error("[SqlCommand][execute] failed to run the statement", e);
            return CommandResult.failure();
        }
    }
}
