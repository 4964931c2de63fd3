/*
 * Turns bus messages aimed at the POP/IMAP processor into account changes. receive queues every
 * message on the pipeline. Inside the task, messages for other destinations are dropped.
 * "apply_configuration" copies credentials from the message onto the stored account and applies it
 * through the processor, while "cancel_configuration" makes the processor report an error. The
 * processor, registry and logger fields are package-visible and shared with subclasses.
 */
package net.quaritor.mobicontrol.email.popimap.processor;

import java.util.Map;

import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.EmailReaderRegistry;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

public abstract class BasePopImapListener implements MessageListener {
    final BasePopImapProcessor processor;
    final EmailReaderRegistry settingsRepository;
    private final Pipeline executor;
    final Logger logger;

    public BasePopImapListener(@NotNull BasePopImapProcessor processor,
                               @NotNull EmailReaderRegistry settingsRepository,
                               @NotNull final Pipeline executor,
                               @NotNull Logger logger) {
        this.processor = processor;
        this.settingsRepository = settingsRepository;
        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        // Work runs on the pipeline, so receive returns at once and the destination and action
        // checks happen later inside the task.
        executor.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() throws Throwable {

                // Messages without the processor destination are dropped silently, before anything
                // is logged.
                if (!message.hasDestination("net.quaritor.mobicontrol.email.popimap.Processor")) {
                    return;
                }

                if (message.hasAction("apply_configuration")) {
                    logger.infoFormat("[BasePopImapProcessorServiceListener][receive] message: %s", message);

                    // All POP/IMAP entries are read on each apply message, then looked up once by
                    // the message's settings id.
                    Map<String, EmailEntry> emailEntries = settingsRepository.readType(EmailAccountType.POP_IMAP);

                    String accountId = message.getExtraData().getString("emailSettingsId");
                    String emailPassword = message.getExtraData().getString("emailPassword");
                    String emailUserName = message.getExtraData().getString("emailUserName");
                    String emailAddress = message.getExtraData().getString("emailAddress");
                    String emailOutUserName = message.getExtraData().getString("emailOutUserName");
                    String emailOutPassword = message.getExtraData().getString("emailOutPassword");

                    // The reader keys its entries by the upper-cased id.
                    EmailEntry emailEntry = emailEntries.get(accountId == null ? null : accountId.toUpperCase());

                    // When no entry matches, only a warning is logged; no account is changed and
                    // no reply is sent.
                    if (emailEntry == null) {
                        logger.warningFormat("[BasePopImapProcessorServiceListener][receive] No account settings found for {emailSettingsId=%s}", accountId);
                    } else {
                        PopImapAccount account = (PopImapAccount) emailEntry;

                        // Message values overwrite the stored ones as they are, nulls included;
                        // unlike processPendingAccounts, no password normalization or
                        // required-field check runs on this path.
                        account.setAddress(emailAddress);
                        account.setInPassword(emailPassword);
                        account.setInUser(emailUserName);
                        account.setOutUser(emailOutUserName);
                        account.setOutPassword(emailOutPassword);

                        try {
                            String applyAccountResult = processor.applyAccount(account);
                            // applyAccount's result is passed on as the account id, and the
                            // account counts as valid unless that id is "BAD_ACCOUNT"; for
                            // example, a returned id "ID7" gives onAccountSaved(account, "ID7",
                            // true).
                            processor.onAccountSaved(account, applyAccountResult, !applyAccountResult.equals("BAD_ACCOUNT"));
                        } catch (Exception e) {
                            // Failures from saving or from the save callback are logged and
                            // swallowed, so the pipeline task ends normally.
                            logger.error("[BasePopImapProcessorServiceListener][receive] Error - %s", e);
                        }
                    }

                } else if (message.hasAction("cancel_configuration")) {
                    logger.infoFormat("[BasePopImapProcessorServiceListener][receive] message: %s", message);

                    String accountId = message.getExtraData().getString("emailSettingsId");
                    String emailAddress = message.getExtraData().getString("emailAddress");
                    // Cancelling only reports an error built from the settings id and address; the
                    // stored account is not touched.
                    processor.reportError(accountId, emailAddress);

                    logger.debug("[BasePopImapProcessorServiceListener][receive] Removing info key to invalidate policy");
                }
            }
        });
    }
}
