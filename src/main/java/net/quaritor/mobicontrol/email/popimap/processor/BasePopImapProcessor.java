/*
 * Reconciles the device's POP and IMAP accounts with the desired settings of a policy. apply first
 * deletes mapped accounts the policy no longer lists. It then inserts id mappings for new accounts
 * that the subclass agrees to create, and updates each mapped account the policy still lists,
 * dropping it from a working map. Whatever is left is set up now or, if credentials are missing,
 * stored as a pending action. Subclasses do the account work through the abstract save, update,
 * delete and id methods. This class keeps the id-mapping store and the pending-action coordinator
 * in step and announces each create, update and delete on the message bus.
 */
package net.quaritor.mobicontrol.email.popimap.processor;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.EmailProcessor;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.common.EmailErrorMessages;
import net.quaritor.mobicontrol.email.pendingaction.AccountType;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.email.popimap.EmailAccountMessageReceiver;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.util.StringHelper;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

public abstract class BasePopImapProcessor implements EmailProcessor {
    private final PendingActionCoordinator settingsStore;
    private final EmailAccountIdMappingDao accountRepository;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    public BasePopImapProcessor(@NotNull PendingActionCoordinator settingsStore,
                                @NotNull EmailAccountIdMappingDao accountRepository,
                                @NotNull MessageBus messageBus,
                                @NotNull Context context,
                                @NotNull Logger logger) {
        this.settingsStore = settingsStore;
        this.accountRepository = accountRepository;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    /**
     * Builds a new map with the same keys and casts each value; later steps remove entries from
     * it, so desiredSettings itself is left unchanged.
     */
    private Map<String, PopImapAccount> toPopImapAccounts(Map<String, EmailEntry> desiredSettings) {
        Map<String, PopImapAccount> result = new HashMap<>();
        for (Map.Entry<String, EmailEntry> item : desiredSettings.entrySet()) {
            result.put(item.getKey(), (PopImapAccount) item.getValue());
        }
        return result;
    }

    @Override
    public void apply(Map<String, EmailEntry> desiredSettings) {
        Map<String, PopImapAccount> popImapAccounts = toPopImapAccounts(desiredSettings);

        // Stale pending actions are cleared up front only when the policy lists at least one
        // account; they are cleared again after all the steps, even if a step failed.
        if (!popImapAccounts.isEmpty()) {
            settingsStore.removeStaleActions(AccountType.POP_IMAP, desiredSettings);
        }

        try {
            // updateAccounts must run before processPendingAccounts, because it removes every
            // mapped id from the working map; that leaves only accounts without a mapping to be
            // set up or made pending.
            removeStaleAccounts(popImapAccounts);
            addNewAccounts(popImapAccounts);
            updateAccounts(popImapAccounts);
            processPendingAccounts(popImapAccounts);
        } catch (Exception e) {
            logger.error("[BasePopImapProcessorService][apply] Failed applying settings %s", e);
        }

        settingsStore.removeStaleActions(AccountType.POP_IMAP, desiredSettings);
    }

    @Override
    public void wipe(final Map<String, EmailEntry> desiredSettings) {
        // An empty desired map makes every stored POP and IMAP mapping stale, so wiping deletes
        // all of them; desiredSettings is not used.
        removeStaleAccounts(Collections.<String, PopImapAccount>emptyMap());
    }

    @Override
    public void rollback(final Map<String, EmailEntry> desiredSettings) {
        // no action required
    }

    /**
     * Hook called by processPendingAccounts for an account with an empty address, before its
     * fields are checked; does nothing here.
     */
    protected void onAccountCreated(PopImapAccount popImapAccount) {
        //empty
    }

    protected void reportError(final String emailSettingsId, final String emailAddress) {
        // Report the cancelled configuration as a device error on the message bus.
        String errorMessage = context.getString(EmailErrorMessages.getCancelErrorMessage("email"))
                + " {" + emailAddress + ";" + emailSettingsId + "}";

        // The text is the "email" cancel message followed by {address;settingsId}, for example "
        // {user@host;ID7}". It is sent as a DEVICE_ERROR event at ERROR level.
        messageBus.sendMessageSilent(DsMessage.createLeveledBusMessage(errorMessage, EventType.DEVICE_ERROR, MessageLevel.ERROR));
    }

    /**
     * Deletes the account mapped to this native id, then its mapping and pending action, as a
     * stale account is removed.
     */
    public void removeAccount(String accountId) {
        Optional<EmailAccountIdMapping> accountMapping = accountRepository.findByNativeId(accountId);
        if (accountMapping.isPresent()) {
            // The mapping is found by native id, but its MobiControl id is passed on, because that
            // is the key used to drop the pending action; nothing happens when no mapping exists.
            deleteAccount(accountMapping.get(), accountMapping.get().getMobiControlId(), true);
        }
    }

    private void removeStaleAccounts(Map<String, PopImapAccount> popImapAccountMap) {
        // Each stored POP/IMAP mapping whose MobiControl id is not a key of the desired map is
        // deleted.
        for (EmailAccountIdMapping accountMapping :
                accountRepository.findByAccountTypes(getProtocols())) {
            final String accountId = accountMapping.getMobiControlId();
            if (!popImapAccountMap.containsKey(accountId)) {
                removeAccountInternal(accountMapping, accountId);
            }
        }
    }

    /**
     * Callers treat the returned value "BAD_ACCOUNT" as a failed save and any other value as the
     * account id.
     */
    protected abstract String saveAccount(PopImapAccount account) throws PolicyException;

    protected abstract EmailAccountIdMapping createAccountMapping(PopImapAccount account, String accountId);

    protected abstract void updateAccount(EmailAccountIdMapping accountMapping, PopImapAccount popImapAccount) throws PolicyException;

    /**
     * Receives the value from applyAccount and whether it differed from "BAD_ACCOUNT".
     */
    protected abstract void onAccountSaved(PopImapAccount account, String accountId, boolean isValidAccount) throws PolicyException;

    /**
     * Asked by addNewAccounts for each account; false means no mapping is inserted for it.
     */
    public abstract boolean shouldCreateAccount(Context context, PopImapAccount popImapAccount) throws PolicyException;

    public String applyAccount(PopImapAccount account) throws PolicyException {
        String accountId = saveAccount(account);
        // The create notice goes out only for a real id; the id or the marker is returned either
        // way.
        if (!accountId.equals("BAD_ACCOUNT")) {
            notifyCreated(account);
        }

        return accountId;
    }

    private void removeAccountInternal(EmailAccountIdMapping accountMapping, String accountId) {
        logger.infoFormat("[%s][handleApplyRemoveAccountInternal] Removing account {id=%s}",
                getClass().getSimpleName(), accountId);
        if (accountMapping != null) {
            deleteAccount(accountMapping, accountId, true);
        }
    }

    private void addNewAccounts(Map<String, PopImapAccount> popImapAccountMap) throws PolicyException {
        for (Map.Entry<String, PopImapAccount> item : popImapAccountMap.entrySet()) {
            // The mapping is looked up by the account's own id, not by the map key.
            EmailAccountIdMapping accountMapping = accountRepository.findByMobiControlId(item.getValue().getId());

            // A mapping is added only when creation is allowed and none exists yet; the id it is
            // created with comes from generateAccountId.
            if (!shouldCreateAccount(context, item.getValue()) || accountMapping != null) {
                continue;
            }

            accountMapping = createAccountMapping(item.getValue(), generateAccountId(context, item.getValue()));
            accountRepository.insert(accountMapping);
        }
    }

    /**
     * Takes a native id; when this returns false, deleteAccount keeps the mapping and the pending
     * action.
     */
    protected abstract boolean deleteAccountById(String mobicontrolId) throws PolicyException;

    /**
     * Generates the account id.
     *
     * @throws net.quaritor.mobicontrol.processing.PolicyException
     */
    public abstract String generateAccountId(Context context, PopImapAccount account) throws PolicyException;


    private void updateAccounts(Map<String, PopImapAccount> popImapAccountMap) throws PolicyException {
        for (EmailAccountIdMapping accountMapping : accountRepository.findByAccountTypes(getProtocols())) {
            logger.infoFormat("[BasePopImapProcessorService][handleApplyUpdateAccount] Updating account {id=%s}",
                    accountMapping.getMobiControlId());

            // A mapping the policy no longer lists gets null from the map, and applyUpdate skips
            // it.
            applyUpdate(accountMapping, popImapAccountMap.get(accountMapping.getMobiControlId()));

            // Removing an id that is not in the map has no effect.
            popImapAccountMap.remove(accountMapping.getMobiControlId());
        }
    }

    private void processPendingAccounts(Map<String, PopImapAccount> popImapAccountMap) throws PolicyException {
        for (Map.Entry<String, PopImapAccount> entry : popImapAccountMap.entrySet()) {
            PopImapAccount pendingAccount = entry.getValue();

            // A value is null only if desiredSettings held a null for that key.
            if (pendingAccount == null) {
                continue;
            }

            if (TextUtils.isEmpty(pendingAccount.getAddress())) {
                onAccountCreated(pendingAccount);
            }

            logger.infoFormat("[BasePopImapProcessorService][handleApplyUpdateAccount] Creating pending account {id=%s}",
                    pendingAccount.getId());

            // With in user, in password and out user all present, the account is saved now;
            // otherwise it is stored as a pending POP_IMAP action.
            if (hasRequiredFields(pendingAccount)) {
                setupAccount(pendingAccount);
            } else {
                settingsStore.addAccount(AccountType.POP_IMAP, pendingAccount);
            }

        }
    }

    private void setupAccount(PopImapAccount account) throws PolicyException {
        // Normalization happens only on this path, not when applyAccount is called directly.
        normalizeAccount(account);

        String accountId = applyAccount(account);
        boolean isValidAccount = !accountId.equals("BAD_ACCOUNT");
        onAccountSaved(account, accountId, isValidAccount);
    }

    /**
     * Outgoing password falls back to the incoming one when null, blank or whitespace-only.
     */
    private static void normalizeAccount(PopImapAccount account) {
        // The incoming password is normalized first, so the fallback below copies the normalized
        // value.
        account.setInPassword(StringHelper.normalize(account.getInPassword(), false));

        // For example, an out password of "   " trims to empty and is replaced by the incoming
        // password, just as null is.
        if (account.getOutPassword() == null || TextUtils.isEmpty(account.getOutPassword().trim())) {
            account.setOutPassword(account.getInPassword());
        } else {
            account.setOutPassword(StringHelper.normalize(account.getOutPassword(), false));
        }
    }

    /**
     * The out password is not required here because normalizeAccount fills it from the incoming
     * one.
     */
    private static boolean hasRequiredFields(PopImapAccount account) {
        return !TextUtils.isEmpty(account.getInUser()) &&
                !TextUtils.isEmpty(account.getInPassword()) &&
                !TextUtils.isEmpty(account.getOutUser());
    }

    private void applyUpdate(EmailAccountIdMapping accountMapping, PopImapAccount policyAccount) throws PolicyException {
        // policyAccount is null for mappings the policy no longer lists; these are neither updated
        // nor announced.
        if (policyAccount != null) {
            logger.debugFormat("[BasePopImapProcessorService][handleApplyUpdateAccount] Updating account for %s",
                    accountMapping.getNativeId());
            updateAccount(accountMapping, policyAccount);
            notifyUpdated(policyAccount);
        }
    }

    private void deleteAccount(EmailAccountIdMapping accountIdMapping, String accountId, boolean canDelete) {
        Preconditions2.checkNotNull(accountIdMapping, "accountIdMapping parameter can't be null.");

        if (accountIdMapping != null && canDelete) {
            try {
                // The delete notice, the removal of the mapping and the removal of the pending
                // action all follow only a true result. On false, all three stay, so the next
                // stale check finds the mapping again.
                if (deleteAccountById(accountIdMapping.getNativeId())) {
                    logger.warningFormat("[BasePopImapProcessorService][handleDeleteAccount] Deleted account for %s", accountIdMapping.getNativeId());
                    notifyDeleted(accountIdMapping.getEmailAddress(), accountIdMapping.getContainer().getContainerId());

                    //finally remove account entry
                    accountRepository.delete(accountIdMapping);
                    logger.warningFormat("[BaseEmailSettingsProcessor][handleDeleteAccount] Deleted account mapping for %s", accountIdMapping.getNativeId());

                    settingsStore.removeAccount(AccountType.POP_IMAP, accountId);
                }
            } catch (Exception ex) {
                // Exceptions are logged and swallowed, so one failed delete does not stop the loop
                // in removeStaleAccounts.
                logger.error("[BaseEmailSettingsProcessor][handleDeleteAccount] Error handling account delete " + accountIdMapping.getMobiControlId(), ex);
            }
        }
    }

    private void notifyCreated(PopImapAccount account) {
        // Create, update and delete notices all use the "EmailConfig" category with the address
        // and container id; only the action string differs.
        Message2 message = EmailAccountMessageReceiver.buildAccountMessage(
                "create",
                "EmailConfig",
                account.getAddress(),
                account.getContainer().getContainerId());

        messageBus.sendMessageSilent(message);
    }

    private void notifyUpdated(PopImapAccount account) {
        Message2 message = EmailAccountMessageReceiver.buildAccountMessage(
                "update",
                "EmailConfig",
                account.getAddress(),
                account.getContainer().getContainerId());

        messageBus.sendMessageSilent(message);
    }

    private void notifyDeleted(String emailAddress, String container) {
        Message2 message = EmailAccountMessageReceiver.buildAccountMessage(
                "delete",
                "EmailConfig",
                emailAddress, container);

        messageBus.sendMessageSilent(message);
    }

    public static EmailAccountType[] getProtocols() {
        // Returns a new two-element array {POP, IMAP} on each call; it is used to filter the
        // stored mappings by type.
        return Arrays.asList(EmailAccountType.POP, EmailAccountType.IMAP).toArray(new EmailAccountType[2]);
    }
}
