/*
 * Holds the shared collaborators of the deployment server trust manager as an injected singleton,
 * and builds a fresh DeploymentServerX509TrustManager for each host on request. Every manager it
 * creates shares the same checker builder, password provider, dialog manager, listener and logger,
 * differing only in host name.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Default provider for DS x509 trust manager.
 */
@Singleton
public class DefaultX509TrustManagerProvider {
    private final TrustCheckerChainBuilder checkerBuilder;
    private final KeyStorePasswordProvider keyStorePasswordProvider;
    private final TrustDialogManager trustDialogManager;
    private final DsTrustDialogActionListener listener;
    private final Logger logger;

    @Inject
    public DefaultX509TrustManagerProvider(@NotNull TrustCheckerChainBuilder checkerBuilder, @NotNull KeyStorePasswordProvider keyStorePasswordProvider,
                                           @NotNull TrustDialogManager trustDialogManager, @NotNull DsTrustDialogActionListener listener, @NotNull Logger logger) {
        this.checkerBuilder = checkerBuilder;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.trustDialogManager = trustDialogManager;
        this.listener = listener;
        this.logger = logger;
    }

    @NotNull
    public X509TrustManager createForHost(@NotNull String hostName) {
        return new DeploymentServerX509TrustManager(checkerBuilder, keyStorePasswordProvider, trustDialogManager, listener, hostName, logger);
    }
}
