/*
 * Rewrites version 6 settings in place as typed values during a schema upgrade. upgrade wraps the
 * given database in a DatabaseSettingsStorage through DatabaseHelperAdapter, stores it in a field
 * and then runs each conversion in turn; it does not consult the from and to versions. Each step
 * reads the old string or long under a key and writes the new value back under the same key, then
 * logs. A value that cannot be converted is left as it was.
 */
package net.quaritor.mobicontrol.db.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Date;
import java.util.List;

import net.quaritor.mobicontrol.encryption.EncryptionMode;
import net.quaritor.mobicontrol.geofence.LatLng;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.DatabaseSettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Converts stored settings to their new typed form: storage encryption modes, the last geofence location,
 * string arrays for lockdown launchers and saved SSIDs, and dates for the Shield timestamps.
 */
public class DbUpgradeHandler6to7 implements SchemaUpgrade {

    private static final String GEOFENCE_LOG_TAG = "Geofencing-Agent";
    private static final String LAST_GEOLOCATION_KEY = "LastGeolocation";

    private static final String SEPARATOR_SEMICOLON = ";";
    private static final String SEPARATOR_COMMA = ",";

    private static final String STORAGE_ENCRYPTION_CATEGORY = "StEnc";
    private static final String INTERNAL_COMMAND_KEY = "cmd_internal";
    private static final String EXTERNAL_COMMAND_KEY = "cmd_external";

    private static final String LIST_SEPARATOR = SEPARATOR_SEMICOLON;
    private static final String EMPTY_STRING = "";

    private static final SettingsKey GEOLOCATION_SETTING = SettingsKey.forNameAndKey(GEOFENCE_LOG_TAG, LAST_GEOLOCATION_KEY);

    private static final SettingsKey ENCRYPTION_INTERNAL_SETTING = SettingsKey.forNameAndKey(STORAGE_ENCRYPTION_CATEGORY, INTERNAL_COMMAND_KEY);
    private static final SettingsKey ENCRYPTION_EXTERNAL_SETTING = SettingsKey.forNameAndKey(STORAGE_ENCRYPTION_CATEGORY, EXTERNAL_COMMAND_KEY);

    private static final SettingsKey LOCKDOWN_LAUNCHERS_SETTING = SettingsKey.forNameAndKey("LockdownLocal", "Launchers");

    private final Logger logger;

    /**
     * Assigned by each upgrade call; the private steps read it, so they must only run after that
     * assignment.
     */
    private SettingsStorage storage;

    @Inject
    public DbUpgradeHandler6to7(Logger logger) {
        this.logger = logger;
    }

    /**
     * Upgrades the settings stored in the given database.
     *
     * @param db   database instance
     * @param from from upgrade version
     * @param to   to upgrade version
     */
    @Override
    public void upgrade(final SQLiteDatabase db, int from, int to) {
        // A fresh storage on each call keeps each upgrade bound to the database it was given.
        storage = new DatabaseSettingsStorage(new DatabaseHelperAdapter(db));

        // The steps touch separate keys, so their order does not change the result.
        upgradeStorageEncryptionSettings();
        upgradeGeofenceSettings();
        upgradeLockdownSettings();
        upgradeWifiSettings();
        upgradeDefinitionSettings();
        upgradeQuarantineSettings();
        upgradeScanSettings();

        logger.info("[DbUpgradeHandler6to7][onUpgrade] Completed all upgrades.");
    }

    private void upgradeStorageEncryptionSettings() {
        // A missing value defaults to the name of EncryptionMode.NONE, so when forName recognizes
        // that name the key is written with NONE. An unrecognized name leaves the old string
        // untouched.
        String settingsValue = storage.getValue(ENCRYPTION_INTERNAL_SETTING).getString().or(EncryptionMode.NONE.toString());

        Optional<EncryptionMode> internalEncryptionMode = EncryptionMode.forName(settingsValue);

        if (internalEncryptionMode.isPresent()) {
            storage.putValue(ENCRYPTION_INTERNAL_SETTING, SettingsValue.fromObject(internalEncryptionMode.get()));
        }

        settingsValue = storage.getValue(ENCRYPTION_EXTERNAL_SETTING).getString().or(EncryptionMode.NONE.toString());

        Optional<EncryptionMode> externalEncryptionMode = EncryptionMode.forName(settingsValue);

        if (externalEncryptionMode.isPresent()) {
            storage.putValue(ENCRYPTION_EXTERNAL_SETTING, SettingsValue.fromObject(externalEncryptionMode.get()));
        }

        logger.info("[DbUpgradeHandler6to7][upgradeStorageEncryptionSettingsStorage] Successfully upgraded.");
    }

    private void upgradeGeofenceSettings() {
        String value = storage.getValue(GEOLOCATION_SETTING).getString().orNull();

        if (value != null) {
            // The separator is whichever of ';' and ',' appears later, because the larger index
            // wins and -1 means absent. For "43.6;-79.4" the semicolon at index 4 is used, giving
            // latitude 43.6 and longitude -79.4. For "1,5;2" the semicolon at index 3 wins, and
            // "1,5" then fails to parse.
            int index = value.indexOf(SEPARATOR_SEMICOLON);
            int index2 = value.indexOf(SEPARATOR_COMMA);

            if (index <= index2) {
                index = index2;
            }

            // With neither separator present, the string is kept and nothing is written.
            if (index != -1) {
                try {
                    double latitude = Double.parseDouble(value.substring(0, index).trim());

                    double longitude = Double.parseDouble(value.substring(index + 1).trim());

                    LatLng newValue = new LatLng(latitude, longitude);

                    storage.putValue(GEOLOCATION_SETTING, SettingsValue.fromObject(newValue));
                } catch (NumberFormatException e) {
                    logger.warning("[DbUpgradeHandler6to7][upgradeGeofenceSettingsStorage]Couldn't parse old location. No DB upgrade performed.", e);
                }
            }
        }

        logger.info("[DbUpgradeHandler6to7][upgradeGeofenceSettingsStorage] Successfully upgraded.");
    }

    private void upgradeLockdownSettings() {
        // A missing launchers list becomes an empty string, and the key is always rewritten as a
        // String array built from the split items.
        String value = storage.getValue(LOCKDOWN_LAUNCHERS_SETTING).getString().or(EMPTY_STRING);

        List<String> items = StringUtils.splitToList(value, LIST_SEPARATOR);

        String[] result = items.toArray(new String[items.size()]);

        storage.putValue(LOCKDOWN_LAUNCHERS_SETTING, SettingsValue.fromObject(result));

        logger.info("[DbUpgradeHandler6to7][upgradeLockdownStorage] Successfully upgraded.");
    }

    private void upgradeWifiSettings() {
        String value = storage.getValue(SettingsKey.parse("WifiConfig.savedSSIDList")).getString().or(EMPTY_STRING);

        // Only a non-empty SSID list is converted, and an unset or empty list is not written at
        // all. A list that splits into no items is stored as an empty string instead of an array.
        if (!TextUtils.isEmpty(value)) {
            List<String> items = StringUtils.splitToList(value, LIST_SEPARATOR);

            if (items.isEmpty()) {
                storage.putValue(SettingsKey.parse("WifiConfig.savedSSIDList"), SettingsValue.fromString(EMPTY_STRING));
            } else {
                String[] result = items.toArray(new String[items.size()]);

                storage.putValue(SettingsKey.parse("WifiConfig.savedSSIDList"), SettingsValue.fromObject(result));
            }
        }

        logger.info("[DbUpgradeHandler6to7][upgradeWifiSettingsStorage] Successfully upgraded.");
    }

    private void upgradeDefinitionSettings() {
        SettingsKey settingsKey = SettingsKey.forNameAndKey("Shield", "LastDefUpdate");

        // A missing timestamp falls back to 0, so the key is always written, as the epoch Date
        // when it was unset.
        Long longValue = storage.getValue(settingsKey).getLong().or(0L);

        Date value = new Date(longValue);

        storage.putValue(settingsKey, SettingsValue.fromDate(value));

        logger.info("[DbUpgradeHandler6to7][upgradeDefinitionStorage] Successfully upgraded.");
    }

    private void upgradeQuarantineSettings() {
        // Same conversion as the definition timestamp; an unset value becomes the epoch.
        SettingsKey settingsKey = SettingsKey.forNameAndKey("Shield", "LastQuarClr");

        Long longValue = storage.getValue(settingsKey).getLong().or(0L);

        Date value = new Date(longValue);

        storage.putValue(settingsKey, SettingsValue.fromDate(value));

        logger.info("[DbUpgradeHandler6to7][upgradeQuarantineStorage] Successfully upgraded.");
    }

    private void upgradeScanSettings() {
        // Same conversion, applied to the last scan time.
        SettingsKey settingsKey = SettingsKey.forNameAndKey("Shield", "LastScan");

        Long longValue = storage.getValue(settingsKey).getLong().or(0L);

        Date value = new Date(longValue);

        storage.putValue(settingsKey, SettingsValue.fromDate(value));

        logger.info("[DbUpgradeHandler6to7][upgradeScanStorage] Successfully upgraded.");
    }
}
