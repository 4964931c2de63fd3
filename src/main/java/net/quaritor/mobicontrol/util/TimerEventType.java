package net.quaritor.mobicontrol.util;

/**
 * What a {@link Timer} reports: a second passed, or the time ran out.
 */
public enum TimerEventType {
    /**
     * Sent only while seconds remain, so the remaining count is above zero.
     */
    TIMER_EVENT_TICK,
    /**
     * Sent once per run, with zero remaining.
     */
    TIMER_EVENT_COMPLETE
}
