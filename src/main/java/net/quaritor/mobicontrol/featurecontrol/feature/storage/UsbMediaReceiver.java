/*
 * Forwards each broadcast it receives to the USB mass storage feature's handlePolicyConflict, but
 * only while that feature's state reads as on.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UsbMediaReceiver extends BroadcastReceiver {

    final BaseEnterprise22DisableUSBMassStorageFeature feature;

    UsbMediaReceiver(BaseEnterprise22DisableUSBMassStorageFeature feature) {
        this.feature = feature;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check happens at delivery time, so a broadcast arriving after the feature is turned
        // off does nothing.
        if (feature.getFeatureState()) {
            feature.getLogger().debugFormat("[%s] @usbReceiver, USB state changed recv'ed {intent=%s}",
                    feature.getTag(), intent);
            feature.handlePolicyConflict(context, intent);
        }
    }
}
