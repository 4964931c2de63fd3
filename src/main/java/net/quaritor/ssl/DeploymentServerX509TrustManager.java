/*
 * Specialises BaseX509TrustManager for the deployment server. Its checkers come from the builder's
 * deployment server list, and a confirmed dialog goes to the DS listener. A user trust dialog is
 * allowed only while none of the builder's internal checkers holds any certificate.
 */
package net.quaritor.ssl;

import java.util.Collection;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Trust manager for deployment server.
 */
public class DeploymentServerX509TrustManager extends BaseX509TrustManager {
    private final DsTrustDialogActionListener listener;

    public DeploymentServerX509TrustManager(@NotNull TrustCheckerChainBuilder checkerBuilder, @NotNull KeyStorePasswordProvider keyStorePasswordProvider, @NotNull TrustDialogManager trustDialogManager,
                                            @NotNull DsTrustDialogActionListener listener, @NotNull String hostName, @NotNull Logger logger) {
        super(checkerBuilder, keyStorePasswordProvider, trustDialogManager, hostName, logger);
        this.listener = listener;
    }

    @Override
    protected TrustDialogActionListener getPositiveClickListener() {
        return listener;
    }

    @Override
    protected Collection<DelegatingTrustChecker> getDelegatingTrustCheckers() {
        return getCheckerBuilder().buildDeploymentServerCheckersList();
    }

    @Override
    protected boolean canDoUserTrust() {
        return !hasTrustedCert();
    }

    /**
     * Returns true at the first internal checker reporting certificates; an empty list gives
     * false, which allows the dialog.
     */
    private boolean hasTrustedCert() {
        for (DelegatingTrustChecker checker : getCheckerBuilder().buildInternalCheckers()) {
            if (checker.hasCerts()) {
                return true;
            }
        }
        return false;
    }
}
