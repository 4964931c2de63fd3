/*
 * Bridges a Scheduler run to the message bus. Each time its schedule fires, it synchronously sends
 * the one ServiceCommand it was created with, and it does nothing when removed.
 */
package net.quaritor.schedule.connection;

import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;

import org.jetbrains.annotations.NotNull;

class ScheduleEventListener implements ScheduleListener {

    private final MessageBus messageSender;
    private final ServiceCommand event;

    ScheduleEventListener(@NotNull final MessageBus messageSender,
                          @NotNull final ServiceCommand event) {
        this.messageSender = messageSender;
        this.event = event;
    }

    @Override
    public void onSchedule() {
        messageSender.sendMessage(event.asMessage());
    }

    @Override
    public void onRemove() {
        // nothing to do
    }
}
