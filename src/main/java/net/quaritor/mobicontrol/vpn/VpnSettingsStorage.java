/*
 * Reads stored VPN configs and tracks whether they still need applying, using an account count and
 * an Applied flag in the "VPN" settings section. loadSettings asks VpnConfigReader for each index
 * up to the count. The pending methods read and write the flag, and clearSettings drops the whole
 * section.
 */
package net.quaritor.mobicontrol.vpn;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.vpn.config.VpnConfigReader;

import org.jetbrains.annotations.NotNull;

/**
 * Class to store and read VPN settings.
 */
public class VpnSettingsStorage {
    private static final SettingsKey accountCountKey = SettingsKey.forNameAndKey("VPN", "AccountCount");
    private static final SettingsKey appliedKey = SettingsKey.forNameAndKey("VPN", "Applied");
    private final VpnConfigReader vpnDatabase;
    private final SettingsStorage preferences;
    private final Logger logger;

    @Inject
    public VpnSettingsStorage(
            @NotNull SettingsStorage preferences,
            @NotNull VpnConfigReader vpnDatabase,
            @NotNull Logger logger
    ) {
        this.vpnDatabase = vpnDatabase;
        this.preferences = preferences;
        this.logger = logger;
    }

    /**
     * Pending means Applied is absent or false and AccountCount is above zero. No Applied with
     * count 2 gives true; Applied true, or count 0, gives false.
     */
    boolean hasPendingSettings() {
        boolean isApplied = preferences.getValue(appliedKey).getBoolean().or(false);
        boolean hasPending = !isApplied && preferences.getValue(accountCountKey).getInteger().or(0) > 0;

        logger.debugFormat("[VpnSettingsStorage][hasPendingVpnSettings] - hasPending=%s", hasPending);
        return hasPending;
    }

    /**
     * Writes nothing while the VPN section is empty; otherwise true stores Applied=false and false
     * removes the Applied value.
     */
    void setPending(boolean pending) {
        if (preferences.getSection("VPN").size() > 0) {
            if (pending) {
                preferences.putValue(appliedKey, SettingsValue.fromBoolean(false));
            } else {
                preferences.removeValue(appliedKey);
            }
        }
    }

    /**
     * Afterwards the count reads as 0, so hasPendingSettings returns false and loadSettings
     * returns an empty list.
     */
    public void clearSettings() {
        preferences.removeSection("VPN");
    }

    public List<VpnConfig> loadSettings() throws VpnConfigException {
        // A missing count yields 0 and an empty list. Indexes 0 to count-1 are read in order, and
        // the first failure aborts the whole load.
        final int count = preferences.getValue(accountCountKey).getInteger().or(0);
        final List<VpnConfig> result = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            result.add(readSettingAt(i));
        }
        return result;
    }

    /**
     * Wraps the config package's VpnConfigException in this package's type, with the failing index
     * in the message.
     */
    private VpnConfig readSettingAt(int idx) throws VpnConfigException {
        try {
            return vpnDatabase.readVpnConfig(idx);
        } catch (net.quaritor.mobicontrol.vpn.config.VpnConfigException e) {
            throw new VpnConfigException("Failed to read settings at " + idx + " index", e);
        }
    }
}
