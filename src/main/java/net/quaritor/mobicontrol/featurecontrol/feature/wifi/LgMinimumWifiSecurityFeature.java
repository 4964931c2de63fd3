/*
 * Enforces the minimum Wi-Fi security level through the LG MDM manager instead of disabling
 * networks directly. The settings store levels on this product's scale; WifiSecurityLevel converts
 * them to LG levels when writing and back again when reading. apply compares the device's current
 * level with the required one and writes only when they differ, and rollback writes 0.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.ComponentName;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import java.util.Set;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.IntegerFeature;

public class LgMinimumWifiSecurityFeature extends IntegerFeature {
    private static final String KEY = "MinimumWifiSecurityLevel";
    private static final SettingsKey settingKey = SettingsKey.forNameAndKey("DeviceFeature", KEY);

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;
    private final SettingsStorage settingsStorage;

    @Inject
    protected LgMinimumWifiSecurityFeature(final LGMDMManager lgManager,
                                           final @Admin ComponentName adminComponent,
                                           final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    /**
     * Reads the LG level and maps it back. Every EAP type shares LG level 3, which always maps to
     * EAPLEAP, so a stored level of 5 (EAPPEAP) reads back as 3 and apply sees a difference on
     * every run.
     */
    protected int getCurrentSecurityLevel() {
        return WifiSecurityLevel.fromLgLevel(lgManager.getWiFiSecurityLevel(adminComponent)).getMcLevel();
    }

    protected void setSecurityLevel(final int level) throws FeatureException  {
        // A product level with no enum entry, such as 9, falls back to OPEN and writes LG level 0.
        final int lgLevel = WifiSecurityLevel.fromMcLevel(level).getLgLevel();
        lgManager.setWiFiSecurityLevel(adminComponent, lgLevel);
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(KEY);
    }

    @Override
    public void apply() throws FeatureException {
        final int currentSecurityLevel = getCurrentSecurityLevel();
        // A missing setting means 0, so apply clears any level on the device.
        final int requiredSecurityLevel = settingsStorage.getValue(settingKey).getInteger().or(0);

        if (currentSecurityLevel != requiredSecurityLevel) {
            setSecurityLevel(requiredSecurityLevel);
        }
    }

    @Override
    protected boolean isWipeNeeded() {
        return (getCurrentSecurityLevel() != 0);
    }

    @Override
    protected void rollbackInternal() throws FeatureException {
        setSecurityLevel(0);
    }

}
