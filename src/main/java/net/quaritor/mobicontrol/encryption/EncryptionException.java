/*
 * Checked exception raised when a storage encryption change is refused; its three constructors
 * mirror Exception's message-only, message-plus-cause and cause-only forms.
 */
package net.quaritor.mobicontrol.encryption;

@SuppressWarnings("PMD.SignatureDeclareThrowsException")
public class EncryptionException extends Exception {

    public EncryptionException(final String message) {
        super(message);
    }

    public EncryptionException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public EncryptionException(final Throwable cause) {
        super(cause);
    }

}
