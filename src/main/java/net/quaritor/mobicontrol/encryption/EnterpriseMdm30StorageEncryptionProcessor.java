/*
 * Processor variant that sends set calls straight to the injected EncryptionManager instead of the
 * base pre-processing hooks, and opens the encryption screen by starting the intent from
 * createEncryptionIntent on its context.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;

public class EnterpriseMdm30StorageEncryptionProcessor extends StorageEncryptionProcessor {

    @Inject
    public EnterpriseMdm30StorageEncryptionProcessor(
            Context context,
            EncryptionManager encryptionManager,
            StorageState encryptionState,
            EncryptionNotificationManager notificationManager,
            Pipeline taskExecutor,
            Logger logger) {
        super(context, encryptionManager, encryptionState, notificationManager, taskExecutor, logger);
    }

    /**
     * decryptStorage(false) calls this method, so with this processor external decryption reaches
     * EncryptionManager.setExternalEncryption(false).
     */
    @Override
    public void setInternalEncryption(boolean isEncrypt) throws EncryptionException {
        getEncryptionManager().setExternalEncryption(isEncrypt);
    }

    /**
     * decryptStorage(true) calls this method, so with this processor internal decryption reaches
     * EncryptionManager.setInternalEncryption(false).
     */
    @Override
    public void setExternalEncryption(boolean isEncrypt) throws EncryptionException {
        getEncryptionManager().setInternalEncryption(isEncrypt);
    }

    @Override
    public void startEncryptionActivity(boolean isEncrypt, boolean isInternal) {
        getLogger().debugFormat("[EnterpriseMdm30StorageEncryptionProcessor][doEncryptionCommon] Dump Info {isEncrypt=%s, isInternalStorage=%s}",
                isEncrypt, isInternal);
        // The intent carries FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
        // started from a context that is not an Activity.
        getContext().startActivity(StorageEncryptionProcessor.createEncryptionIntent(isEncrypt, isInternal));
    }

}
