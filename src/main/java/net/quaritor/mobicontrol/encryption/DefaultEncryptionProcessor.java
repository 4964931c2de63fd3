/*
 * Turns the stored per-storage encryption commands into one numeric policy flag and hands it to
 * the MDM manager of LgEncryptionManager. It also launches the encryption activity and resets the
 * stored action once internal storage is encrypted. Each preProcess method reads both stored
 * commands and, if its own is not NONE, passes both to handleEncryption. handleEncryption merges
 * them with the current encryption status into two booleans, and applyEncryptionPolicy maps those
 * to a flag and calls setEncryptionPolicy. The lock object serialises these paths, and because
 * Java monitors are reentrant, the nested synchronized block in applyEncryptionPolicy does not
 * block a thread that already holds it.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;

public class DefaultEncryptionProcessor extends StorageEncryptionProcessor {
    private final static String TAG = DefaultEncryptionProcessor.class.getSimpleName();

    /**
     * Shared monitor for the preProcess methods and applyEncryptionPolicy, so two storage events
     * cannot interleave reading the commands and pushing a policy.
     */
    private final Object lock = new Object();

    @Inject
    public DefaultEncryptionProcessor(Context context,
                                      EncryptionManager encryptionManager,
                                      StorageState storageState,
                                      EncryptionNotificationManager notificationManager,
                                      Pipeline taskExecutor,
                                      Logger logger) {
        super(context, encryptionManager, storageState, notificationManager, taskExecutor, logger);
    }

    @Override
    public void startEncryptionActivity(boolean isEncrypt, boolean isInternalStorage) throws EncryptionException {
        final boolean internalEncrypted = getEncryptionManager().isInternalEncrypted();
        // Only internal decryption of an already encrypted device is refused. For example,
        // isEncrypt=false and isInternalStorage=true throws while internal storage is encrypted,
        // but the same request on an unencrypted device goes on to start the activity.
        if (internalEncrypted && isInternalStorage && !isEncrypt) {
            throw new EncryptionException("Device does not support internal storage decryption");
        }

        getLogger().debugFormat("[%s][doEncryptionCommon] Dump Info {isEncrypt=%s, isInternalStorage=%s}", TAG, isEncrypt, isInternalStorage);

        final Intent encrypt = createEncryptionIntent(isEncrypt, isInternalStorage);
        getContext().startActivity(encrypt);
    }

    @Override
    public void preProcessInternalStorage(boolean enable) {
        getLogger().debugFormat("[%s] preProcessInternalStorage, enable=%s, action=%s", TAG, enable, getEncryptionState().getInternalCommand());
        synchronized (lock) {
            // Both stored commands are passed, so an external-storage event also applies a pending
            // internal command, and the reverse. Nothing happens while this storage's own command
            // is NONE.
            if (getEncryptionState().getInternalCommand() != EncryptionMode.NONE)
                handleEncryption(getEncryptionState().getInternalCommand(), getEncryptionState().getExternalCommand());
        }
    }

    @Override
    public void preProcessExternalStorage(boolean enable) {
        getLogger().debugFormat("[%s] preProcessExternalStorage, enable=%s, action=%s", TAG, enable, getEncryptionState().getExternalCommand());
        synchronized (lock) {
            if (getEncryptionState().getExternalCommand() != EncryptionMode.NONE)
                handleEncryption(getEncryptionState().getInternalCommand(), getEncryptionState().getExternalCommand());
        }
    }

    @Override
    public void postProcessInternalStorage(boolean enable) {
        super.postProcessInternalStorage(enable);
        // Checked after super. Once internal storage reports encrypted, the action is set back to
        // NONE and the encryption notifications are removed; while it is still unencrypted, both
        // are left as they are.
        if (getEncryptionManager().isInternalEncrypted()) {
            setStorageAction(true, EncryptionMode.NONE);
            getNotificationManager().removeEncryptionNotifications();
        }
    }

    private void handleEncryption(EncryptionMode internalStorageAction, EncryptionMode externalStorageAction) {
        getLogger().infoFormat("[%s] handleEncryption, internalStorageAction=%s, externalStorageAction=%s",
                TAG,
                internalStorageAction,
                externalStorageAction);
        if (externalStorageAction != EncryptionMode.NONE || internalStorageAction != EncryptionMode.NONE) {
            boolean internalEncrypted = getEncryptionManager().isInternalEncrypted();
            boolean externalEncrypted = getEncryptionManager().isExternalEncrypted();
            // A NONE action keeps the current status, ENCRYPT gives true and DECRYPT gives false.
            // Example: internal ENCRYPT with external NONE, while the card is already encrypted,
            // yields (true, true).
            internalEncrypted = (internalStorageAction == EncryptionMode.NONE) ? internalEncrypted :
                    (internalStorageAction == EncryptionMode.ENCRYPT);
            externalEncrypted = (externalStorageAction == EncryptionMode.NONE) ? externalEncrypted :
                    (externalStorageAction == EncryptionMode.ENCRYPT);
            applyEncryptionPolicy(internalEncrypted, externalEncrypted);
        }
    }

    private void applyEncryptionPolicy(boolean internalEncrypted, boolean externalEncrypted) {
        int policyFlag = computePolicyFlag(internalEncrypted, externalEncrypted);
        synchronized (lock) {
            getLogger().infoFormat("[%s] Applying encryption {calling setEncryptionPolicy(%s)} ..", TAG, policyFlag);
            // Any exception here, including one from the two casts to LgEncryptionManager, is
            // logged as a warning and not rethrown, so callers get no signal that the policy was
            // not applied.
            try {
                ((LgEncryptionManager) getEncryptionManager()).getLgMdmManager().setEncryptionPolicy(((LgEncryptionManager) getEncryptionManager())
                        .getDeviceAdmin(), policyFlag);
            } catch (Exception e) {
                getLogger().warningFormat("[%s] Failed updating encryption policy!", TAG);
            }
        }
    }

    private static int computePolicyFlag(boolean internalEncrypted, boolean externalEncrypted) {
        // Maps both true to 3, external only to 2, internal only to 1 and neither to 4; the (true,
        // true) example above gives 3.
        return externalEncrypted && internalEncrypted ? 3
                : externalEncrypted && !internalEncrypted ? 2
                : !externalEncrypted && internalEncrypted ? 1
                : 4;
    }
}
