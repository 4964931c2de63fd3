/*
 * Loads a rule's collection schedule text from settings and builds a Schedule whose id is distinct
 * for each rule and item.
 */
package net.quaritor.mobicontrol.collector;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleFactory;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.Nullable;

/**
 * Facade used to abstract loading {@link net.quaritor.mobicontrol.schedule.Schedule} schedule from the {@link net.quaritor.mobicontrol.settings.SettingsStorage}.
 */
public class CollectionScheduleStore {

    private static final String KEY_PREFIX = SettingsStorage.class.getCanonicalName() + ".";

    private final SettingsStorage settings;

    @Inject
    public CollectionScheduleStore(final SettingsStorage settingsStorage) {
        Preconditions2.checkNotNull(settingsStorage, "settingsStorage parameter can't be null.");
        this.settings = settingsStorage;
    }

    @Nullable
    public Schedule loadSchedule(final int scheduleId, final int ruleId, final int itemId, final String section) {
        // The schedule text is stored in the given section under S plus the schedule id, for
        // example S2. A missing value returns null, which makes the parser return an empty group
        // for the rule.
        final String value = settings.getValue(settingKey(scheduleId, section)).getString().orNull();
        return value == null ? null : createSchedule(ruleId, value, itemId);
    }

    private static Schedule createSchedule(final int ruleId, final String value, final int itemId) {
        // A schedule text that is stored but empty fails this check instead of returning null.
        Preconditions2.checkNotNullOrEmpty(value, "value parameter can't be null or empty.");
        return ScheduleFactory.createSchedule(buildKey(ruleId, itemId), value);
    }

    @Legacy
    static SettingsKey settingKey(final int index, final String section) {
        return SettingsKey.forNameAndKey(section, "S" + String.valueOf(index));
    }

    @Legacy
    static String buildKey(final int ruleId, final int itemId) {
        return KEY_PREFIX + ruleId + "." + itemId;
    }
}
