/*
 * Blocks or allows multiple device users through MultiUserManager, where a feature state of true
 * means multiple users are disallowed. Reading the state returns false whenever the manager is
 * missing or fails. Setting it first checks support, then compares the requested state with that
 * reading, and calls the manager only when they differ.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.multiuser;

import android.app.enterprise.multiuser.MultiUserManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Feature that controls Multiple Users policy.
 */
public class MultiUserFeature extends BaseFeature {

    private static final String multiUserKey = "DisableMultiUser";

    private final Context context;

    /**
     * A new feature
     *
     * @param context current application context
     * @param settingsStorage instance of the SettingStorage
     * @param logger instance of the Logger class
     */
    @Inject
    public MultiUserFeature(
            @NotNull final Context context,
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final Logger logger) {
        super(settingsStorage, createKey(multiUserKey), logger);
        this.context = context;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // Default value returned when any of the catches below runs.
        boolean result = false;

        try {
            result = !MultiUserManager.getInstance(context).multipleUsersAllowed();
        } catch (final UnsupportedOperationException e) {
            getLogger().warningFormat("[DisableMultiUserFeature][getFeatureState] Multiuser is not supported, %s", e.getMessage());
        } catch (final Exception e) {
            getLogger().warningFormat("[DisableMultiUserFeature][getFeatureState] No MultiuserManager, %s", e.getMessage());
        } catch (final NoClassDefFoundError e) {
            getLogger().warningFormat("[DisableMultiUserFeature][getFeatureState] Multiuser is not supported, %s", e.getMessage());
        }

        return result;
    }

    @Override
    protected void setFeatureState(final boolean state) throws FeatureException {
        try {
            final MultiUserManager manager = MultiUserManager.getInstance(context);

            // On unsupported devices nothing is written and only a warning is logged.
            if (manager.multipleUsersSupported()) {
                getLogger().debugFormat("[DisableMultiUserFeature][setFeatureState] Current state: %s, new state: %s", getFeatureState(), state);

                // Skips the write when the device is already in the requested state. Because
                // getFeatureState reads false on failure, a request for false is then skipped as
                // well.
                if (getFeatureState() != state) {
                    getLogger().debugFormat("[DisableMultiUserFeature][setFeatureState] Setting new state: %s", state);
                    // The manager takes an allow flag, so state=true becomes
                    // allowMultipleUsers(false).
                    manager.allowMultipleUsers(!state);
                }
            } else {
                getLogger().warning("[DisableMultiUserFeature][setFeatureState] Multiple users are not supported");
            }
        } catch (final UnsupportedOperationException e) {
            getLogger().warningFormat("[DisableMultiUserFeature][setFeatureState] Multiuser is not supported, %s", e.getMessage());
        } catch (final FeatureException e) {
            throw e;
        } catch (final Exception e) {
            getLogger().warningFormat("[DisableMultiUserFeature][getFeatureState] No MultiuserManager, %s", e.getMessage());
        }
    }
}
