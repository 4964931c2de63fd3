/*
 * Base credential-storage manager that turns the platform store state into unlock and reset
 * actions; subclasses supply unlockWithPassword and may replace resetCredentials. State always
 * comes from the injected KeyStoreStatusManager. unlock tries a silent password unlock only on old
 * API levels, and otherwise either starts KeyStoreUnlockActivity at once or queues a
 * PendingCredentialUnlockAction whose message topic is the one onRequestKeystoreUnlock listens on.
 * A CREDENTIAL_PASSWORD_SET message makes onKeystoreExplicitUnlocked drop any queued unlock
 * actions.
 */
package net.quaritor.mobicontrol.device.security;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.util.Properties;

import net.quaritor.mobicontrol.device.SdkVersion;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

import org.jetbrains.annotations.NotNull;

/**
 * OS credential interface.
 *
 */
@SubscriberMarker
public abstract class AbstractKeyStoreManager implements KeyStoreManager {

	private static final int MIN_SERIAL_LENGTH = 8;

	/**
	 * API level 14 is the boundary: below it unlock tries the serial number as password, and at or
	 * above it resetCredentials launches the system reset screen.
	 */
	private static final int API_ICS = 14;

	private static final String DEFAULT_SERIAL = "abcd123456";

	private final PendingActionManager pendingActionManager;
	private final Context context;
	private final Logger logger;
	private final MessageBus messageBus;
	private final int apiLevel;
	private final KeyStoreStatusManager statusManager;

	@Inject
	public AbstractKeyStoreManager(@NotNull Context context, @SdkVersion int apiLevel, @NotNull PendingActionManager pendingActionManager,
			@NotNull KeyStoreStatusManager statusManager, @NotNull MessageBus messageBus, @NotNull Logger logger) {
		this.pendingActionManager = pendingActionManager;
		this.context = context;
		this.logger = logger;
		this.messageBus = messageBus;
		this.apiLevel = apiLevel;
		this.statusManager = statusManager;

		getLogger().warningFormat("[%s] Created[2] keyStoreStatusManager {%s}", getClass(), statusManager);
	}

	protected String getLogTag() {
		return getClass().getSimpleName();
	}

	public Context getContext() {
		return context;
	}

	public Logger getLogger() {
		return logger;
	}

	@Override
	public boolean isUsable() {
		return getState() == KeyStoreState.USABLE;
	}

	@Override
	public String getSerialNumber() {
		Properties props = System.getProperties();
		String serial = props.getProperty("ro.serialno", DEFAULT_SERIAL);
		// Only a real serial is padded: a 5-character value such as 12345 becomes 12345 followed
		// by DEFAULT_SERIAL, 15 characters in all, while the fallback itself is returned
		// unchanged.
		if (!serial.equals(DEFAULT_SERIAL)) {
			// pad the serial to at least 8 chars. If serial has length >= 8 just return it.
			return serial.length() >= MIN_SERIAL_LENGTH ? serial : serial.concat(DEFAULT_SERIAL);
		}
		return serial;
	}

	@Override
	public KeyStoreState getState() {
		return statusManager.getState();
	}

	@Override
	public boolean unlock(boolean launchActivity) {
		// Starts true so that an already usable store and a queued pending action both report
		// success.
		boolean output = true;
		if (!isUsable()) {
			boolean unlocked = false;
			// At API 14 and above no silent attempt is made, so unlocked stays false and the
			// manual path below always runs.
			if (apiLevel < API_ICS) {
				// below API level 14 the credential storage is unlocked
				// with the serial number as password
				unlocked = unlockWithPassword(getSerialNumber());
				// Success is announced only when the store reads USABLE afterwards, on the topic
				// onKeystoreExplicitUnlocked subscribes to.
				if (unlocked && isUsable())
					messageBus.sendMessage("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET");
			}
			if (!unlocked) // failed, need user to manually set password
			{
				// either launch the unlock activity directly
				// or queue a pending action for it
				if (launchActivity)
					output = launchUnlockActivity();
				else {
					// The action is always built as forced, which selects the password-details
					// text.
					pendingActionManager.addAction(new PendingCredentialUnlockAction(context, true));
				}
			} else {
				output = unlocked;
			}
		}
		return output;
	}

	/**
	 * Reached through the message a PendingCredentialUnlockAction carries; it opens the unlock
	 * screen without checking state, which KeyStoreUnlockActivity checks itself on resume.
	 */
	@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.cert.GetCredentialStoragePassword"))
	public void onRequestKeystoreUnlock(Message2 message) {
		logger.debugFormat("[%s][onRequestKeystoreUnlock] - begin", getLogTag());
		launchUnlockActivity();
		logger.debugFormat("[%s][onRequestKeystoreUnlock] - end", getLogTag());
	}

	@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET"))
	public void onKeystoreExplicitUnlocked(Message2 message) {
		logger.debugFormat("[%s][onKeystoreExplicitUnlocked] - begin", getLogTag());
		cancelUnlockAction();
		logger.debugFormat("[%s][onKeystoreExplicitUnlocked] - end", getLogTag());
	}

	private synchronized boolean launchUnlockActivity() {
		Intent intent = new Intent(context, KeyStoreUnlockActivity.class);
		// NEW_TASK is required when the context is not an activity; SINGLE_TOP reuses an unlock
		// screen already on top instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
		return true;
	}

	@Override
	public void cancelUnlockAction() {
		if (pendingActionManager.hasActionsOfType(PendingAction2.CREDENTIAL_STORAGE_UNLOCK)) {
			pendingActionManager.deleteActionsByType(PendingAction2.CREDENTIAL_STORAGE_UNLOCK);
		}
	}

	@Override
	public boolean resetCredentials() {
		boolean output = true;
		// Returns false below API 14 or when no activity handles the reset action; true only means
		// the reset screen was started, not that credentials were cleared.
		if (apiLevel >= API_ICS) {
			try {
				Intent intent = new Intent("com.android.credentials.RESET");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			} catch (ActivityNotFoundException err) {
				output = false;
				logger.errorFormat("[%s][execute] Failed, err=%s", getLogTag(), err);
			}
		} else
			output = false;
		return output;
	}

}
