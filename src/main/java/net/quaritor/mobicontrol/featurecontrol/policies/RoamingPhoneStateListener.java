/*
 * Reacts to mobile data connection changes for a RoamingPolicy2: each change is logged with a
 * readable state name, and then the policy re-evaluates through handleStatusNotification with its
 * current roaming flag and settings.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.telephony.PhoneStateListener;

class RoamingPhoneStateListener extends PhoneStateListener {
  RoamingPhoneStateListener(RoamingPolicy2 roamingpolicy2) {
    super();
    policy = roamingpolicy2;
  }
  
  @Override
  public void onDataConnectionStateChanged(int state, int networkType)
  {
    policy.logger.infoFormat("[%s] [phoneStateListener.onDataConnectionStateChanged] - state=%s, networkType=%d", new Object[] {getClass(), RoamingPolicy2.describeDataState(state), Integer.valueOf(networkType) });
    

    policy.handleStatusNotification(policy.isRoaming(), policy.getRoamingSettings());
  }
  
  final RoamingPolicy2 policy;
}
