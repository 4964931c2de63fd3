package net.quaritor.mobicontrol.email;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.exchange.BaseExchangeManager;
import net.quaritor.mobicontrol.email.exchange.EasCommand;
import net.quaritor.mobicontrol.email.exchange.ExchangeConfigHelper;
import net.quaritor.mobicontrol.email.exchange.WipeEasCommand;
import net.quaritor.mobicontrol.email.exchange.activity.EasPendingAction;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigCache;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigFactory;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeIdsStore;
import net.quaritor.mobicontrol.email.exchange.configuration.NitrodeskXeasConfiguration;
import net.quaritor.mobicontrol.email.exchange.processor.NitrodeskExchangeProcessorService;
import net.quaritor.mobicontrol.email.exchange.processor.NitrodeskSettingsUpdater;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.email.popimap.activity.EmailPasswordPendingAction;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccountRepository;
import net.quaritor.mobicontrol.email.snapshot.ExchangeIdSnapshot;

/**
 * E-mail accounts: "apply eas" applies the EmailConfig and XEAS sections, "apply wipeeas" and
 * agentWipe remove the managed accounts. The readers of all three account kinds are bound here;
 * on a plain device only the TouchDown (NitroDesk) processor exists, and vendor modules add the
 * POP/IMAP and Exchange processors. Entries of a kind without processor are reported as not
 * supported.
 */
@Id("email")
public class EmailModule extends BinderModule {

    @Override
    protected void configure() {
        // Both apply commands go through the same apply binder, under their own keys.
        getApplyCommandBinder().addBinding(EasCommand.TYPE_EAS).to(EasCommand.class);
        getApplyCommandBinder().addBinding(WipeEasCommand.ACTION_WIPE).to(WipeEasCommand.class);
        getSnapshotItemBinder().addBinding(ExchangeIdSnapshot.SNAPSHOT_KEY).to(ExchangeIdSnapshot.class);

        // Listens on agentWipe.
        bind(EmailPolicyProcessor.class).asEagerSingleton();
        bind(EmailReaderRegistry.class).in(Singleton.class);
        bind(PendingActionCoordinator.class).in(Singleton.class);
        bind(ExchangeConfigFactory.class).to(ExchangeIdsStore.class).in(Singleton.class);

        // Readers for all three account kinds are bound on every device. Only the processors below
        // vary by vendor.
        final MapBinder<EmailAccountType, EmailReader> readers =
                MapBinder.newMapBinder(binder(), EmailAccountType.class, EmailReader.class);
        readers.addBinding(EmailAccountType.POP_IMAP).to(PopImapAccountRepository.class).in(Singleton.class);
        readers.addBinding(EmailAccountType.EXCHANGE).to(ExchangeConfigCache.class).in(Singleton.class);
        readers.addBinding(EmailAccountType.NITRODESK).to(NitrodeskXeasConfiguration.class).in(Singleton.class);

        final MapBinder<EmailAccountType, EmailProcessor> processors =
                MapBinder.newMapBinder(binder(), EmailAccountType.class, EmailProcessor.class);
        // Scoped apart from the map entry, so the map and any direct injection share one processor
        // instance.
        bind(NitrodeskExchangeProcessorService.class).in(Singleton.class);
        processors.addBinding(EmailAccountType.NITRODESK).to(NitrodeskExchangeProcessorService.class);

        // Bus listeners: TouchDown settings refresh and the two credential prompts.
        bind(NitrodeskSettingsUpdater.class).asEagerSingleton();
        bind(EasPendingAction.class).asEagerSingleton();
        bind(EmailPasswordPendingAction.class).asEagerSingleton();

        // Runs after the NITRODESK entry. Vendor overrides add their POP/IMAP and Exchange entries
        // to the same map binder. A second NITRODESK entry would be a duplicate key, which
        // MapBinder rejects by default.
        bindVendorProcessors(processors);
    }

    /**
     * The TouchDown processor overrides every call that would reach the Exchange helper, so on a
     * plain device the helper is only there to be injected.
     */
    protected void bindVendorProcessors(final MapBinder<EmailAccountType, EmailProcessor> processors) {
        // Each override binds ExchangeConfigHelper as well, since an interface without a binding
        // cannot be injected.
        bind(ExchangeConfigHelper.class).to(BaseExchangeManager.class).in(Singleton.class);
    }
}
