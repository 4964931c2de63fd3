/*
 * Builds the nested Info record of a snapshot. add fills a fresh KeyValueStore with the injected
 * method code, the whole Comm and Info settings sections, the enrollment id, the OS build, the
 * site name, the hardware UUID, the customer id and the time sync id. It then stores that record's
 * describe text under the Info key. The helpers run in a fixed order on the same store and share
 * only the settings storage and the values given at construction.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.os.Build;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.deviceid.FieldBindingAnnotation;
import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class InfoProvider implements SnapshotItem {
    public static final String INFO_KEY = "Info";
    public static final String INFO_SECTION_KEY = "Info";
    public static final String BUILD_VERSION_KEY = "BuildVersion";
    public static final String METHOD_KEY = "Method";
    public static final String SITE_NAME_KEY = "SiteName";
    public static final String UUID_KEY = "UUID";
    public static final String CUSTOMER_ID_KEY = "CustID";

    public static final String TIME_SYNC_ID_KEY = "TimeSyncID";
    /**
     * Points at the TimeSyncID key inside the Info section, so that value is read both by the
     * section copy and by addTimeSyncId.
     */
    public static final SettingsKey TIME_SYNC_SETTING = SettingsKey.forNameAndKey(INFO_SECTION_KEY, TIME_SYNC_ID_KEY);

    private final SettingsStorage settingsRepository;
    private final HardwareInfo platformInfo;
    /**
     * Comes from the Integer bound to FieldBindingAnnotation, which SnapshotModule supplies
     * through MethodIdProvider.
     */
    private final int methodCode;

    @Inject
    InfoProvider(final SettingsStorage settingsRepository,
                 final HardwareInfo platformInfo,
                 @FieldBindingAnnotation final int methodCode) {

        this.settingsRepository = settingsRepository;
        this.platformInfo = platformInfo;
        this.methodCode = methodCode;
    }

    @Override
    public void add(final KeyValueStore snapshot) {
        final String commSectionName = "Comm";

        // The fields are gathered in a separate store so the whole group ends up as one Info value
        // rather than as top-level snapshot keys.
        final KeyValueStore infoFields = new KeyValueStore();
        addMethodCode(infoFields);
        // The sections are copied before the fixed fields. A section key that matches one of them,
        // such as CustID or TimeSyncID in Info, is therefore written again by the later helpers.
        addSectionSettings(infoFields, commSectionName);
        addSectionSettings(infoFields, INFO_SECTION_KEY);
        addOptionalSetting(infoFields);
        addBuildVersion(infoFields);
        addSiteName(infoFields);
        addUuid(infoFields);
        addCustomerId(infoFields);
        addTimeSyncId(infoFields);
        snapshot.putString(INFO_KEY, infoFields.describe());
    }

    private void addTimeSyncId(final KeyValueStore snapshot) {
        final String timeSyncId = settingsRepository.getValue(TIME_SYNC_SETTING).getString().or("");
        if (!TextUtils.isEmpty(timeSyncId)) {
            snapshot.putString(TIME_SYNC_ID_KEY, timeSyncId);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    /**
     * Unlike the other optional fields, CustID is written even when the setting is missing, as an
     * empty string.
     */
    private void addCustomerId(final KeyValueStore infoFields) {
        final String customerId = settingsRepository.getValue(SettingsKey.forNameAndKey(INFO_SECTION_KEY, CUSTOMER_ID_KEY)).getString().or("");
        infoFields.putString(CUSTOMER_ID_KEY, customerId);
    }

    private void addUuid(final KeyValueStore storage) {
        final String deviceUuid = platformInfo.getUuid();
        storage.putString(UUID_KEY, deviceUuid);
    }

    private void addOptionalSetting(final KeyValueStore storage) {
        // The enrollment id is stored under the setting's own key name, and only when it is
        // neither null nor empty.
        final String enrollmentId = settingsRepository.getValue(AgentConstants.ENROLLMENT_ID_SETTING).getString().orNull();
        if (!TextUtils.isEmpty(enrollmentId)) {
            storage.putString(AgentConstants.ENROLLMENT_ID_SETTING.getKey(), enrollmentId);
        }
    }

    private void addMethodCode(final KeyValueStore storage) {
        storage.putString(METHOD_KEY, String.valueOf(methodCode));
    }

    private void addSiteName(final KeyValueStore storage) {
        final String siteName = settingsRepository.getValue(AgentConstants.SITE_NAME_SETTING).getString().orNull();
        if (!TextUtils.isEmpty(siteName)) {
            storage.putString(SITE_NAME_KEY, siteName);
        }
    }

    /**
     * Every non-empty value in the section is copied under its own key; empty or missing values
     * are skipped.
     */
    private void addSectionSettings(final KeyValueStore storage, final String sectionName) {
        final SettingsSection commSection = settingsRepository.getSection(sectionName);
        for (final String key : commSection.getKeys()) {
            final String value = commSection.getValue(key).getString().or("");
            if (!TextUtils.isEmpty(value)) {
                storage.putString(key, value);
            }
        }
    }

    /**
     * Build.VERSION.INCREMENTAL is the platform's internal build identifier, read fresh on each
     * call.
     */
    private static void addBuildVersion(final KeyValueStore storage) {
        storage.putString(BUILD_VERSION_KEY, Build.VERSION.INCREMENTAL);
    }
}
