package net.quaritor.mobicontrol.certificate;

import android.app.enterprise.EnterpriseVpnPolicy;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 2 and later install certificates through the SecurityPolicy (and PKCS12 files also
 * into the AnyConnect VPN keystore) and read the installed ones back from it.
 */
@Id("certificate")
@Bindings(bindings = Vendor.SAMSUNG)
@Features(features = {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
public class SamsungCertificateModule extends CertificateModule {

    @Override
    protected void bindPlatform() {
        bind(CertificateProvider.class).to(CertificateInstaller.class).asEagerSingleton();
        bind(CredentialStorage.class).to(SecurityPolicyCredentialStorage.class).in(Singleton.class);
        // Installed certificates are read back from the Samsung metadata rather than the local
        // database.
        bind(CertificateSource.class).to(SamsungCertMetadata.class).in(Singleton.class);
        // Singleton scope, so getInstance is called at most once, on first injection.
        bind(EnterpriseVpnPolicy.class).toProvider(EnterpriseVpnPolicyProvider.class).in(Singleton.class);
    }

    static class EnterpriseVpnPolicyProvider implements Provider<EnterpriseVpnPolicy> {
        private final Context context;

        @Inject
        EnterpriseVpnPolicyProvider(final Context context) {
            this.context = context;
        }

        @Override
        public EnterpriseVpnPolicy get() {
            return EnterpriseVpnPolicy.getInstance(context);
        }
    }
}
