package net.quaritor.mobicontrol.geofence;

import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.OptionalParsers;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstracts access to geofence settings stored in portable storage.
 */
public class GeofenceSettingStorage {

    public static final String SCHEDULE_NAME_PREFIX = "S_Android";

    public static final String DECIMAL_PATTERN = "###.######";

    private static final String SETTINGS_GROUP = "Geofencing";
    private static final long TICKS_PER_MILLI = 10000L;
    private static final long MILLIS_PER_SECOND = 1000L;

    private static final String EMPTY = "";
    private static final String SEPARATOR = ",";
    private static final String FIELD_SEPARATOR = "|";
    private static final String ENABLED_FLAG = "7";
    private static final String SEQUENCE_PREFIX = "SEQ=";

    // Geofence portable storage keys
    private static final SettingsKey CURRENT_ALERTS_KEY = SettingsKey.forNameAndKey(SETTINGS_GROUP, "CurrentAlerts");
    private static final SettingsKey CURRENT_RULES_KEY = SettingsKey.forNameAndKey(SETTINGS_GROUP, "CurrentRules");
    private static final SettingsKey CURRENT_SCHEDULES_KEY = SettingsKey.forNameAndKey(SETTINGS_GROUP, "CurrentSchedules");
    private static final SettingsKey RULE_DATA_KEY = SettingsKey.forNameAndKey(SETTINGS_GROUP, "A");
    private static final SettingsKey RULE_POINTS_KEY = SettingsKey.forNameAndKey(SETTINGS_GROUP, "F");
    private static final SettingsKey SCHEDULE_ALERTS_KEY = SettingsKey.forNameAndKey(SETTINGS_GROUP, "ScheduleAlerts");
    private static final SettingsKey SCHEDULE_PARAMS_KEY = SettingsKey.forNameAndKey(SETTINGS_GROUP, SCHEDULE_NAME_PREFIX);
    private final GeofenceSettings settingsSource;

    private final SettingsStorage settingsStore;
    private final Logger logger;

    /**
     * Build an instance of the GeofenceSettingStorage
     *
     * @param storage        Provides access to the underlying settings storage
     * @param geofenceConfig Provides access to geofence system configuration
     */
    @Inject
    public GeofenceSettingStorage(@NotNull SettingsStorage storage, @NotNull Logger logger,
                                  @NotNull GeofenceSettings geofenceConfig) {
        this.settingsSource = geofenceConfig;
        this.settingsStore = storage;
        this.logger = logger;
    }

    /**
     * Parses a Windows file time into a Unix date. Windows filetime is the number of 100-nanosecond ticks since January 1, 1601 (UTC).
     * Unix time is the number of milliseconds elapsed since midnight UTC, January 1, 1970.
     */
    private static long parseFileTime(String fileTime) {
        // The Windows FILETIME value is the number of 100-nanosecond intervals since January 1, 1601 (UTC).
        // The Unix time value is the number of milliseconds which have elapsed since midnight UTC, January 1, 1970.
        double doubleTicks = Double.parseDouble(fileTime);
        // The fractional part of the tick count is dropped before conversion.
        long ticks = (long) doubleTicks;
        long s = ticks / TICKS_PER_MILLI;
        // Subtracts the milliseconds between the two epochs. Example: 116444736000000000 ticks /
        // 10000 = 11644473600000, which gives 0, the Unix epoch.
        return s - 11644473600000L;
    }

    /**
     * Get the alerts currently registered for the supplied key.
     */
    public List<GeofenceAlert2> getAlerts(int key) {
        List<GeofenceAlert2> results = new ArrayList<GeofenceAlert2>();

        // Each entry is a one-character prefix followed by the numeric rule id
        for (String alert : readAlertStrings(key)) {
            String targetAlertId = alert.trim();
            if (!TextUtils.isEmpty(targetAlertId)) {

                // The first character is skipped; a non-numeric remainder throws
                // NumberFormatException.
                int id = Integer.parseInt(targetAlertId.substring(1));
                int order = getRuleOrder(id);
                boolean enabled = isRuleEnabled(id);
                Optional<String> ruleLabel = getRuleLabel(id);
                // Alerts whose rule data has no label field are left out.
                if (ruleLabel.isPresent()) {
                    results.add(new GeofenceAlert2(id, order, enabled, ruleLabel.get()));
                }
            }
        }
        return results;
    }

    private @NotNull
    String[] readAlertStrings(int key) {
        // A missing value becomes an empty string, which splits into one empty entry that the
        // caller skips.
        return settingsStore.getValue(SCHEDULE_ALERTS_KEY.withIndex(key)).getString().or(EMPTY).split(SEPARATOR);
    }

    /**
     * Get a list of configured Geofence periodic schedules
     */
    public List<PeriodicGeofenceSchedule> getPeriodicSchedules() {
        List<PeriodicGeofenceSchedule> schedules = new ArrayList<PeriodicGeofenceSchedule>();
        for (Integer alertId : readScheduleIds()) {
            // Id 0 is skipped here; it is the key used for the continuous (non-scheduled) alerts.
            if (alertId != 0) {
                String paramValue = settingsStore.getValue(SCHEDULE_PARAMS_KEY.withIndex(alertId)).getString().orNull();

                if (StringUtils.isNullOrEmpty(paramValue)) {
                    // no parameters found for the schedule, this entry will be ignored
                    logger.errorFormat("[GeofenceSettingStorage][getGeofencePeriodicSchedules] schedule %d had no parameters! This schedule is being ignored", alertId);
                    continue;
                }

                // Parse the params string - it is comma delimited; each value is transformed
                // before parsing is complete
                String[] parameters = paramValue.split(SEPARATOR);
                // Expects at least three fields (start, end, interval in seconds); fewer throws
                // ArrayIndexOutOfBoundsException.
                long start = parseFileTime(parameters[0]);
                long end = parseFileTime(parameters[1]);
                // Seconds to milliseconds, e.g. "300" becomes 300000.
                long updateInterval = Long.parseLong(parameters[2]) * MILLIS_PER_SECOND;

                // Now construct the schedule
                PeriodicGeofenceSchedule schedule = new PeriodicGeofenceSchedule(alertId, start, end, updateInterval, logger);
                schedules.add(schedule);
            }
        }
        return schedules;
    }

    /**
     * Get the ids configured for geofence schedules
     */
    private List<Integer> readScheduleIds() {
        List<Integer> ids = new ArrayList<Integer>();
        String value = settingsStore.getValue(CURRENT_SCHEDULES_KEY).getString().orNull();
        if (value != null) {
            for (String id : value.split(SEPARATOR)) {
                // Entries are not trimmed, so a blank or padded id throws NumberFormatException.
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    /**
     * Calculates the sequence order for a geofence rule.
     *
     * @return positive integers are valid sequence values.
     */
    public int getRuleOrder(int ruleId) {
        Optional<String> dataValue = settingsStore.getValue(RULE_DATA_KEY.withIndex(ruleId)).getString();
        if (!dataValue.isPresent()) {
            return -1;
        }
        String dataSettingValue = dataValue.get();
        // The rule data is pipe-delimited, and the order is the second field, e.g. "7|4|label"
        // gives 4.
        int firstIndex = dataSettingValue.indexOf(FIELD_SEPARATOR);
        if (firstIndex == -1) {
            return -1;
        }
        int secondIndex = dataSettingValue.indexOf(FIELD_SEPARATOR, firstIndex + 1);
        if (secondIndex == -1) {
            return -1;
        }
        return Integer.parseInt(dataSettingValue.substring(firstIndex + 1, secondIndex));
    }

    /**
     * Create a Geofence rule for a particular rule.
     */
    @Nullable
    public Geofence createRule(int ruleId) {
        Optional<String> thresholdValue = settingsStore.getValue(RULE_POINTS_KEY.withIndex(ruleId)).getString();

        if (!thresholdValue.isPresent()) {
            // nothing to add
            return null;
        }

        Geofence geofence = new Geofence(ruleId, settingsSource, logger);
        String[] points = thresholdValue.get().split(SEPARATOR);
        // Points are stored as lat,lon pairs; an odd count throws on the missing longitude, and
        // unparsable pairs are skipped.
        for (int index = 0; index < points.length; index += 2) {
            Optional<Double> latitude = OptionalParsers.parseDouble(points[index]);
            Optional<Double> longitude = OptionalParsers.parseDouble(points[index+1]);
            if(latitude.isPresent() && longitude.isPresent()) {
                geofence.addVertex(latitude.get(), longitude.get());
            }
        }
        // The fence is seeded with the last saved location so enter/exit transitions carry across
        // restarts.
        geofence.updateInsideState(settingsSource.loadLastLocation());
        return geofence;
    }

    /**
     * Count the geofence alerts currently configured.
     */
    public int countAlerts() {
        String countValue = settingsStore.getValue(CURRENT_ALERTS_KEY).getString().or(EMPTY);
        // Counts the comma-separated entries; an empty value counts as zero.
        return EMPTY.equals(countValue) ? 0 : countValue.split(SEPARATOR).length;
    }

    /**
     * Determines whether there are any geofence alerts configured.
     */
    public boolean hasAlerts() {
        return countAlerts() > 0;
    }

    /**
     * Determines whether the specified geofence rule is enabled.
     */
    public boolean isRuleEnabled(int ruleId) {
        boolean result = false;
        Optional<String> dataValue = settingsStore.getValue(RULE_DATA_KEY.withIndex(ruleId)).getString();
        if (dataValue.isPresent()) {
            String dataSettingValue = dataValue.get();
            // Enabled only when the first character is the enabled flag; empty data throws
            // StringIndexOutOfBoundsException.
            String enableFlag = dataSettingValue.substring(0, 1);
            result = (enableFlag.compareTo(ENABLED_FLAG) == 0);
        }
        return result;
    }

    /**
     * Gets the label associated with a geofence rule.
     */
    public Optional<String> getRuleLabel(int ruleId) {
        Optional<String> dataValue = settingsStore.getValue(RULE_DATA_KEY.withIndex(ruleId)).getString();
        String ruleLabel;
        if (!dataValue.isPresent()) {
            return Optional.absent();
        }
        String dataSettingValue = dataValue.get();
        int lastIndex = dataSettingValue.lastIndexOf(FIELD_SEPARATOR);
        // The second check can never be true; a trailing pipe yields an empty label, not absent.
        if (lastIndex == -1 || lastIndex >= dataSettingValue.length()) {
            return Optional.absent();
        }
        ruleLabel = dataSettingValue.substring(lastIndex + 1);
        return Optional.of(ruleLabel);
    }

    /**
     * Gets a key-value store of the rules listed under "CurrentRules" in the geofencing section,
     * where the rule names are used as keys
     */
    public KeyValueStore getRules() {

        // Grab the CurrentRules comma-delimited string from the settings portable storage
        String currentRules = settingsStore.getValue(CURRENT_RULES_KEY).getString().or(EMPTY);
        if (EMPTY.equals(currentRules)) {
            return new KeyValueStore();
        }

        SettingsSection rulesSection = settingsStore.getSection(SETTINGS_GROUP);
        String[] rules = currentRules.split(SEPARATOR);

        // Now add each rule to the store, using the rule name as the key and the attributes
        // as the stored value. Values longer than the "SEQ=" prefix have that many leading
        // characters stripped.
        KeyValueStore kvs = new KeyValueStore();
        for (String rule : rules) {
            String attribute = rulesSection.getValue(rule).getString().or(EMPTY);
            // Strips the first four characters of any value longer than four, whether or not it
            // actually starts with "SEQ=".
            String prefixToRemove = attribute.length() > SEQUENCE_PREFIX.length() ? SEQUENCE_PREFIX : EMPTY;
            kvs.putString(rule, attribute.substring(prefixToRemove.length()));
        }

        return kvs;
    }

    /**
     * Translate a group of alerts into a consolidated list of geofence rules.
     * <p/>
     * Zero or more alerts may reference the same rule, and each rule can be instantiated as a Geofence.
     *
     * @return a list of Geofences, each of which is configured by some number of GeofenceAlerts.
     */
    public @NotNull
    List<Geofence> groupAlertsIntoRules(@Nullable List<GeofenceAlert2> alerts) {
        final List<Geofence> result;
        if ((alerts == null) || alerts.isEmpty()) {
            result = Collections.emptyList();
        } else {
            Map<Integer, Geofence> fences = new HashMap<Integer, Geofence>();
            for (GeofenceAlert2 alert : alerts) {
                Geofence fence = fences.get(alert.getRuleId());
                if (fence == null) {
                    // Each rule is built once and cached; alerts for rules without stored points
                    // are dropped.
                    fence = createRule(alert.getRuleId());
                    if (fence == null) {
                        continue;
                    }
                    fences.put(alert.getRuleId(), fence);
                }
                // the same fence may receive multiple alerts
                fence.addRule(alert);
            }
            // The order follows HashMap iteration, not rule order.
            result = new ArrayList<Geofence>(fences.values());
        }
        return result;
    }

    public GeofenceSettings getSettings() {
        return settingsSource;
    }

    /**
     * Removes all geofence settings in portable storage
     */
    public void clearRules() {
        settingsStore.removeSection(SETTINGS_GROUP);
    }
}
