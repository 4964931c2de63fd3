/*
 * Blocks the Wi-Fi hotspot. On enable, or on hotspot, supplicant or tether-state broadcasts, it
 * saves the current AP configuration, switches the AP off through setWifiApEnabled via HiddenApi,
 * and untethers any matching Wi-Fi interface that remains. On disable, restoreTethering switches
 * the AP back on with that saved configuration, which is the state shared between the two paths.
 * Without a WifiManager the feature does nothing.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import net.quaritor.mobicontrol.featurecontrol.HiddenApi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

public class WifiTetheringControlFeature extends BaseTetheringControlFeature {
    private static final String TAG = WifiTetheringControlFeature.class.getSimpleName();

    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;
    /**
     * Last AP configuration captured while disabling an active hotspot; stays null until then and
     * is not cleared after a restore, so a later restore reuses it.
     */
    private WifiConfiguration savedWifiConfig;

    @Inject
    public WifiTetheringControlFeature(final Context context, final SettingsStorage settingsStorage,
                                       final Logger logger) {
        super(context, settingsStorage, "DisableWifiTethering",
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), logger);
        connectivityManager = getConnectivityManager();
        Preconditions2.checkNotNull(connectivityManager, "connectivityManager parameter can't be null.");
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * May return null; callers check it before acting.
     */
    protected WifiManager getWifiManager() {
        return wifiManager;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureException {
        // Without a WifiManager the whole base flow is skipped, so the flag stays as it was and no
        // receiver is registered.
        if(getWifiManager() != null) {
            super.setFeatureState(enabled);
            // Registers the supplicant and AP-state actions after the base step, only while on
            // with Wi-Fi regexes available.
            if(getFeatureState() && isTetheringAvailable()) {
                registerReceiver("android.net.wifi.supplicant.STATE_CHANGE", "android.net.wifi.WIFI_AP_STATE_CHANGED");
            }
        }
    }


    @Override
    protected Optional<String[]> getTetherableInterfaces() {
        return Optional.fromNullable(connectivityManager.getTetherableWifiRegexs());
    }

    @Override
    protected boolean isTetheringAvailable() {
        final Optional<String[]> tetherable = getTetherableInterfaces();
        return tetherable.isPresent() && tetherable.get().length > 0;
    }

    @Override
    protected boolean isInterfaceTethered() {
        if(!isTetheringAvailable()) {
            return false;
        }

        final String iem = findMatchingInterface(connectivityManager.getTetheredIfaces(), getTetherableInterfaces().get());
        return iem != null && iem.length() > 0;
    }

    @Override
    protected void handleConflictIntent(final Context context, final Intent intent) throws FeatureException {
        // wifiManager is dereferenced for the log; the receiver is only registered when it is
        // non-null.
        getLogger().debugFormat("[%s] @handleConflictIntentReceived, WiFi AP changes recv'ed {intent=%s}, isAPEnabled=%s",
                WifiTetheringControlFeature.TAG, intent, wifiManager.isWifiApEnabled());
        if (intent.getAction().equals("android.net.conn.TETHER_STATE_CHANGED")
                || intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")
                || intent.getAction().equals("android.net.wifi.supplicant.STATE_CHANGE")) {
            removeTetherInterfaces();
        }
    }

    @Override
    protected void restoreTethering() {
        // Restores only with a manager, Wi-Fi regexes, a saved configuration and the AP currently
        // off, so an AP that was never seen running while disabling is not started.
        if(wifiManager != null && isTetheringAvailable() && savedWifiConfig != null && !wifiManager.isWifiApEnabled()) {
            getLogger().infoFormat("[%s] Restoring WiFi configuration {config=%s} ..",
                    WifiTetheringControlFeature.TAG, savedWifiConfig);
            HiddenApi.callIfPresent(wifiManager, "setWifiApEnabled", new Class<?>[]{WifiConfiguration.class, boolean.class}, savedWifiConfig, true);
        }
    }

    @Override
    protected void removeTetherInterfaces() throws FeatureException {
        if(wifiManager == null || !isTetheringAvailable()) {
            return;
        }

        // The configuration is captured only from a running AP; if none is returned, the AP is not
        // switched off here, but the untether step still runs.
        if(wifiManager.isWifiApEnabled()) {
            savedWifiConfig = wifiManager.getWifiApConfiguration();
            if(savedWifiConfig != null) {
                getLogger().infoFormat("[%s] Disabling WiFi AP {config=%s} ..", WifiTetheringControlFeature.TAG, savedWifiConfig);
                HiddenApi.callIfPresent(wifiManager, "setWifiApEnabled", new Class<?>[]{WifiConfiguration.class, boolean.class}, savedWifiConfig, false);
            }
        }

        // The base untether runs only if a matching Wi-Fi interface is still tethered after the AP
        // switch-off.
        if(isInterfaceTethered()) {
            super.removeTetherInterfaces();
        }
    }
}
