/*
 * Encrypts and decrypts byte arrays, strings, Base64 text and streams with AES in CBC mode with
 * PKCS7 padding. The key is the 16-byte MD5 digest of a passphrase, and the IV is built from a
 * constant byte list. One Cipher per instance is re-initialized at the start of every operation,
 * and the synchronized methods keep threads from interleaving on it. Failures are logged under TAG
 * and usually yield null or nothing, but encryptUnhandled and encryptAsBase64 throw a
 * RuntimeException instead.
 */
package com.obdator.secureweb.client;

import android.util.Log;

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

class Crypto {
	public static final String TAG = "WebrootSecurity";

	/**
	 * Stateful cipher shared by every operation of this instance. Each operation calls init first,
	 * which resets any earlier state. It stays null if getInstance fails.
	 */
	private Cipher aesCipher;
	/**
	 * Static, so every instance shares it. Each constructor call replaces it with an IV of the
	 * same 16 constant bytes, so its value does not depend on which instance set it last.
	 */
	private static IvParameterSpec ivParameterSpec;
	private SecretKey secretKey;
	private static String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding";
	private static String CIPHER_ALGORITHM = "AES";
	private static String MESSAGEDIGEST_ALGORITHM = "MD5";

	public Crypto(String key) {
		// MD5 yields 16 bytes, so the key is AES-128, and the same passphrase always yields the
		// same key.
		byte[] keyBytes = encodeDigest(key);

		try {
			aesCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No such algorithm " + CIPHER_ALGORITHM, e);
		} catch (NoSuchPaddingException e) {
			Log.e(TAG, "No such padding PKCS7", e);
		}

		// If the digest failed, keyBytes is null and SecretKeySpec throws
		// IllegalArgumentException, so construction fails here.
		secretKey = new SecretKeySpec(keyBytes, CIPHER_ALGORITHM);
		ivParameterSpec = new IvParameterSpec(new byte[] { 0x20, 0x32, 0x18, 0x72, 0x7f,
				0x2d, 0x51, 0x1c, 0x54, 0x44, 0x30, 0x19, 0x42, 0x01, 0x31,
				0x12 });
	}
	
	private byte[] encodeDigest(String key) {
		byte[] keyBytes = null;

		try {
			MessageDigest md = MessageDigest.getInstance(MESSAGEDIGEST_ALGORITHM);
			// The passphrase is encoded as UTF-8, so the key does not depend on the device's
			// default charset.
			keyBytes = md.digest(key.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No such algorithm " + MESSAGEDIGEST_ALGORITHM, e);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Unsupported encoding " + MESSAGEDIGEST_ALGORITHM, e);
		}
		return keyBytes;
	}
	
	
	/**
	 * Encrypts in one shot. Unlike encrypt, it turns each listed cipher failure into a logged
	 * RuntimeException with a matching message, and the message preset below is always replaced by
	 * the catch that runs.
	 */
	private synchronized byte[] encryptUnhandled(byte[] data) {
		String error = "Invalid key";
		Exception cause;
		
		try {
			// With the same key and IV on every call, identical plaintexts give identical
			// ciphertexts.
			aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
			return aesCipher.doFinal(data);
		} catch (InvalidKeyException e) {
			cause = e;
			error = "Invalid key";
		} catch (InvalidAlgorithmParameterException e) {
			cause = e;
			error = "Invalid algorithm " + CIPHER_ALGORITHM;
		} catch (IllegalBlockSizeException e) {
			cause = e;
			error = "Illegal block size";
		} catch (BadPaddingException e) {
			cause = e;
			error = "Bad padding";
		} catch (IllegalStateException e) {
			cause = e;
			error = "Illegal State Exception encrypting";
		}
		Log.e(TAG, error, cause);
		throw new RuntimeException(error, cause);
	}

	/**
	 * Decodes the plaintext with the platform default charset, which is the charset
	 * encryptAsBase64(String) encodes with. A null from decryptBytes is returned as null.
	 */
	public String decrypt(byte[] data) {
		byte decrypteddata[] = decryptBytes(data);
		if (decrypteddata != null)
			return new String(decrypteddata);

		return null;
	}

	/**
	 * An init failure returns null before doFinal runs. A wrong key or damaged data typically ends
	 * in BadPaddingException, which is logged and also gives null.
	 */
	public synchronized byte[] decryptBytes(byte[] data) {
		byte decrypteddata[] = null;
		try {
			aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "Invalid key", e);
			return decrypteddata;
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "Invalid alrogithm " + CIPHER_ALGORITHM, e);
			return decrypteddata;
		}

		try {
			decrypteddata = aesCipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "Illegal block size", e);
		} catch (BadPaddingException e) {
			Log.e(TAG, "Bad padding", e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "Illegal State Exception decrypting", e);
		}
		return decrypteddata;
	}

	public byte[] decryptBytesFromBase64(String base64) {
		byte decryptedData[] = null;
		try {
			// A Base64 decode failure arrives as IOException and gives null. A decryption failure
			// also gives null, so a caller cannot tell the two apart.
			byte data[] = Base64.decode(base64);
			decryptedData = decryptBytes(data);
		} catch (IOException e) {
			Log.e(TAG, "IO exception", e);
		}
		return decryptedData;
	}

	public String decryptFromBase64(String base64) {
		String decryptedData = null;
		try {
			byte data[] = Base64.decode(base64);
			// Same path as decryptBytesFromBase64, but the bytes go through decrypt, so the result
			// is default-charset text.
			decryptedData = decrypt(data);
		} catch (IOException e) {
			Log.e(TAG, "IO exception", e);
		}
		return decryptedData;
	}

	/**
	 * Copies inputStream through the cipher into outputStream in 1024-byte chunks. outputStream is
	 * closed only on success, and inputStream is never closed here.
	 */
	public synchronized void decryptStream(InputStream inputStream,
			OutputStream outputStream) {
		try {
			aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
			CipherInputStream cis = new CipherInputStream(inputStream,
					aesCipher);

			byte[] b = new byte[1024];
			int numberofbytes;
			// read returns -1 at end of stream, which ends the loop; a zero-byte read writes
			// nothing.
			while ((numberofbytes = cis.read(b)) >= 0) {
				outputStream.write(b, 0, numberofbytes);
			}
			outputStream.close();
			return;
		} catch (IOException e) {
			Log.e(TAG, "IOException decrypting stream", e);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "InvalidKeyException decrypting stream", e);
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "InvalidAlgorithmParameterException decrypting stream",
					e);
		}
	}

	/**
	 * Any failure gives null: init, the reflection lookup, the call itself, or a result that is
	 * not a HashMap (ClassCastException is caught as an Exception).
	 */
	public final synchronized HashMap<?, ?> decryptStreamToHashMap(InputStream inputStream) {
		
		HashMap<?, ?> map = null;
		try {
			aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
			@SuppressWarnings("resource")
			CipherInputStream cis = new CipherInputStream(inputStream, aesCipher);

			// XmlUtils is a hidden platform class, so it is reached by reflection
			Class<?> xmlUtilsClass = Class.forName("com.android.internal.util.XmlUtils");
			Method readMapXml = xmlUtilsClass.getMethod("readMapXml", new Class[] { InputStream.class });
			// readMapXml is static, so invoke gets a null target. Passing the cipher stream as the
			// InputStream means the map is read from the decrypted bytes.
			map = (HashMap<?, ?>)readMapXml.invoke(null, new Object[] { cis });
		} catch (Exception e) {
			Log.e(TAG, "Exception getting the hash map", e);
		}

		return map;
	}

	/**
	 * Catches every exception, including the RuntimeException from encryptUnhandled, and returns
	 * null. The listed cipher failures were already logged there.
	 */
	public byte[] encrypt(byte[] data) {
		byte encryptedData[] = null;
		try {
			encryptedData = encryptUnhandled(data);
		} catch (Exception e) {
			return null;
		}

		return encryptedData;
	}

	public String encryptAsBase64(String data) {
		// getBytes() uses the platform default charset, which is the charset decrypt decodes with.
		return encryptAsBase64(data.getBytes());
	}

	public String encryptAsBase64(byte[] data) {
		// Failures propagate as RuntimeException rather than becoming null.
		return Base64.encodeBytes(encryptUnhandled(data));
	}

	public synchronized void encryptStream(InputStream inputStream,
			OutputStream outputStream) {
		try {
			aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
			CipherOutputStream cos = new CipherOutputStream(outputStream,
					aesCipher);

			byte[] b = new byte[1024];
			int numberofbytes;
			while ((numberofbytes = inputStream.read(b)) >= 0) {
				cos.write(b, 0, numberofbytes);
			}
			// close runs the cipher's final step, which writes the last padded block, and also
			// closes outputStream. Without it the output would miss its final block.
			cos.close();
			return;
		} catch (IOException e) {
			Log.e(TAG, "IOException encrypting stream", e);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "InvalidKeyException encrypting stream", e);
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "InvalidAlgorithmParameterException encrypting stream",
					e);
		}
	}

};
