/*
 * Scheduler callback for the wake schedule: each firing acquires the processor's wake lock for the
 * current hold timeout, and removal releases it. The timeout is read from WakeUpProcessor at each
 * firing, so the latest value applies.
 */
package net.quaritor.mobicontrol.device.wakeup;

import net.quaritor.mobicontrol.schedule.ScheduleListener;

/**
 * Implementation of {@link ScheduleListener}.
 */
final class WakeScheduleListener implements ScheduleListener {
    final WakeUpProcessor processor;

    WakeScheduleListener(WakeUpProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onSchedule() {
        this.processor.logger.debug("[WakeScheduleListener][onSchedule] - begin");

        this.processor.wakeLockController.acquire(computeWakeTimeout());

        this.processor.logger.debug("[WakeScheduleListener][onSchedule] - end");
    }

    @Override
    public void onRemove() {
        this.processor.logger.debug("[WakeScheduleListener][onRemove] - begin");
        this.processor.wakeLockController.release();
        this.processor.logger.debug("[WakeScheduleListener][onRemove] - end");
    }

    // Hold timeout, falling back to 5 s when unset and capped at 20 s.
    private long computeWakeTimeout() {
        // For example 0 gives 5000 ms, 8000 stays 8000 ms and 30000 is capped to 20000 ms.
        long holdTimeout = this.processor.holdTimeout > 0L ? this.processor.holdTimeout : 5000L;
        return holdTimeout <= 20000L ? holdTimeout : 20000L;
    }
}
