/*
 * Routes roaming-policy messages on a given looper. The two conflict codes, equal to
 * RoamingPolicy2's sync and data conflict constants, go to handleMessageConflict with the toaster.
 * The roaming-check code goes to checkNonRoaming, and any other code is returned as unhandled.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;

final class RoamingHandler extends Handler {
  RoamingHandler(final RoamingPolicy2 policy, Looper looper, final ThrottledToaster toaster) {
    super(looper, new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        policy.logger.infoFormat("[%s] [handleMessage] - msg.what=%d", new Object[] {getClass(), Integer.valueOf(msg.what) });
        switch (msg.what) {
        case 0xdead0001: 
        case 0xdead0002: 
          policy.handleMessageConflict(msg, toaster);
          return true;
        case 0xdead0003: 
          policy.checkNonRoaming();
          return true;
        }
        return false;
      }
    });
    this.policy = policy;
  }
  
  final RoamingPolicy2 policy;
}
