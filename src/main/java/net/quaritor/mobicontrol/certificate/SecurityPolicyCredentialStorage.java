/*
 * Injectable singleton that hands the platform SecurityPolicy and the logger to
 * SecurityPolicyCertificateStore, which takes them in logger-then-policy order, and adds no
 * behaviour.
 */
package net.quaritor.mobicontrol.certificate;

import android.app.enterprise.SecurityPolicy;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

@Singleton
public class SecurityPolicyCredentialStorage extends SecurityPolicyCertificateStore {

	@Inject
	public SecurityPolicyCredentialStorage(final SecurityPolicy securityPolicy, final Logger logger) {
		super(logger, securityPolicy);
	}
	
}
