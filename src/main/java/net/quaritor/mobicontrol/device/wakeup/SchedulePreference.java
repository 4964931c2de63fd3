/*
 * Persists at most one wake schedule and its hold timeout in the private WakeUpSchedule
 * preferences so WakeUpProcessor can restore it after a restart. saveSchedule clears the whole
 * file before writing, so saving null or an id-less schedule erases everything; readSchedule
 * treats a missing or empty ID as no schedule. All methods synchronize on this instance.
 */
package net.quaritor.mobicontrol.device.wakeup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.quaritor.mobicontrol.schedule.ScheduleFactory;

/**
 * Wake up schedule storage.
 *
 */
final class SchedulePreference {
    private static final String PREFERENCE_NAME = "WakeUpSchedule";
    final WakeUpProcessor wakeUpProcessor;

    SchedulePreference(final WakeUpProcessor wakeUpProcessor) {
        this.wakeUpProcessor = wakeUpProcessor;
    }

    synchronized ScheduleFactory readSchedule() {
        SharedPreferences preferences = this.wakeUpProcessor.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        ScheduleFactory scheduledWake = null;
        if (TextUtils.isEmpty(preferences.getString("ID", ""))) {
            this.wakeUpProcessor.logger.debug("[WakeUpProcessor][SchedulePreference$readSchedule] Empty preference encountered!");
        }
        else {
            // Missing time fields read as 0; the ID check above is the only validation.
            scheduledWake = new ScheduleFactory(preferences.getString("ID", ""),
                    preferences.getLong("StartTime", 0L),
                    preferences.getLong("EndTime", 0L),
                    preferences.getLong("Period", 0L), true);
        }

        return scheduledWake;
    }

    synchronized long readHoldTimeout() {
        // Falls back to 5000 ms when no value is stored, including right after a schedule was
        // cleared.
        return this.wakeUpProcessor.context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE).getLong("HoldTimeout", 5000L);
    }

    synchronized void saveSchedule(ScheduleFactory wakeSchedule, long holdTimeout) {
        SharedPreferences preferences = this.wakeUpProcessor.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();

        if (wakeSchedule != null && !TextUtils.isEmpty(wakeSchedule.getId())) {
            edit.putString("ID", wakeSchedule.getId());
            edit.putLong("StartTime", wakeSchedule.getStartTime());
            edit.putLong("EndTime", wakeSchedule.getEndTime());
            edit.putLong("Period", wakeSchedule.getPeriod());
            edit.putLong("HoldTimeout", holdTimeout);
        }
        // commit writes synchronously; its success flag is not checked.
        edit.commit();
    }


}
