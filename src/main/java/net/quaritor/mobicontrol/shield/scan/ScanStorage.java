/*
 * Keeps the scan schedule and the last scan time in settings storage. It hands the Shield
 * ScanSched key and the schedule id to BaseScheduleStorage, adds its own LastScan value, and
 * supplies a disabled default schedule.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.schedule.DisabledSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

import org.jetbrains.annotations.NotNull;

public class ScanStorage extends BaseScheduleStorage {

    @Legacy
    final static SettingsKey LAST_SCAN = SettingsKey.forNameAndKey("Shield", "LastScan");
    @Legacy
    final static SettingsKey SCHEDULE_INTERVAL = SettingsKey.forNameAndKey("Shield", "ScanSched");
    @Legacy
    final static String SCHEDULE_ID = ScanStorage.class.getCanonicalName() + ".schedule";

    @Inject
    public ScanStorage(final SettingsStorage settingsStorage, final Logger logger) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage, logger);
    }

    @NotNull
    @Override
    protected Schedule createDefaultSchedule() {
        // The default schedule is a DisabledSchedule with the same id, so no scan is scheduled
        // until a schedule is set.
        return new DisabledSchedule(SCHEDULE_ID);
    }

    @NotNull
    public Date getLastScanDate() {
        // A missing value reads as 0, so before the first recorded scan this returns Date(0), the
        // epoch, and ScanItem reports 0.
        final long time = getSettingsStorage().getValue(LAST_SCAN).getLong().or(0L);
        return new Date(time);
    }

    public void updateLastScanDate(final Date lastScanDate) {
        Preconditions2.checkNotNull(lastScanDate, "lastScanDate parameter can't be null.");
        getSettingsStorage().putValue(LAST_SCAN, SettingsValue.fromDate(lastScanDate));
    }
}
