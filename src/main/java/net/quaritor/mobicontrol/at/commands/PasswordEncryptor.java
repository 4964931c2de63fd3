package net.quaritor.mobicontrol.at.commands;

import android.util.Base64;

import com.google.inject.Inject;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.quaritor.mobicontrol.encryption.EncryptionException;

/**
 * Turns a password into the value stored in the settings: a random salt and the PBKDF2 hash of the
 * password with that salt, so the stored value cannot be turned back into the password. A typed
 * password is checked with {@link #matches}, which hashes it with the stored salt and compares.
 */
public class PasswordEncryptor {

    private static final String ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int ITERATIONS = 10000;
    private static final int HASH_BITS = 160;
    private static final int SALT_LENGTH = 16;
    private static final String SEPARATOR = ":";

    @Inject
    public PasswordEncryptor() {
    }

    public String encrypt(final String password) throws EncryptionException {
        final byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        return hash(password, salt);
    }

    public boolean matches(final String password, final String stored) throws EncryptionException {
        final int separator = stored.indexOf(SEPARATOR);
        if (separator < 0) {
            return false;
        }
        final byte[] salt = Base64.decode(stored.substring(0, separator), Base64.NO_WRAP);
        return MessageDigest.isEqual(stored.getBytes(), hash(password, salt).getBytes());
    }

    private String hash(final String password, final byte[] salt) throws EncryptionException {
        try {
            final PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, HASH_BITS);
            final byte[] hash = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + SEPARATOR + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException("Encryption failed!", e);
        }
    }
}
