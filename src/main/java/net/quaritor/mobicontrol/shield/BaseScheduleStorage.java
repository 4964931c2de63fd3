/*
 * Reads a Schedule stored as text under one settings key. It parses the text with the schedule id
 * given at construction and falls back to a subclass default when the text is missing or cannot be
 * parsed. Subclasses fix the key and id and implement createDefaultSchedule, and clean deletes the
 * stored text so the next read yields the default.
 */
package net.quaritor.mobicontrol.shield;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleFactory;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 * Base Storage for Schedule.
 */
public abstract class BaseScheduleStorage {

    private final SettingsKey scheduleIntervalKey;
    private final String scheduleId;
    private final SettingsStorage settingsStorage;
    private final Logger logger;

    protected BaseScheduleStorage(final SettingsKey scheduleIntervalKey,
                                  final String scheduleId,
                                  final SettingsStorage settingsStorage,
                                  final Logger logger) {
        // Only the key and id are checked here; the id must be non-empty because it is passed to
        // ScheduleFactory.parse on every read.
        Preconditions2.checkNotNull(scheduleIntervalKey, "scheduleIntervalKey parameter can't be null.");
        Preconditions2.checkNotNullOrEmpty(scheduleId, "scheduleId parameter can't be null or empty.");
        this.scheduleIntervalKey = scheduleIntervalKey;
        this.scheduleId = scheduleId;
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }


    /**
     * Returns the schedule stored under the interval key, or the subclass default when nothing is
     * stored or the stored string does not parse (the parser then gives null).
     */
    public Schedule getSchedule() {
        logger.debugFormat("[%s][getUpdateSchedule] - begin", getClass().getCanonicalName());

        String scheduleString = settingsStorage.getValue(this.scheduleIntervalKey).getString().orNull();
        logger.debugFormat("[%s][getUpdateSchedule] - scheduleString: %s", getClass().getCanonicalName(), scheduleString);
        final Schedule parsed = (scheduleString == null) ? null : ScheduleFactory.parse(scheduleId, scheduleString);
        final Schedule schedule = (parsed == null) ? createDefaultSchedule() : parsed;

        logger.debugFormat("[%s][getUpdateSchedule] - end - %s", getClass().getCanonicalName(), schedule);

        return schedule;
    }

    /**
     * Removes only the interval key, so a later getSchedule finds no string and returns
     * createDefaultSchedule().
     */
    public void clean() {
        settingsStorage.removeValue(this.scheduleIntervalKey);
    }

    /**
     * Must not return null, because getSchedule returns it unchanged whenever nothing usable is
     * stored.
     */
    @NotNull
    protected abstract Schedule createDefaultSchedule();

    @NotNull
    protected SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }
}
