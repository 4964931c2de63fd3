/*
 * Builds an AntivirusConfig from the Antivirus section of SettingsStorage and can clear that
 * section. Each flag reads as false when missing and the quarantine location as null. Each
 * whitelist is rebuilt from a count key plus per-index entries, skipping indexes that lack their
 * required value. get reads everything afresh on every call.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Configuration storage for antivirus policy.
 */
public class AntivirusConfigStorage {

    /**
     * Every key used here lives in this section, so removing it in clean wipes flags, counts,
     * whitelist entries and the location together.
     */
    static final String ANTIVIRUS_SECTION = "Antivirus";

    static final SettingsKey FILES_MONITORING_FLAG = SettingsKey.forNameAndKey(ANTIVIRUS_SECTION, "FileMon");
    static final SettingsKey APPLICATIONS_MONITORING_FLAG = SettingsKey.forNameAndKey(ANTIVIRUS_SECTION, "AppMon");


    static final SettingsKey QUARANTINE_INFECTED_APPLICATION_FLAG = SettingsKey.forNameAndKey(ANTIVIRUS_SECTION, "QuarInfApps");
    static final SettingsKey QUARANTINE_INFECTED_FILE_FLAG = SettingsKey.forNameAndKey(ANTIVIRUS_SECTION, "QuarInfFiles");

    static final SettingsKey DELETE_INFECTED_APPLICATION_FLAG = SettingsKey.forNameAndKey(ANTIVIRUS_SECTION, "DelInfApps");
    static final SettingsKey DELETE_INFECTED_FILE_FLAG = SettingsKey.forNameAndKey(ANTIVIRUS_SECTION, "DelInfFiles");

    /**
     * Application entries are stored as indexed keys AppPkg and AppName for index 0 up to AppCount
     * minus 1.
     */
    static final SettingsKey WHITELIST_APPLICATIONS_COUNT = SettingsKey.forNameAndKey(ANTIVIRUS_SECTION, "AppCount");
    static final String WHITELIST_APPLICATION_PACKAGE = "AppPkg";
    static final String WHITELIST_APPLICATION_DISPLAY_NAME = "AppName";

    /**
     * File entries follow the same scheme with FilePath and FileChk, bounded by FileCount.
     */
    static final SettingsKey WHITELIST_FILES_COUNT = SettingsKey.forNameAndKey(ANTIVIRUS_SECTION, "FileCount");
    static final String WHITELIST_FILE = "FilePath";
    static final String WHITELIST_FILE_HASH = "FileChk";

    static final SettingsKey QUARANTINE_LOCATION = SettingsKey.forNameAndKey(ANTIVIRUS_SECTION, "QuarLoc");


    private final SettingsStorage settingsStorage;
    private final Logger logger;

    /**
     * Both dependencies are required; a null one fails construction.
     */
    @Inject
    public AntivirusConfigStorage(final SettingsStorage settingsStorage, final Logger logger) {
        Preconditions2.checkNotNull(settingsStorage, "settingsStorage parameter can't be null.");
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");

        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    /**
     * Reads only the two monitoring flags, each false when missing; either one being true is
     * enough.
     */
    public boolean isAntivirusEnabled() {
        return settingsStorage.getValue(FILES_MONITORING_FLAG).getBoolean().or(false)
                || settingsStorage.getValue(APPLICATIONS_MONITORING_FLAG).getBoolean().or(false);
    }

    public AntivirusConfig get() {
        logger.debug("[AntivirusConfigStorage][get] - begin");

        // Same defaults as isAntivirusEnabled, so a missing flag turns that feature off.
        boolean filesMonitoringEnabled = settingsStorage.getValue(FILES_MONITORING_FLAG).getBoolean().or(false);
        boolean applicationsMonitoringEnabled = settingsStorage.getValue(APPLICATIONS_MONITORING_FLAG).getBoolean().or(false);

        boolean quarantineInfectedApplication = settingsStorage.getValue(QUARANTINE_INFECTED_APPLICATION_FLAG).getBoolean().or(false);
        boolean quarantineInfectedFile = settingsStorage.getValue(QUARANTINE_INFECTED_FILE_FLAG).getBoolean().or(false);

        boolean deleteInfectedApplication = settingsStorage.getValue(DELETE_INFECTED_APPLICATION_FLAG).getBoolean().or(false);
        boolean deleteInfectedFile = settingsStorage.getValue(DELETE_INFECTED_FILE_FLAG).getBoolean().or(false);

        // Left null when not stored, which AntivirusConfig reports through hasQuarantineLocation.
        String quarantineLocation = settingsStorage.getValue(QUARANTINE_LOCATION).getString().orNull();

        logger.debugFormat("[AntivirusConfigStorage][get] - quarantineLocation: %s", quarantineLocation);

        final List<MalwareApplication> applicationsWhitelist = readApplicationsWhitelist();
        final List<MalwareFile> filesWhitelist = readFilesWhitelist();

        AntivirusConfig antivirusConfig = new AntivirusConfig(applicationsMonitoringEnabled, filesMonitoringEnabled,
                quarantineInfectedApplication, quarantineInfectedFile,
                deleteInfectedApplication, deleteInfectedFile,
                applicationsWhitelist, filesWhitelist, quarantineLocation);

        logger.debugFormat("[AntivirusConfigStorage][get] - end - antivirusConfig: %s", antivirusConfig);

        return antivirusConfig;
    }

    private List<MalwareApplication> readApplicationsWhitelist() {
        // A missing count reads as 0, and a negative one also skips the loop, giving an empty
        // list.
        final int appsCount = settingsStorage.getValue(WHITELIST_APPLICATIONS_COUNT).getInteger().or(0);
        final List<MalwareApplication> applicationsWhitelist = new ArrayList<>();

        for (int index = 0; index < appsCount; index++) {
            // The display name may be null; only the package decides whether the entry is kept.
            String appDisplayName = settingsStorage.getValue(SettingsKey.forNameKeyAndIndex(ANTIVIRUS_SECTION, WHITELIST_APPLICATION_DISPLAY_NAME, index)).getString().orNull();
            Optional<String> appPackageName = settingsStorage.getValue(SettingsKey.forNameKeyAndIndex(ANTIVIRUS_SECTION, WHITELIST_APPLICATION_PACKAGE, index)).getString();

            // Gaps shrink the result: with AppCount 3 and no package at index 1, the list holds
            // the entries for indexes 0 and 2.
            if (appPackageName.isPresent()) {
                applicationsWhitelist.add(new MalwareApplication(appDisplayName, appPackageName.get()));
            }
        }

        return applicationsWhitelist;
    }

    private List<MalwareFile> readFilesWhitelist() {
        final int filesCount = settingsStorage.getValue(WHITELIST_FILES_COUNT).getInteger().or(0);
        final List<MalwareFile> filesWhitelist = new ArrayList<>();

        for (int index = 0; index < filesCount; index++) {

            // A missing checksum becomes an empty string, but a missing path drops the whole
            // entry.
            String fileCheckSum = settingsStorage.getValue(SettingsKey.forNameKeyAndIndex(ANTIVIRUS_SECTION, WHITELIST_FILE_HASH, index)).getString().or("");

            Optional<String> filePath = settingsStorage.getValue(SettingsKey.forNameKeyAndIndex(ANTIVIRUS_SECTION, WHITELIST_FILE, index)).getString();

            if (filePath.isPresent()) {
                filesWhitelist.add(new MalwareFile(filePath.get(), fileCheckSum));
            }
        }

        return filesWhitelist;
    }

    /**
     * Removes the whole section, so a following get returns a config with the same values as
     * AntivirusConfig.empty().
     */
    public void clean() {
        settingsStorage.removeSection(ANTIVIRUS_SECTION);
    }
}
