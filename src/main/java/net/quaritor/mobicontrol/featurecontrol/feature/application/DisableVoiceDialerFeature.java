/*
 * Enables or disables the voice dialer through ApplicationPolicy. apply chooses the target state
 * from a stored DeviceFeature entry. When no entry exists, it falls back to whether kiosk mode is
 * enabled in LockdownStorage. It then passes the result to setFeatureState, which calls
 * disableVoiceDialer for true and enableVoiceDialer for false.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.ApplicationPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Disable voice dialer feature.
 */
public class DisableVoiceDialerFeature extends BaseFeature {
    /**
     * Used both as the feature key for the superclass and as the entry name read by
     * readStoredState.
     */
    private static final String TAG = "DisableVoiceDialer";

    private final ApplicationPolicy applicationPolicy;
    private final LockdownStorage lockdownSettings;

    @Inject
    public DisableVoiceDialerFeature(final ApplicationPolicy applicationPolicy, final SettingsStorage settingsStorage,
                                     final Logger logger, final LockdownStorage lockdownSettings) {
        super(settingsStorage, createKey(TAG), logger);
        this.lockdownSettings = lockdownSettings;
        this.applicationPolicy = applicationPolicy;

    }

    @Override
    public void apply() throws FeatureException {
        Boolean isStored = readStoredState();

        // Example: with no stored entry and kiosk enabled, the result is true and the dialer is
        // disabled. A stored false takes precedence over the kiosk state.
        if (isStored == null) {
            isStored = readLockdownState();
            getLogger().debug("[" + TAG + "], DFC Not applied, setting to Lockdown value of: ]" + isStored);
        }

        getLogger().debugFormat("[DFC] [%s][apply] - desired state=%s", this.getClass(), isStored);

        // Unboxing is sound here because readLockdownState returns a primitive, so isStored is
        // non-null at this point.
        setFeatureState(isStored);
    }

    private boolean readLockdownState() {
        return lockdownSettings.isKioskEnabled();
    }

    private Boolean readStoredState() {
        // orNull maps an absent boolean to null, which is how apply detects that nothing was
        // stored.
        return getSettingsStorage().getValue(SettingsKey.forNameAndKey("DeviceFeature", TAG)).getBoolean().orNull();
    }

    @Override
    protected boolean isWipeNeeded() {
        // Returns true unconditionally.
        return true;
    }

    @Override
    public boolean getFeatureState() {
        // Always true, independent of the dialer's real state.
        return true;
    }

    @Override
    protected void setFeatureState(final boolean isNeeded) {
        if (isNeeded) {
            applicationPolicy.disableVoiceDialer();
        } else {
            applicationPolicy.enableVoiceDialer();
        }
    }
}
