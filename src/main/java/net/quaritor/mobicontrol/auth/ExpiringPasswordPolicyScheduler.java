package net.quaritor.mobicontrol.auth;

import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.policy.PolicyChecker;
import net.quaritor.mobicontrol.policy.PolicyScheduler;

/**
 * Schedules password expiration warnings.
 * <p/>
 * It has different levels of warning interval based on number of days
 * until password expiration.
 * <p/>
 * E.g. it shows warning every day after some point, then
 * more often once the password becomes closer to expiration.
 * <p/>
 * Here follows an example of by-default settings:
 * 7,3,1,86400000,7200000,900000
 * The date ranges are: 7 days, 3 days, 1 days
 * The respective intervals are: 86400000 (1 day), 7200000 (2 hours), 900000 (15 minutes)
 * <p/>
 * What it means is that from 7 days before expiration it will show warning every day.
 * Then, when fewer than 3 days are left for password expiration - it will show warning once every 2 hours.
 * And later, when at most a day is left, the interval shrinks to 15 minutes.
 */
public class ExpiringPasswordPolicyScheduler implements PolicyScheduler {
    /**
     * Format is three day thresholds followed by three intervals in milliseconds, in LIGHT,
     * MEDIUM, HARD order; parseIntervals relies on exactly this layout.
     */
    private static final String DEFAULT_SCHEDULE = "7,3,1,86400000,7200000,900000";

    private static final int INITIAL_INTERVAL = 1 * 24 * 60 * 60 * 1000; // 1 days in milliseconds

    private static final String POLICY_CHECK = "policy";
    private static final String INTERVALS_KEY = "PWD_INT";

    private long lastShown;
    private final SettingsStorage settingsStorage;
    final PasswordExpirationManager expirationManager;

    private final int[] dateRanges = new int[3];
    private final int[] intervals = new int[3];
    private String warningIntervals;
    private int annoyInterval = INITIAL_INTERVAL;
    private PolicyChecker policyChecker;
    private final AdminContext adminContext;
    private final Logger logger;

    public static final int LIGHT_WARNING = 0;
    public static final int MEDIUM_WARNING = 1;
    public static final int HARD_WARNING = 2;

    private static final int ONE_DAY = 1 * 24 * 60 * 60 * 1000;
    private static final int ONE_MINUTE = 1 * 60 * 1000;

    @Inject
    public ExpiringPasswordPolicyScheduler(final SettingsStorage settingsStorage,
                                           final PasswordExpirationManager expirationManager,
                                           final AdminContext adminContext,
                                           final Logger logger) {
        this.settingsStorage = settingsStorage;
        this.expirationManager = expirationManager;
        this.adminContext = adminContext;
        this.logger = logger;
    }

    @Override
    public void init(final PolicyChecker policyChecker) {
        this.policyChecker = policyChecker;
        // read last shown settings from storage
        readValuesFromStorage(settingsStorage, policyChecker);

        // init warning intervals
        parseIntervals(warningIntervals);
    }

    @Override
    public long getNextTime() {
        // calculate annoy interval based on whether about to expire, expiring or long time in the future
        updateAnnoyInterval(daysToExpire());

        // next time is the last shown time + interval
        logger.debugFormat("[ExpiringPasswordPolicyScheduler] getNextTime() %s", annoyInterval);
        // Persisting lastShown here keeps it across restarts, but it is an elapsedRealtime value,
        // which restarts from zero on reboot.
        settingsStorage.putValue(SettingsKey.forNameAndKey(POLICY_CHECK, policyChecker.getAction()), SettingsValue.fromLong(lastShown));
        final long currentTime = SystemClock.elapsedRealtime();
        long nextShow = lastShown + annoyInterval;
        // If the computed time has already passed, schedule one minute from now instead of firing
        // immediately; e.g. lastShown 0, interval 900000, now 2000000 gives 2060000.
        if (nextShow < currentTime) {
            nextShow = currentTime + ONE_MINUTE;
        }
        return nextShow;
    }

    @Override
    public void resetInterval() {
        lastShown = SystemClock.elapsedRealtime();
    }

    public void setLastShown(final long lastShown) {
        this.lastShown = lastShown;
    }

    /**
     * This is the first day threshold of the schedule, 7 with the default settings.
     */
    public int getNumberOfDaysToStartWarningBeforeExpiration() {
        return dateRanges[0];
    }

    private void readValuesFromStorage(SettingsStorage settingsStorage, PolicyChecker policyChecker) {
        lastShown = settingsStorage.getValue(SettingsKey.forNameAndKey(POLICY_CHECK, policyChecker.getAction())).
                getLong().or(SystemClock.elapsedRealtime());
        final long now = SystemClock.elapsedRealtime();
        if (lastShown > now) {
            lastShown = now;
        }

        warningIntervals = settingsStorage.getValue(SettingsKey.forNameAndKey(POLICY_CHECK, INTERVALS_KEY)).getString().
                or(DEFAULT_SCHEDULE);

        logger.debugFormat("[ExpiringPasswordPolicyScheduler] readValuesFromStorage() lastShown %s", lastShown);
    }

    /**
     * Days at or above dateRanges[1] get the light interval; with defaults, 3 days or more is
     * daily, 2 days is every 2 hours, and 1 day or fewer is every 15 minutes.
     */
    private void updateAnnoyInterval(int daysUntilExpiration) {
        if (daysUntilExpiration < dateRanges[MEDIUM_WARNING]) {
            if (daysUntilExpiration > dateRanges[HARD_WARNING]) {
                annoyInterval = intervals[MEDIUM_WARNING];
            } else {
                annoyInterval = intervals[HARD_WARNING];
            }
        } else {
            // In the light range lastShown is moved to now, so the next warning is a full light
            // interval away.
            annoyInterval = intervals[LIGHT_WARNING];
            lastShown = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Runs with admin rights; if the call cannot run, the default Integer.MAX_VALUE is returned,
     * which lands in the light range.
     */
    private Integer daysToExpire() {
        return adminContext.execute(new BaseAdminRunnableWithResult<Integer, RuntimeException>(Integer.MAX_VALUE, "ExpiringPasswordPolicyScheduler.daysToExpire") {
            @Override
            public Integer run() {
                return expirationManager.daysToExpire();
            }
        });
    }

    /**
     * Requires at least six comma-separated integers; fewer parts throw
     * ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
     */
    private void parseIntervals(String warningIntervals) {
        String[] parts = warningIntervals.split(",");

        dateRanges[LIGHT_WARNING] = Integer.parseInt(parts[0]);
        dateRanges[MEDIUM_WARNING] = Integer.parseInt(parts[1]);
        dateRanges[HARD_WARNING] = Integer.parseInt(parts[2]);

        intervals[LIGHT_WARNING] = Integer.parseInt(parts[3]);
        intervals[MEDIUM_WARNING] = Integer.parseInt(parts[4]);
        intervals[HARD_WARNING] = Integer.parseInt(parts[5]);
    }
}
