/*
 * Blocks the browser through the LG MDM manager and lets the block be lifted for a while through
 * local pause and resume broadcasts. The setter writes the browser permission, records the flag in
 * memory, and registers or unregisters the nested receiver to match. The receiver allows the
 * browser on pause and blocks it again on resume, but only while the flag is set. The reported
 * state is that in-memory flag, not a value read from the device.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

@Singleton
public class LgDisableBrowserFeature extends BaseFeature {
    @Deprecated
    private static final String ACTION_BROWSER_PAUSE = "net.quaritor.mobicontrol.feature.browser.pause";
    @Deprecated
    private static final String ACTION_BROWSER_RESUME = "net.quaritor.mobicontrol.feature.browser.resume";
    final LGMDMManager lgManager;
    final ComponentName adminComponent;
    private final LocalBroadcastManager localBroadcastManager;
    /**
     * The flag starts false in each new instance and is not read from the device or from storage.
     * After a restart the getter therefore reports off until the setter runs.
     */
    private boolean enabled;

    /**
     * Constructor.
     * @param lgManager LGMDMManager
     * @param componentName ComponentName
     * @param settingsStorage SettingsStorage
     * @param logger Logger
     * @param localBroadcastManager LocalBroadcastManager
     */
    @Inject
    public LgDisableBrowserFeature(LGMDMManager lgManager, @Admin ComponentName componentName,
                                   SettingsStorage settingsStorage, Logger logger, LocalBroadcastManager localBroadcastManager) {
        super(settingsStorage, createKey("DisableBrowser"), logger);
        this.lgManager = lgManager;
        adminComponent = componentName;
        this.localBroadcastManager = localBroadcastManager;
    }

    @Override
    public boolean getFeatureState() {
        return  enabled;
    }

    @Override
    public void setFeatureState(boolean isEnabled) {
        lgManager.setAllowBrowser(adminComponent, !isEnabled);
        enabled = isEnabled;
        if (getFeatureState()) {
            localBroadcastManager.registerReceiver(receiver, new IntentFilter("net.quaritor.mobicontrol.feature.browser.pause"));
            localBroadcastManager.registerReceiver(receiver, new IntentFilter("net.quaritor.mobicontrol.feature.browser.resume"));
        } else {
            // LocalBroadcastManager removes every filter the receiver was registered with, so both
            // actions stop at once.
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }
    /**
     * Field initializers run before the constructor body, so the receiver exists for any setter
     * call made after construction.
     */
    private final BroadcastReceiver receiver = new PauseResumeReceiver(this);


    private static final class PauseResumeReceiver extends BroadcastReceiverWrapper {
        final LgDisableBrowserFeature feature;

        PauseResumeReceiver(LgDisableBrowserFeature lgDisableBrowserFeature) {
            super();
            this.feature = lgDisableBrowserFeature;
        }

        @Override
        public void onProcess( Context context,  Intent intent) {
            // Checking the flag here keeps a late broadcast from changing the browser setting
            // after the feature was turned off.
            if (feature.getFeatureState()) {
                if (intent.getAction().equals("net.quaritor.mobicontrol.feature.browser.pause")) {
                	feature.lgManager.setAllowBrowser(feature.adminComponent, true);
                } else if (intent.getAction().equals("net.quaritor.mobicontrol.feature.browser.resume")) {
                	feature.lgManager.setAllowBrowser(feature.adminComponent, false);
                }
            }
        }
    }
}
