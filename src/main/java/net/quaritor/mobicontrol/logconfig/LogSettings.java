/*
 * Reads three entries of the Logging section from settings storage and turns them into a map with
 * the keys max-size, min-size and log-level. Storage is queried again on every toMap call, and
 * nothing is cached between calls.
 */
package net.quaritor.mobicontrol.logconfig;

import com.google.inject.Inject;

import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.logging.LogLevel;

import org.jetbrains.annotations.NotNull;

public class LogSettings {

    private static final String LOGGING_SECTION = "Logging";
    private static final String LOG_MAX_SIZE_KEY = "LogMaxsize";
    private static final String LOG_MIN_SIZE_KEY = "LogMinsize";
    private static final String LOG_ENABLED_KEY = "LogEnabled";

    private final SettingsStorage settings;

    @Inject
    public LogSettings(@NotNull final SettingsStorage settingsKeyManager) {
        this.settings = settingsKeyManager;
    }

    @NotNull
    public Map<String, Object> toMap() {
        // A new map is built on each call; the two size entries may hold null, which HashMap
        // accepts as a value.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("max-size", getMaxSize());
        map.put("min-size", getMinSize());
        map.put("log-level", getLogLevel());
        return map;
    }

    @NotNull
    private LogLevel getLogLevel() {
        // A missing or false LogEnabled entry yields ERROR; only a stored true yields INFO.
        return isLogEnabled() ? LogLevel.INFO : LogLevel.ERROR;
    }

    @Nullable
    private Integer getMaxSize() {
        // Returns null when the entry has no integer value, so consumers of the map must accept a
        // null max-size.
        return settings.getValue(SettingsKey.forNameAndKey(LOGGING_SECTION, LOG_MAX_SIZE_KEY)).getInteger().orNull();
    }

    @Nullable
    private Integer getMinSize() {
        // Same lookup as getMaxSize under the LogMinsize key, with the same null result when no
        // integer is stored.
        return settings.getValue(SettingsKey.forNameAndKey(LOGGING_SECTION, LOG_MIN_SIZE_KEY)).getInteger().orNull();
    }

    private boolean isLogEnabled() {
        return settings.getValue(SettingsKey.forNameAndKey(LOGGING_SECTION, LOG_ENABLED_KEY)).getBoolean().or(false);
    }

}
