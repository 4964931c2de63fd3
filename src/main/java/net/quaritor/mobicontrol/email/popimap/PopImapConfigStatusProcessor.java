/*
 * Handles configuration-status reports for POP and IMAP accounts that arrive on the error topic,
 * and leaves messages on the processor topic to the shared listener base. Each report is a Bundle
 * holding an error code, config mode, account type and account key. The report is processed as a
 * pipeline task and matched to a stored mapping through the key. It then clears the account's
 * pending action, keeps that action enabled for a retry, or routes the failure to the account
 * helper for clean-up and reporting.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.content.Context;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.EmailReaderRegistry;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.common.LgEmailUtils;
import net.quaritor.mobicontrol.email.common.MdmErrorCode;
import net.quaritor.mobicontrol.email.pendingaction.AccountType;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.email.popimap.processor.BasePopImapListener;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

@Subscribe(targets = {
        @MessageTarget(topic = "net.quaritor.mobicontrol.email.popimap.Processor"),
        @MessageTarget(topic = "net.quaritor.mobicontrol.email.error.Processor")
})
public class PopImapConfigStatusProcessor extends BasePopImapListener {
    private final LgPopImapAccountManager accountHelper;
    private final PendingActionCoordinator accountStatusStore;
    private final EmailAccountIdMappingDao accountRepository;
    private final Pipeline dispatcher;
    private final Context context;
    private final Logger logger;

    @Inject
    public PopImapConfigStatusProcessor(@NotNull LgPopImapAccountManager accountHelper,
                                        @NotNull EmailReaderRegistry emailReaderRegistry,
                                        @NotNull PendingActionCoordinator accountStatusStore,
                                        @NotNull EmailAccountIdMappingDao accountRepository,
                                        @NotNull Pipeline dispatcher,
                                        @NotNull Context context,
                                        @NotNull Logger logger) {
        super(accountHelper, emailReaderRegistry, dispatcher, logger);

        this.accountHelper = accountHelper;
        this.accountStatusStore = accountStatusStore;
        this.accountRepository = accountRepository;
        this.dispatcher = dispatcher;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        if (message.isDestination("net.quaritor.mobicontrol.email.error.Processor")) {
            dispatcher.execute(new SimpleTask<Object, Throwable>() {
                @Override
                protected void executeInternal() throws Throwable {
                    Bundle data = message.getExtraData();
                    handleConfigStatus(data);
                }
            });
        } else {
            super.receive(message);
        }
    }

    // Missing keys default to -1 for the codes, UNDEFINED for the type and an empty account key.
    // Reports for any type other than POP or IMAP are ignored. Positive codes are errors and 0 is
    // success; negative codes, including the -1 default, change nothing after logging.
    final void handleConfigStatus(Bundle data) {
        // Parse the extra data
        int errorCode = data.getInt("ERROR_CODE", -1);
        int configMode = data.getInt("CONFIG_MODE", -1);
        EmailAccountType accountType = EmailAccountType.fromInt(
                data.getInt("ACCOUNT_TYPE", EmailAccountType.UNDEFINED.getCode()));
        String configAccount = data.getString("CONFIG_ACCOUNT", "");

        if ((accountType == EmailAccountType.POP) || (accountType == EmailAccountType.IMAP)) {
            logger.infoFormat("[%s] POP/IMAP config status, configAccount=%s {type=%s}, configMode=%s, errorCode=%s",
                    getClass().getSimpleName(), configAccount, accountType.name(),
                    LgEmailUtils.getConfigActionName(configMode),
                    LgEmailUtils.describeErrorCode(errorCode));

            // The account key is looked up as a mapping's native id. A missing mapping still lets
            // error handling run but skips any pending-action change.
            Optional<EmailAccountIdMapping> optional = accountRepository.findByNativeId(configAccount);

            // handle errors
            if (errorCode > 0) {
                handleConfigError(context, configMode, accountType, configAccount, errorCode);

                // After an error, pending actions change only for config mode 1 with a known
                // mapping: an account-exists error removes the action, while any other error
                // re-enables it. E.g. mode 2 with error 5 only runs handleConfigError.
                if ((configMode == 1) && (optional.isPresent())) {
                    EmailAccountIdMapping entity = optional.get();

                    if (errorCode == MdmErrorCode.MDM_EC_ACCOUNT_EXIST_ERROR.code()) {
                        accountStatusStore.removeAccount(AccountType.POP_IMAP, entity.getMobiControlId());
                    } else {
                        // keep the pending action enabled
                        accountStatusStore.setEnabled(entity.getMobiControlId(), AccountType.POP_IMAP, true);
                    }
                }

            // handle success
            } else if ((errorCode == 0) && (optional.isPresent())) {
                // Reached only for error code 0 with a mapping present.
                EmailAccountIdMapping entity = optional.get();
                // drop the pending action for this account
                accountStatusStore.removeAccount(AccountType.POP_IMAP, entity.getMobiControlId());
            }
        }
    }

    // For modes 1 and 2, removes the account through the helper when LgEmailUtils.isLgAccount
    // returns false for the key. It then reports the error only if LgEmailUtils allows the
    // operation for this mode, key and code. Mode 3 is only logged, and any other mode does
    // nothing.
    private void handleConfigError(Context context, int configMode, EmailAccountType accountType,
                                   String configAccount, int errorCode) {
        switch (configMode) {
            case 1:
            case 2:
                if (!LgEmailUtils.isLgAccount(context, configAccount)) {
                    logger.debugFormat("[%s] Account has never been added", getClass().getSimpleName());
                    accountHelper.removeAccount(configAccount);
                }
                if (LgEmailUtils.isAccountOperationAllowed(context, configMode, configAccount, errorCode)) {
                    accountHelper.reportConfigError(configMode, accountType, errorCode);
                }
                break;
            case 3:
                logger.warningFormat("[%s] Failed to delete IMAP/POP3 account", getClass().getSimpleName());
                // there is no need to inform user about not deleted account
                break;
            default:
                break;
        }
    }
}
