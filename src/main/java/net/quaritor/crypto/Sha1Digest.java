/*
 * Hashes a byte array with SHA-1, using a new MessageDigest on each call so that no state is
 * shared between calls.
 */
package net.quaritor.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Digest {
	public static final String ALGORITHM = "SHA1";

	public byte[] digest(final byte[] encodedText) throws NoSuchAlgorithmException {
		// Throws NoSuchAlgorithmException when no installed provider supports this algorithm name.
		final MessageDigest sha1 = MessageDigest.getInstance(ALGORITHM);
		sha1.reset();
		sha1.update(encodedText);
		return sha1.digest();
	}
}
