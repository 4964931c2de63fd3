/*
 * Builds ordered lists of trust checkers from the checkers bound by simple class name, choosing
 * which to include from the TLS mode bit mask in RootCertificateStorage. The internal list holds
 * enterprise then MobiControl, and the base list adds third-party after them. The deployment
 * server and app catalog lists each append their own user-trusted checker. The mode is read from
 * settings on every build, so a changed mode applies to the next call, and setup hands the key
 * store password to every bound checker.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

class TrustCheckerChainBuilder {
    /**
     * Bit flags tested against the stored TLS mode and freely combined; for example, mode 5
     * enables MobiControl and third-party but not enterprise.
     */
    private static final int TLS_MODE_MOBICONTROL = 1;
    private static final int TLS_MODE_ENTERPRISE = 2;
    private static final int TLS_MODE_THIRD_PARTY_TRUSTED = 4;

    /**
     * Keyed by each checker class's simple name, which is how add finds them.
     */
    private final Map<String, DelegatingTrustChecker> allCheckers;
    private final Logger logger;
    private final RootCertificateStorage rootCertificateStorage;

    @Inject
    TrustCheckerChainBuilder(@NotNull final Map<String, DelegatingTrustChecker> allCheckers,
                             @NotNull final Logger logger,
                             @NotNull final RootCertificateStorage rootCertificateStorage) {
        this.allCheckers = allCheckers;
        this.logger = logger;
        this.rootCertificateStorage = rootCertificateStorage;
    }

    private static boolean isEnterpriseEnabled(int tslEnabled) {
        return (tslEnabled & TLS_MODE_ENTERPRISE) != 0;
    }

    private static boolean isThirdPartyTrustedEnabled(int tslEnabled) {
        return (tslEnabled & TLS_MODE_THIRD_PARTY_TRUSTED) != 0;
    }

    private static boolean isMobiControlEnabled(int tslEnabled) {
        return (tslEnabled & TLS_MODE_MOBICONTROL) != 0;
    }

    /**
     * Gathers the accepted issuers of every checker in the deployment server list, skipping
     * checkers whose trust manager is null; duplicates across checkers are kept.
     */
    public List<X509Certificate> getAcceptedIssuers() {
        List<X509Certificate> allCerts = new ArrayList<>();
        Collection<DelegatingTrustChecker> checkers = buildDeploymentServerCheckersList();
        for (DelegatingTrustChecker checker : checkers) {
            X509TrustManager trustManager = checker.getX509TrustManager();
            if (trustManager != null) {
                List<X509Certificate> checkerCerts = Arrays.asList(trustManager.getAcceptedIssuers());
                allCerts.addAll(checkerCerts);
            }
        }

        return allCerts;
    }

    /**
     * With mode 7 the list is enterprise, MobiControl, third-party, then the deployment server
     * user-trusted checker, which is appended whatever the mode.
     */
    public Collection<DelegatingTrustChecker> buildDeploymentServerCheckersList() {
        final Collection<DelegatingTrustChecker> checkers = new ArrayList<>();
        checkers.addAll(buildBaseCheckersList());
        add(checkers, DeploymentServerUserTrustedChecker.class.getSimpleName());
        return checkers;
    }

    /**
     * Enterprise is added before MobiControl: mode 3 gives [EnterpriseTrustChecker,
     * MobiControlTrustChecker], and mode 4 gives an empty list.
     */
    public Collection<DelegatingTrustChecker> buildInternalCheckers() {
        final int tlsMode = rootCertificateStorage.getTlsMode();
        final List<DelegatingTrustChecker> checkers = new ArrayList<>();

        if (isEnterpriseEnabled(tlsMode)) {
            add(checkers, EnterpriseTrustChecker.class.getSimpleName());
        }

        if (isMobiControlEnabled(tlsMode)) {
            add(checkers, MobiControlTrustChecker.class.getSimpleName());
        }

        return checkers;
    }

    /**
     * Base list plus the app catalog user-trusted checker, which is appended whatever the mode.
     */
    public Collection<DelegatingTrustChecker> buildAppCatalogCheckers() {
        final Collection<DelegatingTrustChecker> checkers = buildBaseCheckersList();
        add(checkers, AppCatalogUserTrustedChecker.class.getSimpleName());
        return checkers;
    }

    /**
     * Passes the same password to every bound checker, including ones the current TLS mode leaves
     * out of every list.
     */
    public void setup(char[] password) {
        for (DelegatingTrustChecker checker : allCheckers.values()) {
            checker.setupTrustManager(password);
        }
    }

    /**
     * A name with no bound checker is logged and skipped, so the list comes out shorter instead of
     * the build failing.
     */
    private void add(final Collection<DelegatingTrustChecker> checkers, final String checkerName) {
        final Optional<DelegatingTrustChecker> checker = Optional.fromNullable(allCheckers.get(checkerName));

        if (checker.isPresent()) {
            checkers.add(checker.get());
        } else {
            logger.warningFormat("[TrustCheckerChainBuilder][addCheckerByName] checker [%s] could not be found", checkerName);
        }
    }

    /**
     * Reads the TLS mode here and again inside buildInternalCheckers; third-party goes after the
     * internal checkers.
     */
    private Collection<DelegatingTrustChecker> buildBaseCheckersList() {
        final int tlsMode = rootCertificateStorage.getTlsMode();
        final Collection<DelegatingTrustChecker> chain = buildInternalCheckers();

        if (isThirdPartyTrustedEnabled(tlsMode)) {
            add(chain, ThirdPartyTrustChecker.class.getSimpleName());
        }

        return chain;
    }
}
