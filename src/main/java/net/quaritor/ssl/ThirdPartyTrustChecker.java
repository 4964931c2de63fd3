/*
 * Trust checker with no certificate store of its own: it passes null and the shared hostname
 * verifier to the delegating base, and hasCerts reports true regardless.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class ThirdPartyTrustChecker extends DelegatingTrustChecker {
    @Inject
    public ThirdPartyTrustChecker(final DefaultHostnameVerifier defaultHostnameVerifier,
                                  final Logger logger) {
        super(null, defaultHostnameVerifier, logger);
    }

    @Override
    public boolean hasCerts() {
        return true;
    }
}
