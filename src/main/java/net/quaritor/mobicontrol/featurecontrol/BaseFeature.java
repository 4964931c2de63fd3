package net.quaritor.mobicontrol.featurecontrol;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Boolean device restriction: true means the restriction is on. The wanted value is stored in the
 * "DeviceFeature" settings section under the feature's key.
 */
public abstract class BaseFeature implements Feature {
    static final String DEVICE_FEATURE = "DeviceFeature";

    private final SettingsStorage settingsStorage;
    private final SettingsKey settingsKey;
    private final Logger logger;

    protected BaseFeature(final SettingsStorage settingsStorage, final SettingsKey settingsKey, final Logger logger) {
        this.settingsStorage = settingsStorage;
        this.settingsKey = settingsKey;
        this.logger = logger;
    }

    public static SettingsKey createKey(final String key) {
        return SettingsKey.forNameAndKey(DEVICE_FEATURE, key);
    }

    public Logger getLogger() {
        return logger;
    }

    protected SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }

    protected SettingsKey getSettingsKey() {
        return settingsKey;
    }

    /**
     * Stored value of the feature's key; false when nothing is stored.
     */
    protected boolean getFeatureStorageValue() {
        // Nothing stored reads as false, so an unset feature means the restriction is off.
        return settingsStorage.getValue(settingsKey).getBoolean().or(Boolean.FALSE);
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(settingsKey.getKey());
    }

    /**
     * Text shown to the user when a change is switched back.
     */
    public String getToastMessage() {
        // Empty by default; subclasses that switch a change back give their own text.
        return "";
    }

    /**
     * Live state of the restriction on the device.
     */
    public abstract boolean getFeatureState() throws FeatureException;

    protected abstract void setFeatureState(boolean enabled) throws FeatureException;

    @Override
    public void apply() throws FeatureException {
        final boolean enabled = getFeatureStorageValue();
        // Writes only when the device differs from the stored value. An equal state causes no call
        // and no log.
        if (getFeatureState() != enabled) {
            logger.info("[DFC] applying " + getKeys() + " to " + enabled);
            setFeatureState(enabled);
            // Reads the state again so the log shows what the device reports after the change.
            logger.debugFormat("[DFC] [%s][applied] - current state=%s", getClass().getSimpleName(), getFeatureState());
        }
    }

    @Override
    public void rollback() throws FeatureException {
        // Acts on the live device state only; the stored value is not consulted. A restriction
        // that is already off is left alone.
        if (isWipeNeeded()) {
            logger.info("[DFC] wiping " + getKeys());
            rollbackInternal();
        }
    }

    protected void rollbackInternal() throws FeatureException {
        // The default rollback switches the restriction off. Subclasses may override this to undo
        // more.
        setFeatureState(false);
    }

    protected boolean isWipeNeeded() throws FeatureException {
        return getFeatureState();
    }
}
