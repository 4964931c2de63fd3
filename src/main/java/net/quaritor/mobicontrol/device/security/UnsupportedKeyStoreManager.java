/*
 * Manager whose password unlock always fails with a warning, so unlock on API levels below 14
 * always falls through to the unlock screen or a queued prompt; state, reset and the rest come
 * from AbstractKeyStoreManager.
 */
package net.quaritor.mobicontrol.device.security;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.SdkVersion;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

import org.jetbrains.annotations.NotNull;

/**
 * Noop credential manager.
 */
public class UnsupportedKeyStoreManager extends AbstractKeyStoreManager {
	@Inject
	public UnsupportedKeyStoreManager(@NotNull Context context, @SdkVersion int apiLevel, @NotNull PendingActionManager pendingActionManager,
			@NotNull KeyStoreStatusManager statusManager, @NotNull MessageBus messageBus, @NotNull Logger logger) {
		super(context, apiLevel, pendingActionManager, statusManager, messageBus, logger);
	}

	@Override
	public boolean unlockWithPassword(String password) {
		getLogger().warningFormat("[%s][unlockWithPassword] - not supported!", getLogTag());
		// False makes unlock take the manual path rather than report success.
		return false;
	}
}
