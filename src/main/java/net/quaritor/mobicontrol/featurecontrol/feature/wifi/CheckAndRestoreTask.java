package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.TimerTask;

import net.quaritor.mobicontrol.wifi.WifiConfigurations;

/**
 * Timer task to check for connectivity status and if any unmanaged connection is found,
 * we try to restore it to last good connection point.
 */
class CheckAndRestoreTask extends TimerTask {
    final BaseWifiProfilesFeature owner;

    CheckAndRestoreTask(final BaseWifiProfilesFeature owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.getFeatureState()) {
            checkAndRestore();
        }
    }

    private void checkAndRestore() {
        // Reloads managed SSIDs each tick so changes in storage take effect without re-enabling
        // the feature.
        this.owner.loadManagedSsids();
        // null means no valid connection info, so reconciliation checks every configured network.
        this.owner.onConnectionInfoChanged((WifiInfo) null);

        final WifiConfiguration lastGoodConfig = this.owner.getLastGoodConfig();

        // Restores the last good network only when Wi-Fi is on, no network is connected and its
        // SSID is still managed.
        if (lastGoodConfig != null
                && this.owner.getWifiManager().isWifiEnabled()
                && !WifiConfigurations.isConnectionInfoValid(this.owner.getWifiManager().getConnectionInfo())
                && this.owner.isManagedSsid(lastGoodConfig.SSID)) {
            this.owner.restoreLastGoodConfig();
        }
    }
}
