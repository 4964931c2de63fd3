/*
 * Copies the agent's connection settings between SettingsStorage and an Android Bundle, using each
 * setting's key name as the bundle key. Single settings travel as strings and are skipped with a
 * log message when empty. The two certificate groups, MCCAs and EntCAs, each travel as one string
 * that KeyValueStore produces and parses. Import mirrors export and ends by reloading root
 * certificates from storage.
 */
package net.quaritor.mobicontrol.agent;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot2.BundleKeys;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.ssl.RootCertificateManager;

import org.jetbrains.annotations.NotNull;

public class ConnectionInfoStorage {

    private final Logger logger;
    private final SettingsStorage storage;
    private final RootCertificateManager rootCertificateManager;

    @Inject
    public ConnectionInfoStorage(Logger logger, SettingsStorage storage, RootCertificateManager rootCertificateManager) {
        this.storage = storage;
        this.logger = logger;
        this.rootCertificateManager = rootCertificateManager;
    }

    public Bundle exportConnectionInfo() {
        Bundle result = new Bundle();
        exportSetting(AgentConstants.UUID_SETTING, result);
        exportSetting(AgentConstants.DEPLOY_SERVER_1_SETTING, result);
        exportSetting(AgentConstants.DEPLOY_SERVER_2_SETTING, result);
        exportSetting(AgentConstants.SITE_NAME_SETTING, result);
        exportSetting(AgentConstants.DEVICE_CLASS_SETTING, result);

        exportSetting(AgentConstants.DEVICE_ID_SETTING, result);
        exportSetting(AgentConstants.DEVICE_NAME_SETTING, result);

        exportSetting(BundleKeys.CONNECTION_INFO_SETTING, result);
        exportSetting(AgentConstants.ROOT_CA_CERT_SETTING, result);
        exportSetting(AgentConstants.TLS_MODE_SETTING, result);


        exportSettingGroup("MCCAs", result);
        exportSettingGroup("EntCAs", result);

        return result;
    }

    public void importConnectionInfo(@NotNull Bundle info) {
        Preconditions2.checkNotNull(info, "ConnectionInformationStorage: Bundle should not be null");

        // A stored enrollment ID is removed before the import, so AgentManager.hasServerAddress
        // reports false afterwards; the bundle carries no enrollment ID to replace it.
        String enrollmentId = storage.getValue(AgentConstants.ENROLLMENT_ID_SETTING).getString().orNull();

        if (!TextUtils.isEmpty(enrollmentId)) {
            storage.removeValue(AgentConstants.ENROLLMENT_ID_SETTING);
        }

        importSetting(AgentConstants.DEPLOY_SERVER_1_SETTING, info);
        importSetting(AgentConstants.DEPLOY_SERVER_2_SETTING, info);
        importSetting(AgentConstants.SITE_NAME_SETTING, info);
        importSetting(AgentConstants.DEVICE_CLASS_SETTING, info);

        importSetting(AgentConstants.DEVICE_ID_SETTING, info);
        importSetting(AgentConstants.UUID_SETTING, info);
        importSetting(AgentConstants.DEVICE_NAME_SETTING, info);

        // Reads the bundle directly, so a missing device name shows up as "null" in the log.
        logger.info("[DeviceConfigHandlerBase] Renaming device to: " + info.getString(AgentConstants.DEVICE_NAME_SETTING.getKey()));

        importSetting(BundleKeys.CONNECTION_INFO_SETTING, info);
        importSetting(AgentConstants.ROOT_CA_CERT_SETTING, info);
        importSetting(AgentConstants.TLS_MODE_SETTING, info);

        importSettingGroup("MCCAs", info);
        importSettingGroup("EntCAs", info);

        // Called last so the root CA and both certificate groups just written are the ones that
        // get loaded.
        rootCertificateManager.importCertificatesFromSettingsStorage();
    }

    /**
     * An empty or missing value is only logged as an error, and the value already stored under
     * that key stays as it was.
     */
    private void importSetting(SettingsKey key, Bundle info) {
        String value = info.getString(key.getKey());
        if (TextUtils.isEmpty(value)) {
            logger.errorFormat("Connection information is missing key [%s]", key.toString());
        } else {
            storage.putValue(key, SettingsValue.fromString(value));
        }
    }

    /**
     * A missing group is skipped silently. Each entry is written into the section named after the
     * group, so keys in storage that are absent from the bundle are left in place.
     */
    private void importSettingGroup(String groupName, Bundle info) {
        String value = info.getString(groupName);
        if (value != null) {
            for (Map.Entry<String, Object> e : new KeyValueStore(value).getValues().entrySet()) {
                SettingsKey key = SettingsKey.forNameAndKey(groupName, e.getKey());
                SettingsValue settingsValue = SettingsValue.fromString(e.getValue().toString());
                storage.putValue(key, settingsValue);
            }

        }

    }

    /**
     * Empty or unset values are left out of the bundle and logged at info level rather than as
     * errors.
     */
    private void exportSetting(SettingsKey key, Bundle bundle) {
        String value = storage.getValue(key).getString().orNull();
        if (TextUtils.isEmpty(value)) {
            logger.infoFormat("Connection information is not full. Key [%s] is missing in DB", key.toString());
        } else {
            bundle.putString(key.getKey(), value);
        }
    }

    private void exportSettingGroup(String name, Bundle bundle) {
        packSettingGroup(storage.getSection(name), bundle);
    }

    /**
     * The section is written under its own name even when it has no keys; in that case the bundle
     * gets the string form of an empty KeyValueStore.
     */
    private void packSettingGroup(SettingsSection section, Bundle dstBundle) {
        KeyValueStore result = new KeyValueStore();
        for (String key : section.getKeys()) {
            String value = section.getValue(key).getString().orNull();
            result.putString(key, value);
        }
        dstBundle.putString(section.getName(), result.toString());
    }

}
