package net.quaritor.mobicontrol.alert;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.at.commands.ReloadAlertSchedulesCommand;

/**
 * Alert rules: "__reloadalertschedules" reloads the rules from the "Alert" section and schedules
 * their evaluators; the stored rules are reported under "ARV".
 */
@Id("alert")
public class AlertModule extends BinderModule {

    @Override
    protected void configure() {
        bind(AlertScheduler.class).in(Singleton.class);
        // A single command instance serves every "__reloadalertschedules" call.
        getScriptCommandBinder().addBinding(ReloadAlertSchedulesCommand.RELOAD_NAME).to(ReloadAlertSchedulesCommand.class).in(Singleton.class);
        // Unscoped, so a new contributor is created for each lookup.
        getSnapshotItemBinder().addBinding(AlertSnapshotContributor.SNAPSHOT_KEY).to(AlertSnapshotContributor.class);
    }
}
