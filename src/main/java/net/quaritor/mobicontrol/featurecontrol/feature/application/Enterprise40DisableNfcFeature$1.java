/*
 * Broadcast receiver that watches NFC adapter state changes. While the feature is on, it switches
 * NFC off when the reported state is 2 or 3, then logs the conflict and shows the feature's toast.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;

class Enterprise40DisableNfcFeature$1 extends BroadcastReceiverWrapper {
    final DisableNfcFeature feature;

    Enterprise40DisableNfcFeature$1(DisableNfcFeature disableNfcFeature) {
        super();
        this.feature =  disableNfcFeature;
    }

    @Override
    public void onProcess( Context context,  Intent intent) {
        if (intent.getAction().equals("android.nfc.action.ADAPTER_STATE_CHANGED")) {
            // A missing extra yields -1, which matches neither state, so the intent is ignored.
            int nfcState = intent.getIntExtra("android.nfc.extra.ADAPTER_STATE", -1);
            if(feature.getFeatureState() && (nfcState == 2 || nfcState == 3)) {
                feature.setNfcEnabled(false);
                feature.getLogger().debugFormat("[%s] Nfc policy conflict detected {state=%s}, disabled Nfc ..", DisableNfcFeature.TAG, Integer.valueOf(2));
                feature.toastNotifier.show(feature.getToastMessage());
            }
        }
    }
}
