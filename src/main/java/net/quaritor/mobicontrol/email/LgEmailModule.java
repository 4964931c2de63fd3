package net.quaritor.mobicontrol.email;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.exchange.ExchangeConfigHelper;
import net.quaritor.mobicontrol.email.exchange.LgExchangeManagerProvider;
import net.quaritor.mobicontrol.email.exchange.processor.AndroidExchangeProcessor;
import net.quaritor.mobicontrol.email.exchange.processor.ConfigCompleteListener;
import net.quaritor.mobicontrol.email.popimap.LgPopImapAccountManager;
import net.quaritor.mobicontrol.email.popimap.PopImapConfigStatusProcessor;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * LG devices configure POP/IMAP and Exchange accounts through the LG MDM manager, which reports
 * results by broadcast.
 */
@Id("email")
@Bindings(bindings = Vendor.LG)
public class LgEmailModule extends EmailModule {

    @Override
    protected void bindVendorProcessors(final MapBinder<EmailAccountType, EmailProcessor> processors) {
        // Bound as singletons apart from the map entries, so every injection point shares the same
        // processor.
        bind(AndroidExchangeProcessor.class).in(Singleton.class);
        processors.addBinding(EmailAccountType.EXCHANGE).to(AndroidExchangeProcessor.class);
        bind(LgPopImapAccountManager.class).in(Singleton.class);
        processors.addBinding(EmailAccountType.POP_IMAP).to(LgPopImapAccountManager.class);

        // The helper comes from a provider. With Singleton scope, the provider is asked once.
        bind(ExchangeConfigHelper.class).toProvider(LgExchangeManagerProvider.class).in(Singleton.class);

        // Eager: the LG manager reports results by broadcast, so these listeners exist from start
        // instead of from first injection.
        bind(PopImapConfigStatusProcessor.class).asEagerSingleton();
        bind(ConfigCompleteListener.class).asEagerSingleton();
    }
}
