package net.quaritor.mobicontrol.at.commands;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import net.quaritor.crypto.AesCryptor;
import net.quaritor.crypto.Sha1Digest;
import net.quaritor.mobicontrol.encryption.EncryptionException;

/**
 * Encrypts a password before it is stored in the settings (AES, keyed from this device's id), so
 * the stored value is never the plain text. The same text always gives the same result on one
 * device, so a typed password can be checked by encrypting it and comparing.
 */
public class PasswordEncryptor {

    private static final int KEY_LENGTH = 16;
    private static final String CHARSET = "UTF-8";

    private final Context context;

    @Inject
    public PasswordEncryptor(final Context context) {
        this.context = context;
    }

    /**
     * Deterministic on one device: the key depends only on the device id, so equal passwords give
     * equal Base64 strings.
     */
    public String encrypt(final String password) throws EncryptionException {
        try {
            final AesCryptor cryptor = new AesCryptor(null);
            cryptor.setKey(createKey());
            // NO_WRAP keeps the stored value on a single line.
            return Base64.encodeToString(cryptor.encrypt(password.getBytes(CHARSET)), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new EncryptionException("Encryption failed!", e);
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptionException("Encryption failed!", e);
        }
    }

    private byte[] createKey() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // String.valueOf turns a missing id into the text "null", so a key is still derived
        // instead of failing.
        final String deviceId = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        final byte[] digest = new Sha1Digest().digest(deviceId.getBytes(CHARSET));
        final byte[] key = new byte[KEY_LENGTH];
        // SHA-1 yields 20 bytes; the first 16 form a 128-bit AES key and the rest are dropped.
        System.arraycopy(digest, 0, key, 0, KEY_LENGTH);
        return key;
    }
}
