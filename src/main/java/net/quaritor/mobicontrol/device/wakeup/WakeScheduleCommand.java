/*
 * Script command that sets or clears the wake-up schedule through WakeUpProcessor. No arguments
 * cancel the schedule; three or more give start, end, period in seconds and an optional hold
 * timeout in seconds; one or two arguments change nothing yet still return success. Start accepts
 * now and end accepts never, both ignoring case, otherwise a dd/MM/yyyy HH:mm:ss time. A bad date
 * or number returns failure before the processor is called.
 */
package net.quaritor.mobicontrol.device.wakeup;

import com.google.inject.Inject;

import java.text.ParseException;
import java.util.Date;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.ScheduleFactory;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.OptionalParsers;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WakeScheduleCommand implements Command {
    public static final String SCHEDULE_ID = "__wake_schedule";

    private static final String NOW_KEYWORD = "now";
    private static final String NEVER_KEYWORD = "never";

    /**
     * CODE_0 to CODE_3 serve both as argument indices and as argument counts.
     */
    private static final int CODE_0 = 0;
    private static final int CODE_1 = 1;
    private static final int CODE_2 = 2;
    private static final int CODE_3 = 3;

    private static final String DATE_PATTERN = "dd/MM/yyyy HH:mm:ss";
    private static final long NEVER_OFFSET_MS = 31558464000L;
    private static final long MILLIS_PER_SECOND = 1000L;
    /**
     * Every schedule built here shares this id.
     */
    private static final String SCHEDULE_KEY = WakeScheduleCommand.class.getCanonicalName() + ".schedule";

    private final WakeUpProcessor wakeUpProcessor;
    private final Logger logger;

    @Inject
    public WakeScheduleCommand(@NotNull WakeUpProcessor wakeUpProcessor, @NotNull Logger logger) {
        this.wakeUpProcessor = wakeUpProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] args) {
        if (args.length == CODE_0) {
            this.wakeUpProcessor.cancelWakeUpSchedule();
        }
        if (args.length >= CODE_3) {
            try {
                long holdTimeout = 0L;
                if (args.length > CODE_3) {
                    // A hold timeout that is not an integer becomes 0 rather than failing; 10
                    // becomes 10 * 1000 = 10000 ms, computed in long because MILLIS_PER_SECOND is
                    // long.
                    holdTimeout = OptionalParsers.parseInteger(args[CODE_3].trim()).or(Integer.valueOf(0)).intValue() *
                            MILLIS_PER_SECOND;
                }
                ScheduleFactory wakeSchedule = buildSchedule(args);
                this.wakeUpProcessor.setWakeUpSchedule(wakeSchedule, holdTimeout);
            } catch (ParseException err) {
                logger.errorFormat("[%s] Failed executing command, err=%s", getClass().getSimpleName(), err);
                return CommandResult.failure();
            } catch (NumberFormatException err) {
                logger.errorFormat("[%s] Failed executing command, err=%s", getClass().getSimpleName(), err);
                return CommandResult.failure();
            }
        }

        return CommandResult.success();
    }

    private Date parseDate(String strDate) throws ParseException {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DATE_PATTERN);
        try {
            DateTime dateTime = dtf.parseDateTime(strDate);
            return dateTime.toDate();
        } catch (IllegalArgumentException err) {
            // Joda reports a mismatch as IllegalArgumentException; it is rethrown as
            // ParseException at offset 0, and String.valueOf keeps a null message from failing.
            throw new ParseException(String.valueOf(err.getMessage()), 0);
        }
    }

    private ScheduleFactory buildSchedule(String[] args) throws ParseException {
        long startTime;
        // The keyword test uses the untrimmed argument, while dates are trimmed before parsing.
        if (NOW_KEYWORD.equalsIgnoreCase(args[CODE_0])) {
            startTime = new Date().getTime();
        } else {
            startTime = parseDate(args[CODE_0].trim()).getTime();
        }

        long endTime;
        if (NEVER_KEYWORD.equalsIgnoreCase(args[CODE_1])) {
            // Never becomes the start time plus the fixed NEVER_OFFSET_MS.
            endTime = startTime + NEVER_OFFSET_MS;
        } else {
            endTime = parseDate(args[CODE_1].trim()).getTime();
        }

        // Period seconds become milliseconds, so 60 gives 60000; non-numeric text throws
        // NumberFormatException, which execute turns into failure.
        long period = MILLIS_PER_SECOND * Long.valueOf(args[CODE_2].trim());

        return new ScheduleFactory(SCHEDULE_KEY, startTime, endTime, period, true);
    }
}
