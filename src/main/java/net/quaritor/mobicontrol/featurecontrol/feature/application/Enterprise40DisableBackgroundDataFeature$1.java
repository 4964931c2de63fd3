/*
 * Broadcast receiver that forces background data off through the feature when any of three actions
 * arrives: allow-background, connectivity change or background data setting change. It logs each
 * matching intent at debug level, then calls the feature's setter with false. It does not check
 * the feature state, so only its registration decides when it acts.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;

class Enterprise40DisableBackgroundDataFeature$1 extends BroadcastReceiverWrapper {
    final DisableBackgroundDataFeature2 feature;

    Enterprise40DisableBackgroundDataFeature$1(DisableBackgroundDataFeature2 disablebackgrounddatafeature) {
        super();
        this.feature =  disablebackgrounddatafeature;
    }

    @Override
    public void onProcess( Context context,  Intent intent) {
        if (intent.getAction().equals("com.android.server.action.ACTION_ALLOW_BACKGROUND")
                || intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")
                || intent.getAction().equals("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED")) {
            feature.getLogger().debugFormat(
                    "[%s][onReceive] Intent=%s",
                    "Enterprise40DisableBackgroundDataFeature",
                    intent);
            feature.setBackgroundDataEnabled(false);
        }
    }
}
