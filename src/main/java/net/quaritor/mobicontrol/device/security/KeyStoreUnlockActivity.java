/*
 * Screen that asks the system to unlock credential storage and reports the outcome. onResume sends
 * the platform unlock intent once per instance; onActivityResult then re-reads the store,
 * publishing CREDENTIAL_PASSWORD_SET when usable, or otherwise starting a PasswordFinishChecker
 * that waits for the system lock screens to close before deciding. Each path ends with finish().
 */
package net.quaritor.mobicontrol.device.security;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class KeyStoreUnlockActivity extends Activity {
	private static final int HONEYCOMB = Build.VERSION_CODES.HONEYCOMB;
	private static final int REQUEST_UNLOCK = 1;
	@Inject
	MessageBus messageBus;
	@Inject
	KeyStoreManager keyStoreLockManager;
	@Inject
	Logger logger;
	private boolean unlockRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields are injected here, before onResume reads them.
		BaseApplication.getInjector().injectMembers(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the intent is sent, so returning from the system screen resumes this activity
		// without sending a second request.
		if (unlockRequested) {
			return;
		}
		// issue the intent to unlock credentials
		if (!keyStoreLockManager.isUsable()) {
			try {
				// Devices below Honeycomb use a different unlock action name.
				String actionName = android.os.Build.VERSION.SDK_INT < HONEYCOMB ? "android.credentials.UNLOCK"
						: "com.android.credentials.UNLOCK";
				Intent intent = new Intent(actionName);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				unlockRequested = true;
				startActivityForResult(intent, REQUEST_UNLOCK);
			} catch (ActivityNotFoundException err) {
				logger.infoFormat("[KeyStoreUnlockActivity] Failed, err=%s", err);
				finish();
			}
		} else {
			logger.debug("[KeyStoreUnlockActivity] keystore already unlocked!");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_UNLOCK) {
			logger.warningFormat("[KeyStoreUnlockActivity][onActivityResult] keystore state=%s", keyStoreLockManager.getState());
			// resultCode is ignored; success is judged only by re-reading the store state.
			if (keyStoreLockManager.isUsable()) {
				messageBus.publish("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET");
				finish();
			} else {
				// submitted an unlock request to system, but don't know if user will submit password
				// spin a thread to check for dismissal of dialogs exceeding retries
				logger.debug("[KeyStoreUnlockActivity] Started password action completed thread ..");
				// The listener runs on the checker thread and makes the final publish-or-warn
				// decision before finishing.
				PasswordFinishChecker checker = new PasswordFinishChecker(KeyStoreUnlockActivity.this, new PasswordFinishListener() {
					@Override
					public void onFinish() {
						if (keyStoreLockManager.isUsable())
							messageBus.publish("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET");
						else
							logger.warning("[KeyStoreUnlockActivity] ******** User dismissed dialog or failed attempts exceeded retries!");
						finish();
					}
				});

				checker.start();
			}
		}
	}
}
