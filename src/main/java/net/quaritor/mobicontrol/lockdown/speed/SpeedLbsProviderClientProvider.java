/*
 * Guice provider that builds a SpeedLbsProviderClient from injected dependencies; every get or
 * create call returns a new client with its own speed-mode state.
 */
package net.quaritor.mobicontrol.lockdown.speed;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.schedule.Clock;
import net.quaritor.mobicontrol.script.ExecutorQualifier;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

public class SpeedLbsProviderClientProvider implements Provider {

    private final Clock scheduler;
    private final LockdownStorage settings;
    /**
     * scheduler is the Clock and eventBus is the Logger handed to each client; the client
     * constructor takes Clock, LockdownStorage, Logger, DeviceEnvironment and executor in that
     * order.
     */
    private final Logger eventBus;
    private final DeviceEnvironment fileManager;
    private final ScriptFileExecutor scriptRunner;

    @Inject
    public SpeedLbsProviderClientProvider(Clock scheduler, LockdownStorage settings, Logger eventBus, DeviceEnvironment fileManager, @ExecutorQualifier ScriptFileExecutor scriptRunner) {
        this.scheduler = scheduler;
        this.settings = settings;
        this.eventBus = eventBus;
        this.fileManager = fileManager;
        this.scriptRunner = scriptRunner;
    }

    @Override
    public Object get() {
        return create();
    }

    public SpeedLbsProviderClient create() {
        return new SpeedLbsProviderClient(scheduler, settings, eventBus, fileManager, scriptRunner);
    }
}
