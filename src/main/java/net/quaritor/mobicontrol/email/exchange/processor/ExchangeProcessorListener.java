/*
 * Receives message-bus events about Exchange account configuration and runs the follow-up work on
 * the task pipeline rather than on the delivering thread. A completion message reapplies the
 * account found in its bundle through the Android processor's apply. A processor message either
 * applies configuration, reports a user cancellation to the device as an error event, or, on
 * "finish", reads the Exchange id from the config helper and stores it through the config factory.
 * The "finish" action is the one AndroidExchangeProcessor.createAccount sends after a successful
 * creation.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.common.EmailErrorMessages;
import net.quaritor.mobicontrol.email.exchange.ExchangeConfigHelper;
import net.quaritor.mobicontrol.email.exchange.ExchangeException;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigFactory;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.PolicyException;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class ExchangeProcessorListener {

    /**
     * These fields are package-visible and also exposed through the accessors below for
     * ConfigCompleteListener; the pipeline is private and reached only through getTaskRunner.
     */
    final AndroidExchangeProcessor processor;
    final ExchangeConfigHelper exchangeManager;
    final ExchangeConfigFactory accountConfig;

    private final Pipeline taskRunner;
    final Context context;
    final MessageBus messageSender;
    final Logger logger;

    @Inject
    public ExchangeProcessorListener(@NotNull final AndroidExchangeProcessor processor,
                                     @NotNull final ExchangeConfigHelper exchangeManager,
                                     @NotNull final ExchangeConfigFactory accountConfig,
                                     @NotNull final Pipeline taskRunner,
                                     @NotNull final Context context,
                                     @NotNull final MessageBus messageSender,
                                     @NotNull final Logger logger) {
        this.processor = processor;
        this.exchangeManager = exchangeManager;
        this.accountConfig = accountConfig;
        this.taskRunner = taskRunner;
        this.context = context;
        this.messageSender = messageSender;
        this.logger = logger;

    }

    @Subscribe(targets = {@MessageTarget(topic = "net.quaritor.mobicontrol.eas.COMPLETE")})
    public void onCompleteMessage(final Message2 message) throws MessageDeliveryException {
        logger.infoFormat("[ExchangeProcessorServiceListener][receive] message: %s", message);
        // Work is queued so the bus callback returns at once; the bundle is read only when the
        // task runs.
        final Bundle bundle = message.getBundle();
        taskRunner.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() throws Throwable {
                // The "settings" value must be a BaseExchangeAccount or the cast fails inside the
                // task.
                final BaseExchangeAccount accountSettings = (BaseExchangeAccount) bundle.get("settings");
                if (accountSettings == null) {
                    logger.errorFormat("[ExchangeProcessorServiceListener][onConfigComplete] No settings in bundle", getClass().getSimpleName());
                } else {
                    logger.debugFormat("[ExchangeProcessorServiceListener][onConfigComplete] Updating settings", getClass().getSimpleName());
                    try {
                        logger.debugFormat("[ExchangeProcessorServiceListener][onConfigComplete] Reapplying policies", getClass().getSimpleName());
                        final Map<String, EmailEntry> processingTask = new HashMap<>();
                        // Despite its name this holds the policy id used as the map key; a null id
                        // leaves the map empty, so apply treats the policy as having no Exchange
                        // entries, drops all pending Exchange actions and removes the stored
                        // accounts of that type.
                        final String emailAddress = accountSettings.getId();
                        if (emailAddress != null) {
                            processingTask.put(emailAddress, accountSettings);
                        }
                        processor.apply(processingTask);
                    } catch (PolicyException e) {
                        logger.errorFormat("[ExchangeProcessorServiceListener][receive] failed to reapply eas policy", getClass().getSimpleName(), e);
                    }
                }
            }
        });
    }

    @Subscribe(targets = {@MessageTarget(topic = "net.quaritor.mobicontrol.eas.Processor")})
    public void onProcessorMessage(final Message2 message) throws MessageDeliveryException {
        logger.infoFormat("[ExchangeProcessorServiceListener][receive] message: %s", message);

        final Bundle bundle = message.getBundle();
        final String action = message.getAction();
        // Messages without a bundle are logged and dropped before any task is queued.
        if (bundle == null) {
            logger.errorFormat("[ExchangeProcessorServiceListener][receive] No bundle in message");
        } else {
            taskRunner.execute(new SimpleTask<Object, Throwable>() {
                @Override
                protected void executeInternal() throws Throwable {
                    try {
                        if ("apply_configuration".equals(action)) {
                            // The parcelled settings go straight to createOrUpdateAccount, which
                            // skips the server-name check and device warning that applyAccount
                            // adds.
                            ExchangeAccount settings = bundle.getParcelable("settings");
                            processor.createOrUpdateAccount(settings);

                        } else if ("cancel_configuration".equals(action)) {
                            final String accountId = bundle.getString("emailSettingsId");
                            //Retrieving Mobicontrol Id from bundle in arguments to create Error Message.
                            String emailInfo = " {" + bundle.getString("emailAddress") + ';' + accountId + '}';
                            String errorMessage = context.getString(EmailErrorMessages.getCancelErrorMessage("email")) + emailInfo;
                            final Message2 statusMessage = DsMessage.createLeveledBusMessage(errorMessage, EventType.DEVICE_ERROR, MessageLevel.ERROR);
                            messageSender.send(statusMessage);
                        } else if ("finish".equals(action)) {
                            // Reads the current Exchange id from the config helper and hands it to
                            // the config factory through setEasIds.
                            String exchangeId = exchangeManager.getExchangeId();
                            accountConfig.setEasIds(exchangeId);

                        }
                    } catch (PolicyException e) {
                        logger.debugFormat("[%s][receive] Error %s", getClass().getSimpleName(), e);
                    } catch (ExchangeException e) {
                        logger.debugFormat("[%s][receive] Error %s", getClass().getSimpleName(), e);
                    }
                }
            });
        }
    }

    /**
     * Accessors used by ConfigCompleteListener, which works through them rather than through the
     * fields.
     */
    protected Logger getLogger() {
        return logger;
    }

    protected ExchangeConfigHelper getExchangeManager() {
        return exchangeManager;
    }

    protected Pipeline getTaskRunner() {
        return taskRunner;
    }

    protected AndroidExchangeProcessor getProcessor() {
        return processor;
    }
}
