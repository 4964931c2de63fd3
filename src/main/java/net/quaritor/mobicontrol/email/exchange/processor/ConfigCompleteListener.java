/*
 * Handles configuration-complete messages like its superclass but reapplies an account only when
 * the config helper cannot find a native account for it. The bundle's "settings" entry is read on
 * the task pipeline, wrapped in a one-entry map keyed by its id, and passed to the Android
 * processor's apply. The mapping repository supplies the stored row used in that lookup.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.exchange.ExchangeConfigHelper;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigFactory;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class ConfigCompleteListener extends ExchangeProcessorListener {
    final EmailAccountIdMappingDao accountRepository;

    @Inject
    public ConfigCompleteListener(
            @NotNull final AndroidExchangeProcessor processor,
            @NotNull final ExchangeConfigHelper exchangeManager,
            @NotNull final ExchangeConfigFactory accountConfig,
            @NotNull final EmailAccountIdMappingDao accountRepository,
            @NotNull final Pipeline taskRunner,
            @NotNull final Context context,
            @NotNull final MessageBus messageSender,
            @NotNull final Logger logger
    ) {
        super(processor, exchangeManager, accountConfig, taskRunner, context, messageSender, logger);
        this.accountRepository = accountRepository;
    }

    @Override
    public void onCompleteMessage(final Message2 message) throws MessageDeliveryException {
        getLogger().infoFormat("[ExchangeProcessorServiceListener][receive] message: %s", message);
        final Bundle bundle = message.getBundle();
        getTaskRunner().execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() throws Throwable {
                final BaseExchangeAccount accountSettings = (BaseExchangeAccount) bundle.get("settings");
                if (accountSettings == null) {
                    getLogger().errorFormat("[ExchangeProcessorServiceListener][onConfigComplete] No settings in bundle", getClass().getSimpleName());
                } else {
                    final Map<String, EmailEntry> processingTask = new HashMap<>();
                    // Despite its name this holds the policy id; a null id leaves the map empty,
                    // so apply treats the policy as having no Exchange entries.
                    final String emailAddress = accountSettings.getId();
                    if (emailAddress != null) {
                        processingTask.put(emailAddress, accountSettings);
                    }
                    EmailAccountIdMapping existingMapping = accountRepository.findByMobiControlId(accountSettings.getId());
                    // Example: if the helper already returns a native id for these settings,
                    // nothing is reapplied and no message is posted.
                    if (!getExchangeManager().getAccountIdOptional(accountSettings, existingMapping).isPresent()) {
                        getProcessor().apply(processingTask);
                    }
                }
            }
        });
    }
}
