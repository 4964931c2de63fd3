/*
 * Signals bad schedule data, such as an unparsable settings string, an out-of-range interval or a
 * failed merge, optionally wrapping the underlying cause.
 */
package net.quaritor.schedule.connection;

import net.quaritor.mobicontrol.MobiControlException;

public class ScheduleException extends MobiControlException {
    public ScheduleException(final String message) {
        super(message);
    }

    public ScheduleException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
