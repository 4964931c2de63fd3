/*
 * Applies time changes through the platform AlarmManager and switches automatic time sync by
 * toggling every injected settings preference. setTime and setTimeZone pass straight through, and
 * setAutoSync walks all values of the bound map.
 */
package net.quaritor.mobicontrol.timesync;

import android.app.AlarmManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.TimeUtils;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This class adjusts to core behaviour of AlarmManager
 */
public class AlarmTimeSyncManager implements TimeSyncManager {

    private final AlarmManager alarmManager;
    /**
     * Injected under the TimeSettings qualifier; only the values are used, and the keys are
     * ignored.
     */
    private final Map<String, TimeSettingsPreferences> preferences;
    private final Logger logger;

    @Inject
    public AlarmTimeSyncManager(
            AlarmManager alarmManager,
            @TimeSettings @NotNull Map<String, TimeSettingsPreferences> preferences,
            Logger logger) {
        this.alarmManager = alarmManager;
        this.preferences = preferences;
        this.logger = logger;
    }

    @Override
    public void setTime(long timeInMillis) {
        logger.debugFormat("[timesync] Time will be adjusted to: %s", TimeUtils.formatDate(new Date(timeInMillis)));
        // The value is milliseconds since the Unix epoch; the log line only formats it for
        // reading.
        alarmManager.setTime(timeInMillis);
    }

    @Override
    public void setTimeZone(String timeZoneId) {
        alarmManager.setTimeZone(timeZoneId);
    }

    @Override
    public void setAutoSync(boolean enabled) {
        for (TimeSettingsPreferences map : preferences.values()) {
            try {
                map.setEnabled(enabled);
            } catch (FeatureException e) {
                logger.error("Exception", e);
            }
        }
    }
}
