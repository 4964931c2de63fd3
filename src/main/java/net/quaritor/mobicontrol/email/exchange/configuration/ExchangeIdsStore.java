/*
 * Keeps two id strings in settings, one under the ExchangeIds key of the EAS section and one under
 * the XEAS section, with no container or index. The setters ignore empty input, and the getters
 * return an empty string when nothing is stored. getAllIds joins whatever is present, or uses the
 * device id from HardwareInfo when neither key exists.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Holds all the ActiveSync client ids.
 */
public class ExchangeIdsStore implements ExchangeConfigFactory {
    private static final String PROTOCOL_EAS = "EAS";
    private static final String PROTOCOL_XEAS = "XEAS";
    private static final String EXCHANGE_IDS_KEY = "ExchangeIds";

    @Legacy
    static final SettingsKey EAS_IDS_SETTING = SettingsKey.forNameAndKey(PROTOCOL_EAS, EXCHANGE_IDS_KEY);
    @Legacy
    static final SettingsKey XEAS_IDS_SETTING = SettingsKey.forNameAndKey(PROTOCOL_XEAS, EXCHANGE_IDS_KEY);

    private final SettingsStorage settingsStore;
    /**
     * Consulted only by getAllIds, and only when neither id setting exists.
     */
    private final HardwareInfo fallbackIds;

    @Inject
    public ExchangeIdsStore(SettingsStorage settingsStorage, HardwareInfo hardwareInfo) {
        Preconditions2.checkNotNull(settingsStorage);
        this.settingsStore = settingsStorage;
        this.fallbackIds = hardwareInfo;
    }

    @Override
    public String getEasIds() {
        return settingsStore.getValue(EAS_IDS_SETTING).getString().or("");
    }

    @Override
    public String getXeasIds() {
        return settingsStore.getValue(XEAS_IDS_SETTING).getString().or("");
    }

    /**
     * Null or empty input leaves the stored value unchanged, so this method cannot clear an id
     * list.
     */
    @Override
    public void setEasIds(final String ids) {
        if (!TextUtils.isEmpty(ids)) {
            settingsStore.putValue(EAS_IDS_SETTING, SettingsValue.fromString(ids));
        }
    }

    @Override
    public void setXeasIds(final String ids) {
        if (!TextUtils.isEmpty(ids)) {
            settingsStore.putValue(XEAS_IDS_SETTING, SettingsValue.fromString(ids));
        }
    }

    /**
     * Tests whether a value is stored, not what it contains, so a stored empty string still
     * counts.
     */
    @Override
    public boolean hasXeasIds() {
        return !settingsStore.getValue(XEAS_IDS_SETTING).isNull();
    }

    @Override
    public boolean hasEasIds() {
        return !settingsStore.getValue(EAS_IDS_SETTING).isNull();
    }

    @Override
    public String getAllIds() {
        // Example: EAS "a,b" and XEAS "c" give "a,b,c", and EAS "a" with no XEAS gives "a". If a
        // key exists but both strings are empty, the result is "" rather than the device id.
        if (hasXeasIds() || hasEasIds()) {
            StringBuilder builder = new StringBuilder();
            String easIds = getEasIds();
            String xeasIds = getXeasIds();
            if (!TextUtils.isEmpty(easIds))
                builder.append(easIds).append(",");

            if (!TextUtils.isEmpty(xeasIds))
                builder.append(xeasIds).append(",");

            // Drops the trailing comma left by the last append.
            if (builder.length() > 0)
                builder.delete(builder.length()-1, builder.length());

            return builder.toString();
        } else {
            return fallbackIds.getDeviceId3();
        }
    }

    /**
     * Delegates to getAllIds, so printing the object reads storage and may query the hardware id.
     */
    @Override
    public String toString() {
        return getAllIds();
    }
}
