/*
 * Decides whether a server's X.509 chain is accepted by running it through a list of delegating
 * trust checkers supplied by a subclass, stopping at the first one that does not throw. Before the
 * checkers run, checkServerTrusted hands the key store password to the checker builder, so that
 * step must stay ahead of isChainTrusted. When no checker accepts the chain and the subclass
 * allows user trust, CertVerifier classifies the failure and the dialog manager may be given a
 * dialog provider. A rejected chain still ends in a CertificateException either way. Client chains
 * are never checked and no accepted issuers are advertised.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Provider;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Base implementation for chain of trust.
 * Tries each delegating trust checker in turn; if none of them trusts the chain,
 * the user may be asked to trust the certificate and the connection is denied.
 * Note: This class does not support client certificate verification.
 */
abstract class BaseX509TrustManager implements X509TrustManager {
    /**
     * Shared zero-length array returned by getAcceptedIssuers, so callers always see an empty
     * issuer list.
     */
    private static final X509Certificate[] EMPTY_X509CERTIFICATE_ARRAY = new X509Certificate[0];

    private final TrustCheckerChainBuilder checkerBuilder;
    private final KeyStorePasswordProvider keyStorePasswordProvider;
    private final TrustDialogManager trustDialogManager;
    private final Logger logger;
    /**
     * Host the connection targets; passed to each checker for hostname matching and to the dialog
     * provider.
     */
    private final String hostName;


    protected BaseX509TrustManager(@NotNull TrustCheckerChainBuilder checkerBuilder, @NotNull KeyStorePasswordProvider keyStorePasswordProvider,
                                   @NotNull TrustDialogManager trustDialogManager, @NotNull String hostName, @NotNull Logger logger) {
        this.checkerBuilder = checkerBuilder;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.trustDialogManager = trustDialogManager;
        this.logger = logger;
        this.hostName = hostName;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null) {
            throw new CertificateException("Null certificate chain was received from server");
        }

        if (chain.length == 0) {
            throw new CertificateException("Empty certificate chain was received from server");
        }

        // The password is read from the provider on every check and handed to the builder before
        // any checker is asked.
        setPassword(getKeyStorePasswordProvider().getPassword());

        boolean chainTrusted = isChainTrusted(chain, authType);

        // On rejection a dialog is offered only when the subclass allows user trust and
        // CertVerifier finds a category. The exception below is thrown in every rejected case, so
        // the current handshake fails even when a dialog is offered.
        if (!chainTrusted) {
            if(canDoUserTrust()) {
                Optional<Provider<SafeDialog>> diaLogProvider =
                        getDialogProvider(new CertVerifier(getCheckerBuilder(), logger), chain, hostName);

                if(diaLogProvider.isPresent()) {
                    trustDialogManager.asyncAction(diaLogProvider.get());
                }
            }

            // Names only the leaf at index 0, which the guards above ensure exists.
            throw new CertificateException("Certificate with Issuer: " + chain[0].getIssuerDN().getName() + " and Subj: " + chain[0].getSubjectDN().getName() + " is not trusted");
        }
        logger.info("[ssl][checkServerTrusted] Certificate Verified, allowing connection");

    }

    @Override
    public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        // no client verification
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return EMPTY_X509CERTIFICATE_ARRAY;
    }


    /**
     * Returns absent when CertVerifier finds no category or when the dialog manager returns null.
     * The chosen category, the leaf certificate and the host go to the manager together with the
     * subclass's positive click listener.
     */
    private Optional<Provider<SafeDialog>> getDialogProvider(CertVerifier certVerifier, X509Certificate[] chain, String hostName) {
        Optional<CertificateValidationErrorType> errorTypeOptional = certVerifier.getCertificateValidationErrorType(chain);
        if (errorTypeOptional.isPresent()) {
            return Optional.fromNullable(trustDialogManager.getDialogProvider(errorTypeOptional.get(), chain[0], hostName, getPositiveClickListener()));
        } else {
            return Optional.absent();
        }
    }

    /**
     * Returns true at the first checker whose check does not throw; a CertificateException means
     * move on to the next one. An empty checker collection yields false. Example: with checkers
     * [A, B], A throws and B passes, so the chain is accepted and no later checker is asked.
     */
    private boolean isChainTrusted(X509Certificate[] chain, String authType) {
        for (DelegatingTrustChecker c : getDelegatingTrustCheckers()) {

            try {
                c.checkServerTrusted(chain, authType, hostName);

                return true;

            } catch (CertificateException e) {
                // try next one.
            }
        }

        return false;
    }

    private void setPassword(final char[] password) {
        getCheckerBuilder().setup(password);
    }

    protected KeyStorePasswordProvider getKeyStorePasswordProvider() {
        return keyStorePasswordProvider;
    }

    protected TrustCheckerChainBuilder getCheckerBuilder() {
        return checkerBuilder;
    }

    /**
     * Listener attached to the dialog for the user's confirming choice.
     */
    protected abstract TrustDialogActionListener getPositiveClickListener();

    /**
     * Checkers tried in iteration order by isChainTrusted; fetched anew on each check.
     */
    protected abstract Collection<DelegatingTrustChecker> getDelegatingTrustCheckers();

    /**
     * Gate for offering a user trust dialog after every checker has rejected the chain.
     */
    protected abstract boolean canDoUserTrust();

}
