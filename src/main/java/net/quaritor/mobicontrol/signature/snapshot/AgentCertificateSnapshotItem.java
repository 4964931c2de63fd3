/*
 * Adds the certificate hash of the agent package to a snapshot under DeviceAgentCertificate. The
 * package name comes from the AgentQualifier binding. add obtains the hash through
 * getAgentSignature, which delegates to CertificateHasher. The item is marked as needed for
 * partial snapshots.
 */
package net.quaritor.mobicontrol.signature.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentQualifier;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.signature.CertificateHasher;
import net.quaritor.mobicontrol.signature.SignatureException;
import net.quaritor.mobicontrol.snapshot2.SnapshotException;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class AgentCertificateSnapshotItem implements SnapshotItem {
    public static final String CERT_NAME = "DeviceAgentCertificate";
    private final CertificateHasher certificateHasher;
    private final String packageName;
    private final Logger logger;

    @Inject
    public AgentCertificateSnapshotItem(final CertificateHasher certificateHasher, @AgentQualifier final String packageName, final Logger logger) {
        this.certificateHasher = certificateHasher;
        this.packageName = packageName;
        this.logger = logger;
    }

    public String getAgentSignature() throws SnapshotException {
        try {
            return certificateHasher.getSignatureHash(packageName);
        } catch (final SignatureException e) {
            // The failure is logged here and rethrown as SnapshotException, so add stops before
            // anything is written to the store and the caller sees the wrapped cause.
            logger.error("unable to find Signature for snapshot", e);
            throw new SnapshotException(e);
        }
    }

    @Override
    public void add(final KeyValueStore keyValueStore) throws SnapshotException {
        keyValueStore.putString(CERT_NAME, getAgentSignature());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
