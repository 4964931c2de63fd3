/*
 * Single entry point for email pending actions. It routes each call by AccountType to one of two
 * handlers built in the constructor over the same PendingActionManager and broadcast manager.
 * removeStaleActions drops queued actions that no longer have a configured account. The class also
 * defines the broadcast action and extra names used by the handlers and by PendingActionReceiver.
 */
package net.quaritor.mobicontrol.email.pendingaction;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

import org.jetbrains.annotations.NotNull;

public class PendingActionCoordinator {

    /**
     * Local broadcast actions sent after a single or a bulk removal; EXTRA_EMAIL_SETTINGS_ID holds
     * the removed action id.
     */
    public static final String ACTION_REMOVE = "net.quaritor.mobicontrol.policy.messagebus.remove";
    public static final String ACTION_REMOVE_ALL = "net.quaritor.mobicontrol.policy.messagebus.removeAll";
    public static final String EXTRA_EMAIL_SETTINGS_ID = "emailSettingsId";

    private final BasePendingActionHandler popImapHandler;
    private final BasePendingActionHandler exchangeHandler;

    @Inject
    public PendingActionCoordinator(@NotNull final PendingActionManager pendingActionManager,
                                    @NotNull final LocalBroadcastManager broadcastManager,
                                    @NotNull final Context context,
                                    @NotNull final Logger logger) {
        popImapHandler = new PopImapPendingActionHandler(pendingActionManager, broadcastManager, context, logger);
        exchangeHandler = new ExchangePendingActionHandler(pendingActionManager, broadcastManager, context, logger);
    }


    /**
     * Every value other than POP_IMAP, including EXCHANGE, goes to the Exchange handler.
     */
    private BasePendingActionHandler getHandler(final AccountType accountType) {
        return accountType == AccountType.POP_IMAP ? popImapHandler : exchangeHandler;
    }

    public List<PendingAction> getPendingActions(final AccountType accountType) {
        return getHandler(accountType).getPendingActionsByType(accountType.getPendingActionType());
    }

    public void setEnabled(final String emailEntryId, final AccountType accountType, final boolean isEnable) {
        getHandler(accountType).setAccountEnabled(emailEntryId, accountType.getPendingActionType(), isEnable);
    }

    public void removeAccount(final AccountType accountType, final String emailEntryId) {
        getHandler(accountType).removeAccount(emailEntryId);
    }

    public void addAccount(final AccountType accountType, final EmailEntry emailEntry) {
        getHandler(accountType).addAccount(emailEntry);
    }

    public void removeAllAccounts(final AccountType accountType) {
        getHandler(accountType).removeAllOfType(accountType.getPendingActionType());
    }

    /**
     * For POP_IMAP the action id is upper-cased and used as a key, so the entries map must be
     * keyed by upper-case ids; for example, an action id of "acct1" is looked up as "ACCT1", and
     * that upper-cased id is what is removed. For EXCHANGE the id is searched for as an email
     * address. The default branch sets a non-null filter and leaves actionId null, so nothing is
     * removed for it.
     */
    public void removeStaleActions(final AccountType type, final Map<String, EmailEntry> emailEntries) {
        for (final PendingAction pendingAction : getHandler(type).getPendingActionsByType(type.getPendingActionType())) {
            final Object filter;
            String actionId = null;
            switch (type) {
                case POP_IMAP:
                    actionId = pendingAction.getId().toUpperCase();
                    filter = emailEntries.get(actionId);
                    break;
                case EXCHANGE:
                    actionId = pendingAction.getId();
                    filter = findExchangeAccount(actionId, emailEntries.values());
                    break;
                default:
                    filter = false;
            }

            if (actionId != null && filter == null) {
                getHandler(type).removeAccount(actionId);
            }
        }
    }

    /**
     * Casts every entry to BaseExchangeAccount, so the collection must hold only Exchange-family
     * entries. Returns the first entry whose address equals the id exactly, with case mattering,
     * or null when none does.
     */
    private static BaseExchangeAccount findExchangeAccount(final String emailAddress, final Collection<EmailEntry> emailEntries) {
        for (final EmailEntry emailEntry : emailEntries) {
            BaseExchangeAccount baseExchangeAccount = (BaseExchangeAccount) emailEntry;
            if (baseExchangeAccount.getEmailAddress().equals(emailAddress)) {
                return baseExchangeAccount;
            }
        }

        return null;
    }
}
