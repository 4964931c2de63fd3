package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * This feature enables/disables the ability to put apps in multi-window mode on Samsung devices.
 */
public class DisableMultiWindowFeature extends BaseFeature {
    private static final String MULTI_WINDOW_KEY = "DisableMultiWindow";

    private final KioskMode kioskMode;
    
    /**
     * Constructor.
     * @param settingsStorage SettingsStorage
     * @param logger Logger
     */
    @Inject
    public DisableMultiWindowFeature(@NotNull Context context, @NotNull SettingsStorage settingsStorage, @NotNull Logger logger) {
        super(settingsStorage, BaseFeature.createKey(MULTI_WINDOW_KEY), logger);
        // Taken once when constructed and reused for every call.
        kioskMode = KioskMode.getInstance(context);
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // A NoSuchMethodError means the device firmware lacks this call, so it is reported as an
        // unsupported feature.
        try {
            return  !kioskMode.isMultiWindowModeAllowed();
        } catch (NoSuchMethodError error) {
            getLogger().warning("Feature DisableMultiWindow is not supported");
            throw new FeatureException(error);
        }
    }

    @Override
    protected void setFeatureState(boolean enableFeature) throws FeatureException {
        // Wrapped like the getter, so on firmware without this call it is reported as an
        // unsupported feature.
        try {
            kioskMode.allowMultiWindowMode(!enableFeature);
        } catch (NoSuchMethodError error) {
            getLogger().warning("Feature DisableMultiWindow is not supported");
            throw new FeatureException(error);
        }
    }
}
