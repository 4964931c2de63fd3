/*
 * Reacts to a bus message on the device-ready topic by handing a task to a pipeline. The task
 * builds a map from the logging settings and pushes it into the logger, then posts the LOAD_CONFIG
 * service command on the message bus. The settings are read when the task runs, not when load is
 * called.
 */
package net.quaritor.mobicontrol.logconfig;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

/**
 * Loads logging configuration off the caller's thread and then tells the service controller that
 * the configuration is ready to load. Runs each time the device configuration has been received.
 */
@SubscriberMarker
public class ConfigLoader {

    /**
     * Source of the map passed to the logger; it is rebuilt from storage on each run of the task.
     */
    final LogSettings logSettings;
    final MessageBus statusReporter;
    final Logger configStore;
    private final Pipeline taskRunner;

    /**
     * All four collaborators are supplied by injection and stored unchanged; nothing runs until
     * load is called.
     */
    @Inject
    public ConfigLoader(@NotNull final LogSettings logSettings, @NotNull final MessageBus statusReporter,
                        @NotNull final Pipeline taskRunner, @NotNull final Logger configStore) {

        this.logSettings = logSettings;
        this.statusReporter = statusReporter;
        this.taskRunner = taskRunner;
        this.configStore = configStore;
    }

    /**
     * Called by the message bus for the subscribed topic; it does no settings work itself, since
     * all of that happens inside the submitted task.
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void load() {
        taskRunner.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                configStore.applyContext(logSettings.toMap());
                // Reached only if applyContext did not throw, so the command is never sent before
                // the logging context has been applied.
                statusReporter.sendMessage(ServiceCommand.LOAD_CONFIG.asMessage());
            }
        });
    }
}
