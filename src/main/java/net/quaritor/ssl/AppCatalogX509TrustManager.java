/*
 * Adapts BaseX509TrustManager to App Catalog hosts by filling in three hooks. The checkers come
 * from TrustCheckerChainBuilder.buildAppCatalogCheckers, and user trust is always permitted. A yes
 * in the trust dialog goes to an AppCatalogTrustDialogActionListener, which stores the certificate
 * and requests the download. The host is fixed at construction.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.util.Collection;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link javax.net.ssl.X509TrustManager} that relies upon underlying {@link AppCatalogTrustDialogActionListener}
 */
public class AppCatalogX509TrustManager extends BaseX509TrustManager {

    private final RootCertificateManager rootCertificateManager;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public AppCatalogX509TrustManager(@NotNull final TrustCheckerChainBuilder checkerBuilder,
                                      @NotNull final KeyStorePasswordProvider passwordProvider,
                                      @NotNull final TrustDialogManager trustDialogManager,
                                      @NotNull final RootCertificateManager rootCertificateManager,
                                      @NotNull final MessageBus messageBus,
                                      @NotNull final String host,
                                      @NotNull final Logger logger) {
        super(checkerBuilder, passwordProvider, trustDialogManager, host, logger);
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    protected TrustDialogActionListener getPositiveClickListener() {
        // A new listener is built on each call, sharing this manager's certificate manager,
        // message bus and logger.
        return new AppCatalogTrustDialogActionListener(rootCertificateManager, messageBus, logger);
    }

    @Override
    protected boolean canDoUserTrust() {
        return true;
    }

    @Override
    protected Collection<DelegatingTrustChecker> getDelegatingTrustCheckers() {
        // The builder comes through the base class getter, and the checkers are whatever
        // buildAppCatalogCheckers returns at call time.
        return getCheckerBuilder().buildAppCatalogCheckers();
    }
}
