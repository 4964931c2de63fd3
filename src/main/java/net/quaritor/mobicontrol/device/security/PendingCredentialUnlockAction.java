/*
 * Pending action holding a message on the GetCredentialStoragePassword topic, which
 * AbstractKeyStoreManager.onRequestKeystoreUnlock answers by opening the unlock screen.
 */
package net.quaritor.mobicontrol.device.security;

import android.content.Context;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

final class PendingCredentialUnlockAction extends PendingAction {
	public PendingCredentialUnlockAction(final Context context, final boolean isForced) {
		// isForced picks the password-details text over the unlock-details text;
		// AbstractKeyStoreManager.unlock always passes true.
		super(PendingAction2.CREDENTIAL_STORAGE_UNLOCK, context.getString(StringResourceIds.pending_credential_storage_password_title), context
				.getString(isForced ? StringResourceIds.pending_credential_storage_password_details
						: StringResourceIds.pending_credential_storage_unlock_details), Message2.forTopic("net.quaritor.mobicontrol.cert.GetCredentialStoragePassword"));
	}
}
