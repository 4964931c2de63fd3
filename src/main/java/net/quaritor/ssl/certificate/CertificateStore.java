package net.quaritor.ssl.certificate;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Provides access to a store of X509 certificates.
 */
public interface CertificateStore {

    /**
     * Adds a certificate to the store.
     *
     * @param alias      certificate alias
     * @param password   password used to open the key store
     * @param cert       certificate
     * @throws KeyStoreException failed to access the key store
     */
    void storeCertificate(String alias, char[] password, X509Certificate cert) throws KeyStoreException;

    /**
     * Adds a certificate to the store.
     *
     * @param alias      certificate alias
     * @param certBytes  certificate bytes
     * @param password   password used to open the key store
     * @throws KeyStoreException failed to access the key store
     */
    void storeCertificate(String alias, byte[] certBytes, char[] password) throws KeyStoreException;

    /**
     * Adds certificates to the store.
     *
     * @param certs      id of certificate(s)
     * @param password   password used to open the key store
     */
    void storeCertificates(List<String> certs, char[] password) throws CertificateException;

    /**
     * Adds the certificate with the given alias to the store.
     *
     * @param alias      id of certificate(s)
     * @param password   password used to open the key store
     * @throws CertificateException  failed to parse the certificate
     */
    void storeCertificate(String alias, char[] password) throws CertificateException;

    /**
     * Gets the {@link KeyStore} containing the stored certificates.
     *
     * @param password   password used to open the key store
     * @return the key store
     */
    KeyStore getKeyStore(char[] password);

    /**
     * Resets the key store.
     *
     * @param password   password used to open the key store
     */
    void resetKeyStore(char[] password);

    /**
     * Retrieves the count of certificates in store.
     *
     * @return int count of certificates
     */
    int size();
}
