/*
 * Reads and writes the SSL settings: the TLS mode bit mask, the legacy single root CA, the
 * MobiControl and enterprise root certificate sections, and the user-trusted flag. Each getter
 * falls back to a default when its setting is absent. The certificate getters return new mutable
 * lists that callers may extend.
 */
package net.quaritor.ssl;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

public class RootCertificateStorage {
    /**
     * Default TLS mode when none is stored: 7 is 1|2|4, the MobiControl, enterprise and
     * third-party bits that TrustCheckerChainBuilder tests, so every checker kind is on.
     */
    public static final int ALL_TLS_MODES = 7;
    public static final String MC_ROOT_CERT_SECTION = "MCCAs";
    public static final String ENT_ROOT_CERT_SECTION = "EntCAs";

    private final SettingsStorage storage;
    private final Logger logger;

    @Inject
    public RootCertificateStorage(SettingsStorage storage, Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    public int getTlsMode() {
        return storage.getValue(AgentConstants.TLS_MODE_SETTING).getInteger().or(ALL_TLS_MODES);
    }

    /**
     * Returns null when the setting is absent. The setting is removed only when it held a
     * non-empty value, so a successful read is destructive.
     */
    public String getRootCaAndDelete() {
        final String result = storage.getValue(AgentConstants.ROOT_CA_CERT_SETTING).getString().orNull();

        if (!TextUtils.isEmpty(result)) {
            storage.removeValue(AgentConstants.ROOT_CA_CERT_SETTING);
        }

        return result;
    }

    /**
     * Collects every non-empty string value of a section, in the order its keys are returned; null
     * or empty values are skipped, and an empty section gives an empty list.
     */
    private List<String> importCerts(final String sectionName) {
        final SettingsSection settingsSection = storage.getSection(sectionName);
        final List<String> list = new ArrayList<>();

        if (settingsSection.size() == 0) {
            logger.infoFormat("[ssl][importCerts] empty, nothing to import.  Keeping previous certs section[%s]", sectionName);
        } else {
            for (String key : settingsSection.getKeys()) {
                final String result = settingsSection.getValue(key).getString().orNull();
                if (!TextUtils.isEmpty(result)) {
                    list.add(result);
                }
            }
        }

        return list;
    }

    public List<String> getMcRootCertsFromStorage() {
        return importCerts(MC_ROOT_CERT_SECTION);
    }

    public List<String> getEnterpriseRootCertsFromStorage() {
        return importCerts(ENT_ROOT_CERT_SECTION);
    }

    /**
     * Removes only the two certificate sections; the TLS mode, legacy root CA and user-trusted
     * settings stay as they are.
     */
    public void clear() {
        storage.removeSection(ENT_ROOT_CERT_SECTION);
        storage.removeSection(MC_ROOT_CERT_SECTION);
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public boolean isUserTrusted() {
        return storage.getValue(AgentConstants.USER_TRUSTED_SETTING).getBoolean().or(Boolean.FALSE);
    }

    public void setUserTrusted(boolean isUserTrusted) {
        storage.putValue(AgentConstants.USER_TRUSTED_SETTING, SettingsValue.fromBoolean(isUserTrusted));
    }
}
