package net.quaritor.mobicontrol.util;

/**
 * Gets the ticks and the completion of a {@link Timer}.
 */
public interface TimerListener {
    /**
     * @param eventType tick or completion
     * @param remaining seconds left
     */
    void onTimerEvent(TimerEventType eventType, int remaining);
}
