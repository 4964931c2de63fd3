/*
 * Watches for gaps in queue work. Each start call stamps lastActivity, and the first call also
 * schedules a daemon timer that ticks every pulse interval. When a tick finds that more than one
 * interval has passed since the last stamp, it sends a silent disconnect command on the message
 * bus. The timer keeps ticking, so it can send again on later ticks until stop cancels it. Start
 * and stop are synchronized against each other, and after stop a later start builds a fresh timer.
 */
package net.quaritor.messaging.queue;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Requests a silent disconnect when no queue processing activity was marked within the pulse interval.<br>
 * The threads processing the queues mark the start and stop of their work.
 **/

@Singleton
public class InactivityMonitor {
    private Timer timer;
    final ConnectionSettings settings;
    final MessageBus stateMachine;
    long lastActivity;

    @Inject
    public InactivityMonitor(ConnectionSettings settings, MessageBus stateMachine) {
        this.settings = settings;
        this.stateMachine = stateMachine;
        Preconditions2.checkNotNull(stateMachine, "stateMachine parameter can't be null.");
        Preconditions2.checkNotNull(settings, "settings parameter can't be null.");
    }

    private TimerTask createTask() {
        return new TimerTask() {
            @Override
            public void run() {
                int interval = settings.getPulseInterval();
                if (System.currentTimeMillis() - lastActivity > interval) {
                    stateMachine.sendMessage(ServiceCommand.DISCONNECT_SILENT.asMessage());
                }
            }
        };
    }

    public synchronized void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public synchronized void start() {
        this.lastActivity = System.currentTimeMillis();
        if (this.timer == null) {
            int interval = this.settings.getPulseInterval();
            this.timer = new Timer(getClass().getSimpleName(), true);
            // With a 60000 ms interval, the first check comes 60 s after start, and it sends a
            // disconnect only if no start call came in the prior 60 s.
            this.timer.schedule(createTask(), interval, interval);
        }
    }
}
