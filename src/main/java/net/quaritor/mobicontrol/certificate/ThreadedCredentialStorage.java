/*
 * Extends the base certificate manager with three hooks. After a sync nothing happens. Clearing
 * storage unlocks device security with false. A credential change submits a task to the injected
 * executor, which runs the clear hook and then installPendingCertificates, so onCredentialChanged
 * can return before installation happens.
 */
package net.quaritor.mobicontrol.certificate;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.device.security.KeyStoreManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

@Singleton
public class ThreadedCredentialStorage extends BaseCertificateManager {
    private final ExecutorService executor;
    private final PendingActionManager pendingActionManager;

    @Inject
    public ThreadedCredentialStorage(CredentialStorage credentialStorage, KeyStoreManager keyStoreManager, CertificateDatabase certificateDatabase, CertificateStorage certificateStorage, PendingCertificateStore pendingCertificateStore, ExecutorService executor, MessageBus messageBus, Context context, PendingActionManager pendingActionManager, Logger logger) {
        super(keyStoreManager, credentialStorage, certificateDatabase, certificateStorage, pendingCertificateStore, messageBus, context, logger);
        this.executor = executor;
        this.pendingActionManager = pendingActionManager;
    }

    @Override
    protected void onCertificateSynced() {
    }

    @Override
    protected void onStorageCleared() {
        getDeviceSecurity().unlock(false);
    }

    @Override
    protected void onCredentialChanged() {
        // The Future returned by submit is discarded, so an exception thrown by the task stays
        // inside that Future and is not seen by this method's caller.
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                onStorageCleared();
                installPendingCertificates();
            }
        });
    }
}
