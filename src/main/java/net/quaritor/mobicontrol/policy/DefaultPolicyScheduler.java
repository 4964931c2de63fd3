/*
 * Computes when the next policy check should fire and shortens the wait each time. init loads the
 * checker's last interval from the "policy" settings section, keyed by the checker's action. Each
 * getNextTime call cuts the interval by one minute, stores it back and adds it to the
 * elapsed-realtime clock. init must run before getNextTime, which uses the checker to build the
 * key.
 */
package net.quaritor.mobicontrol.policy;

import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Default implementation of policy schedule. will start with same interval as it was initially, on shorter time intervals it will increase
 * the annoy time.
 */
public class DefaultPolicyScheduler implements PolicyScheduler {
    private static final String STORAGE_SECTION = "policy";
    static final int INTERVAL_STEP = 60 * 1000;
    private static final int MIN_INTERVAL = INTERVAL_STEP;
    /**
     * 15 minutes in milliseconds, which is 900000.
     */
    static final int DEFAULT_INTERVAL = 15 * INTERVAL_STEP;

    private final SettingsStorage storage;
    private final Logger logger;
    private PolicyChecker policyChecker;
    private int interval = DEFAULT_INTERVAL;

    @Inject
    public DefaultPolicyScheduler(final SettingsStorage storage, final Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public void init(final PolicyChecker policyChecker) {
        this.policyChecker = policyChecker;
        interval = storage.getValue(SettingsKey.forNameAndKey(STORAGE_SECTION, policyChecker.getAction())).getInteger().or(DEFAULT_INTERVAL);
    }

    @Override
    public long getNextTime() {
        // The interval drops before it is used, so starting from the default the first wait is 14
        // minutes, then 13, reaching the one-minute floor after 14 calls.
        adjustInterval();
        storage.putValue(SettingsKey.forNameAndKey(STORAGE_SECTION, policyChecker.getAction()), SettingsValue.fromInt(interval));
        final long nextTime = SystemClock.elapsedRealtime() + interval;
        logger.debugFormat("[DefaultPolicyScheduler][getNextTime] annoy interval - %s, next time - %s", interval, nextTime);
        return nextTime;
    }

    @Override
    public void resetInterval() {
        logger.debug("[DefaultPolicyScheduler][resetInterval]");
        // Only the field changes; the stored value is overwritten on the next getNextTime call,
        // with the default already lowered by one step.
        interval = DEFAULT_INTERVAL;
    }

    void adjustInterval() {
        // A stored interval already at or below one minute is left as it is.
        if (interval > MIN_INTERVAL) {
            interval = interval - INTERVAL_STEP;
            if (interval < MIN_INTERVAL) {
                interval = MIN_INTERVAL;
            }
        }
    }
}
