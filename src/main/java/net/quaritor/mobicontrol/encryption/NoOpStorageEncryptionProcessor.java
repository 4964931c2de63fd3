/*
 * Processor for devices where storage encryption is not acted on: both set methods and
 * startEncryptionActivity have empty bodies. As a result apply still validates requests, updates
 * stored actions and refreshes notifications, but any silent decryption step reaches no backend
 * call.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;

public class NoOpStorageEncryptionProcessor extends StorageEncryptionProcessor {

    @Inject
    public NoOpStorageEncryptionProcessor(Context context, EncryptionManager encryptionManager, StorageState encryptionState, EncryptionNotificationManager notificationManager, Pipeline taskExecutor, Logger logger) {
        super(context, encryptionManager, encryptionState, notificationManager, taskExecutor, logger);
    }

    @Override
    public void setInternalEncryption(boolean isEncrypt) throws EncryptionException {
        //No-OP
    }

    @Override
    public void setExternalEncryption(boolean isEncrypt) throws EncryptionException {
        //No-OP
    }

    @Override
    public void startEncryptionActivity(boolean isEncrypt, boolean isInternal) throws EncryptionException {
        //No-OP
    }
}
