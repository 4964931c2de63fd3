package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;

public class ExtendedWifiConfigSerializer extends WifiConfigSerializer {

    @Override
    public Parcel toParcel(WifiConfiguration config) {
        // The IP assignment and proxy mode are added after the base fields. Link properties are
        // written only for a static proxy, so non-static proxies match without regard to them.
        final Parcel configParcel = super.toParcel(config);
        configParcel.writeString(config.ipAssignment.name());
        configParcel.writeString(config.proxySettings.name());
        if (config.proxySettings.equals(WifiConfiguration.ProxySettings.STATIC)) {
            configParcel.writeParcelable(config.linkProperties, 0);
        }
        return configParcel;
    }

}
