/*
 * Broadcast receiver that reverts background data whenever the setting-changed broadcast arrives
 * while the feature is on. It checks both the feature state and the current setting, and only then
 * switches background data off through the feature. It also shows the feature's toast so the user
 * sees why the change was undone.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;

class Enterprise30DisableBackgroundDataFeature$1 extends BroadcastReceiverWrapper {
    final DisableBackgroundDataConnectivityFeature feature;

    Enterprise30DisableBackgroundDataFeature$1(DisableBackgroundDataConnectivityFeature disablebackgroundDataFeature) {
        super();
        this.feature =  disablebackgroundDataFeature;
    }

    @Override
    public void onProcess( Context context,  Intent intent) {
        if (intent.getAction().equals("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED")) {
               // Background data was turned back on while the feature is active: switch it off again
               if (feature.getFeatureState() && feature.isBackgroundDataEnabled(context))
               {
                      feature.setBackgroundDataEnabled(context, false);
                      feature.toastNotifier.show(feature.getToastMessage());}
        }
    }
}
