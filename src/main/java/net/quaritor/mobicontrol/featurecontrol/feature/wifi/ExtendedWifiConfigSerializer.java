package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

public class ExtendedWifiConfigSerializer extends WifiConfigSerializer {

    @Override
    public Parcel toParcel(WifiConfiguration config) {
        // The IP assignment and proxy mode are added after the base fields. Link properties are
        // written only for a static proxy or static IP assignment, otherwise they are disregarded.
        final Parcel configParcel = super.toParcel(config);
        final String proxySettings = enumName(hiddenField(config, "proxySettings"));
        final String ipAssignment = enumName(hiddenField(config, "ipAssignment"));
        configParcel.writeString(ipAssignment);
        configParcel.writeString(proxySettings);
        if ("STATIC".equals(proxySettings) || "STATIC".equals(ipAssignment)) {
            configParcel.writeParcelable((Parcelable) hiddenField(config, "linkProperties"), 0);
        }
        return configParcel;
    }

    private static String enumName(final Object value) {
        return value instanceof Enum ? ((Enum<?>) value).name() : null;
    }

}
