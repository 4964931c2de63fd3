/*
 * Persists a license key string and a LicenseState code in SettingsStorage under two keys chosen
 * by the subclass.
 */
package net.quaritor.mobicontrol.shield.activation;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

import org.jetbrains.annotations.NotNull;

public abstract class BaseLicenseStorage {

    protected static final String LICENSE_KEY_NAME = "license_key";

    protected static final String LICENSE_STATE_NAME = "license_state";

    private final SettingsStorage storage;
    private final SettingsKey licenseState;
    private final SettingsKey licenseKey;

    /**
     * Arguments come key first, then state.
     */
    protected BaseLicenseStorage(
            SettingsStorage storage,
            SettingsKey licenseKey,
            SettingsKey licenseState) {
        this.storage = storage;
        this.licenseState = licenseState;
        this.licenseKey = licenseKey;
    }

    public Optional<String> getLicenseKey() {
        return storage.getValue(this.licenseKey).getString();
    }

    public void setLicenseKey(String serialKey) {
        storage.putValue(this.licenseKey, SettingsValue.fromString(serialKey));
    }

    public void setLicenseState(LicenseState state) {
        storage.putValue(this.licenseState, SettingsValue.fromInt(state.getValue()));
    }

    @NotNull
    public Optional<LicenseState> getState() {
        // A missing state reads as NONE's code 0, giving Optional.of(NONE); a stored code with no
        // matching constant, such as 10, gives absent.
        return LicenseState.of(storage.getValue(this.licenseState).getInteger().or(LicenseState.NONE.getValue()));
    }

    /**
     * Removes whatever key the caller passes, not just the two held here.
     */
    public void wipe(SettingsKey settingsKey) {
        storage.removeValue(settingsKey);
    }

    /**
     * Deletes both key and state, after which the manager's isLicenseAvailable returns false.
     */
    protected void clean() {
        storage.removeValue(this.licenseKey);
        storage.removeValue(this.licenseState);
    }
}
