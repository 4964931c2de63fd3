/*
 * Opens a PKCS#12 key store from bytes with a password and keeps three things from its first
 * private key entry: the encoded private key, the encoded public key of its certificate, and the
 * certificate chain. Construction fails a Preconditions2 check when there is no such entry or its
 * certificate is not X.509, and throws CertificateException when the store cannot be read. Two
 * static helpers stand apart from the instance state: one starts the in-package install activity
 * and one shortens aliases.
 */
package net.quaritor.mobicontrol.certificate;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.KeyStore.Entry;
import java.security.KeyStore.PasswordProtection;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.ByteUtils;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * {@link CertificateKeyPair} contain private key & certificate chain.
 * provide method to decrypt and extract private key. 
 */
public class CertificateKeyPair {
	
	private final ByteBuffer publicKey;
    private final ByteBuffer privateKey;
    private final Certificate[] certificateChain;
    private final Logger logger;
    private static final int MAX_ALIAS_LENGTH = 64;
    
    public CertificateKeyPair(final Logger logger,final ByteBuffer keyStore,final String decryptionPassword) throws CertificateException{
    	this.logger= logger;
    	// array() returns the whole backing array, so the buffer must be array-backed and hold
    	// nothing but the key store bytes. Its position and limit are ignored.
    	final Optional<PrivateKeyEntry> privateKeyEntry = loadPrivateKeyEntry(keyStore.array(), decryptionPassword);
    	Preconditions2.check(privateKeyEntry.isPresent(), "Null KeyStore.PrivateKeyEntry received.");
    	
    	final PrivateKeyEntry entry = privateKeyEntry.get();
    	final PrivateKey privateKey = entry.getPrivateKey();
    	
    	Preconditions2.check(entry.getCertificate() instanceof X509Certificate, "Received certificate is not instance of X509Certificate.");
    	// The public key comes from the entry's certificate, not from the private key.
    	final PublicKey publicKey = ((X509Certificate)entry.getCertificate()).getPublicKey();
    	this.publicKey=ByteBuffer.wrap(publicKey.getEncoded());
        this.privateKey= ByteBuffer.wrap(privateKey.getEncoded());
    	// The chain comes from the same entry, and its first element is the certificate checked
    	// above.
    	this.certificateChain = privateKeyEntry.get().getCertificateChain();
    }
    
    
    /**
     * Starts system activity to handle installation.
     * 
     * @param context
     * @param logger
     * @param alias
     * @param password
     */
	public static void startInstallActivity(final Context context,final Logger logger, final String alias, final String password) {
        logger.debug("[cert][CertInstallHandler][install] Starting system activity to install certificate");
        final Intent intent = new Intent("net.quaritor.mobicontrol.CERTIFICATE_INSTALL");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limiting the intent to this app's package makes it explicit. NEW_TASK lets the start
        // succeed from a context that is not an activity.
        intent.setPackage(context.getPackageName());
        intent.putExtra("alias", alias);
        intent.putExtra("password", password);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        logger.debug("[cert][CertInstallHandler][install] Starting system activity to install certificate. end");
    }
	
	
	/**
	 * Extract private key .
	 * @param data raw pfx data.
	 * @param decryptionPassword password used for encryption.
	 * @return the first private key entry of the key store, if any
	 * @throws CertificateException
	 */
	private Optional<PrivateKeyEntry> loadPrivateKeyEntry(byte[] data,String decryptionPassword) throws CertificateException {
		Optional<PrivateKeyEntry> result = Optional.absent();
		try {
			final KeyStore ks = KeyStore.getInstance("PKCS12");

			// One password both opens the store and recovers each key entry. A key protected by a
			// different password therefore fails with UnrecoverableEntryException.
			final PasswordProtection passwordProtection = new PasswordProtection(decryptionPassword.toCharArray());
			ks.load(new ByteArrayInputStream(data), passwordProtection.getPassword());

			// Trusted-certificate aliases are skipped, and the loop stops at the first private key
			// entry. An empty store leaves the result absent, which the constructor's check then
			// rejects.
			for (final String alias : Collections.list(ks.aliases())) {
				if (!ks.isKeyEntry(alias)) {
					continue;
				}
				final Entry entry = ks.getEntry(alias, passwordProtection);
				if (entry instanceof PrivateKeyEntry) {
					result = Optional.of((PrivateKeyEntry) entry);
					break;
				}
			}
		} catch (final KeyStoreException ex) {
			// Every listed failure is logged and rethrown as CertificateException, so callers deal
			// with a single checked type.
			logger.error("Exception", ex);
			throw new CertificateException(ex);
		} catch (final UnrecoverableEntryException ex) {
			logger.error("Exception", ex);
			throw new CertificateException(ex);
		} catch (final NoSuchAlgorithmException ex) {
			logger.error("Exception", ex);
			throw new CertificateException(ex);
		} catch (final IOException ex) {
			logger.error("Exception", ex);
			throw new CertificateException(ex);
		} catch (final ClassCastException ex) {
			logger.error("Exception", ex);
			throw new CertificateException(ex);
		}
		return result;
	}
	
    public byte[] getPrivateKeyEncoded() {
        return ByteUtils.copyBytes(privateKey.array());
    }

    public boolean hasPrivateKey() {
        // The constructor always assigns the buffer, so in practice this checks only that the
        // encoding is not empty.
        return privateKey != null && privateKey.array().length > 0;
    }

    public byte[] getPublicKeyEncoded() {
        return ByteUtils.copyBytes(publicKey.array());
    }

    public Certificate[] getCertificateChain() {
        // Arrays.copyOf returns a new array, so callers cannot reorder or replace the stored
        // chain.
        return Arrays.copyOf(certificateChain, certificateChain.length);
    }
    
    
    /**
	 * Removes all non-alphanumeric characters from the alias and truncates it to {@link #MAX_ALIAS_LENGTH} characters.
	 * 
	 * @param origAlias
	 * @return the cleaned up alias
	 */
	public static String sanitizeAlias(final String origAlias) {
		final String alias = origAlias.replaceAll("[^a-zA-Z0-9]", "");

		// For example, "My Cert #1" becomes "MyCert1", and a 70-character alphanumeric result
		// keeps its first 64 characters. A null alias throws NullPointerException at replaceAll.
		return alias.substring(0, alias.length() > MAX_ALIAS_LENGTH ? MAX_ALIAS_LENGTH : alias.length());
	}
    

}
