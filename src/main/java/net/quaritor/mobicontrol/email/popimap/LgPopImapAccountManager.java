/*
 * Implements the BasePopImapProcessor hooks for POP/IMAP accounts through LG's MDM config API.
 * setupAccount turns an account into an LGMDMPOPIMAPConfig, which is then added, modified or
 * deleted through LgPopImapConfigManager. The native id is the account's email address:
 * generateAccountId and saveAccount both return it, and delete and the update fallbacks use it.
 * After a save, onAccountSaved stores the id mapping and clears the pending action, and config
 * errors go to the message bus as device error messages.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.lge.mdm.config.LGMDMPOPIMAPConfig;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.email.LgPopImapConfigManager;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.common.EmailErrorMessages;
import net.quaritor.mobicontrol.email.common.LgEmailUtils;
import net.quaritor.mobicontrol.email.pendingaction.AccountType;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.email.popimap.processor.BasePopImapProcessor;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 * Manager for POP/IMAP account on LG MDM devices.
 */
public class LgPopImapAccountManager extends BasePopImapProcessor {


    /**
     * Fixed values written into every config, never taken from the account.
     */
    private static final int MAX_MAILS_TO_SHOW = 30;
    private static final int MAX_ATTACHMENT_SIZE = 5120;

    private final LgPopImapConfigManager lgConfigManager;
    
    private final EmailAccountIdMappingDao accountStore;
    private final PendingActionCoordinator accountStatusNotifier;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    /**
     * Instantiates a new lg email account manager.
     *
     * @param lgConfigManager      the lg config manager
     * @param accountStore         the account store
     * @param accountStatusNotifier the account status tracker
     * @param messageBus           the message bus
     * @param context              the context
     * @param logger               the logger
     */
    @Inject
    public LgPopImapAccountManager(@NotNull final LgPopImapConfigManager lgConfigManager,
                                   @NotNull final EmailAccountIdMappingDao accountStore,
                                   @NotNull final PendingActionCoordinator accountStatusNotifier,
                                   @NotNull final MessageBus messageBus,
                                   @NotNull final Context context,
                                   @NotNull final Logger logger) {
        super(accountStatusNotifier, accountStore, messageBus, context, logger);
        this.lgConfigManager = lgConfigManager;
        this.accountStore = accountStore;
        this.accountStatusNotifier = accountStatusNotifier;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;

        // Only the EAS config error action is registered here, so the receiver's config-changed
        // branch is not reached through this registration. A new receiver is registered for each
        // instance of this class.
        LgPopImapConfigReceiver msgReceiver = new LgPopImapConfigReceiver(messageBus, logger);
        context.registerReceiver(msgReceiver, new IntentFilter("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR"));
    }

    @Override
    protected EmailAccountIdMapping createAccountMapping(PopImapAccount account, String nativeId) {
        // Maps the MobiControl account id to the native id, which is the email address, with
        // Container.empty() as the container.
        return new EmailAccountIdMappingBuilder()
                .setMobiControlId(account.getId())
                .setNativeId(nativeId)
                .setUserName(account.getInUser())
                .setAccountType(account.getAccountType())
                .setEmailAddress(account.getAddress())
                .setContainer(Container.empty())
                .build();
    }


    //creates account if account type is LG
    @Override
    public boolean shouldCreateAccount(Context context, PopImapAccount account) {
        // Only accounts that LgEmailUtils recognises as LG accounts are created by this manager.
        return LgEmailUtils.isLgAccount(context, account.getAddress());
    }

    @Override
    public String generateAccountId(Context context, PopImapAccount account) {
        // This is the same value saveAccount returns, so the generated id and the stored native id
        // match.
        return account.getAddress();
    }

    @Override
    protected String saveAccount(PopImapAccount account) {
        LGMDMPOPIMAPConfig pop3Config =  setupAccount(account);
        logger.debugFormat("[%s] Creating account, config=%s", getClass().getSimpleName(), pop3Config);
        lgConfigManager.addConfig(pop3Config);
        // Returns the address as the native id whatever addConfig did.
        return account.getAddress();
    }

    @Override
    protected void updateAccount(EmailAccountIdMapping mapping, PopImapAccount account) {
        LGMDMPOPIMAPConfig config = setupAccount(account);
        if (config != null) {
            LgEmailUtils.clearEmptyPasswords(config);

            // Empty fields in the new config are filled from the stored mapping rather than sent
            // empty to modifyConfig. The native id (the address) fills both userEmail and name,
            // and the stored user name fills both user name fields.
            if (TextUtils.isEmpty(config.userEmail)) {
                config.userEmail = mapping.getNativeId();
                config.name = mapping.getNativeId();
            }
            if (TextUtils.isEmpty(config.POPIMAPuserName)) {
                config.POPIMAPuserName = mapping.getUserName();
            }
            if (TextUtils.isEmpty(config.SMTPuserName)) {
                config.SMTPuserName = mapping.getUserName();
            }
            logger.debugFormat("[%s] Modifying account, config=%s", getClass().getSimpleName(), config);
            lgConfigManager.modifyConfig(config);
        }

    }

    @Override
    protected boolean deleteAccountById(String nativeId) {
        logger.debugFormat("[%s] Deleting account, account=%s", getClass().getSimpleName(), nativeId);
        lgConfigManager.deleteConfig(nativeId);
        // Always returns true, whatever deleteConfig does.
        return true;
    }

    /**
     * errorType 1 maps to an add failure and 2 to a modify failure; any other value keeps the
     * default message. Example: errorType 2 for an IMAP account formats error_imap_config with
     * "MDM_MODIFY_CONFIG" and the described errorCode.
     */
    protected void reportConfigError(int errorType, EmailAccountType emailAccountType, int errorCode) {
        try {
            String errorString = LgEmailUtils.describeErrorCode(errorCode);
            String fullErrorMessage = context.getString(EmailErrorMessages.getDefaultErrorMessage());
            if (errorType == 1) {
                int messageResourceId = emailAccountType == EmailAccountType.POP ? StringResourceIds.error_pop_config : StringResourceIds.error_imap_config;
                fullErrorMessage = context.getString(messageResourceId, "MDM_ADD_CONFIG", errorString);
            } else if (errorType == 2) {
                int messageResourceId = emailAccountType == EmailAccountType.POP ? StringResourceIds.error_pop_config : StringResourceIds.error_imap_config;
                fullErrorMessage = context.getString(messageResourceId, "MDM_MODIFY_CONFIG", errorString);
            }
            messageBus.send(DsMessage.createLeveledBusMessage(fullErrorMessage, EventType.DEVICE_ERROR, MessageLevel.ERROR));
        } catch (Exception e) {
            // Any failure while building or sending the report is logged at info level and
            // swallowed, so reporting never throws.
            logger.infoFormat("Failed sending config error report to DS, err=%s", e);
        }
    }

    @Override
    protected void onAccountSaved(PopImapAccount account, String accountRemoteId, boolean result) {
        // Throws unless result is true, so the mapping insert and the pending-action removal below
        // run only after a successful save.
        Preconditions2.checkArgument(result, "Expected status to be true always for LG");
        accountStore.insert(createAccountMapping(account, accountRemoteId));
        accountStatusNotifier.removeAccount(AccountType.POP_IMAP, account.getId());
    }

    /**
     * If any getter throws, the partly filled config is still returned. A null password is
     * passed on as empty. updateAccount's null check never triggers.
     */
    private LGMDMPOPIMAPConfig setupAccount(PopImapAccount account) {
        LGMDMPOPIMAPConfig lgConfig = new LGMDMPOPIMAPConfig();
        try {
            lgConfig.name = account.getAddress();
            lgConfig.accountType = account.getAccountType().getCode();
            lgConfig.userEmail = account.getAddress();
            lgConfig.POPIMAPpassword = trimPassword(account.getInPassword());
            // Auth type 1 turns password authentication on; any other code turns it off. The SMTP
            // flag below follows the same rule.
            lgConfig.POPIMAPpasswordAuthentication = account.getInAuthType() == 1;
            lgConfig.POPIMAPserverAddress = account.getInHost();
            // Ports are stored as decimal strings; for example, 993 becomes "993".
            lgConfig.POPIMAPserverPort = Integer.toString(account.getInPort());
            lgConfig.POPIMAPSSLRequired = account.isInUseSsl();
            lgConfig.POPIMAPuserName = account.getInUser();
            lgConfig.SMTPPassword = trimPassword(account.getOutPassword());
            lgConfig.SMTPpasswordAuthentication = account.getOutAuthType() == 1;
            lgConfig.SMTPServerAddress = account.getOutHost();
            lgConfig.SMTPServerPort = Integer.toString(account.getOutPort());
            lgConfig.SMTPSSLRequired = account.isOutUseSsl();
            lgConfig.SMTPuserName = account.getOutUser();
            lgConfig.maxMailsToShow = MAX_MAILS_TO_SHOW;
            lgConfig.maxAttachmentSize = MAX_ATTACHMENT_SIZE;
            lgConfig.retrieveInterval = account.getSyncInterval();
            // All S/MIME requirements are switched off and attachments are switched on, regardless
            // of the account.
            lgConfig.signedSMIMEAlgorithm = 0;
            lgConfig.requireEncryptionSMIMEAlgorithm = 0;
            lgConfig.requireEncryptedSMIMEMessages = false;
            lgConfig.attachmentsEnabled = true;
            lgConfig.requireSignedSMIMEMessages = false;
            lgConfig.allowSMIMESoftCerts = false;
        } catch (Exception e) {
            logger.errorFormat(e.toString());
        }
        return lgConfig;
    }

    private static String trimPassword(String password) {
        // Null becomes empty and surrounding whitespace is removed; for example, " pw " becomes
        // "pw".
        return password == null ? "" : password.trim();
    }
}
