/*
 * Watches a setting on the given handler. It ignores changes flagged as its own and passes the
 * owner's current roaming state and paramInfo to owner.handleStatusNotification.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.database.ContentObserver;
import android.os.Handler;

class RoamingDataObserver extends ContentObserver {
    
    RoamingDataObserver(RoamingDataPolicy owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    final RoamingDataPolicy owner;
    
    @Override
    public void onChange(boolean selfChange) {
        if (selfChange) return;
        owner.getLogger().debugFormat("[%s] [settingsObserver.onChange] - settings changed.", "EnterpriseMdmRoamingDataPolicy");
        owner.handleStatusNotification(owner.isRoaming(), owner.paramInfo);
    }

}
