/*
 * Credential manager backed by the injected LGMDMManager, acting through the admin component
 * supplied by injection.
 */
package net.quaritor.mobicontrol.device.security;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.device.SdkVersion;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

import org.jetbrains.annotations.NotNull;

public class LgKeyStoreManager extends AbstractKeyStoreManager {
	
	private final LGMDMManager lgManager;
	private final ComponentName adminComponent;
	
	@Inject
	public LgKeyStoreManager(@NotNull Context context, @SdkVersion int apiLevel, @NotNull LGMDMManager lgManager, @Admin @NotNull ComponentName adminComponent, @NotNull PendingActionManager pendingActionManager,
			@NotNull KeyStoreStatusManager statusManager, @NotNull MessageBus messageBus, @NotNull Logger logger) {
		super(context, apiLevel, pendingActionManager, statusManager, messageBus, logger);
		this.lgManager = lgManager;
		this.adminComponent = adminComponent;
	}


	@Override
	public boolean unlockWithPassword(String password) {
		// An already usable store returns true without calling the manager; otherwise
		// initializeCertificate with the given password decides, which unlock treats as success on
		// API levels below 14.
		return isUsable() ? true : lgManager.initializeCertificate(adminComponent, password);
	}
	
	@Override
	public boolean resetCredentials() {
		// Returns true whatever the manager does, and unlike the base version runs at any API
		// level without starting a reset screen.
		lgManager.resetCredentials(adminComponent);
		return true;
	}
	
}
