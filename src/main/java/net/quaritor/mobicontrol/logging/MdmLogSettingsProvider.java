/*
 * Builds an MdmLogConfig from the "MdmLog" settings section, applying defaults for anything unset
 * and expanding substitution variables in the log path.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;

public class MdmLogSettingsProvider {
    private static final String LOG_TAG = "MdmLog";
    /**
     * All six keys share the "MdmLog" section name and differ only in the key.
     */
    private static final SettingsKey consoleEnabledSetting = SettingsKey.forNameAndKey(LOG_TAG,"ConsoleEnabled");
    private static final SettingsKey fileEnabledSetting = SettingsKey.forNameAndKey(LOG_TAG,"FileEnabled");
    private static final SettingsKey consoleLevelSetting = SettingsKey.forNameAndKey(LOG_TAG,"ConsoleLevel");
    private static final SettingsKey fileLevelSetting = SettingsKey.forNameAndKey(LOG_TAG,"FileLevel");
    private static final SettingsKey logPathSetting = SettingsKey.forNameAndKey(LOG_TAG,"LogPath");
    private static final SettingsKey copyScheduleSetting = SettingsKey.forNameAndKey(LOG_TAG,"CopySchedule");

    private final SettingsStorage settingsStore;
    private final VariableProcessor macroExpander;

    @Inject
    public MdmLogSettingsProvider(SettingsStorage settingsStore, VariableProcessor macroExpander) {
        this.settingsStore = settingsStore;
        this.macroExpander = macroExpander;
    }

    public MdmLogConfig getSettings() {
        // When values are missing, both logging types are off, both levels are 6, and the schedule
        // and path are empty. Only the path goes through the variable processor, so variables in
        // it are resolved each time settings are read. The argument order must match the
        // MdmLogConfig constructor.
        return new MdmLogConfig(settingsStore.getValue(consoleEnabledSetting).asBoolean().or(false)
                , settingsStore.getValue(fileEnabledSetting).asBoolean().or(false)
                , settingsStore.getValue(consoleLevelSetting).asInteger().or(6)
                , settingsStore.getValue(fileLevelSetting).asInteger().or(6)
                , settingsStore.getValue(copyScheduleSetting).asString().or("")
                , macroExpander.substituteAll(settingsStore.getValue(logPathSetting).asString().or("")));
    }
}
