/*
 * Keeps the quarantine-clearing schedule and the time of the last clear, both in the Shield
 * settings section. BaseScheduleStorage manages the schedule through the interval key and schedule
 * id passed to it. This class adds a disabled default schedule and the timestamp accessors.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.DisabledSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

import org.jetbrains.annotations.NotNull;

import static net.quaritor.mobicontrol.util.Preconditions2.checkNotNull;

/**
 * clean is not overridden here, so the last-clear timestamp is not removed by this class.
 */
public class QuarantineStorage extends BaseScheduleStorage {

    @Legacy
    static final SettingsKey LAST_QUARANTINE_UPDATE = SettingsKey.forNameAndKey("Shield", "LastQuarClr");

    static final SettingsKey SCHEDULE_INTERVAL = SettingsKey.forNameAndKey("Shield", "QuarClrSched");

    /**
     * Built from the class's canonical name, so moving or renaming the class changes the id of the
     * stored schedule.
     */
    static final String SCHEDULE_ID = QuarantineStorage.class.getCanonicalName() + ".schedule";

    @Inject
    public QuarantineStorage(final SettingsStorage settingsStorage, final Logger logger) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage, logger);
    }

    @Override
    @NotNull
    protected Schedule createDefaultSchedule() {
        // A disabled schedule under the same id, so no timed clearing happens until another
        // schedule is stored.
        return new DisabledSchedule(SCHEDULE_ID);
    }

    public @NotNull
    Date getLastQuarantineClearDate() {
        // A missing value falls back to 0, giving the epoch instead of null, which the snapshot
        // then reports as 0.
        final long updateTime = getSettingsStorage().getValue(LAST_QUARANTINE_UPDATE).getLong().or(0L);
        return new Date(updateTime);
    }

    public void updateLastQuarantineClearDate(final Date lastQuarantineClear) {
        // Null is checked at runtime here, so a null date fails before anything is written to
        // settings.
        checkNotNull(lastQuarantineClear, "lastQuarantineClear parameter can't be null.");
        getSettingsStorage().putValue(LAST_QUARANTINE_UPDATE, SettingsValue.fromDate(lastQuarantineClear));
    }
}
