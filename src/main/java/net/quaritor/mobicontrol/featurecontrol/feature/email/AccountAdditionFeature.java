package net.quaritor.mobicontrol.featurecontrol.feature.email;

import android.app.enterprise.EmailPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Implements a feature to disallow users to add email accounts to the device
 */
public class AccountAdditionFeature extends BaseFeature {
    @NotNull
    private final EmailPolicy emailPolicy;

    /**
     * A new feature
     *
     * @param settingsStorage instance of the SettingStorage
     * @param emailPolicy a policy around email applications that are installed onto the device
     * @param logger instance of the Logger class
     */
    @Inject
    public AccountAdditionFeature(
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final EmailPolicy emailPolicy,
            @NotNull final Logger logger) {
        // The settings key names the disabling behaviour, which is why both accessors negate the
        // policy.
        super(settingsStorage, createKey("DisableAccountAddition"), logger);
        this.emailPolicy = emailPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // Feature state true means the restriction is active, so it is the inverse of the policy's
        // "addition allowed" flag.
        return !emailPolicy.isAccountAdditionAllowed();
    }

    @Override
    protected void setFeatureState(final boolean state) throws FeatureException {
        // Inverted because the policy takes an allow flag while the feature state means "disable
        // account addition".
        emailPolicy.allowAccountAddition(!state);
    }
}
