package net.quaritor.mobicontrol.email;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.exchange.BaseExchangeManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeConfigHelper;
import net.quaritor.mobicontrol.email.exchange.MdmExchangeClientMessageListener;
import net.quaritor.mobicontrol.email.exchange.processor.AndroidExchangeProcessor;
import net.quaritor.mobicontrol.email.exchange.processor.ConfigCompleteListener;
import net.quaritor.mobicontrol.email.popimap.PopImapAccountManager;
import net.quaritor.mobicontrol.email.popimap.PopImapAccountProcessor;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 2: POP/IMAP accounts through the EmailAccountPolicy and Exchange accounts through
 * the ExchangeAccountPolicy (both reached through PolicyManager, see SamsungEmailAddon).
 */
@Id("email")
@Bindings(bindings = Vendor.SAMSUNG)
@Features(features = KnownMdm.SAMSUNG_MDM2)
public class SamsungEmailModule extends EmailModule {

    @Override
    protected void bindVendorProcessors(final MapBinder<EmailAccountType, EmailProcessor> processors) {
        bind(AndroidExchangeProcessor.class).in(Singleton.class);
        processors.addBinding(EmailAccountType.EXCHANGE).to(AndroidExchangeProcessor.class);
        // getPopImapManager binds its class as a singleton before returning it, so the map entry
        // links to that singleton. An override must bind its own class the same way.
        processors.addBinding(EmailAccountType.POP_IMAP).to(getPopImapManager());
        // The Exchange class gets its singleton scope here, not inside getExchangeManager.
        bind(ExchangeConfigHelper.class).to(getExchangeManager()).in(Singleton.class);

        // Credential replies, the EAS completion and the e-mail client start arrive on the bus.
        bindPopImapListener();
        bind(ConfigCompleteListener.class).asEagerSingleton();
        bind(MdmExchangeClientMessageListener.class).asEagerSingleton();
    }

    /**
     * Called from bindVendorProcessors during configure. Binding here keeps the class and its
     * scope in one overridable method.
     */
    protected Class<? extends EmailProcessor> getPopImapManager() {
        bind(PopImapAccountManager.class).in(Singleton.class);
        return PopImapAccountManager.class;
    }

    /**
     * Eager, so the credential replies on the bus have a listener from start.
     */
    protected void bindPopImapListener() {
        bind(PopImapAccountProcessor.class).asEagerSingleton();
    }

    protected Class<? extends ExchangeConfigHelper> getExchangeManager() {
        return BaseExchangeManager.class;
    }
}
