/*
 * Supplies ExchangeConfigHelper instances for LG devices. Its constructor registers an
 * LgExchangeConfigReceiver for the LG EAS config-error broadcast and passes it the collaborators
 * only the receiver uses. The provider itself keeps just the config manager, context and logger.
 * Each get call builds a fresh LgExchangeActiveSyncManager, so managers share the config manager
 * but hold no state of their own.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.content.IntentFilter;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.email.EmailReaderRegistry;
import net.quaritor.mobicontrol.email.LgExchangeConfigManager;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigCache;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigFactory;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public class LgExchangeManagerProvider implements Provider<ExchangeConfigHelper> {
    private final LgExchangeConfigManager accountService;
    private final Context context;
    private final Logger logger;

    @Inject
    public LgExchangeManagerProvider(@NotNull final LgExchangeConfigManager accountService,
                                     @NotNull final EmailReaderRegistry emailReaderRegistry,
                                     @NotNull final EmailAccountIdMappingDao mappingDao,
                                     @NotNull final ExchangeConfigFactory configFactory,
                                     @NotNull final PendingActionCoordinator pendingActionCoordinator,
                                     @NotNull final ExchangeConfigCache configCache,
                                     @NotNull final MessageBus messageBus,
                                     @NotNull final Context context,
                                     @NotNull final Logger logger) {
        this.context = context;
        this.logger = logger;
        this.accountService = accountService;

        // Registration happens in the constructor, so the receiver listens as soon as the provider
        // exists, and each provider instance registers its own receiver on the given context.
        final IntentFilter configFilter = new IntentFilter("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR");
        context.registerReceiver(new LgExchangeConfigReceiver(accountService,
                pendingActionCoordinator,
                emailReaderRegistry,
                mappingDao,
                configFactory,
                configCache,
                messageBus,
                logger), configFilter);
    }

    @Override
    public ExchangeConfigHelper get() {
        // No caching: every request to the provider yields a distinct manager instance.
        return createManager();
    }

    public ExchangeConfigHelper createManager() {
        return new LgExchangeActiveSyncManager(accountService, context, logger);
    }

}
