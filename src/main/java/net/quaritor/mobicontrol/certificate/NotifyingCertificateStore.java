/*
 * After the parent adds a snapshot, triggers a storage sync through the notifier; the sync runs
 * only if super.add returns without throwing SnapshotException.
 */
package net.quaritor.mobicontrol.certificate;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot2.SnapshotException;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Reports changes in the certificate store.
 */
public class NotifyingCertificateStore extends CertificateListItem {

    private final CertificateStorageSync notifier;

    @Inject
    public NotifyingCertificateStore(CertificateManager cManager, CertificateStorageSync notifier, Logger logger) {
        super(cManager, logger);
        this.notifier = notifier;
    }

    @Override
    public void add(KeyValueStore snapshot) throws SnapshotException {
        super.add(snapshot);
        notifier.sync();
    }

}
