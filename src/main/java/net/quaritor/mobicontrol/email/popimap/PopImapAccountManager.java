/*
 * Drives the native POP/IMAP account API for the shared processor base: it finds existing native
 * accounts, creates them, pushes their settings, deletes them, and records each created account as
 * a mapping row keyed by a reference id. A save starts in saveAccount, which adds the native
 * account and then applies settings through updateAccountSettings. onAccountSaved then either
 * stores the mapping and drops the pending action, or probes the native store and reports an
 * error. Here the reference id is the native account id as a decimal string, and toNativeId turns
 * it back; subclasses override both to change that scheme. Failures are reported as DEVICE_ERROR
 * bus messages.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.email.PopImapAccountService;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.common.EmailErrorMessages;
import net.quaritor.mobicontrol.email.pendingaction.AccountType;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.email.popimap.processor.BasePopImapProcessor;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processing.PolicyException;

import org.jetbrains.annotations.NotNull;

public class PopImapAccountManager extends BasePopImapProcessor {

    /**
     * Error kinds checked by showConfigError; callers pass the CONFIG_MODE values instead, which
     * share the numbers 1 and 2.
     */
    private static final int ERROR_TYPE_ADD = 1;
    private static final int ERROR_TYPE_UPDATE = 2;
    /**
     * Config modes; the same numbers 1 and 2 also serve as email-notification modes in isAddMode
     * and isUpdateMode.
     */
    private static final int CONFIG_MODE_ADD = 1;
    private static final int CONFIG_MODE_UPDATE = 2;

    /**
     * Own references to collaborators that are also handed to the base class, used directly by the
     * methods below.
     */
    private final PopImapAccountService nativeAccountApi;
    private final PendingActionCoordinator nativeAccountStore;
    private final EmailAccountIdMappingDao accountRepository;
    private final MessageBus broadcaster;
    private final Context context;
    private final Logger logger;

    @Inject
    public PopImapAccountManager(@NotNull PopImapAccountService nativeAccountApi,
                           @NotNull PendingActionCoordinator nativeAccountStore,
                           @NotNull EmailAccountIdMappingDao accountRepository,
                           @NotNull MessageBus broadcaster,
                           @NotNull Context context,
                           @NotNull Logger logger) {
        super(nativeAccountStore, accountRepository, broadcaster, context, logger);
        this.nativeAccountApi  = nativeAccountApi;
        this.nativeAccountStore = nativeAccountStore;
        this.accountRepository = accountRepository;
        this.broadcaster = broadcaster;
        this.context = context;
        this.logger = logger;
    }

    /**
     * The reference id is stored as the mapping's native id; here it is the native account id in
     * decimal, e.g. 42 gives "42". The account argument is not read here, but subclasses can build
     * ids from account fields.
     */
    protected String toReferenceId(PopImapAccount pendingTodoAccount, long nativeAccountId) {
        return String.valueOf(nativeAccountId);
    }

    /**
     * Inverse of toReferenceId: parses the stored native id back into a number. A null mapping
     * gives -1, the same value callers test for as "no account".
     */
    protected long toNativeId(EmailAccountIdMapping entity) throws PolicyException {
        return (entity == null) ? -1 : Integer.parseInt(entity.getNativeId());
    }

    /**
     * Builds the mapping row that links the server-side account id to the given reference id,
     * copying user name, type, address and container from the pending account.
     */
    @Override
    protected EmailAccountIdMapping createAccountMapping(PopImapAccount pendingTodoAccount, String referenceId) {
        return new EmailAccountIdMappingBuilder().setMobiControlId(pendingTodoAccount.getId())
                .setNativeId(referenceId)
                .setUserName(pendingTodoAccount.getInUser())
                .setAccountType(pendingTodoAccount.getAccountType())
                .setEmailAddress(pendingTodoAccount.getAddress())
                .setContainer(pendingTodoAccount.getContainer())
                .build();
    }

    /**
     * Returns true only when generateAccountId finds a native account, that is, when it yields a
     * non-empty string.
     */
    @Override
    public boolean shouldCreateAccount(Context context, PopImapAccount pendingTodoAccount) throws PolicyException {
        return !TextUtils.isEmpty(generateAccountId(context, pendingTodoAccount));
    }

    /**
     * Looks up the native account id in up to three tries and stops at the first non-negative
     * result: address with the type's display name upper-cased, then lower-cased, then the
     * incoming user name in place of the address with the name as is. E.g. if both address lookups
     * return -1 and the user-name lookup returns 7, the result is "7"; if all three are negative,
     * the result is the empty string.
     */
    @Override
    public String generateAccountId(Context context, PopImapAccount pendingTodoAccount) throws PolicyException {
        String subName = pendingTodoAccount.getAccountType().getDisplayName();

        // lookup in both cases, upper and lower
        long sdkAccountId = nativeAccountApi.getAccountId(pendingTodoAccount.getContainer(),
                pendingTodoAccount.getAddress(),
                pendingTodoAccount.getInHost(),
                subName.toUpperCase());
        if (sdkAccountId < 0) {
            sdkAccountId = nativeAccountApi.getAccountId(pendingTodoAccount.getContainer(),
                    pendingTodoAccount.getAddress(),
                    pendingTodoAccount.getInHost(),
                    subName.toLowerCase());
        }

        // The last try passes the incoming user name where the address went, with the display name
        // unchanged in case.
        if (sdkAccountId < 0) {
            sdkAccountId = nativeAccountApi.getAccountId(pendingTodoAccount.getContainer(),
                    pendingTodoAccount.getInUser(),
                    pendingTodoAccount.getInHost(),
                    subName);
        }
        return (sdkAccountId >= 0) ? Long.toString(sdkAccountId) : "";    // just for case, return empty String
    }

    /**
     * Adds the native account with the incoming protocol upper-cased and an empty string between
     * the incoming password and the outgoing host, then applies the remaining settings. Returns
     * the reference id, or the marker "BAD_ACCOUNT" when the native call returns -1.
     */
    @Override
    protected String saveAccount(PopImapAccount pendingTodoAccount) throws PolicyException {
        logger.debugFormat("[%s][createAccount] Creating account, config=%s",
                getClass().getSimpleName(), pendingTodoAccount);

        String inUser = pendingTodoAccount.getInUser();
        String inPassword = pendingTodoAccount.getInPassword();
        String outgoingUsername = pendingTodoAccount.getOutUser();
        String outgoingPassword = pendingTodoAccount.getOutPassword();

        final long nativeAccountId = nativeAccountApi.addNewAccount(pendingTodoAccount.getContainer(),
                pendingTodoAccount.getAddress(),
                pendingTodoAccount.getInProtocol().toUpperCase(),
                pendingTodoAccount.getInHost(),
                pendingTodoAccount.getInPort(),
                inUser,
                inPassword,
                "",
                pendingTodoAccount.getOutHost(),
                pendingTodoAccount.getOutPort(),
                outgoingUsername,
                outgoingPassword);

        final String accountRefId;
        // Only -1 counts as failure. Settings are applied only after a successful add, because
        // every editor call needs the new native id.
        if (nativeAccountId == -1) {
            accountRefId = "BAD_ACCOUNT";
        } else {
            updateAccountSettings(pendingTodoAccount, nativeAccountId);

            accountRefId = toReferenceId(pendingTodoAccount, nativeAccountId);
            logger.debugFormat("[%s][createAccount] Created account {%s}, reference id = %s",
                    getClass().getSimpleName(), pendingTodoAccount.getAddress(), accountRefId);

            // A topic message announces the configuration only for accounts in a non-default
            // container.
            if (!pendingTodoAccount.getContainer().isDefault()) {
                broadcaster.sendTopicMessage("net.quaritor.mobicontrol.samsung.email.CONFIGURED");
            }
        }
        return accountRefId;
    }

    /**
     * Re-applies settings to the native account resolved from the stored mapping. If the id
     * resolves to -1, nothing is changed and an update error is reported instead.
     */
    @Override
    protected void updateAccount(EmailAccountIdMapping entity, PopImapAccount pendingTodoAccount) throws PolicyException {
        long nativeAccountId = toNativeId(entity);
        if (nativeAccountId == -1) {
            showConfigError(CONFIG_MODE_UPDATE, pendingTodoAccount.getAccountType());
            logger.errorFormat("[%s][doUpdateAccount] Failed updating account {id=%s} due to invalid native Id",
                    getClass().getSimpleName(), pendingTodoAccount.getId());
        } else {
            updateAccountSettings(pendingTodoAccount, nativeAccountId);
        }
    }

    /**
     * Deletes the native account whose mapping has the given native id. Returns false when no
     * mapping matches, when the id resolves to -1, or when the native delete fails. The mapping
     * row itself is not removed here.
     */
    @Override
    protected boolean deleteAccountById(String refId) throws PolicyException {
        Optional<EmailAccountIdMapping> optional = accountRepository.findByNativeId(refId);
        boolean result = false;

        if (optional.isPresent()) {
            EmailAccountIdMapping entity = optional.get();
            final long nativeAccountId = toNativeId(entity);

            if (nativeAccountId != -1) {
                logger.debugFormat("[%s][doDeleteAccount] Deleting account, account {id=%s}, refId=%s",
                        getClass().getSimpleName(), entity.getMobiControlId(), nativeAccountId);
                // The delete targets the container recorded in the mapping.
                result = nativeAccountApi.deleteAccount(entity.getContainer(), nativeAccountId);
                if (!result) {
                    logger.errorFormat("[%s][doDeleteAccount] Failed to delete account id=%s",
                            getClass().getSimpleName(), nativeAccountId);
                }
            } else {
                logger.warningFormat("[%s][doDeleteAccount] No action, native account wasn't found " +
                        " {id=%s}, refId=%s", getClass().getSimpleName(), entity.getMobiControlId(), nativeAccountId);
            }
        }
        return result;
    }

    /**
     * On success, stores the mapping and clears the account's pending action. On failure, probes
     * the native store using the incoming protocol as the last lookup argument. A match means the
     * account exists natively, so its pending action is dropped too; in either case an add error
     * is reported.
     */
    @Override
    protected void onAccountSaved(PopImapAccount pendingTodoAccount, String accountRef, boolean result) throws PolicyException {
        if (result) {
            accountRepository.insert(createAccountMapping(pendingTodoAccount, accountRef));

            nativeAccountStore.removeAccount(AccountType.POP_IMAP, pendingTodoAccount.getId());
        } else {
            final long nativeAccountId = nativeAccountApi.getAccountId(pendingTodoAccount.getContainer(),
                    pendingTodoAccount.getAddress(), pendingTodoAccount.getInHost(), pendingTodoAccount.getInProtocol());

            logger.errorFormat("[%s][onCreateAccountResult] Failed creating email account " +
                            "{id=%s, nativeAccId=%s}",
                    getClass().getSimpleName(), pendingTodoAccount.getId(), nativeAccountId);

            if (nativeAccountId == -1) {
                // failed to create
                showConfigError(CONFIG_MODE_ADD, pendingTodoAccount.getAccountType());
            } else {
                // the account exists natively, drop its pending action
                nativeAccountStore.removeAccount(AccountType.POP_IMAP, pendingTodoAccount.getId());

                showConfigError(CONFIG_MODE_ADD, pendingTodoAccount.getAccountType());
            }
        }
    }

    /**
     * Sends one DEVICE_ERROR message at ERROR level, using the localized create or modify text for
     * the account type, or a generic text for any other kind value. Any exception while building
     * or sending is caught and logged, so reporting never throws into the caller.
     */
    private void showConfigError(int configError, EmailAccountType accountType) {
        // Report the error to DS
        try {
            String errorMessage = "Failed to create/update email account";
            if (configError == ERROR_TYPE_ADD) {
                errorMessage = context.getString(EmailErrorMessages.getCreateErrorMessage(accountType));
            } else if (configError == ERROR_TYPE_UPDATE) {
                errorMessage = context.getString(EmailErrorMessages.getModifyErrorMessage(accountType));
            }
            broadcaster.sendMessage(DsMessage.createLeveledBusMessage(errorMessage,
                    EventType.DEVICE_ERROR, MessageLevel.ERROR));
        } catch (Exception e) {
            logger.errorFormat("[%s][sendConfigErrorToDS] Failed sending config error report to DS",
                    getClass().getSimpleName(), e);
        }
    }

    /**
     * Applies all post-creation settings in one editor chain on the account's container, each call
     * keyed by the native id, and ends by broadcasting that accounts changed. Notification mode 1
     * turns on always-vibrate and mode 2 turns on silent vibrate; any other value turns both off.
     */
    private void updateAccountSettings(PopImapAccount pendingTodoAccount, long nativeAccountId) throws PolicyException {
        boolean addNotification = isAddMode(pendingTodoAccount.getEmailNotification());
        boolean updateNotification = isUpdateMode(pendingTodoAccount.getEmailNotification());

        nativeAccountApi.getAccountEditor(pendingTodoAccount.getContainer())
                .setSyncInterval(pendingTodoAccount.getSyncInterval(), nativeAccountId)
                .setAlwaysVibrateOnNotification(addNotification, nativeAccountId)
                .setSilentVibrateOnNotification(updateNotification, nativeAccountId)
                .setSignature(pendingTodoAccount.getSignature(), nativeAccountId)
                .setIncomingAcceptAllCertificates(pendingTodoAccount.isInAcceptAllCert(), nativeAccountId)
                .setIncomingSsl(pendingTodoAccount.isInUseSsl(), nativeAccountId)
                .setIncomingPathPrefix(pendingTodoAccount.getInPrefix(), nativeAccountId)
                .setOutgoingAcceptAllCertificates(pendingTodoAccount.isOutAcceptAllCert(), nativeAccountId)
                .setOutgoingSsl(pendingTodoAccount.isOutUseSsl(), nativeAccountId)
                .sendAccountsChangedBroadcast();
        logger.debugFormat("[%s][doUpdateAccount] Updated", getClass().getSimpleName());
    }

    private static boolean isAddMode(int emailNotificationMode) {
        return CONFIG_MODE_ADD == emailNotificationMode;
    }

    private static boolean isUpdateMode(int emailNotificationMode)
    {
        return CONFIG_MODE_UPDATE == emailNotificationMode;
    }

}
