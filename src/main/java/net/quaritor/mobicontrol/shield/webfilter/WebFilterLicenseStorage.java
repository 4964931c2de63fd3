package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseStorage;

/**
 * Class for holding and communicating with Web filter license settings on the device.
 */
public class WebFilterLicenseStorage extends BaseLicenseStorage {

    /**
     * Settings section name for the WebFilter license.
     */
    private static final String SECTION = "webfilter_license";

    /**
     * Settings key name for a state of a WebFilter license on the device.
     */
    private static final SettingsKey LICENSE_STATE = SettingsKey.forNameAndKey(SECTION, "license_state");

    /**
     * Settings key name for a WebFilter license code on the device.
     */
    private static final SettingsKey LICENSE_KEY = SettingsKey.forNameAndKey(SECTION, "license_key");

    /**
     * Constructs the WebFilter license storage.
     *
     * @param settingsStorage instance of {@link net.quaritor.mobicontrol.settings.SettingsStorage}
     */
    @Inject
    public WebFilterLicenseStorage(final SettingsStorage settingsStorage) {
        // Passes the license code key and the license state key to the shared base storage, both
        // in the "webfilter_license" section, so the state read by the snapshot item comes from
        // here.
        super(settingsStorage, LICENSE_KEY, LICENSE_STATE);
    }
}
