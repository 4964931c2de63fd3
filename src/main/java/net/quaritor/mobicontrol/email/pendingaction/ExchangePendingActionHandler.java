/*
 * Builds the pending action queued for an Exchange account that still needs to be applied. The
 * description is the login name; if that is empty, it is a text naming the user name, or generic
 * text when the user name is empty too. The email address follows in braces. The action id is the
 * email address. Its message carries the account under "eas" and is addressed to the pending EAS
 * topic with "apply".
 */
package net.quaritor.mobicontrol.email.pendingaction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

class ExchangePendingActionHandler extends BasePendingActionHandler {

    public ExchangePendingActionHandler(final PendingActionManager pendingActionManager, final LocalBroadcastManager broadcastManager, final Context context, final Logger logger) {
        super(context, logger, pendingActionManager, broadcastManager);
    }

    @Override
    protected PendingAction createPendingAction(final Context context, final EmailEntry emailEntry) {
        Message message = createMessage(emailEntry);
        String defaultDesc;
        String desc;

        // The entry must be an ExchangeAccount; any other EmailEntry makes these casts throw
        // ClassCastException.
        if (TextUtils.isEmpty(((ExchangeAccount) emailEntry).getUserName())) {
            defaultDesc = context.getString(StringResourceIds.str_exchange_desc_email_name_unknown);
        } else {
            defaultDesc = context.getString(StringResourceIds.str_exchange_desc_email_unknown, ((ExchangeAccount) emailEntry).getUserName());
        }

        // A non-empty login name always wins. For example, with an empty login name and a
        // non-empty user name, the description is the user-name text chosen above.
        desc = !TextUtils.isEmpty(((ExchangeAccount) emailEntry).getLoginName()) ? ((ExchangeAccount) emailEntry).getLoginName() : defaultDesc;

        PendingAction pendingAction =
                new PendingAction(
                        PendingAction2.EAS,
                        context.getString(StringResourceIds.str_pending_eas_policy),
                        context.getString(StringResourceIds.str_pending_eas_policy_descr)
                                + " " + desc + "{" + ((ExchangeAccount) emailEntry).getEmailAddress() + "}"
                        , message
                        );
        // Keyed by email address, which is what PendingActionCoordinator.removeStaleActions
        // matches against configured Exchange accounts.
        pendingAction.setId(((ExchangeAccount) emailEntry).getEmailAddress());

        return pendingAction;
    }

    @Override
    protected Message createMessage(final Object emailEntry) {
        final Bundle params = new Bundle();
        params.putParcelable("eas", (ExchangeAccount) emailEntry);
        // The dialog reports a cancel to the Exchange processor listener's topic.
        params.putString("notify", "net.quaritor.mobicontrol.eas.Processor");

        return new Message("net.quaritor.mobicontrol.policy.messagebus.pending.EAS", "apply", params);
    }
}
