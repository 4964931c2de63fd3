/*
 * Reads the connection mode and the indexed schedule entries from settings storage. The injected
 * parser turns each entry string into a ConnectionScheduleItem, and resetConnectionMode writes the
 * mode back to 0.
 */
package net.quaritor.schedule.connection;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScheduleSettings {
    private final SettingsStorage settings;
    private final ConnectionScheduleItemParser parser;

    @Inject
    public ScheduleSettings(@NotNull final SettingsStorage settings,
                            @NotNull final ConnectionScheduleItemParser parser) {
        this.settings = settings;
        this.parser = parser;
    }

    public List<ConnectionScheduleItem> loadSchedules() throws ScheduleException {
        List<ConnectionScheduleItem> connectionScheduleItems = new ArrayList<>();
        int index = 1;
        ConnectionScheduleItem schedule;
        // Reads indexes 1, 2, 3 and onward until the first missing entry, so a gap ends the list:
        // with entries 1, 2 and 4, only two items load. One unparsable entry aborts the whole load
        // with ScheduleException.
        while ((schedule = loadSchedule(index)) != null) {
            connectionScheduleItems.add(schedule);
            index ++;
        }
        return connectionScheduleItems;
    }

    public boolean isPersistentConnMode() {
        // Mode values in use: 0 stay connected (the default, also what a schedule error falls back
        // to), 1 schedule, 2 connect only on request (the connection manager disconnects on each
        // update); a missing setting reads as 0.
        return getConnectionMode() == 2;
    }

    public int getConnectionMode() {
        return settings.getValue(SettingsKey.parse("Comm.ConnMode")).getInteger().or(0);
    }

    void resetConnectionMode() {
        // This is package-private and is called by ConnectionScheduleManager when a schedule
        // cannot be used.
        settings.putValue(SettingsKey.parse("Comm.ConnMode"), SettingsValue.fromInt(0));
    }

    @Nullable
    private ConnectionScheduleItem loadSchedule(final int index) throws ScheduleException {
        SettingsKey scheduleKey = SettingsKey.forNameAndKey("Schedules", "Schd").withIndex(index);
        Optional<String> scheduleString = settings.getValue(scheduleKey).getString();
        // A null result is the end-of-list signal for loadSchedules.
        return scheduleString.isPresent() ? parser.parse(scheduleString.get()) : null;
    }
}
