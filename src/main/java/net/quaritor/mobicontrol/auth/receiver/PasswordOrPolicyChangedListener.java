/*
 * Reacts to three message-bus topics to keep the device in line with the password policy. When
 * device administration is active, a policy-applied or user-present message triggers a compliance
 * check; a reset-password message instead reports its outcome to the logger, the event journal and
 * back onto the bus. After either branch, every message also passes through the keystore check,
 * which acts only on user-present messages and defers its work to a timer thread.
 */
package net.quaritor.mobicontrol.auth.receiver;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.auth.PasswordPolicyNotificationManager;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.device.security.KeyStoreManager;
import net.quaritor.mobicontrol.device.security.KeyStoreState;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

@Subscribe(targets = {
		@MessageTarget(topic = "net.quaritor.mobicontrol.password-policy-applied"),
		@MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
		@MessageTarget(topic = "net.quaritor.mobicontrol.auth.RESET_PASSWORD")
})
public class PasswordOrPolicyChangedListener implements MessageListener {
	// API level of Android 4.0; the keystore check is skipped on older platforms.
	private static final int ICS = 14;
	// Milliseconds the timer waits before re-reading the keystore state after the user unlocks the
	// screen.
	private static final int KEYGUARD_CHECK_DELAY = 3000;

	@Inject
	private PasswordPolicyNotificationManager passwordPolicyNotificationManager;
	@Inject
	private MessageBus messageBus;

	@Inject
	private Context context;

	@Inject
	private EventJournal eventJournal;

	@Inject
	Logger logger;

	@Inject
	DeviceAdministrationManager deviceAdministrationManager;

	// Injected through the javax annotation while the other fields use Guice's; Guice honours
	// both.
	@javax.inject.Inject
	PasswordPolicyProcessor passwordPolicyProcessor;

	@Inject
	KeyStoreManager keyStoreLockManager;


	@Override
	public void receive(final Message2 message){
		Log.i("soti","[PasswordOrPolicyChangedListener][receive] Message="+message);
		// The admin check gates only the first branch: with administration inactive, a
		// policy-applied or user-present message falls through to the reset test, fails it and
		// does nothing here.
		if (deviceAdministrationManager.isAdminActive()  &&
				(message.matchesTopic("net.quaritor.mobicontrol.password-policy-applied")
						|| message.matchesTopic("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"))) {
			passwordPolicyNotificationManager.checkPolicyCompliance();
		} else if (message.matchesTopic("net.quaritor.mobicontrol.auth.RESET_PASSWORD")) {
			handlePasswordReset(message);
		}

		// Runs for every topic, not only user-present; the topic test sits inside
		// ensureKeyguardQuality.
		ensureKeyguardQuality(message);
	}

	private void ensureKeyguardQuality(final Message2 message) {
		if(message.matchesTopic("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT") && Build.VERSION.SDK_INT
				>= ICS
				&& keyStoreLockManager.getState() == KeyStoreState.REQUIRE_STORAGE_PASSWORD) {
			// Re-check the keystore state after a delay and request an unlock if it is still required.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// All three conditions are read again after the delay, so an unlock is
					// requested only if the keystore still needs its password, administration is
					// still active and the active policy demands at least one character; a minimum
					// length of 0 means no request.
					if (keyStoreLockManager.getState() == KeyStoreState.REQUIRE_STORAGE_PASSWORD
							&& deviceAdministrationManager.isAdminActive()
							&& passwordPolicyProcessor.getActivePolicy().getPasswordMinimumLength() > 0) {
						logger.info("[PasswordOrPolicyChangedListener][ensureKeyguardQuality] Requesting keystore unlock ..");
						keyStoreLockManager.unlock(true);
					}
				}
			}, KEYGUARD_CHECK_DELAY);

		}
	}

	private void handlePasswordReset(final Message2 message) {
		// Any action other than "success", including none, is reported as a failed reset at ERROR
		// level.
		if (message.isAction("success")) {
			String statusMessage = context.getResources().getString(
					StringResourceIds.str_eventlog_action_reset_password);
			logger.info(statusMessage);
			eventJournal.logInfo(statusMessage);
	        messageBus.send(DsMessage.createLeveledBusMessage(statusMessage, EventType.CUSTOM_MESSAGE, MessageLevel.INFO));
		} else {
			String statusMessage = context.getString(StringResourceIds.str_eventlog_action_reset_fail);
			logger.info(statusMessage);
			eventJournal.logError(statusMessage);
	        messageBus.send(DsMessage.createLeveledBusMessage(statusMessage, EventType.CUSTOM_MESSAGE, MessageLevel.ERROR));
        }
	}
}
