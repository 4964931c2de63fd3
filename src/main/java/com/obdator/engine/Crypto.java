package com.obdator.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This utility class facilitates the encryption and decryption of data
 * with a key derived from the given password string.
 *
 */
public class Crypto {

    /** The tag to use for logging information */
    public static final String TAG = "WebrootSecurity";

    /** The AES cipher initialized for encrypt/decrypt */
    private Cipher aesCipher = null;
    /**
     * Key and IV are built once in the constructor and reused by every init call on this instance.
     */
    private SecretKey secretKey = null;
    private IvParameterSpec ivParameterSpec = null;

    private static String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static String CIPHER_ALGORITHM = "AES";
    private static String MESSAGEDIGEST_ALGORITHM = "MD5";

    /**
     * Constructs the Crypto encryption utility class.
     *
     * @param passwordString the password string used to derive the key
     */
    public Crypto(String passwordString) {
        // MD5 gives 16 bytes, so the AES key is 128 bits. If the digest fails, keyBytes is null
        // and the SecretKeySpec constructor below throws IllegalArgumentException.
        byte[] keyBytes = encodeDigest(passwordString);

        try {
            // On failure this is only logged. aesCipher stays null and every later operation on
            // this instance fails.
            aesCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        } catch (NoSuchAlgorithmException nsae) {
            Logging.e("No such algorithm " + CIPHER_ALGORITHM, nsae);
        } catch (NoSuchPaddingException nspe) {
            Logging.e("No such padding PKCS7", nspe);
        }

        secretKey = new SecretKeySpec(keyBytes, CIPHER_ALGORITHM);
        // The IV is fixed at 16 bytes, the AES block size, and shared by every instance. Data
        // encrypted by one instance decrypts with any instance built from the same password, so
        // changing these bytes makes stored data unreadable.
        ivParameterSpec = new IvParameterSpec(new byte[]{32, 50, 24, 114, 127, 45, 81, 28, 84, 68, 48, 25, 66, 1, 49, 18});
    }


    /**
     * Returns the 16-byte MD5 of the UTF-8 bytes of password, or null if the digest is
     * unavailable. A null password throws NullPointerException.
     */
    private byte[] encodeDigest(String password) {
        byte[] keyBytes = null;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(MESSAGEDIGEST_ALGORITHM);
            keyBytes = md.digest(password.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException nsae) {
            Logging.e("No such algorithm " + MESSAGEDIGEST_ALGORITHM, nsae);
        } catch (UnsupportedEncodingException uee) {
            Logging.e("Unsupported encoding " + MESSAGEDIGEST_ALGORITHM, uee);
        }
        return keyBytes;
    }

    /**
     * This decrypts the input byte data using the password the class was initialized to.
     * It returns a converted string from the data.
     *
     * @param bytes bytes to decrypt
     * @return decrypted string or null if an error occurred
     */
    public String decrypt(byte[] bytes) {
        byte[] decryptedBytes = decryptBytes(bytes);
        // Uses the platform default charset, matching encryptAsBase64(String), so a round trip
        // only holds on the same platform setting.
        return decryptedBytes != null ? new String(decryptedBytes) : null;
    }

    /**
     * This function decrypts the bytes using the password that the class was initialized
     * to.  It returns the decrypted bytes or null if an error occurred.
     *
     * @param bytes bytes to decrypt
     * @return decrypted bytes or null if an error occurred
     */
    public byte[] decryptBytes(byte[] bytes) {
        byte[] returnedBytes = null;

        // The one cipher is shared by encrypt and decrypt, so each operation re-inits it first.
        // The instance must not be used from several threads at once.
        try {
            aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        } catch (InvalidKeyException ike) {
            Logging.e("Invalid key", ike);
            return returnedBytes;
        } catch (InvalidAlgorithmParameterException iape) {
            Logging.e("Invalid alrogithm " + CIPHER_ALGORITHM, iape);
            return returnedBytes;
        }

        try {
            // Input whose length is not a multiple of 16 gives IllegalBlockSizeException. A wrong
            // key or corrupt data usually gives BadPaddingException. Both are logged and null is
            // returned.
            returnedBytes = aesCipher.doFinal(bytes);
        } catch (IllegalBlockSizeException ibse) {
            Logging.e("Illegal block size", ibse);
        } catch (BadPaddingException bpe) {
            Logging.e("Bad padding", bpe);
        } catch(IllegalStateException e) {
            Logging.e("Illegal State Exception decrypting", e);
        }
        return returnedBytes;
    }

    /**
     * This function base64 decodes the input string. To decodes the input then decrypts using the password
     * that the class was initialized to.  It returns the decrypted bytes or null if an error occurred.
     *
     * @param encoded Base64 string to decode
     * @return decrypted bytes or null if an error occurred
     */
    public byte[] decryptBytesFromBase64(String encoded) {
        byte[] returnedBytes = null;
        try {
            // A malformed Base64 string is reported as IOException and yields null, like a
            // decryption failure.
            returnedBytes = decryptBytes(Base64.decode(encoded));
        } catch (IOException ioe) {
            Logging.e("IO exception", ioe);
        }
        return returnedBytes;

    }

    /**
     * This function base64 decodes the input string. To decodes the input then decrypts using the password
     * that the class was initialized to.  It returns the decrypted string or null if an error occurred.
     *
     * @param encoded Base64 string to decode
     * @return decrypted string or null if an error occurred
     */
    public String decryptFromBase64(String encoded) {
        String returnedString = null;
        try {
            returnedString = decrypt(Base64.decode(encoded));
        } catch (IOException ioe) {
            Logging.e("IO exception", ioe);
        }
        return returnedString;

    }

    /**
     * This function decrypts bytes from the input stream and writes them to the passed output stream.
     *
     * @param in input stream to decrypt from
     * @param out output stream to write decrypted data to
     */
    public void decryptStream(InputStream in, OutputStream out) throws IOException {
        // The caller keeps ownership of in. Out is closed only after the whole stream is read.
        // IOException is rethrown, but key and parameter errors are only logged and return without
        // closing out.
        CipherInputStream cipherIn = null;

        try {
            aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            cipherIn = new CipherInputStream(in, aesCipher);

            int numRead = 0;
            byte[] inBytes = new byte[1024];
            // read returns -1 at end of stream. The final block is processed when the cipher
            // stream reaches the end of in.
            while ((numRead = cipherIn.read(inBytes)) >= 0) {
                out.write(inBytes, 0, numRead);
            }
            out.close();
        } catch(IOException e) {
            Logging.e("IOException decrypting stream", e);
            throw e;
        } catch (InvalidKeyException ike) {
            Logging.e("InvalidKeyException decrypting stream", ike);
        } catch (InvalidAlgorithmParameterException iape) {
            Logging.e("InvalidAlgorithmParameterException decrypting stream", iape);
        }
    }

    /**
     * This function decrypts the XML inputstream and returns as a hash map.
     *
     * @param in input stream to decrypt from
     */
    public final HashMap<?, ?> decryptStreamToHashMap(InputStream in) {
        // XmlUtils is not part of the public SDK, so it is looked up by name at run time. A
        // missing class or method, bad XML, a wrong key or a non-HashMap result all end in null.
        HashMap<?, ?> map = null;

        try {
            aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            InputStream cipherIn = new CipherInputStream(in, aesCipher);
            String clazz = "com.android.internal.util.XmlUtils";
            final Class<?> c = Class.forName(clazz);
            // get the method with input as input stream
            final Method m = c.getMethod("readMapXml", InputStream.class);

            // readMapXml is static, hence the null receiver.
            Object rv = m.invoke(null, cipherIn);
            map = (HashMap<?, ?>) rv;

        } catch(Exception e) {
            Logging.e("Exception getting the hash map", e);
        }
        return map;
    }

    /**
     * This function encrypts the bytes using the current password and returns the resulting
     * encrypted bytes.
     *
     * @param bytes bytes to encrypt
     * @return encrypted bytes or null if error encountered
     */
    public byte[] encrypt(byte[] bytes) {
        byte[] returnedBytes = null;

		// Unlike encryptAsBase64, this swallows every error and returns null.
		try {
			returnedBytes = encryptUnhandled(bytes);
		} catch (Exception e) {
			//This just returns null on error, vs new exception handler below
		}

		return returnedBytes;
    }

    /**
     * This function encrypts the bytes using the current password.  The resulting encrypted bytes
     * are then base64 encoded and returned back as a String.
     *
     * @param string data to encrypt
     * @throws RuntimeException - if error encountered
     * @return encrypted bytes base64 encoded
     */
    public String encryptAsBase64(String string) {
        // getBytes() uses the platform default charset, the same one decrypt uses to rebuild the
        // string.
        return encryptAsBase64(string.getBytes());
    }

    /**
     * This function encrypts the bytes using the current password.  The resulting encrypted bytes
     * are then base64 encoded and returned back as a String.
     *
     * @param inBytes bytes to encrypt
     * @throws RuntimeException - if error encountered
     * @return encrypted bytes base64 encoded
     */
    public String encryptAsBase64(byte[] inBytes) {
        byte[] encryptedContent = encryptUnhandled(inBytes);
        // encryptUnhandled never returns null; it either returns ciphertext or throws.
        return Base64.encodeBytes(encryptedContent);
    }

    /**
     * Output is the input padded to the next multiple of 16, always adding at least one byte. For
     * example, 20 bytes become 32, and 16 bytes also become 32. Every error is logged and rethrown
     * as RuntimeException.
     */
    private byte[] encryptUnhandled(byte[] inBytes) {
        byte[] encryptedContent = null;
        String msg = "Invalid key";
        Exception cause = null;
        final String ERROR_CIPHER_ALG = "Invalid algorithm " + CIPHER_ALGORITHM;
        final String ERROR_BLOCK_SIZE = "Illegal block size";
        final String ERROR_BAD_PADDING = "Bad padding";
        final String ERROR_ILL_STATE = "Illegal State Exception encrypting";

        try {
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            encryptedContent = aesCipher.doFinal(inBytes);
            return encryptedContent;
        } catch (InvalidKeyException e) {
            cause = e;
            msg = "Invalid key";
        } catch (InvalidAlgorithmParameterException e) {
            cause = e;
            msg = ERROR_CIPHER_ALG;
        } catch (IllegalBlockSizeException e) {
            cause = e;
            msg = ERROR_BLOCK_SIZE;
        } catch (BadPaddingException e) {
            cause = e;
            msg = ERROR_BAD_PADDING;
        } catch(IllegalStateException e) {
            cause = e;
            msg = ERROR_ILL_STATE;
        }

        Logging.e(msg, cause);
        throw new RuntimeException(msg, cause);
    }

    /**
     * This function will encrypt the data with the current password and write the encrypted
     * data to the output stream.
     *
     * @param in input stream to read data from
     * @param out output stream to write encrypted data to
     */
    public void encryptStream(InputStream in, OutputStream out) {
        CipherOutputStream cipherOut = null;

        try {
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            cipherOut = new CipherOutputStream(out, aesCipher);

            int numRead = 0;
            byte[] inBytes = new byte[1024];
            while ((numRead = in.read(inBytes)) >= 0) {
                cipherOut.write(inBytes, 0, numRead);
            }
            // Closing writes the final padded block and closes out. Without it the last block is
            // lost. Errors are only logged, so the caller cannot tell a failed write from a good
            // one.
            cipherOut.close();
        } catch(IOException e) {
            Logging.e("IOException encrypting stream", e);
        } catch (InvalidKeyException ike) {
            Logging.e("InvalidKeyException encrypting stream", ike);
        } catch (InvalidAlgorithmParameterException iape) {
            Logging.e("InvalidAlgorithmParameterException encrypting stream", iape);
        }
    }
}
