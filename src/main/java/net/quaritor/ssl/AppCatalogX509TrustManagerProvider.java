/*
 * Singleton factory holding the dependencies shared by App Catalog trust managers; createForHost
 * pairs them with a host name to build one manager.
 */
package net.quaritor.ssl;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * It creates App Catalog X509TrustManager instance
 *
 */
@Singleton
public class AppCatalogX509TrustManagerProvider {

    /**
     * These fields are kept only to be passed on to each manager created.
     */
    private final TrustCheckerChainBuilder builder;
    private final KeyStorePasswordProvider keyStorePasswordProvider;
    private final TrustDialogManager trustDialogManager;
    private final RootCertificateManager rootCertificateManager;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public AppCatalogX509TrustManagerProvider(final TrustCheckerChainBuilder builder,
                                              final KeyStorePasswordProvider keyStorePasswordProvider,
                                              final TrustDialogManager trustDialogManager,
                                              final RootCertificateManager rootCertificateManager,
                                              final MessageBus messageBus,
                                              final Logger logger) {
        this.builder = builder;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.trustDialogManager = trustDialogManager;
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @NotNull
    public X509TrustManager createForHost(@NotNull final String host) {
        // Every call creates a new AppCatalogX509TrustManager and nothing is cached. Two calls for
        // the same host give two separate instances that share the same dependencies.
        return new AppCatalogX509TrustManager(builder, keyStorePasswordProvider, trustDialogManager, rootCertificateManager,
                messageBus, host, logger);
    }
}
