package net.quaritor.mobicontrol.certificate;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * Certificates: "certimport" and "certdelete", the certificate_inventory database, the "CERT"
 * snapshot items and the wipe of managed certificates. On a plain device certificates are
 * installed through the platform's install screen; vendor modules replace the platform bindings.
 */
@Id("certificate")
public class CertificateModule extends BinderModule {

    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding(CertImportCommand.PARAM_CERT_IMPORT).to(CertImportCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(CertDeleteCommand.COMMAND_NAME).to(CertDeleteCommand.class).in(Singleton.class);
        // The "CERT" prefix makes NotifyingCertificateStore answer the certificate snapshot items.
        getSnapshotItemBinder().addBinding(CertificateListItem.CERT_PREFIX).to(NotifyingCertificateStore.class);

        bind(CertificateDatabase2.class).in(Singleton.class);
        // Linked bindings, so both interfaces share the one singleton CertificateDatabase2
        // instance.
        bind(CertificateDatabase.class).to(CertificateDatabase2.class);
        bind(CertificateStorage.class).to(CertificateDatabase2.class);
        bind(PendingCertificateStore.class).in(Singleton.class);
        // Subscribes to agentWipe.
        bind(CertificateManager.class).asEagerSingleton();

        // Called last, so a vendor override adds its platform bindings on top of the common ones.
        bindPlatform();
    }

    /**
     * The provider listens on the bus (pending installs), so it is created at start.
     */
    protected void bindPlatform() {
        bind(CertificateProvider.class).to(CertificateInstallHandler.class).asEagerSingleton();
        bind(CredentialStorage.class).to(GenericCredentialStorageManager.class).in(Singleton.class);
        bind(CertificateSource.class).to(CertificateDatabase2.class);
    }
}
