/*
 * Reconciles stored NitroDesk accounts with the service at app startup or when a touchdown.read
 * message arrives. receive only queues a task on the Pipeline. The task reads every account of the
 * service's account type from the EmailReaderRegistry. For each account it either refreshes the
 * Exchange id, when there is no server URL, or pushes the account's configuration to the service,
 * when the domain is present and differs from the server address.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.EmailReaderRegistry;
import net.quaritor.mobicontrol.email.exchange.configuration.NitrodeskAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

@Subscribe(
        targets = {
                @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.startup"),
                @MessageTarget(topic = "net.quaritor.mobicontrol.touchdown.read")
        }
)
public class NitrodeskSettingsUpdater implements MessageListener {

    final NitrodeskExchangeProcessorService service;
    final EmailReaderRegistry accountManager;
    private final Pipeline executor;
    final Logger logger;

    @Inject
    public NitrodeskSettingsUpdater(@NotNull final NitrodeskExchangeProcessorService service,
                                    @NotNull final EmailReaderRegistry accountManager,
                                    @NotNull final Pipeline executor,
                                    @NotNull final Logger logger) {
        this.service = service;
        this.accountManager = accountManager;
        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public void receive(final Message2 msg) throws MessageDeliveryException {
        String destination = msg.getTopic();
        // Repeats the subscribed topics, so a message on any other topic is ignored.
        if (destination.equals("net.quaritor.mobicontrol.lifecycle.startup") ||
                destination.equals("net.quaritor.mobicontrol.touchdown.read")) {

            executor.execute(new SimpleTask<Object, Throwable>() {
                @Override
                protected void executeInternal() throws Throwable {
                    for (EmailEntry entry : accountManager.readType(service.getAccountType()).values()) {
                        // The cast assumes every entry of the service's account type is a
                        // NitrodeskAccount.
                        NitrodeskAccount account = (NitrodeskAccount) entry;
                        // With an empty or null server URL, refreshExchangeId runs instead of a
                        // configuration update. This call sits outside the try below, so an
                        // exception from it leaves the loop.
                        if (TextUtils.isEmpty(account.getServerUrl())) {
                            service.refreshExchangeId();
                        } else {
                            try {
                                String domain = account.getDomain();
                                // A null domain, or one equal to the server address, skips the
                                // update; any other domain triggers updateConfiguration.
                                if ((domain != null) && !domain.equals(account.getServerAddress())) {
                                    service.updateConfiguration(account);
                                }
                            } catch (Exception e) {
                                // Catching per account lets the remaining accounts still be
                                // processed after one update fails.
                                logger.errorFormat("[%s][receive]Failed to update nitrodesk settings - %s", getClass().getSimpleName(), e);
                            }
                        }
                    }
                }
            });

        }
    }
}
