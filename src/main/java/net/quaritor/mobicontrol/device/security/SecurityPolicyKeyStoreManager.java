/*
 * Credential manager that unlocks, sets and resets credential storage through the injected
 * SecurityPolicy.
 */
package net.quaritor.mobicontrol.device.security;

import android.app.enterprise.SecurityPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.SdkVersion;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

import org.jetbrains.annotations.NotNull;

public class SecurityPolicyKeyStoreManager extends AbstractKeyStoreManager {
	private final SecurityPolicy securityPolicy;

	@Inject
	public SecurityPolicyKeyStoreManager(@NotNull Context context, @SdkVersion int apiLevel, @NotNull SecurityPolicy securityPolicy,
			@NotNull PendingActionManager pendingActionManager, @NotNull KeyStoreStatusManager statusManager, @NotNull MessageBus messageBus,
			@NotNull Logger logger) {
		super(context, apiLevel, pendingActionManager, statusManager, messageBus, logger);
		this.securityPolicy = securityPolicy;
	}



	@Override
	public boolean unlockWithPassword(String password) {
		// A usable store returns true at once; REQUIRE_STORAGE_PASSWORD tries
		// unlockCredentialStorage, and every other state, UNKNOWN included, tries
		// setCredentialStoragePassword. The state is read twice, once by isUsable and once here.
		return isUsable() ? true : (getState() == KeyStoreState.REQUIRE_STORAGE_PASSWORD ? securityPolicy.unlockCredentialStorage(password) : securityPolicy
				.setCredentialStoragePassword(password));
	}
	@Override
	public boolean resetCredentials() {
		// Reports the policy call's own result at any API level, replacing the base intent-based
		// reset.
		return securityPolicy.resetCredentialStorage();
	}
}
