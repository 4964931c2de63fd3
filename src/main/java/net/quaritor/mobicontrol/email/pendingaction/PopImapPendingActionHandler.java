/*
 * Builds the pending action queued for a POP/IMAP account that still needs to be applied. The
 * description is the account address, or a text naming the account type's display name when the
 * address is empty. The account id follows in braces and also becomes the action id. The message
 * carries the account under "settings", names the POP/IMAP processor topic under "notify", and is
 * addressed to the pending EMAIL topic with "apply".
 */
package net.quaritor.mobicontrol.email.pendingaction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

class PopImapPendingActionHandler extends BasePendingActionHandler {

    public PopImapPendingActionHandler(final PendingActionManager pendingActionManager, final LocalBroadcastManager broadcastManager, final Context context, final Logger logger) {
        super(context, logger, pendingActionManager, broadcastManager);
    }

    @Override
    protected PendingAction createPendingAction(final Context context, final EmailEntry emailEntry) {
        Message message = createMessage(emailEntry);
        // The type's display name is used only in the fallback text for an empty address.
        String emailTypeStr = emailEntry.getType().getDisplayName();
        String desc;
        if (TextUtils.isEmpty(((PopImapAccount) emailEntry).getAddress())) {
            desc = context.getString(StringResourceIds.str_email_desc_email_unknown, emailTypeStr);
        } else {
            desc = ((PopImapAccount) emailEntry).getAddress();
        }

        PendingAction pendingAction =
                new PendingAction(PendingAction2.EMAIL,
                        context.getString(StringResourceIds.str_pending_email_policy),
                        context.getString(StringResourceIds.str_pending_email_policy_descr) + " " + desc + "{" + ((PopImapAccount) emailEntry).getId() + "}"
                        , message);

        // Keyed by account id, which PendingActionCoordinator.removeStaleActions upper-cases
        // before looking the account up among the configured entries.
        pendingAction.setId(((PopImapAccount) emailEntry).getId());
        return pendingAction;
    }

    @Override
    protected Message createMessage(Object emailEntry) {
        final Bundle params = new Bundle();
        params.putParcelable("settings", (PopImapAccount) emailEntry);
        // Names the processor topic that the apply dialog reports back to.
        params.putString("notify", "net.quaritor.mobicontrol.email.popimap.Processor");

        return new Message("net.quaritor.mobicontrol.policy.messagebus.pending.EMAIL", "apply", params);
    }
}
