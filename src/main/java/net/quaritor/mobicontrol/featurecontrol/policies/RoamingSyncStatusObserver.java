/*
 * Forwards every sync status change, whatever its kind, to the owner's handleStatusNotification
 * with the current roaming state and its paramInfo.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.SyncStatusObserver;

class RoamingSyncStatusObserver implements SyncStatusObserver {
    
    RoamingSyncStatusObserver(RoamingSyncPolicy owner) {
        this.owner = owner;
    }

    final RoamingSyncPolicy owner;
    
    @Override
    public void onStatusChanged(int which) {
        owner.getLogger().debugFormat("[%s] [syncStatusObserver.onStatusChanged] - settings/actions changed.", "EnterpriseMdmRoamingSyncPolicy");
        owner.handleStatusNotification(owner.isRoaming(), owner.paramInfo);
    }

}
