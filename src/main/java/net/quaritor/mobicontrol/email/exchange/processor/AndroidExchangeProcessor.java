/*
 * Creates, updates and removes Exchange accounts on an Android device for policy entries, keeping
 * the table that maps policy ids to native ids in step. applyAccount checks the server name, then
 * createOrUpdateAccount decides from two facts, whether a mapping row exists and whether the
 * config helper finds a native account, to update, create, or first drop a stale mapping. Creation
 * can come back deferred, in which case the account is queued with the pending-action coordinator,
 * or busy, in which case nothing changes. A finished creation sends "finish" on the message bus,
 * stores the mapping and posts create and success messages. Errors from applyAccount are shown on
 * the device as a warning event and rethrown as PolicyException.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.bf.collect.Joiner;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.exchange.ExchangeConfigHelper;
import net.quaritor.mobicontrol.email.exchange.ExchangeException;
import net.quaritor.mobicontrol.email.exchange.configuration.AccountHandle;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.email.pendingaction.AccountType;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.email.popimap.EmailAccountMessageReceiver;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

public class AndroidExchangeProcessor extends AbstractExchangeProcessor {
    /**
     * Holds the same coordinator that is passed to the superclass, so this field and
     * getSettingsManager() refer to one object.
     */
    private final PendingActionCoordinator settingsManager;
    private final Context context;
    private final MessageBus messageSender;

    @Inject
    public AndroidExchangeProcessor(@NotNull final ExchangeConfigHelper exchangeManager,
                                    @NotNull final EmailAccountIdMappingDao accountRepository,
                                    @NotNull final PendingActionCoordinator settingsManager,
                                    @NotNull final Context context, @NotNull final MessageBus messageSender,
                                    @NotNull final Logger logger) {
        super(exchangeManager, accountRepository, settingsManager, logger);
        this.context = context;
        this.messageSender = messageSender;
        this.settingsManager = settingsManager;
    }


    @Override
    protected void onNoSettings() {
        getLogger().warningFormat("[%s][apply] *** No settings available ***", getClass().getSimpleName());
        // With no Exchange entries in the policy every pending Exchange action is dropped; apply
        // then goes on to remove every stored account of this type.
        settingsManager.removeAllAccounts(AccountType.EXCHANGE);
    }

    @Override
    protected void applyAccount(@NotNull final EmailEntry accountSettings) throws PolicyException {
        try {
            ExchangeAccount exchangeAccount = (ExchangeAccount) accountSettings;
            // An invalid server stops the entry before any lookup or mapping change, and its
            // ExchangeException is handled by the same catch as failures from
            // createOrUpdateAccount.
            if (!this.matches(exchangeAccount.getServer(), SERVER_NAME_PATTERN)) {
                throw new ExchangeException(String.format("[%s] Invalid server name address: %s", getClass().getSimpleName(), exchangeAccount.getServer()));
            }

            createOrUpdateAccount(exchangeAccount);

        } catch (ExchangeException e) {
            // The failure is logged, shown on the device as a warning-level event carrying the
            // exception message, and rethrown so apply stops.
            getLogger().error("EasException", e);
            notifyError(e.getMessage());
            throw new PolicyException("ExchangeEmail", e);
        }
    }

    @Override
    protected void removeAccount(final EmailEntry accountSettings) throws PolicyException {
        try {
            ExchangeAccount account = (ExchangeAccount) accountSettings;
            // resolveNativeId also copies the stored user name and email onto the account, so the
            // delete notice below uses the stored email address.
            String nativeId = resolveNativeId(account);

            // An entry with no mapping row is skipped entirely: nothing is deleted or notified and
            // its pending action stays.
            if (nativeId != null) {
                getLogger().debugFormat("Deleting Android EAS account {id=%s}", nativeId);
                // The result of isConfigured is not checked here, so the notice, mapping removal
                // and pending-action clearing follow regardless of it.
                getExchangeManager().isConfigured(AccountHandle.of(nativeId, account.getContainer()));
                notifyDeleted(account);
                removeMapping(account);
                getSettingsManager().removeAccount(AccountType.EXCHANGE, account.getId());
            }
        } catch (ExchangeException e) {
            throw new PolicyException("ExchangeEmail", e);
        }
    }

    /**
     * Rollback does nothing for this processor, so device accounts and mappings stay as they are.
     */
    @Override
    protected void reconcileAccount(final EmailEntry o) throws PolicyException {
    }

    protected void createOrUpdateAccount(@NotNull final ExchangeAccount latestSettings) throws PolicyException {
        try {
            // Both facts are computed before anything changes; resolveNativeId may overwrite the
            // settings' user name and email with stored values, and findExistingAccount asks the
            // config helper for a native account id.
            boolean mappingExist = resolveNativeId(latestSettings) != null;
            boolean isAccountExist = findExistingAccount(latestSettings).isPresent();
            Preconditions2.checkNotNull(latestSettings, "latestSettings parameter can't be null.");
            // the policy has no email address: take it from the existing native account
            if (isAccountExist && TextUtils.isEmpty(latestSettings.getEmailAddress())) {
                getLogger().debugFormat("[%s][createOrUpdate] No email address in existing policy, trying to retrieve from existing account", getClass().getSimpleName());
                Optional<String> accountId = findExistingAccount(latestSettings);
                if (accountId.isPresent()) {
                    String existingAccountId = accountId.orNull();
                    String emailAddress = getExchangeManager().getConfigError(AccountHandle.of(existingAccountId, latestSettings.getContainer()));
                    latestSettings.setEmailAddress(emailAddress);
                }
            }
            getLogger().debugFormat("Checking if EAS account {email=%s} exists or not on device ..", latestSettings.getEmailAddress());
            // When a native account exists and an email address is now known, its pending Exchange
            // action is cleared, and a missing mapping row is created from a pipe-joined key of
            // domain, user name, server and email, the four-field layout that resolveNativeId and
            // findExistingAccount split on.
            if (isAccountExist && !TextUtils.isEmpty(latestSettings.getEmailAddress())) {
                getSettingsManager().removeAccount(AccountType.EXCHANGE, latestSettings.getId());
                if (!mappingExist) {
                    saveMapping(Joiner.on("|").join(latestSettings.getDomain(), latestSettings.getUserName(), latestSettings.getServer(), latestSettings.getEmailAddress()), latestSettings);
                    mappingExist = true;
                }
            }
            getLogger().debugFormat("Mapping exist: [%s], Native account exist: [%s]", mappingExist, isAccountExist);
            if (!isAccountExist && mappingExist) {
                //when account no longer in the app but mapping is the existing one
                getLogger().debug("Removing invalid mapping");
                removeMapping(latestSettings);
                mappingExist = false;
            }
            // Outcomes: mapping and account present means update; neither present means create; an
            // account without a mapping received one above and is updated; a mapping without an
            // account was dropped above and the account is created.
            if (mappingExist) {
                // The native id is read again because a mapping saved above changes which id the
                // update uses.
                updateAccount(latestSettings, resolveNativeId(latestSettings));
            } else {
                createAccount(latestSettings);
            }
        } catch (ExchangeException e) {
            throw new PolicyException("ExchangeEmail", e);
        }
    }


    /**
     * The config helper's getDescription returns the native id after the update; null counts as
     * failure and is reported with the localized update error text. The mapping row is rewritten
     * with the returned id and the current user name before the update notice is sent.
     */
    protected void updateAccount(final ExchangeAccount accountSettings, String mappingId) throws ExchangeException {
        getLogger().debug("Updating Android EAS account");
        final String nativeId = getExchangeManager().getDescription(mappingId, accountSettings);
        if (nativeId == null) {
            throw new ExchangeException(context.getString(StringResourceIds.error_updating_account));
        }
        updateMapping(nativeId, accountSettings);
        notifyUpdated(accountSettings);
        getLogger().debugFormat("Updated Android EAS account, new id = %s", nativeId);
    }

    /**
     * getMappingId returns either a native id or one of two markers. "DEFERRED_CREATION" queues
     * the settings with the coordinator as a pending Exchange action, "BUSY_CREATION" only logs,
     * null throws with the localized creation error, and any other value is taken as the new
     * native id.
     */
    protected void createAccount(final ExchangeAccount accountSettings) throws ExchangeException {
        final EmailAccountIdMapping existingMapping = getAccountRepository().findByMobiControlId(accountSettings.getId());
        final String nativeId = getExchangeManager().getMappingId(accountSettings, existingMapping);
        if ("DEFERRED_CREATION".equals(nativeId)) {
            getLogger().infoFormat("[%s][createNewAccount] Started listening for messages for account {id=%s}", getClass().getSimpleName(), accountSettings.getId());
            getLogger().debugFormat("Account settings {id=%s} miss important part, account creation is deferred", accountSettings.getId());
            settingsManager.addAccount(AccountType.EXCHANGE, accountSettings);

        } else if ("BUSY_CREATION".equals(nativeId)) {
            getLogger().debugFormat("Creating Android EAS account {nativeId=%s} in progress ..", nativeId);
        } else {
            if (nativeId == null) {
                throw new ExchangeException(context.getString(StringResourceIds.error_creating_account));
            }
            // "finish" goes to the topic that ExchangeProcessorListener.onProcessorMessage
            // handles, where the Exchange id is read from the config helper and stored through
            // setEasIds.
            messageSender.send(Message2.create("net.quaritor.mobicontrol.eas.Processor", "finish"));
            getLogger().debugFormat("Created Android EAS account {nativeId=%s}", nativeId);
            notifyCreated(accountSettings);
            // saveMapping inserts a new row using the native id returned by the helper.
            saveMapping(nativeId, accountSettings);
            // After a successful create only the pending Exchange action for this account is cleared.
            settingsManager.removeAccount(AccountType.EXCHANGE, accountSettings.getId());
        }
    }


    @Override
    protected void notifyCreated(final ExchangeAccount accountSettings) {
        // The settings must carry a non-null container here, as in the update and delete notices,
        // because its container id is read directly.
        messageSender.send(EmailAccountMessageReceiver.buildAccountMessage("create",
                "XEAS",
                accountSettings.getEmailAddress(),
                accountSettings.getContainer().getContainerId()));


        // A second message to the POP/IMAP processor topic reports success, with the email address
        // under the key "email".
        final Bundle data = new Bundle();
        data.putString("email", accountSettings.getEmailAddress());
        final Message2 successMessage = Message2.create("net.quaritor.mobicontrol.email.popimap.Processor", "success", data);
        messageSender.send(successMessage);

    }

    @Override
    protected void notifyUpdated(final ExchangeAccount accountSettings) {
        messageSender.send(EmailAccountMessageReceiver.buildAccountMessage("update",
                "XEAS",
                accountSettings.getEmailAddress(),
                accountSettings.getContainer().getContainerId()));
    }

    @Override
    protected void notifyDeleted(final ExchangeAccount accountSettings) {
        messageSender.send(EmailAccountMessageReceiver.buildAccountMessage("delete",
                "XEAS",
                accountSettings.getEmailAddress(),
                accountSettings.getContainer().getContainerId()));
    }

    /**
     * The stored native id is whatever the caller passes: the id returned by account creation or
     * the pipe-joined key built in createOrUpdateAccount.
     */
    private void saveMapping(String nativeId, ExchangeAccount accountSettings) {
        final EmailAccountIdMapping emailAccountIdMapping = new EmailAccountIdMappingBuilder()
                .setMobiControlId(accountSettings.getId())
                .setNativeId(nativeId)
                .setUserName(accountSettings.getUserName())
                .setAccountType(accountSettings.getAccountType())
                .setEmailAddress(accountSettings.getEmailAddress()).setContainer(accountSettings.getContainer())
                .build();
        getAccountRepository().insert(emailAccountIdMapping);
    }

    /**
     * Copies the existing row, replaces only the native id and user name, and writes it with
     * insert; within this class it is reached only through updateAccount, after a mapping was
     * found.
     */
    protected void updateMapping(String nativeId, ExchangeAccount accountSettings) {
        final EmailAccountIdMapping existingMapping = getAccountRepository().findByMobiControlId(accountSettings.getId());
        final EmailAccountIdMapping emailAccountIdMapping = new EmailAccountIdMappingBuilder().copyFrom(existingMapping)
                .setNativeId(nativeId)
                .setUserName(accountSettings.getUserName())
                .build();
        getAccountRepository().insert(emailAccountIdMapping);
    }

    /**
     * Looks up the row by policy id and deletes it; within this class it is called only after a
     * mapping was found.
     */
    protected void removeMapping(ExchangeAccount accountSettings) {
        EmailAccountIdMapping accountIdMapping = getAccountRepository().findByMobiControlId(accountSettings.getId());
        getAccountRepository().delete(accountIdMapping);
    }

    /**
     * @param accountSettings Exchange account
     * @return nativeID stored inside mapping table
     */
    private String resolveNativeId(final ExchangeAccount accountSettings) {
        // Besides returning the stored native id, this overwrites the settings' user name and
        // email with the stored values when they are non-empty, so callers see their settings
        // object changed.
        String syncAccountName = null;
        EmailAccountIdMapping existingMapping = getAccountRepository().findByMobiControlId(accountSettings.getId());
        if (existingMapping == null) {
            return syncAccountName;
        }
        if (!TextUtils.isEmpty(existingMapping.getUserName())) {
            accountSettings.setUserName(existingMapping.getUserName());
        }
        String[] split = EmailConstants.PIPE_PATTERN.split(existingMapping.getNativeId());
        if (split != null && !TextUtils.isEmpty(split[3])) {
            accountSettings.setEmailAddress(split[3]);
        }

        return existingMapping.getNativeId();
    }

    /**
     * With no stored row the policy itself is looked up with a null mapping. Otherwise a copy of
     * the policy takes domain, user name and server from the stored key, and the email only if the
     * policy has none, so the policy object itself is not modified.
     */
    private Optional<String> findExistingAccount(@NotNull final ExchangeAccount policy) throws PolicyException {
        try {
            // a stored mapping id holds domain|user|server|email; use it to look the account up
            final EmailAccountIdMapping existingMapping = getAccountRepository().findByMobiControlId(policy.getId());
            if (existingMapping == null) {
                return getExchangeManager().getAccountIdOptional((BaseExchangeAccount) policy, existingMapping);
            }
            BaseExchangeAccount mappedAccount = policy.copy();
            String[] split = EmailConstants.PIPE_PATTERN.split(existingMapping.getNativeId());
            // The literal \NULL\ in the first field stands for an absent domain and is turned back
            // into null.
            if (split[0].equals("\\NULL\\")) {
                split[0] = null;
            }
            mappedAccount.setDomain(split[0]);
            mappedAccount.setUserName(split[1]);
            mappedAccount.setServer(split[2]);
            if (TextUtils.isEmpty(mappedAccount.getEmailAddress())) {
                mappedAccount.setEmailAddress(split[3]);
            }
            return getExchangeManager().getAccountIdOptional(mappedAccount, existingMapping);
        } catch (ExchangeException e) {
            throw new PolicyException("ExchangeEmail", e);
        }
    }

    /**
     * Posts the text to the device as a DEVICE_ERROR event at WARN level.
     */
    private void notifyError(String errorMessage) {
        final Message2 statusMessage = DsMessage.createLeveledBusMessage(errorMessage, EventType.DEVICE_ERROR, MessageLevel.WARN);
        messageSender.send(statusMessage);
    }

    @Override
    protected EmailAccountType getAccountType() {
        // Chooses which stored mappings the superclass loads in apply and wipe.
        return EmailAccountType.EXCHANGE;
    }
}
