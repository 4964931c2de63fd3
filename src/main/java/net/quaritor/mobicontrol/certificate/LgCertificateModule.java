package net.quaritor.mobicontrol.certificate;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * LG devices install and remove certificates through the LG MDM manager.
 */
@Id("certificate")
@Bindings(bindings = Vendor.LG)
public class LgCertificateModule extends CertificateModule {

    @Override
    protected void bindPlatform() {
        // Eager like the base provider, but the LG credential storage does the actual install and
        // removal.
        bind(CertificateProvider.class).to(ThreadedCredentialStorage.class).asEagerSingleton();
        bind(CredentialStorage.class).to(LgCredentialStorage.class).in(Singleton.class);
        // Certificates are still listed from the local inventory database.
        bind(CertificateSource.class).to(CertificateDatabase2.class);
    }
}
