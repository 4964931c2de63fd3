package net.quaritor.mobicontrol.featurecontrol.feature.connectivity;

import android.app.enterprise.WifiPolicy;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.IntegerFeature;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class MinimumWifiSecurityLevelFeature extends IntegerFeature {
    public static final String DEVICE_FEATURE_GROUP = "DeviceFeature";
    public static final String MINIMUM_WIFI_SECURITY_LEVEL_KEY = "MinimumWifiSecurityLevel";
    private static final SettingsKey WIFI_SECURITY_LEVEL_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE_GROUP, MINIMUM_WIFI_SECURITY_LEVEL_KEY);
    /**
     * Highest level the retry loop will try before giving up.
     */
    private static final int MAX_SECURITY_LEVEL = 7;

    private final SettingsStorage settingsStorage;
    private final WifiPolicy wifiPolicy;

    @Inject
    public MinimumWifiSecurityLevelFeature(final SettingsStorage settingsStorage, final WifiPolicy wifiPolicy) {
        this.settingsStorage = settingsStorage;
        this.wifiPolicy = wifiPolicy;
    }

    protected int getMinimumWifiSecurityLevel() {
        return wifiPolicy.getMinimumRequiredSecurity();
    }

    /**
     * The device may reject a level, so the next higher level is tried instead; e.g. a request of
     * 3 rejected at 3 and 4 ends up at 5. Fails once 7 is rejected. A starting value above 7 fails
     * as soon as it is rejected.
     */
    protected void setMinimumWifiSecurityLevel(final int value) throws FeatureException {
        boolean isSet = false;
        int level = value;

        // Try the requested level, then each higher one until the device accepts it
        while (!isSet) {
            isSet = wifiPolicy.setMinimumRequiredSecurity(level);
            if (!isSet && level >= MAX_SECURITY_LEVEL) {
                throw new FeatureException("Unable to apply " + MINIMUM_WIFI_SECURITY_LEVEL_KEY + ", no matching or higher security levels are supported for this device");
            }
            // Incremented even after success; harmless since the loop then exits.
            level++;
        }
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(MINIMUM_WIFI_SECURITY_LEVEL_KEY);
    }

    @Override
    public void apply() throws FeatureException {
        int value = getMinimumWifiSecurityLevel();
        // A missing setting counts as 0, the same level rollback applies.
        int newValue = settingsStorage.getValue(WIFI_SECURITY_LEVEL_SETTING).getInteger().or(0);

        // Skips the device call when already at the stored level. Because the loop can settle
        // higher, the level read back may differ and trigger another write on the next apply.
        if (value != newValue) {
                setMinimumWifiSecurityLevel(newValue);
        }
    }

    @Override
    protected void rollbackInternal() throws FeatureException {
        // Rollback also goes through the retry loop, so level 0 can end up higher if rejected.
        setMinimumWifiSecurityLevel(0);
    }

    @Override
    protected boolean isWipeNeeded() {
        // Only level 0 counts as cleared.
        return (getMinimumWifiSecurityLevel() != 0);
    }
}
