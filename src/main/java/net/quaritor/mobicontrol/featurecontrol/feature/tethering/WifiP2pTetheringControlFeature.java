/*
 * Extends the Wi-Fi hotspot block to Wi-Fi Direct. removeTetherInterfaces first calls disableP2p
 * on the P2P channel and restoreTethering calls enableP2p, each through HiddenApi and each then
 * falling through to the hotspot handling. The channel is created once in the constructor and is
 * null when the P2P service is missing, in which case only the hotspot steps run. A receiver for
 * P2P state changes reapplies the block whenever Wi-Fi Direct switches on.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import net.quaritor.mobicontrol.featurecontrol.HiddenApi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

public class WifiP2pTetheringControlFeature extends WifiTetheringControlFeature {
    private static final String TAG = WifiP2pTetheringControlFeature.class.getSimpleName();
    private final WifiP2pManager wifiP2pManager;
    private final WifiP2pManager.Channel channel;


    @Inject
    public WifiP2pTetheringControlFeature(final Context context, final SettingsStorage settingsStorage,
                                          final Logger logger) {
        super(context, settingsStorage, logger);
        wifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Initialized on the main looper with no channel listener.
        channel = wifiP2pManager == null ? null : wifiP2pManager.initialize(context, Looper.getMainLooper(), null);
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureException {
        try {
            // Any RuntimeException from the parent flow or the registration is rethrown wrapped in
            // a FeatureException.
            super.setFeatureState(enabled);
            // The parent has already registered the hotspot actions when wifiManager is present;
            // the P2P action is added only then, and only while on with Wi-Fi regexes available.
            if(getWifiManager() != null && getFeatureState() && isTetheringAvailable()) {
                registerReceiver(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            }
        } catch (RuntimeException ex) {
            throw new FeatureException(ex);
        }
    }

    @Override
    protected void removeTetherInterfaces() throws FeatureException {
        try {
            // A missing disableP2p method is logged as a NoSuchMethodError, and the hotspot step
            // below still runs.
            if(wifiP2pManager != null && channel != null) {
                getLogger().debugFormat("[%s] Disabling P2P channel ..", WifiP2pTetheringControlFeature.TAG);
                HiddenApi.call(wifiP2pManager, "disableP2p", new Class<?>[]{WifiP2pManager.Channel.class}, channel);
            }
        } catch (NoSuchMethodError ex) {
            // The platform may not provide this method.
            getLogger().errorFormat("[%s][handleInternalDisable] No method ' WifiP2pManager.disableP2p' defined.",
                    getClass().getSimpleName());
        }

        super.removeTetherInterfaces();
    }

    @Override
    protected void restoreTethering() {
        try {
            if(wifiP2pManager != null && channel != null) {
                getLogger().debugFormat("[%s] Enable P2P channel ..", WifiP2pTetheringControlFeature.TAG);
                HiddenApi.call(wifiP2pManager, "enableP2p", new Class<?>[]{WifiP2pManager.Channel.class}, channel);
            }
        } catch (NoSuchMethodError ex) {
            // The platform may not provide this method.
            getLogger().errorFormat("[%s][handleInternalEnable] No method ' WifiP2pManager.enableP2p' defined.",
                    getClass().getSimpleName());
        }

        // As on disable, the hotspot restore runs whether or not the P2P call succeeded.
        super.restoreTethering();
    }

    @Override
    protected void handleConflictIntent(final Context context, final Intent intent) throws FeatureException {
        if (intent.getAction().equals(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)) {
            // A missing extra gives -1, which falls into the disabled branch and changes nothing.
            final int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            getLogger().debugFormat("[%s] @handleConflictIntentReceived, WiFi P2P state changed, state=%s",
                    TAG, state);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                // Switched ON!
                getLogger().debug("[%s] WiFi direct is enabled!");
                if (getFeatureState()) {
                    removeTetherInterfaces();
                }
            } else {
                // Switched OFF!
                getLogger().debug("[%s] WiFi direct is disabled!");
            }
        } else {
            // Every other action goes to the hotspot handler.
            super.handleConflictIntent(context, intent);
        }
    }
}
