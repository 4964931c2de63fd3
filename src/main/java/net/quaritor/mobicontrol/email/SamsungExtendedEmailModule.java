package net.quaritor.mobicontrol.email;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.email.exchange.ExchangeConfigHelper;
import net.quaritor.mobicontrol.email.exchange.MdmV2ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.popimap.PopImapExtendedAccountManager;
import net.quaritor.mobicontrol.email.popimap.PopImapExtendedAccountProcessor;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 2.1 and later: the extended account calls of the e-mail policies.
 */
@Id("email")
@Bindings(bindings = Vendor.SAMSUNG)
@Features(features = {KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3, KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
public class SamsungExtendedEmailModule extends SamsungEmailModule {

    // Replaces the POP/IMAP processor. The parent's PopImapAccountManager is not bound, since the
    // parent method is no longer called.
    @Override
    protected Class<? extends EmailProcessor> getPopImapManager() {
        bind(PopImapExtendedAccountManager.class).in(Singleton.class);
        return PopImapExtendedAccountManager.class;
    }

    @Override
    protected void bindPopImapListener() {
        bind(PopImapExtendedAccountProcessor.class).asEagerSingleton();
    }

    // Given singleton scope by the caller in SamsungEmailModule.
    @Override
    protected Class<? extends ExchangeConfigHelper> getExchangeManager() {
        return MdmV2ExchangeActiveSyncManager.class;
    }
}
