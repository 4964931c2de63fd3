/*
 * Guice module holding the SSL wiring. It binds the SSL context factory, the hostname verifier,
 * the root certificate storage and manager, and the trust dialog manager as singletons. It
 * registers the five trust checkers in a map keyed by class name and maps each certificate-store
 * qualifier to its provider. It is abstract, so only a subclass can be installed.
 */
package net.quaritor.ssl;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.ssl.certificate.AppCatalogUserTrustedStoreProvider;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedStoreProvider;
import net.quaritor.ssl.certificate.EnterpriseCertificateStoreProvider;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlCertificateStoreProvider;
import net.quaritor.ssl.certificate.MobiControlPKI;

/**
 * Base module for SSL configuration
 */
public abstract class BaseSslModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(SslContextFactory.class).to(MobiControlSslContextFactory.class).in(Singleton.class);
        bind(DefaultHostnameVerifier.class).in(Singleton.class);

        // This call belongs inside configure because createTrustCheckers needs binder(), which
        // AbstractModule allows only while configuring.
        createTrustCheckers();

        bind(RootCertificateStorage.class).in(Singleton.class);

        bind(RootCertificateManager.class).in(Singleton.class);

        // The unannotated CertificateStore key and the @MobiControlPKI key both resolve through
        // MobiControlCertificateStoreProvider, each with its own singleton binding.
        bind(CertificateStore.class).toProvider(MobiControlCertificateStoreProvider.class).in(Singleton.class);
        bind(CertificateStore.class).annotatedWith(MobiControlPKI.class).toProvider(MobiControlCertificateStoreProvider.class).in(Singleton.class);
        bind(CertificateStore.class).annotatedWith(EnterprisePKI.class).toProvider(EnterpriseCertificateStoreProvider.class).in(Singleton.class);
        bind(CertificateStore.class).annotatedWith(DeploymentServerUserTrustedPKI.class)
                .toProvider(DeploymentServerUserTrustedStoreProvider.class).in(Singleton.class);
        bind(CertificateStore.class).annotatedWith(AppCatalogUserTrustedPKI.class)
                .toProvider(AppCatalogUserTrustedStoreProvider.class).in(Singleton.class);

        bind(TrustDialogManager.class).in(Singleton.class);
    }

    /**
     * Binds the {@link DelegatingTrustChecker} implementations in a map keyed by their simple class names,
     * using {@linkplain com.google.inject.multibindings.MapBinder}
     */
    public void createTrustCheckers() {
        // Map keys come from getSimpleName, so renaming a checker class changes the key it is
        // registered under.
        final MapBinder<String, DelegatingTrustChecker> mapBinder = MapBinder.newMapBinder(binder(), String.class, DelegatingTrustChecker.class);
        // Only ThirdPartyTrustChecker is singleton-scoped here; the other four have no scope, so
        // Guice may build new instances when the map is provided.
        mapBinder.addBinding(ThirdPartyTrustChecker.class.getSimpleName()).to(ThirdPartyTrustChecker.class).in(Singleton.class);
        mapBinder.addBinding(MobiControlTrustChecker.class.getSimpleName()).to(MobiControlTrustChecker.class);
        mapBinder.addBinding(EnterpriseTrustChecker.class.getSimpleName()).to(EnterpriseTrustChecker.class);
        mapBinder.addBinding(DeploymentServerUserTrustedChecker.class.getSimpleName()).to(DeploymentServerUserTrustedChecker.class);
        mapBinder.addBinding(AppCatalogUserTrustedChecker.class.getSimpleName()).to(AppCatalogUserTrustedChecker.class);
    }
}
