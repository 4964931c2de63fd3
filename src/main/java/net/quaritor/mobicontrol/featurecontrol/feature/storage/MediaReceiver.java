/*
 * Receives media mounted broadcasts for the SD card access feature and, while that feature is on,
 * unmounts the mounted path and shows a throttled toast. It reads the feature's state, manager and
 * toaster directly through package-visible fields.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import net.quaritor.mobicontrol.sdcard.SdCardException;

final class MediaReceiver extends BroadcastReceiver {


    final Enterprise22DisableSdCardAccessFeature feature;

    MediaReceiver(Enterprise22DisableSdCardAccessFeature feature) {
        this.feature = feature;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored while the feature is off or when the intent's scheme is not file.
        if (feature.getFeatureState() && intent.getScheme().equals("file")) {
            File mediaPath = new File(intent.getData().getPath());
            try {
                if (feature.sdCardManager.isMounted(mediaPath)) {
                    feature.getLogger().debugFormat("[%s] Policy conflict detected, unmounting %s",
                            Enterprise22DisableSdCardAccessFeature.TAG, mediaPath.toString());
                    // The toast is shown only after the unmount call returns; an SdCardException
                    // skips it and is logged instead.
                    feature.sdCardManager.unmount(mediaPath, true);
                    feature.policy.show(feature.getToastMessage());
                }
            } catch (SdCardException e) {
                feature.getLogger().errorFormat("[%s] Failed unmounting external storage, err=%s",
                        Enterprise22DisableSdCardAccessFeature.TAG, e);
            }
        }
    }


}
