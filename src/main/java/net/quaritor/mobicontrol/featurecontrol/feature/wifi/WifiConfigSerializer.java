/*
 * Decides whether two Wi-Fi configurations are equal by writing each one into a Parcel and
 * comparing the marshalled bytes. toParcel writes a fixed sequence: network id, SSID, BSSID,
 * pre-shared key, each WEP key, the key index, the hidden flag, five bit sets, and the enterprise
 * field values where the platform has them. Subclasses extend the sequence by calling super first
 * and appending more fields.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.quaritor.mobicontrol.featurecontrol.HiddenApi;

import net.quaritor.mobicontrol.wifi.WifiConfigurations;

public class WifiConfigSerializer extends WifiConfigurations {

    @Override
    public boolean configurationsMatch(WifiConfiguration configA, WifiConfiguration configB) {
        // Two nulls match; one null and one configuration do not.
        if (configA == null || configB == null) {
            return configA == null && configB == null;
        }
        // Both parcels are written by the same code in the same order, so the byte comparison
        // lines up field by field. The network id is included, so otherwise identical settings
        // with different ids do not match.
        final Parcel sessionParcelA = toParcel(configA);
        final Parcel sessionParcelB = toParcel(configB);

        byte[] serializedConfigA = sessionParcelA.marshall();
        byte[] serializedConfigB = sessionParcelB.marshall();
        return Arrays.equals(serializedConfigA, serializedConfigB);
    }

    @Override
    public Parcel toParcel(WifiConfiguration config) {
        final Parcel configParcel = Parcel.obtain();
        configParcel.writeInt(config.networkId);
        configParcel.writeString(config.SSID);
        configParcel.writeString(config.BSSID);
        configParcel.writeString(config.preSharedKey);
        // Each array slot is written, including null keys, so configurations whose key arrays
        // differ in length give different bytes.
        for (String wepKey : config.wepKeys) {
            configParcel.writeString(wepKey);
        }
        configParcel.writeInt(config.wepTxKeyIndex);
        configParcel.writeInt(config.hiddenSSID ? 1 : 0);
        writeBitSet(configParcel, config.allowedKeyManagement);
        writeBitSet(configParcel, config.allowedProtocols);
        writeBitSet(configParcel, config.allowedAuthAlgorithms);
        writeBitSet(configParcel, config.allowedPairwiseCiphers);
        writeBitSet(configParcel, config.allowedGroupCiphers);

        // The enterprise fields are hidden members of older platforms; where they exist, each
        // field's value is written in order.
        final Object enterpriseFields = hiddenField(config, "enterpriseFields");
        if (enterpriseFields instanceof Object[]) {
            for (Object enterpriseField : (Object[]) enterpriseFields) {
                configParcel.writeString((String) HiddenApi.callIfPresent(enterpriseField, "value", new Class<?>[0]));
            }
        }
        return configParcel;
    }

    /**
     * Value of a hidden field of the configuration; null where the platform has no such field.
     */
    protected static Object hiddenField(final WifiConfiguration config, final String name) {
        try {
            // getField finds only public fields. A field the platform does not have, or cannot
            // read, returns null and is simply skipped by the callers.
            final Field field = WifiConfiguration.class.getField(name);
            return field.get(config);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

}
