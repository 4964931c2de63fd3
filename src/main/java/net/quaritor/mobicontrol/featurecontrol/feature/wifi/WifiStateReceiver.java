/*
 * Receiver owned by a Wi-Fi profiles feature. For supplicant and access-point state broadcasts, it
 * logs the intent and, while the feature is on, passes the current connection info to
 * onConnectionInfoChanged.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;

/**
 * Broadcast receiver bound to Wi-Fi state changes.
 */
class WifiStateReceiver extends BroadcastReceiverWrapper {
    final BaseWifiProfilesFeature owner;

    WifiStateReceiver(final BaseWifiProfilesFeature owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {
        if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")
                || intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            this.owner.getLogger().debugFormat("[%s] Wi-Fi AP changed, intent=%s", this.owner.getTagName(),
                    intent);

            // setFeatureState updates the flag before unregistering, so this check ignores
            // broadcasts that arrive in between.
            if (this.owner.getFeatureState()) {
                this.owner.onConnectionInfoChanged(this.owner.getWifiManager().getConnectionInfo());
            }
        }
    }
}
