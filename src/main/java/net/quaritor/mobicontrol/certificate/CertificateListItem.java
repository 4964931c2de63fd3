/*
 * Adds one snapshot entry per certificate the manager reports. Keys are CERT1, CERT2 and so on,
 * and each value is the certificate's storage string. A SecurityException while listing is logged,
 * and the snapshot continues without certificate entries.
 */
package net.quaritor.mobicontrol.certificate;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot2.SnapshotException;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Snapshot item which adds list of all installed certificates to snapshot.
 */
public class CertificateListItem implements SnapshotItem {
    public static final String CERT_PREFIX = "CERT";

    private final CertificateManager manager;
    private final Logger logger;

    @Inject
    public CertificateListItem(final CertificateManager manager, final Logger logger) {
        this.manager = manager;
        this.logger = logger;
    }

    @Override
    public void add(final KeyValueStore storage) throws SnapshotException {
        try {
            addCertificates(manager.getCertificates(), storage);
        } catch (SecurityException e) {
            logger.error("[CertificateListItem][add] Cannot get list of certificates. Probably not device admin", e);
        }
    }

    private void addCertificates(final List<CertificateMetadata> list, final KeyValueStore storage) {
        // Numbering starts at 1 and follows list order, so three certificates produce keys CERT1,
        // CERT2 and CERT3.
        int i = 1;
        for (final CertificateMetadata cert : list) {
            storage.putString(CERT_PREFIX + i++, cert.toStorageString());
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // True so the certificate list is written in partial snapshots as well as full ones.
        return true;
    }
}
