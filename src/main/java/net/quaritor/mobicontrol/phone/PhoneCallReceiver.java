/*
 * Broadcast receiver that checks each outgoing call and each incoming ring against
 * CallPolicyProcessor. Members are injected on every broadcast once the application injector
 * exists; before that, the intent is only logged and dropped. A denied outgoing call is cancelled
 * by clearing the ordered broadcast's result data, and a denied ringing call by asking
 * CallPolicyProcessor to cancel it.
 */
package net.quaritor.mobicontrol.phone;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.BroadcastReceiver.ProtectedBroadcastReceiver;
import net.quaritor.mobicontrol.logging.Logger;

public class PhoneCallReceiver extends ProtectedBroadcastReceiver {
	@Inject
	private CallPolicyProcessor callPolicyProcessor;

	@Inject
	private Logger logger;

	@Override
	public void onProcess(Context context, Intent intent) {
		if (!BaseApplication.hasInjector()) {
			Log.e("soti", "Application is not ready to process this intent: " + intent);
			return;
		}
		// Field injection must run before logger or callPolicyProcessor is used, since both stay
		// null until then.
		BaseApplication.getInjector().injectMembers(this);

		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			logger.debugFormat("[call]outgoing call [%s]", number);
			if (callPolicyProcessor.handleOutgoingCall(number)) {
				logger.debugFormat("[call]outgoing call deny [%s]", number);
				setResultData(null);
			}
		} else if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
			String stateString = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// Only the ringing state is checked; other phone state changes pass without any policy
			// check.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateString)) {
				String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				logger.debugFormat("[call]incoming call [%s]", incomingNumber);
				if (callPolicyProcessor.handleIncomingCall(incomingNumber)) {
					logger.debugFormat("[call]incoming deny [%s]", incomingNumber);
					callPolicyProcessor.cancelCall();
				}
			}
		}
	}

}
