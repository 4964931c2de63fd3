/*
 * Persists the server's time-sync configuration in SettingsStorage and reads it back with
 * defaults. importSettings copies each known name from a KeyValueStore into its storage key: a
 * Device or Info group key, or a key parsed from a dotted TZ name. Getters convert what is stored:
 * server type and DEP sync type become enums, the sync timer goes from file time to milliseconds,
 * and intervals go from minutes to milliseconds. clearSettings removes the TZ section and the
 * individual keys.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.TimeUtils;

public class TimeSyncSettings {
    /**
     * Used when an interval is unset: 60 minutes times 60 is 3600 seconds, then converted to
     * milliseconds.
     */
    private static final long DEFAULT_INTERVAL_MINUTES = 60;
    private static final String DEVICE_GROUP = "Device";
    private static final String INFO_GROUP = "Info";
    private static final String SYNC_TIMER_NAME = "SyncTimer";
    private static final String SERVER_TYPE_NAME = "TimeSyncServerType";
    private static final String DEP_SYNC_TYPE_NAME = "DepServerTimeSyncType";
    private static final String DEFAULT_SNTP_NAME = "DefaultSNTPServer";
    private static final String SECONDARY_SNTP_NAME = "SecondarySNTPServer";
    private static final String INTERVAL_NAME = "TimeSyncInterval";
    private static final String ERROR_INTERVAL_NAME = "TimeSyncErrorInterval";
    private static final String AUTO_TIME_SYNC_NAME = "AutoTimeSync";
    private static final String TIME_SYNC_ID_NAME = "TimeSyncID";
    private static final String DST_NAME = "Dst";
    private static final String TZ_NAME = "TZ";
    private static final String TZ_BIAS_NAME = "TZ.Bias";
    private static final String TZ_STD_BIAS_NAME = "TZ.StdBias";
    private static final String TZ_STD_DATE_NAME = "TZ.StdDate";
    private static final String TZ_DST_BIAS_NAME = "TZ.DstBias";
    private static final String TZ_DST_DATE_NAME = "TZ.DstDate";
    private static final String TZ_STD_NAME_NAME = "TZ.StdName";
    private static final String TZ_DST_NAME_NAME = "TZ.DstName";

    /**
     * Precomputed keys for the values read back or cleared; the TZ name keys are parsed on each
     * call instead.
     */
    private static final SettingsKey SYNC_TIMER_KEY = SettingsKey.forNameAndKey(DEVICE_GROUP, SYNC_TIMER_NAME);
    private static final SettingsKey SERVER_TYPE_KEY = SettingsKey.forNameAndKey(INFO_GROUP, SERVER_TYPE_NAME);
    private static final SettingsKey DEP_SYNC_TYPE_KEY = SettingsKey.forNameAndKey(INFO_GROUP, DEP_SYNC_TYPE_NAME);
    private static final SettingsKey DEFAULT_SNTP_KEY = SettingsKey.forNameAndKey(INFO_GROUP, DEFAULT_SNTP_NAME);
    private static final SettingsKey SECONDARY_SNTP_KEY = SettingsKey.forNameAndKey(INFO_GROUP, SECONDARY_SNTP_NAME);
    private static final SettingsKey INTERVAL_KEY = SettingsKey.forNameAndKey(INFO_GROUP, INTERVAL_NAME);
    private static final SettingsKey ERROR_INTERVAL_KEY = SettingsKey.forNameAndKey(INFO_GROUP, ERROR_INTERVAL_NAME);

    private final SettingsStorage store;

    @Inject
    public TimeSyncSettings(final SettingsStorage settingsStorage) {
        store = settingsStorage;
    }

    /**
     * Each setting is read from the incoming store under the same name it is stored under, so the
     * server's names and the storage names must match exactly.
     */
    public void importSettings(final KeyValueStore keyValueStore) {
        importSetting(SettingsKey.forNameAndKey(DEVICE_GROUP, SYNC_TIMER_NAME), SYNC_TIMER_NAME, keyValueStore);

        importSetting(SettingsKey.forNameAndKey(INFO_GROUP, SERVER_TYPE_NAME), SERVER_TYPE_NAME, keyValueStore);

        importSetting(SettingsKey.forNameAndKey(INFO_GROUP, DEP_SYNC_TYPE_NAME), DEP_SYNC_TYPE_NAME, keyValueStore);

        importSetting(SettingsKey.forNameAndKey(INFO_GROUP, DEFAULT_SNTP_NAME), DEFAULT_SNTP_NAME, keyValueStore);

        importSetting(SettingsKey.forNameAndKey(INFO_GROUP, SECONDARY_SNTP_NAME), SECONDARY_SNTP_NAME, keyValueStore);

        importSetting(SettingsKey.forNameAndKey(INFO_GROUP, AUTO_TIME_SYNC_NAME), AUTO_TIME_SYNC_NAME, keyValueStore);

        importSetting(SettingsKey.forNameAndKey(INFO_GROUP, INTERVAL_NAME), INTERVAL_NAME, keyValueStore);

        importSetting(SettingsKey.forNameAndKey(INFO_GROUP, ERROR_INTERVAL_NAME), ERROR_INTERVAL_NAME, keyValueStore);

        importSetting(SettingsKey.forNameAndKey(INFO_GROUP, TIME_SYNC_ID_NAME), TIME_SYNC_ID_NAME, keyValueStore);

        importSetting(SettingsKey.forNameAndKey(INFO_GROUP, DST_NAME), DST_NAME, keyValueStore);

        // Dotted TZ names are parsed into keys rather than built from a group and a name.
        importSetting(SettingsKey.parse(TZ_BIAS_NAME), TZ_BIAS_NAME, keyValueStore);

        importSetting(SettingsKey.parse(TZ_STD_BIAS_NAME), TZ_STD_BIAS_NAME, keyValueStore);

        importSetting(SettingsKey.parse(TZ_STD_DATE_NAME), TZ_STD_DATE_NAME, keyValueStore);

        importSetting(SettingsKey.parse(TZ_DST_BIAS_NAME), TZ_DST_BIAS_NAME, keyValueStore);

        importSetting(SettingsKey.parse(TZ_DST_DATE_NAME), TZ_DST_DATE_NAME, keyValueStore);

        importSetting(SettingsKey.parse(TZ_STD_NAME_NAME), TZ_STD_NAME_NAME, keyValueStore);

        importSetting(SettingsKey.parse(TZ_DST_NAME_NAME), TZ_DST_NAME_NAME, keyValueStore);
    }


    /**
     * An absent name leaves the stored value unchanged, so a partial import keeps earlier values,
     * while a present one replaces the old value.
     */
    private void importSetting(final SettingsKey key, final String name, final KeyValueStore keyValueStore) {
        final String value = keyValueStore.getString(name);

        if (value != null) {
            final SettingsValue v = SettingsValue.fromString(value);
            store.putValue(key, v);
        }
    }

    public ServerType getServerType() {
        // A missing value falls back to UNKNOWN's integer, which converts back to
        // ServerType.UNKNOWN.
        final Integer serverType = store.getValue(SERVER_TYPE_KEY)
                                        .getInteger().or(ServerType.UNKNOWN.toInt());

        return ServerType.fromInt(serverType);
    }

    public long getSyncTimer() {
        // no timer from the server reads 0, which callers take as "do not set the clock" (not the file-time epoch)
        final long fileTime = store.getValue(SYNC_TIMER_KEY).getLong().or(0L);
        return fileTime == 0L ? 0L : TimeUtils.fileTimeToMillis(fileTime);
    }

    public boolean isDepTimeSyncEnabled() {
        // A missing value maps to UNKNOWN, which makes this return false.
        final TimeZoneSyncType tzSync = TimeZoneSyncType
                .fromInt(store.getValue(DEP_SYNC_TYPE_KEY).getInteger().or(TimeZoneSyncType.UNKNOWN.toInt()));

        return tzSync == TimeZoneSyncType.SYNC_TIME_ZONE_DS ||
                tzSync == TimeZoneSyncType.SYNC_TIME_ZONE_SNTP;
    }

    public String getDefaultSntpServer() {
        // Null when the server sent no default server.
        return store.getValue(DEFAULT_SNTP_KEY).getString().orNull();
    }

    public String getSecondarySntpServer() {
        return store.getValue(SECONDARY_SNTP_KEY).getString().orNull();
    }

    public long getSyncInterval() {
        // The stored value is minutes: 15 becomes 900 seconds before the conversion to
        // milliseconds.
        return TimeUtils.secondsToMillis(store.getValue(INTERVAL_KEY)
                                              .getLong().or(DEFAULT_INTERVAL_MINUTES)
                * 60);
    }

    public long getErrorInterval() {
        // Falls back to the same 60-minute default as the sync interval.
        return TimeUtils.secondsToMillis(store.getValue(ERROR_INTERVAL_KEY)
                                              .getLong().or(DEFAULT_INTERVAL_MINUTES)
                * 60);
    }

    public String getStdTimeZoneName() {
        // Null when no standard time zone name is stored; the key is rebuilt from the dotted name
        // on each call.
        return store.getValue(SettingsKey.parse(TZ_STD_NAME_NAME)).getString().orNull();
    }

    public String getDstTimeZoneName() {
        return store.getValue(SettingsKey.parse(TZ_DST_NAME_NAME)).getString().orNull();
    }

    public void clearSettings() {
        // The whole TZ section is dropped in one call, while the other keys are removed one by
        // one.
        store.removeSection(TZ_NAME);
        store.removeValue(SYNC_TIMER_KEY);
        store.removeValue(SERVER_TYPE_KEY);
        store.removeValue(DEP_SYNC_TYPE_KEY);
        store.removeValue(ERROR_INTERVAL_KEY);
        store.removeValue(INTERVAL_KEY);
        store.removeValue(SECONDARY_SNTP_KEY);
        store.removeValue(DEFAULT_SNTP_KEY);
    }
}
