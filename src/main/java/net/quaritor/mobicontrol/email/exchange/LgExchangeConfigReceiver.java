/*
 * Reacts to the LG MDM broadcast that reports how an Exchange account configuration attempt ended.
 * onReceive filters on the action. handleEmailEasConfigError reads the error code, config mode,
 * account type and address from the extras, then looks up the stored id mapping whose
 * pipe-separated native id holds that address. On success it re-saves the stored account, drops
 * its pending action, posts "finish" to the Exchange processor topic and stores the device
 * ActiveSync id. On failure handleConfigError may delete the mapping, report the error on the
 * message bus, and add or remove a pending action; other account types are ignored.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.EmailReaderRegistry;
import net.quaritor.mobicontrol.email.LgExchangeConfigManager;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.common.EmailErrorMessages;
import net.quaritor.mobicontrol.email.common.LgEmailUtils;
import net.quaritor.mobicontrol.email.common.MdmErrorCode;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigCache;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigFactory;
import net.quaritor.mobicontrol.email.pendingaction.AccountType;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

class LgExchangeConfigReceiver extends BroadcastReceiver {

    private final LgExchangeConfigManager easManager;
    private final PendingActionCoordinator notificationManager;
    /**
     * Read by account type to find the stored EmailEntry whose key equals a mapping's MobiControl
     * id.
     */
    private final EmailReaderRegistry configurationStorage;
    /**
     * Searched by email address to resolve the broadcast's account, and deleted from when the
     * email app never added the account.
     */
    private final EmailAccountIdMappingDao mappingStorage;
    /**
     * Receives the device ActiveSync id through setEasIds after a successful configuration; the
     * snapshot reads ids back from the same factory via getAllIds.
     */
    private final ExchangeConfigFactory exchangeIdStorage;
    private final MessageBus messageBus;
    private final Logger logger;
    /**
     * Persists the stored account again after the device reports success.
     */
    private final ExchangeConfigCache reader;

    protected LgExchangeConfigReceiver(
            final LgExchangeConfigManager easManager,
            final PendingActionCoordinator notificationManager,
            final EmailReaderRegistry configurationStorage,
            final EmailAccountIdMappingDao mappingStorage,
            final ExchangeConfigFactory exchangeIdStorage,
            final ExchangeConfigCache reader,
            final MessageBus messageBus,
            final Logger logger) {
        this.easManager = easManager;
        this.notificationManager = notificationManager;
        this.configurationStorage = configurationStorage;
        this.mappingStorage = mappingStorage;
        this.exchangeIdStorage = exchangeIdStorage;
        this.messageBus = messageBus;
        this.logger = logger;
        this.reader = reader;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // A broadcast without an action is logged and dropped; any action other than the
        // config-error one also ends here with no effect.
        if (action == null) {
            logger.debugFormat("[%s][onReceive] No action received.", getClass().getSimpleName());
            return;
        }

        if (action.equals("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR")) {
            handleEmailEasConfigError(context, intent.getExtras());
        }
    }

    private void handleEmailEasConfigError(final Context context, final Bundle bundle) {
        // Missing extras fall back to -1, -1, 0 and "". For example, an empty bundle gives account
        // type 0, so nothing happens unless EXCHANGE uses code 0. If it passes, error code -1
        // takes the failure path, and mode -1 matches no case and is not 1, so handleConfigError
        // does nothing.
        final int errorCode = bundle.getInt("ERROR_CODE", -1);
        final int configMode = bundle.getInt("CONFIG_MODE", -1);
        final int accountType = bundle.getInt("ACCOUNT_TYPE", 0);
        final String configAccount = bundle.getString("CONFIG_ACCOUNT", "");
        // Broadcasts for any other account type are ignored entirely.
        if (accountType == EmailAccountType.EXCHANGE.getCode()) {
            logger.errorFormat("[LgExchangeConfigReceiver] Exchange config status, configAccount=%s {type=EAS}, configMode=%s, errorCode=%s", configAccount,
                    LgEmailUtils.getConfigActionName(configMode),
                    LgEmailUtils.describeErrorCode(errorCode));
            // Resolved before branching because both paths use it; it is null when the address is
            // empty or no mapping matches.
            final EmailAccountIdMapping mapping = getEmailAccountIdMappingFromAddress(configAccount);

            // A zero error code takes the success path; every other value, including the -1
            // default, is handled as a failure.
            if (errorCode == 0) {
                if (mapping != null) {
                    final EmailEntry storedAccount = getAccount(mapping);
                    updateAccount(storedAccount);
                    notificationManager.removeAccount(AccountType.EXCHANGE, mapping.getMobiControlId());
                    // Only sent when a mapping was found, whereas resetSystemExchangeId below runs
                    // even without one.
                    messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.eas.Processor", "finish"));
                }

                resetSystemExchangeId();
            } else {
                handleConfigError(context, configMode, configAccount, errorCode, mapping);
            }
        }
    }

    /**
     * Scans the stored entries of the mapping's account type for the key equal to its MobiControl
     * id; returns null when none matches.
     */
    private EmailEntry getAccount(final EmailAccountIdMapping mapping) {
        final Map<String, EmailEntry> storedEmailSettings = configurationStorage.readType(mapping.getAccountType());
        for (final Map.Entry<String, EmailEntry> settingsEntry : storedEmailSettings.entrySet()) {
            if (settingsEntry.getKey().equals(mapping.getMobiControlId())) {
                return settingsEntry.getValue();
            }
        }

        return null;
    }

    /**
     * The instanceof test also rejects null, so only Exchange-family entries are saved. A save
     * failure is logged and swallowed, so the success path still removes the pending action and
     * stores the id.
     */
    private void updateAccount(final EmailEntry emailEntry) {
        if (emailEntry != null && emailEntry instanceof BaseExchangeAccount) {
            BaseExchangeAccount baseExchangeAccount = (BaseExchangeAccount) emailEntry;
            try {
                reader.saveAccount(baseExchangeAccount);
            } catch (ExchangeConfigException e) {
                logger.errorFormat("exception during update account", baseExchangeAccount.getLoginName());
                logger.error("exception during update account", e);
            }
        }
    }

    /**
     * Modes 1 and 2 share handling: the mapping is deleted if the email app does not know the
     * account, and the error is reported only when LgEmailUtils allows it. Mode 3 only logs, and
     * other modes do nothing. The pending-action step afterwards still uses the local mapping
     * value even if it was just deleted from storage.
     */
    private void handleConfigError(final Context context, final int configMode, final String configAccount, final int errorCode, final EmailAccountIdMapping mapping) {
        switch (configMode) {
            case 1:
            case 2:
                if (!LgEmailUtils.isExchangeAccount(context, configAccount)) {
                    logger.debugFormat("[LgExchangeConfigReceiver] Account {%s} has never been added", configAccount);
                    mappingStorage.delete(mapping);
                }

                logger.warning("[LgExchangeConfigReceiver] Failed to configure Exchange account {email=***}");
                if (LgEmailUtils.isAccountOperationAllowed(context, configMode, configAccount, errorCode)) {
                    sendConfigErrorToDS(context, messageBus, configMode, errorCode);
                }

                break;
            case 3:
                logger.warning("[LgExchangeConfigReceiver] Failed to delete Exchange account");
                break;
            default:

                break;
        }

        // Only for mode 1 with a known mapping. An "account exists" error drops the pending action
        // for the mapping's MobiControl id; any other error queues a pending action for the stored
        // entry, if one is found.
        if (configMode == 1 && mapping != null) {
            if (errorCode == MdmErrorCode.MDM_EC_ACCOUNT_EXIST_ERROR.code()) {//account with current config has already been added to email app
                notificationManager.removeAccount(AccountType.EXCHANGE, mapping.getMobiControlId());
            } else { //account has not been added to email app
                final EmailEntry emailEntry = getAccount(mapping);
                if (emailEntry != null) {
                    notificationManager.addAccount(AccountType.EXCHANGE, emailEntry);
                }
            }
        }
    }

    /**
     * Takes the first mapping among the EXCHANGE and NITRODESK mappings whose native id splits on
     * the pipe pattern into at least four parts, with the fourth part equal to the address
     * ignoring case. For example, a native id with three pipes yields four parts and part index 3
     * is compared. Returns null for an empty address or when nothing matches.
     */
    private EmailAccountIdMapping getEmailAccountIdMappingFromAddress(final String emailAddress) {
        if (!TextUtils.isEmpty(emailAddress)) {
            final Map<String, EmailAccountIdMapping> allMappings = mappingStorage.mapByMobiControlId(EmailAccountType.EXCHANGE, EmailAccountType.NITRODESK);

            if (allMappings != null && !allMappings.isEmpty()) {
                for (final EmailAccountIdMapping mapping : allMappings.values()) {
                    final String[] idArray = EmailConstants.PIPE_SPLIT_PATTERN.split(mapping.getNativeId());

                    if ((idArray.length > 3) && emailAddress.equalsIgnoreCase(idArray[3])) {
                        logger.debug("[LgExchangeConfigReceiver] Found matching mapping record for email: ***");

                        return mapping;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Callers here only pass mode 1 or 2, so the default message is always replaced by the
     * formatted one. Any exception is logged rather than propagated, so a failed report does not
     * break broadcast handling.
     */
    private void sendConfigErrorToDS(final Context context, final MessageBus messageBus, final int configMode, final int errorCode) {
        try {

            String errorMessage = context.getString(EmailErrorMessages.getDefaultErrorMessage());

            if (configMode == 1) {
                errorMessage = context.getString(StringResourceIds.error_eas_config, "MDM_ADD_CONFIG", LgEmailUtils.describeErrorCode(errorCode));
            } else if (configMode == 2) {
                errorMessage = context.getString(StringResourceIds.error_eas_config, "MDM_MODIFY_CONFIG", LgEmailUtils.describeErrorCode(errorCode));
            }

            messageBus.postMessage(DsMessage.createLeveledBusMessage(errorMessage, EventType.DEVICE_ERROR, MessageLevel.ERROR));
        } catch (Exception e) {
            logger.error("Failed sending config error report to DS, err=%s", e);
        }
    }

    // Reads the device's ActiveSync id and stores it
    private void resetSystemExchangeId() {
        final String systemId = easManager.getActiveSyncId(0);
        logger.debugFormat("Exchange Id: [%s]", systemId);
        final String mobiControlId = systemId;
        // The id read from the LG manager is stored unchanged.
        exchangeIdStorage.setEasIds(mobiControlId);
        logger.info("Exchange account configured");
    }
}
