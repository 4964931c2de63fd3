/*
 * Adds the certificate hash of the system package "android" to a snapshot under
 * PlatformCertificate, using CertificateHasher, and is marked as needed for partial snapshots.
 * Guice keeps one instance per injector because the class is a Singleton.
 */
package net.quaritor.mobicontrol.signature.snapshot;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.signature.CertificateHasher;
import net.quaritor.mobicontrol.signature.SignatureException;
import net.quaritor.mobicontrol.snapshot2.SnapshotException;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

@Singleton
public class PlatformCertificateSnapshotItem implements SnapshotItem {

    public static final String CERT_NAME = "PlatformCertificate";
    private final CertificateHasher certificateHasher;

    @Inject
    public PlatformCertificateSnapshotItem(final CertificateHasher certificateHasher) {
        this.certificateHasher = certificateHasher;
    }

    public String getPlatformSignature() throws SnapshotException {
        try {
            // The fixed package name "android" is the platform package, so this hashes the
            // platform signing certificate.
            return certificateHasher.getSignatureHash("android");
        } catch (final SignatureException e) {
            // Unlike the agent item, the failure is not logged here; it is only wrapped with a
            // message.
            throw new SnapshotException("Unable to find platform signature on device", e);
        }
    }

    @Override
    public void add(final KeyValueStore keyValueStore) throws SnapshotException {
        keyValueStore.putString(CERT_NAME, getPlatformSignature());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
