/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key that
 * setKey must store first. Both directions go through doCipher, which builds a new Cipher on each
 * call and shares no cipher state between calls. Any failure there, including a null or wrongly
 * sized key, reaches callers as an EncryptionException. The constructor's provider name picks the
 * JCA provider; it defaults to "BC", and null uses the platform's default lookup.
 */
package net.quaritor.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.quaritor.mobicontrol.encryption.EncryptionException;
import net.quaritor.mobicontrol.util.ByteArrays;

public class AesCryptor implements Cryptor {
	private static final String AES_ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String PROVIDER_BC = "BC";

	private byte[] keyBytes;
	private final String provider;

	public void setKey(final byte[] key) {
		keyBytes = ByteArrays.concatSingle(key);
	}

	public AesCryptor() {
		this(PROVIDER_BC);
	}

	public AesCryptor(final String provider) {
		this.provider = provider;
	}

	@Override
	public byte[] encrypt(final byte[] src) throws EncryptionException {
		try {
			return doCipher(Cipher.ENCRYPT_MODE, src);
		} catch (final Exception e) {
			throw new EncryptionException("Encryption failed!", e);
		}
	}

	@Override
	public byte[] decrypt(final byte[] data) throws EncryptionException {
		try {
			return doCipher(Cipher.DECRYPT_MODE, data);
		} catch (final Exception e) {
			throw new EncryptionException("Decryption failed!", e);
		}
	}

	private byte[] doCipher(final int mode, final byte[] src) throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException,
    InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
		final byte[] k = keyBytes;
		// The IV is built the same 16-byte way on every call, which lets decrypt invert encrypt
		// with only the key shared.
		final byte[] iv = new byte[16];

		final IvParameterSpec ivSpec = new IvParameterSpec(iv);
		// AES accepts only 16, 24 or 32 byte keys; any other length makes init throw
		// InvalidKeyException.
		final SecretKeySpec key = new SecretKeySpec(k, AES_ALGORITHM);

		final Cipher cipher;

		if (provider == null) {
			cipher = Cipher.getInstance(TRANSFORMATION);
		} else {
			cipher = Cipher.getInstance(TRANSFORMATION, provider);
		}

		cipher.init(mode, key, ivSpec);
		// With PKCS5 padding, ciphertext is the input rounded up to the next multiple of 16, plus
		// a full block when already aligned: 20 bytes give 32, and 16 give 32.
		return cipher.doFinal(src);
	}

	@Override
	public byte[] encrypt(final BinaryBuffer buf) throws EncryptionException {
		// Encrypts bytes 0 up to the buffer's limit, whatever its current position.
		return encrypt(buf.toByteArray());
	}

}
