package com.obdator.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class serves as the High level interface for the encryption
 * and decryption of ActiveProtection Data.
 */
class Extracto {

	/**
	 * This method is used to decrypt an encrypted string.
	 * @param s A base64 encoded and encrypted string
	 * @return The readable string.
	 */
	public static String defunkify(String s) {
		// Each call builds a new Crypto, so the key is derived again every time. A string that
		// fails to decode or decrypt yields null. Crypto only logs such failures.
		String newString = null;

		try {
			Crypto crypto = new Crypto(ActiveProtectionService.getSuperString());
			newString = crypto.decryptFromBase64(s);
		} catch (RuntimeException e) {
			// Only the first three characters of the key string are logged, not the whole string.
			Logging.e("Defunkify failed: " + getSubstring());
			throw e;
		}
		return (newString);
	}

    /**
     * This method is used to decrypt an encrypted stream.
     * @param fileName the name of the file whose stream you are reading
     * @param inStream InputStream containing encrypted data
     * @param sb output stream that will contain the decrypted data
     */
	public static void extractStream(String fileName, InputStream inStream, ByteArrayOutputStream sb) throws IOException {
        try {
            Crypto crypto = new Crypto(ActiveProtectionService.getSuperString());
            crypto.decryptStream(inStream, sb);
        } catch (RuntimeException e) {
            Logging.e("DefunkifyStream failed: " + getSubstring());
            throw e;
        }
    }

	/**
	 * This method is used to encrypt the description string provided.
	 * @param s description of the signature to be encrypted
	 * @return a base64 encoded, encrypted string of the description
	 */
	public static String funkifyString(String s) {
		String newString = null;
		try {
			Crypto crypto = new Crypto(ActiveProtectionService.getSuperString());
			// Unlike defunkify, failures here arrive as RuntimeException from encryptAsBase64 and
			// are rethrown after logging.
			newString = crypto.encryptAsBase64(s);
		} catch (RuntimeException e) {
			Logging.e("Funkify failed: " + getSubstring());
			throw e;
		}
		return (newString);
	}

	/**
	 * Returns the first three characters of the super string, or "unk" on error.
	 */
	private static String getSubstring() {
		String substring = "unk";
		try {
			// substring throws for a null string or one shorter than 3 characters. The error is
			// caught and "unk" is returned instead.
			substring = ActiveProtectionService.getSuperString().substring(0, 3);
		} catch (Exception e) {
			// Suppress exceptions and allow constant to be used in case of error.
		}
		return substring;
	}
}
