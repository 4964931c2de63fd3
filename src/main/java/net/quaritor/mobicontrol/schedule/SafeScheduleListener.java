/*
 * Wraps a ScheduleListener so that a RuntimeException thrown by either callback is logged and
 * swallowed instead of reaching the caller, such as the receiver or executor task that invoked it.
 */
package net.quaritor.mobicontrol.schedule;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

class SafeScheduleListener implements ScheduleListener {
    private final ScheduleListener listener;
    private Logger logger;

    SafeScheduleListener(@NotNull ScheduleListener listener, @NotNull Logger logger) {
        this.listener = listener;
        this.logger = logger;
    }

    @Override
    public void onSchedule() {
        // Only RuntimeException is caught; an Error still propagates.
        try {
            listener.onSchedule();
        } catch (RuntimeException e) {
            logger.error("[SafeScheduleListener][run] - failed", e);
        }
    }

    @Override
    public void onRemove() {
        try {
            listener.onRemove();
        } catch (RuntimeException e) {
            logger.error("[SafeScheduleListener][run] - failed", e);
        }
    }

}
