package net.quaritor.mobicontrol.geofence;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.text.DecimalFormat;

import org.jetbrains.annotations.Nullable;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

public class GeofenceSettings {
    public static final String AGENT_NAME = "Geofencing-Agent";

    private static final int MILLIS_PER_SECOND = 1000;
    private static final String COORDINATE_SEPARATOR = ";";

    // Default location filtering
    private static final int DEFAULT_ACCURACY_PADDING = 2;
    private static final int DEFAULT_ACCURACY_THRESHOLD = 75;
    private static final int DEFAULT_SIGNIFICANT_TIME_DELTA = 45;
    private static final int DEFAULT_MIN_ACCURACY_IMPROVEMENT = 0;

    /**
     * Seconds; converted to milliseconds by the getter.
     */
    private static final int DEFAULT_GPS_MIN_UPDATE_TIME = 1;
    private static final int DEFAULT_NETWORK_MIN_UPDATE_TIME = 5;

    /**
     * Seconds between reported state changes of one fence.
     */
    private static final int DEFAULT_FENCE_COOLDOWN_TIME = 30;

    @Legacy
    protected final static SettingsKey LAST_LOCATION_KEY = SettingsKey.forNameAndKey(AGENT_NAME, "LastGeolocation");

    private static final SettingsKey ACCURACY_PADDING_KEY = SettingsKey.forNameAndKey(AGENT_NAME, "AccuracyPadding");
    private static final SettingsKey SIGNIFICANT_TIME_DELTA_KEY = SettingsKey.forNameAndKey(AGENT_NAME, "SignificantTimeDelta");
    private static final SettingsKey MIN_ACCURACY_IMPROVEMENT_KEY = SettingsKey.forNameAndKey(AGENT_NAME, "MinimumAccuracyImprovement");
    private static final SettingsKey ACCURACY_THRESHOLD_KEY = SettingsKey.forNameAndKey(AGENT_NAME, "AccuracyThreshold");

    private static final SettingsKey MIN_UPDATE_TIME_KEY = SettingsKey.forNameAndKey(AGENT_NAME, "MinUpdateTime");

    private static final SettingsKey FENCE_COOLDOWN_TIME_KEY = SettingsKey.forNameAndKey(AGENT_NAME, "FenceCooldownTime");

    private final SettingsStorage settingsStore;
    private final Logger logger;

    @Inject
    public GeofenceSettings(final SettingsStorage settingsStore, final Logger logger) {
        this.settingsStore = settingsStore;
        this.logger = logger;
    }

    //gps min update time
    public long getGpsMinUpdateTime() {
        // GPS and network share one stored MinUpdateTime; only the defaults differ, so a stored
        // value overrides both.
        final Optional<Integer> minTimeOption = getMinUpdateTimeSetting();

        final int seconds = minTimeOption.or(DEFAULT_GPS_MIN_UPDATE_TIME);
        // Seconds × 1000 is computed in int before widening to long, so values above about 2.1
        // million seconds overflow.
        return seconds * MILLIS_PER_SECOND;
    }

    //network min update time
    public long getNetworkMinUpdateTime() {
        final Optional<Integer> minTimeOption = getMinUpdateTimeSetting();

        final int seconds = minTimeOption.or(DEFAULT_NETWORK_MIN_UPDATE_TIME);
        return seconds * MILLIS_PER_SECOND;
    }

    public int getAccuracyThreshold() {
        return settingsStore.getValue(ACCURACY_THRESHOLD_KEY).getInteger().or(DEFAULT_ACCURACY_THRESHOLD);
    }

    public int getAccuracyPadding() {
        return settingsStore.getValue(ACCURACY_PADDING_KEY).getInteger().or(DEFAULT_ACCURACY_PADDING);
    }

    public int getSignificantTimeDelta() {
        // Returned in milliseconds, unlike the other getters, which return seconds or metres.
        return settingsStore.getValue(SIGNIFICANT_TIME_DELTA_KEY).getInteger().or(DEFAULT_SIGNIFICANT_TIME_DELTA) * MILLIS_PER_SECOND;
    }

    public int getMinAccuracyImprovement() {
        return settingsStore.getValue(MIN_ACCURACY_IMPROVEMENT_KEY).getInteger().or(DEFAULT_MIN_ACCURACY_IMPROVEMENT);
    }

    public int getFenceCooldownTime() {
        return settingsStore.getValue(FENCE_COOLDOWN_TIME_KEY).getInteger().or(DEFAULT_FENCE_COOLDOWN_TIME);
    }

    public void saveLastLocation(final LatLng newLocation, final GeofenceSettingStorage storage) {
        Preconditions2.checkNotNull(newLocation, "geolocation parameter can't be null.");

        // At most six decimals, about 0.1 m, and only for logging.
        final DecimalFormat format = new DecimalFormat("###.######");

        // The LatLng object itself is stored; the formatted string below is used only for the log.
        settingsStore.putValue(LAST_LOCATION_KEY, SettingsValue.fromObject(newLocation));

        final StringBuilder coordinate = new StringBuilder(format.format(newLocation.getLatitude()));
        coordinate.append(COORDINATE_SEPARATOR).append(format.format(newLocation.getLongitude()));

        logger.debug("[Geofence]Last Coordinate is set: " + coordinate.toString());
    }

    @Nullable
    public LatLng loadLastLocation() {
        final LatLng value = settingsStore.getValue(LAST_LOCATION_KEY).getAs(LatLng.class).orNull();
        LatLng location;

        if (value == null) {
            location = null;
            logger.debug("[Geofence]Last Coordinate was not found in settings storage.");
        } else {
            // A stored value that cannot be read as numbers is removed, so the same failure does
            // not repeat on every load.
            try {
                final double latitude = value.getLatitude();
                final double longitude = value.getLongitude();

                logger.debug("[Geofence]Last Coordinate was " + latitude + " " + longitude);

                location = new LatLng(latitude, longitude);

            } catch (NumberFormatException ex) {
                logger.debug("[Geofence]Couldn't parse last location", ex);
                settingsStore.removeValue(LAST_LOCATION_KEY);
                location = null;
            }
        }

        return location;
    }

    public void clearLastLocation() {
        settingsStore.removeValue(LAST_LOCATION_KEY);
        logger.debug("[Geofence]Last Coordinate is deleted");
    }

    private Optional<Integer> getMinUpdateTimeSetting() {
        return settingsStore.getValue(MIN_UPDATE_TIME_KEY).getInteger();
    }
}
