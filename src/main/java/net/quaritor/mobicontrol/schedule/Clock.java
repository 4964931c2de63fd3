/*
 * Supplies the current wall-clock time in epoch milliseconds for scheduling.
 */
package net.quaritor.mobicontrol.schedule;

public class Clock {

    public long now() {
        return System.currentTimeMillis();
    }
}
