/*
 * Points the shared license storage logic at the antivirus_license settings section, using its
 * license_key and license_state entries.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseStorage;

/**
 * Storage for antivirus license and state of the license activation
 */
public class AntivirusLicenseStorage extends BaseLicenseStorage {

    private static final String SECTION= "antivirus_license";
    private static final SettingsKey LICENSE_STATE = SettingsKey.forNameAndKey(SECTION, "license_state");
    private static final SettingsKey LICENSE_KEY = SettingsKey.forNameAndKey(SECTION, "license_key");

    @Inject
    public AntivirusLicenseStorage(SettingsStorage storage) {
        // The base class reads and writes through these settings keys, so renaming them would
        // leave previously stored values unread.
        super(storage, LICENSE_KEY, LICENSE_STATE);
    }
}
