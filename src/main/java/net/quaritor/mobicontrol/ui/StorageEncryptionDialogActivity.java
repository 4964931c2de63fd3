/*
 * Confirmation dialog for encrypting or decrypting storage, driven by the boolean intent extras
 * isEncrypt and isInternalStorage. setTextMessages chooses the title and message: for encryption,
 * a storage-specific prompt or a battery warning, and for decryption, a fixed text. When the user
 * confirms, onMessageBoxOkPressed passes the request to StorageEncryptionProcessor and reports any
 * failure on the message bus. It then runs the processor's post-processing for the chosen storage.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.DeviceInfo;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.encryption.StorageEncryptionProcessor;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.util.Preconditions2;

public class StorageEncryptionDialogActivity extends PolicyDialogActivity {

    @Inject
    private MessageBus messageBus;

    @Inject
    private StorageEncryptionProcessor storageEncryptionProcessor;

    @Override
    protected void setTextMessages(final MessageBoxDialog messageBoxDialog) {

        // was the request for encryption or decryption?
        final boolean isEncrypt = getIntent().getExtras().getBoolean("isEncrypt");
        // Only the encryption branch uses this value; for decryption it is read and logged but
        // does not change the text.
        final boolean isBatterySufficient = this.storageEncryptionProcessor.isBatterySufficient();
        getLogger().debugFormat(
                "[%s][setTextMessages] isEncrypt=%s, isBatterySufficient=%s",
                getClass().getSimpleName(),
                isEncrypt,
                isBatterySufficient
        );

        if (isEncrypt) {
            messageBoxDialog.setTitle(getString(StringResourceIds.title_encrypt));
            if (isBatterySufficient) {
                messageBoxDialog.setMessage(getMessage(getString(StringResourceIds.content_encrypt)));
            } else {
                messageBoxDialog.setMessage(getMessage(getString(StringResourceIds.verify_battery)));
            }
        } else {
            messageBoxDialog.setTitle(getString(StringResourceIds.title_decrypt));
            messageBoxDialog.setMessage(getString(StringResourceIds.content_decrypt));
        }
    }

    /**
     * Fills the template's placeholder with the name of the target storage, for example the system
     * storage name for internal storage. It is used for both the encryption prompt and the battery
     * warning. For external storage on a manufacturer whose name contains "Motorola", the
     * formatted text is discarded and a dedicated warning is returned.
     */
    private String getMessage(final String contentEncrypt) {
        //targeted storage is internal?
        final boolean isInternalStorage = getIntent().getExtras().getBoolean("isInternalStorage");

        final String message = isInternalStorage
                ? String.format(contentEncrypt, getString(StringResourceIds.system_storage))
                : String.format(contentEncrypt, getString(StringResourceIds.external_storage));

        if (!isInternalStorage && DeviceInfo.getManufacturer().contains("Motorola")) {
            return getString(StringResourceIds.encryption_moto_warning);
        }

        return message;
    }


    @Override
    protected void onMessageBoxOkPressed() {
        //extras
        final Bundle extras = getIntent().getExtras();
        // Guards the extras bundle before both flags are read from it.
        Preconditions2.checkNotNull(extras, "extras parameter can't be null.");
        //is encryption or decryption request?
        final boolean isEncrypt = extras.getBoolean("isEncrypt");
        //targeted storage is internal?
        final boolean isInternalStorage = extras.getBoolean("isInternalStorage");
        getLogger().debugFormat(
                "[%s] Got request for %s storage %s",
                getClass().getSimpleName(),
                isInternalStorage ? "internal" : "external",
                isEncrypt ? "encryption" : "decryption"
        );

        try {

            if (isInternalStorage) {//storage in question is internal storage.
                storageEncryptionProcessor.setExternalEncryption(isEncrypt);
            } else {//storage is external storage.
                storageEncryptionProcessor.setInternalEncryption(isEncrypt);
            }

            // Both flags are passed on to the processor for the encryption screen it starts.
            storageEncryptionProcessor.startEncryptionActivity(isEncrypt, isInternalStorage);

        } catch (final Exception exception) {
            // Any exception, checked or not, is logged and turned into a warning-level
            // DEVICE_ERROR bus message whose text includes the exception.
            getLogger().error("Error processing encryption/decryption, err=%s", exception);

            //error during process
            messageBus.send(
                    DsMessage.createLeveledBusMessage(
                            getString(StringResourceIds.str_err_sdcard_generic, exception),
                            EventType.DEVICE_ERROR, MessageLevel.WARN
                    )
            );
        }

        // Post-processing runs whether or not the calls above threw.
        if (isInternalStorage) {
            storageEncryptionProcessor.postProcessInternalStorage(isEncrypt);
        } else {
            storageEncryptionProcessor.postProcessExternalStorage(isEncrypt);
        }
    }

    @Override
    protected boolean doFinishOnPause() {
        return true;
    }

}
