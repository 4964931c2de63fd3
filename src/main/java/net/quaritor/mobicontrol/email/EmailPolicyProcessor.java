/*
 * Carries out the email policy's apply, wipe and rollback by handing a task to the pipeline. Each
 * task reads all accounts through the reader registry and passes each supported account type's
 * entries to the processor injected for that type. The types come from a fixed list of three, not
 * from the processor map, so a type that has accounts but no processor is reported on the message
 * bus as not supported. Wipe, which the agent wipe topic also triggers, then clears the readers
 * and the stored account id mappings. A PolicyException from one processor is logged, and the loop
 * moves on to the next type.
 */
package net.quaritor.mobicontrol.email;

import com.google.inject.Inject;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SubscriberMarker
public class EmailPolicyProcessor implements Policy {
    /**
     * Keyed by account type; a missing entry for a supported type is what leads to the
     * not-supported report.
     */
    private final Map<EmailAccountType, EmailProcessor> processors;
    private final Pipeline taskExecutor;
    private final MessageBus reporter;
    final EmailReaderRegistry readerRegistry;
    final EmailAccountIdMappingDao accountCleaner;
    private final Logger logger;

    @Inject
    public EmailPolicyProcessor(@NotNull Map<EmailAccountType, EmailProcessor> processors, @NotNull EmailReaderRegistry readerRegistry, @NotNull EmailAccountIdMappingDao accountCleaner,
                                @NotNull Pipeline executor, @NotNull MessageBus reporter, @NotNull Logger logger) {
        this.processors = processors;
        this.readerRegistry = readerRegistry;
        this.accountCleaner = accountCleaner;
        this.taskExecutor = executor;
        this.reporter = reporter;
        this.logger = logger;
    }


    @Override
    public void apply() throws PolicyException {
        // Each of the three entry points wraps runOperation in a SimpleTask handed to the
        // pipeline, so when and where the work runs is up to the Pipeline.
        taskExecutor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                runOperation(EmailOperation.APPLY);
            }
        });
    }

    @Override
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws PolicyException {
        taskExecutor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // runOperation reads accounts through the readers, so it must run before wipeAll
                // clears them and before the id mappings are deleted.
                runOperation(EmailOperation.WIPE);
                readerRegistry.wipeAll();
                accountCleaner.deleteAll();
            }
        });
    }

    @Override
    public void rollback() throws PolicyException {
        taskExecutor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                runOperation(EmailOperation.ROLLBACK);
            }
        });
    }

    final void runOperation(EmailOperation operation) {
        // Read once for all types. A type without a reader has no key here, so serviceEmails is
        // null for it.
        Map<EmailAccountType,Map<String, EmailEntry>> emails = readerRegistry.readAll();

        for (EmailAccountType service : getSupportedServices()) {
            EmailProcessor processor = processors.get(service);
            Map<String, EmailEntry> serviceEmails = emails.get(service);
            // With no processor, the type is always logged but reported only if it actually has
            // entries. For example, EXCHANGE with two entries and no processor sends one
            // FEATURE_NOT_SUPPORTED message, while an empty or absent map sends none.
            if (processor == null) {
                logger.warningFormat("[%s][call] {%s} Could not find Processor for specified service '%s'.",
                        getClass().getSimpleName(), operation.name(), service.name());
                if (serviceEmails != null && !serviceEmails.isEmpty()) {
                    try {
                        reporter.send(DsMessage.createInfoBusMessage(service.name(), EventType.FEATURE_NOT_SUPPORTED));
                    } catch (MessageBusException ex) {
                        logger.error("[EmailProcessor][call] - Unsupported feature report failed.", ex);
                    }
                }
            } else if (serviceEmails != null) {
                invokeProcessor(operation, processor, serviceEmails);
            }
        }
    }

    private void invokeProcessor(EmailOperation operation, EmailProcessor processor, Map<String, EmailEntry> emails) {
        try
        {
            switch (operation) {
                case APPLY:
                    processor.apply(emails);
                    break;
                case ROLLBACK:
                    processor.rollback(emails);
                    break;
                case WIPE:
                    processor.wipe(emails);
                    break;
            }
        } catch (PolicyException ex) {
            // Only PolicyException is caught here. It is logged with the operation and the
            // processor class, and runOperation then carries on with the next type.
            logger.errorFormat("[%s][doServiceCall] Error thrown during calling '%s' operation for processor '%s'. %s",
                    getClass().getSimpleName(), operation.name(), processor.getClass().getName(), ex);
        }
    }

    /**
     * Fixed order POP_IMAP, EXCHANGE, NITRODESK, which is also the order in which processors run;
     * any other EmailAccountType value is never processed.
     */
    private static List<EmailAccountType> getSupportedServices() {
        return Arrays.asList(EmailAccountType.POP_IMAP, EmailAccountType.EXCHANGE, EmailAccountType.NITRODESK);
    }
}
