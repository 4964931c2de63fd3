package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;

class LgDisableBrowserFeature$1 extends BroadcastReceiverWrapper {
    final LgDisableBrowserFeature feature;

    LgDisableBrowserFeature$1(LgDisableBrowserFeature lgDisableBrowserFeature) {
        super();
        this.feature = lgDisableBrowserFeature;
    }

    @Override
    public void onProcess( Context context,  Intent intent) {
        // Pause and resume are ignored while the feature is off, so the browser setting is only
        // touched during enforcement.
        if (feature.getFeatureState()) {
            if (intent.getAction().equals("net.quaritor.mobicontrol.feature.browser.pause")) {
            	// Pause lifts the restriction for a while, and resume restores the block.
            	feature.lgManager.setAllowBrowser(feature.adminComponent, true);
            } else if (intent.getAction().equals("net.quaritor.mobicontrol.feature.browser.resume")) {
            	feature.lgManager.setAllowBrowser(feature.adminComponent, false);
            }
        }
    }
}
