/*
 * Contract for encrypting byte arrays or a BinaryBuffer and decrypting byte arrays with a key
 * given through setKey, failing with EncryptionException.
 */
package net.quaritor.crypto;

import net.quaritor.mobicontrol.encryption.EncryptionException;

public interface Cryptor {

	byte[] encrypt(BinaryBuffer payload) throws EncryptionException;

	byte[] encrypt(byte[] src) throws EncryptionException;

	byte[] decrypt(byte[] src) throws EncryptionException;

	void setKey(byte[] key);
}
