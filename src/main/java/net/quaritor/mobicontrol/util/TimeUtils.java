package net.quaritor.mobicontrol.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class TimeUtils {

    /**
     * 100-ns intervals between the Windows FILETIME epoch (1601-01-01) and the Unix epoch.
     */
    private static final long FILETIME_EPOCH_OFFSET = 116444736000000000L;
    /**
     * There are 10,000 intervals of 100 ns in one millisecond.
     */
    private static final long FILETIME_UNITS_PER_MILLI = 10000L;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    public static long fileTimeToMillis(final long fileTime) {
        // Integer division drops the part below one millisecond. FILETIME_EPOCH_OFFSET maps to 0.
        return (fileTime - FILETIME_EPOCH_OFFSET) / FILETIME_UNITS_PER_MILLI;
    }

    public static long millisToFileTime(final long millis) {
        return millis * FILETIME_UNITS_PER_MILLI + FILETIME_EPOCH_OFFSET;
    }

    public static long secondsToMillis(final long seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
    }

    public static int toSeconds(final int hours, final int minutes, final int seconds) {
        // For example, 1 h 2 min 3 s gives 3723. The int overflows beyond about 596,523 hours.
        return (hours * 60 + minutes) * 60 + seconds;
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Local time in milliseconds read as UTC; zero and negative values ("not set") stay as they are.
     */
    public static long toUtcMillis(final long localMillis) {
        if (localMillis <= 0) {
            return localMillis;
        }
        // The offset is taken for this instant, so daylight saving time counts. At UTC+2,
        // 7,200,000 ms are subtracted.
        return localMillis - TimeZone.getDefault().getOffset(localMillis);
    }

    public static String formatDate(final Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII, and the default time zone is used.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public static String formatNow() {
        return formatDate(new Date(nowMillis()));
    }

    /**
     * Midnight, local time, of the given day.
     */
    public static Date startOfDay(final Date date) {
        // The calendar uses the default time zone, so midnight is local.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
