/*
 * Persists the definitions update schedule and the time of the last successful update, both in the
 * Shield settings section. The schedule interval key and schedule id are handed to
 * BaseScheduleStorage. This class adds the timestamp, a disabled default schedule, and removal of
 * the timestamp on clean.
 */
package net.quaritor.mobicontrol.shield.definition;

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

public class DefinitionStorage extends BaseScheduleStorage {

    public static final String SHIELD_SECTION = "Shield";

    @Legacy
    static final SettingsKey LAST_DEFINITIONS_UPDATE = SettingsKey.forNameAndKey(SHIELD_SECTION, "LastDefUpdate");

    @Legacy
    static final SettingsKey SCHEDULE_INTERVAL = SettingsKey.forNameAndKey(SHIELD_SECTION, "DefSched");

    @Legacy
    static final String SCHEDULE_ID = DefinitionStorage.class.getCanonicalName() + ".schedule";

    @Inject
    public DefinitionStorage(final SettingsStorage settingsStorage, final Logger logger) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage, logger);
    }

    @Override
    @NotNull
    protected Schedule createDefaultSchedule() {
        // The default is a disabled schedule under the same id, so nothing runs on a timer until
        // another schedule is stored.
        return new DisabledSchedule(SCHEDULE_ID);
    }

    public @NotNull
    Date getLastDefinitionsUpdateDate() {
        // A missing value falls back to 0, so the result is the epoch rather than null, and
        // callers can always call getTime.
        final long updateTime = getSettingsStorage().getValue(LAST_DEFINITIONS_UPDATE).getLong().or(0L);
        return new Date(updateTime);
    }

    public void updateLastDefinitionsUpdateDate(@NotNull final Date lastDefinitionsUpdate) {
        getSettingsStorage().putValue(LAST_DEFINITIONS_UPDATE, SettingsValue.fromDate(lastDefinitionsUpdate));
    }

    @Override
    public void clean() {
        // Base schedule state is cleared first. Removing the timestamp as well means a later read
        // returns the epoch again.
        super.clean();
        getSettingsStorage().removeValue(LAST_DEFINITIONS_UPDATE);
    }
}
