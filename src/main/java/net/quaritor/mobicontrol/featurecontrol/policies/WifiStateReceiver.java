package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;

/**
 * Re-applies the Wi-Fi policy once the radio settles; the extras are read by their literal key
 * names.
 */
class WifiStateReceiver extends BroadcastReceiverWrapper {
    WifiStateReceiver(WifiPolicy2 wifipolicy) {
        super();
        policy = wifipolicy;
    }

    @Override
    public void onProcess(Context context, Intent i) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(i.getAction())) {
            // A missing extra yields -1, which never triggers enforcement below.
            int curState = i.getIntExtra("wifi_state", -1);
            int prevState = i.getIntExtra("previous_wifi_state", -1);
            policy.getLogger().infoFormat("Wi-Fi state changed, current Wi-Fi state=%s, previous Wi-Fi state=%s",
                    new Object[]{
                            WifiPolicy2.stateName(curState), WifiPolicy2.stateName(prevState)
                    });
            // 3 and 1 are WifiManager.WIFI_STATE_ENABLED and WIFI_STATE_DISABLED; ENABLING and
            // DISABLING are skipped so the check sees a settled radio.
            if (curState == 3 || curState == 1) {
                policy.enforceRadioOnConflict(context, policy.paramInfo);
            }
        }
    }

    /**
     * Read on every broadcast for its logger and its paramInfo.
     */
    final WifiPolicy2 policy;
}
