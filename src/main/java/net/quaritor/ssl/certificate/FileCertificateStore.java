/*
 * Keeps a KeyStore of the platform default type in memory and persists it to one file. The store
 * is loaded lazily on the first getKeyStore call, and the whole file is rewritten after each
 * certificate is added. Certificates given as strings or raw bytes pass down to the X509 overload,
 * which adds the entry in memory and then writes the file. A file that cannot be read is deleted
 * and replaced by an empty store, so callers get an empty store rather than an error.
 */
package net.quaritor.ssl.certificate;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import net.quaritor.mobicontrol.MobiControlRuntimeException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.StreamUtils;
import net.quaritor.mobicontrol.certificate.CertificateUtils;

import org.jetbrains.annotations.NotNull;

public class FileCertificateStore implements CertificateStore {
    private static final String EXCEPTION_MESSAGE = "Exception:";
    private final File keyStoreFile;
    private final Logger logger;

    /**
     * Null until the first getKeyStore or resetKeyStore call; after that, reads and writes all go
     * through this cached instance.
     */
    private KeyStore keyStore;

    /**
     * Creates a certificate store backed by the given file.
     * @param logger     the logger implementation
     * @param keyStoreFile file location
     */
    @Inject
    public FileCertificateStore(@NotNull final Logger logger,
                                @NotNull final File keyStoreFile) {
        this.logger = logger;
        this.keyStoreFile = keyStoreFile;
    }


    @Override
    public synchronized int size() {
        int retVal = 0;

        // An unloaded store reports 0 rather than triggering a load.
        if (keyStore != null) {
            try {
                retVal = keyStore.size();
            } catch (final KeyStoreException e) {
                throw new MobiControlRuntimeException(String.format("[%s] Error getting key store size.", getSimpleClass()), e);
            }
        }

        return retVal;
    }

    /**
     * Stores the given root certificates, each passed in as a String.
     * @param mcRootCerts the list of MC root certificates
     * @param keyStorePassword the password
     * @throws java.security.cert.CertificateException if an error occurs
     */
    @Override
    public void storeCertificates(final List<String> mcRootCerts, final char[] keyStorePassword) throws CertificateException {
        // Each certificate is added and written separately, so an exception stops the loop with
        // the earlier certificates already in the store.
        for (final String cert : mcRootCerts) {
            storeCertificate(cert, keyStorePassword);
        }
    }

    @Override
    public synchronized KeyStore getKeyStore(final char[] password) {
        // The password only matters on the first load; later calls return the cached store
        // whatever password is passed.
        if (keyStore == null) {
            readFromFile(password);
        }

        return keyStore;
    }

    @Override
    public void storeCertificate(final String name, final char[] keyStorePassword, final X509Certificate certificate) throws KeyStoreException {
        // An existing certificate entry under the same alias is overwritten, and the file is then
        // re-protected with the password passed now.
        getKeyStore(keyStorePassword).setCertificateEntry(name, certificate);
        writeToFile(keyStorePassword);
    }

    @Override
    public void storeCertificate(final String cert, final char[] keyStorePassword) throws CertificateException {
        try {
            // The alias is the hex SHA-1 of the string's bytes in the platform default charset, so
            // storing the same string again replaces its entry instead of adding a duplicate.
            final MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.update(cert.getBytes());
            final String name = StringUtils.toHex(digest.digest());
            final Optional<byte[]> data = StringUtils.decode(cert);
            // An absent result means the string could not be converted to bytes, which is reported
            // as a CertificateException.
            if (!data.isPresent()) {
                throw new CertificateException("Can't convert root certificate from string.");
            }
            storeCertificate(name, data.get(), keyStorePassword);
        } catch (final KeyStoreException e) {
            logger.error(EXCEPTION_MESSAGE, e);
            throw new CertificateException(e);
        } catch (final NoSuchAlgorithmException e) {
            logger.error(EXCEPTION_MESSAGE, e);
            throw new CertificateException(e);
        }
    }

    @Override
    public synchronized void resetKeyStore(final char[] keyStorePassword) {
        logger.debug("[FileCertificateStore] resetting Key Store");
        // Once the delete succeeds, the reload finds no file and takes the empty-store branch; the
        // file is only recreated by the next store call.
        deleteFile(getFile());
        readFromFile(keyStorePassword);
    }

    @Override
    public void storeCertificate(final String name, final byte[] data, final char[] keyStorePassword) throws KeyStoreException {
        storeCertificate(name, keyStorePassword, CertificateUtils.parseX509(data));
    }
    
    /**
     * Reads the keystore from the filesystem.
     */
    private void readFromFile(final char[] password) {
        KeyStore tempKeyStore = null;
        boolean keyStoreInitialized = true;
        FileInputStream fileInputStream = null;

        try {
            tempKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            // With no file, or a null or empty password, the store starts empty and any existing
            // file is overwritten on the next write.
            if (!getFile().exists() || password == null || password.length <= 0) {
                tempKeyStore.load(null, null);
            } else {
                fileInputStream = new FileInputStream(getFile());
                tempKeyStore.load(fileInputStream, password);
            }
        } catch (final NoSuchAlgorithmException e) {
            logger.error(EXCEPTION_MESSAGE, e);
            keyStoreInitialized = false;
        } catch (final CertificateException e) {
            logger.error(EXCEPTION_MESSAGE, e);
            keyStoreInitialized = false;
        } catch (final FileNotFoundException e) {
            logger.error(EXCEPTION_MESSAGE, e);
            keyStoreInitialized = false;
        } catch (final IOException e) {
            logger.error(EXCEPTION_MESSAGE, e);
            keyStoreInitialized = false;
        } catch (final KeyStoreException e) {
            logger.error(EXCEPTION_MESSAGE, e);
            throw new IllegalStateException(e);
        } finally {
            StreamUtils.closeQuietly(fileInputStream);
        }

        // a store that could not be loaded is replaced by a new empty one
        if (!keyStoreInitialized) {
            // tempKeyStore cannot be null here, because a failing getInstance throws instead of
            // reaching this branch.
            keyStore = deleteAndCreateNew(tempKeyStore);
        } else {
            keyStore = tempKeyStore;
        }

        logger.debugFormat("[%s][readFromFile] Keystore Opened. KeyStore[%s] Size: %s",
                getSimpleClass(), getFile().getPath(), size());
    }

    /**
     * Deletes the unreadable file and initialises the given instance as an empty store; any
     * failure becomes an IllegalStateException.
     */
    private KeyStore deleteAndCreateNew(final KeyStore newCert) {
        logger.debugFormat("[%s][readFromFile] keystore not initialized, creating new.", getSimpleClass());

        try {
            deleteFile(getFile());
            newCert.load(null, null);
            return newCert;
        } catch (final IOException ioe) {
            logger.error(EXCEPTION_MESSAGE, ioe);
            throw new IllegalStateException(ioe);
        } catch (final NoSuchAlgorithmException nsae) {
            logger.error(EXCEPTION_MESSAGE, nsae);
            throw new IllegalStateException(nsae);
        } catch (final CertificateException ce) {
            logger.error(EXCEPTION_MESSAGE, ce);
            throw new IllegalStateException(ce);
        } catch (final Throwable throwable) {
            logger.error(EXCEPTION_MESSAGE, throwable);
            throw new IllegalStateException(throwable);
        }
    }

    private void deleteFile(final File fileToDelete) {
        // A failed delete is only logged, and a leftover file would be read again on the next
        // load.
        if (fileToDelete.exists() && !fileToDelete.delete()) {
            logger.debug("[FileCertificateStore] unable to delete the file");
        }
    }

    /**
     * Writes the key store to the file system.
     * @param password the password used to protect the store
     */
    private synchronized void writeToFile(final char[] password) {
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(getFile());
            keyStore.store(fileOutputStream, password);
        } catch (final CertificateException e) {
            logger.error(EXCEPTION_MESSAGE, e);
        } catch (final NoSuchAlgorithmException e) {
            logger.error(EXCEPTION_MESSAGE, e);
        } catch (final FileNotFoundException e) {
            logger.error(EXCEPTION_MESSAGE, e);
        } catch (final IOException e) {
            logger.error(EXCEPTION_MESSAGE, e);
        } catch (final KeyStoreException e) {
            logger.error(EXCEPTION_MESSAGE, e);
        } finally {
            StreamUtils.closeQuietly(fileOutputStream);
        }

        logger.debugFormat("[%s][writeToFile] keystore[%s] closed size in mem: %s", getSimpleClass(), getKeyStoreFile().getPath(), size());
    }

    /**
     * Creates any missing parent directories on each access, so that the streams opened in
     * readFromFile and writeToFile find their directory; a mkdirs failure is only logged.
     */
    private File getFile() {
        final File parentFile = getKeyStoreFile().getParentFile();
        if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
            logger.debugFormat("[FileCertificateStore][getFile] unable to create directory[%s] closed size in mem: %s",
                    getKeyStoreFile().getPath(), size());
        }

        return getKeyStoreFile();
    }

    private File getKeyStoreFile() {
        return keyStoreFile;
    }

    private String getSimpleClass() {
        // Uses the runtime class, so subclasses log under their own name.
        return this.getClass().getSimpleName();
    }
}
