/*
 * Script command that ignores its parameters, rebuilds every collection schedule through
 * CollectionEngine.reload, and reports success once reload returns. An exception from reload
 * propagates instead of producing a result.
 */
package net.quaritor.mobicontrol.collector;

import javax.inject.Inject;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

public class ReloadCollectionSchedulesCommand implements Command {

	public static final String RELOAD_COMMAND = "__reloadcollectionschedules";
	
	private final CollectionEngine engine;

    @Inject
    public ReloadCollectionSchedulesCommand(final CollectionEngine engine) {
        this.engine = engine;
    }

    @Override
    public CommandResult execute(final String[] parameters) {
        engine.reload();
        return CommandResult.success();
    }
}
