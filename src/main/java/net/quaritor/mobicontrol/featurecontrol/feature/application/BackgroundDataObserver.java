/*
 * Content observer that, on a settings change it did not cause itself, asks the owning
 * background-data feature to re-check its restriction, but only once that feature's network policy
 * service handle has been obtained.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.database.ContentObserver;

class BackgroundDataObserver extends ContentObserver {

    final DisableBackgroundDataFeature2 feature;

    protected BackgroundDataObserver(final DisableBackgroundDataFeature2 theFeature) {
        super(null);
        this.feature = theFeature;
    }

    // settings changed, check that background data is still restricted
    @Override
    public void onChange(final boolean aSelfChange) {
        if (!aSelfChange && (feature.networkPolicyManager != null)) {
            feature.checkPolicyConflict(false);
        }
    }
}
