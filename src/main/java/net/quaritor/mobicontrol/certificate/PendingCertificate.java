/*
 * Value object for one certificate waiting to be installed, as read back from the pending store.
 * Issuer DN and serial identify it, and it carries the certificate bytes, type, key password,
 * optional private key and chain, alias and install type. Byte arrays pass through ByteUtils.copy
 * in the constructor and in each getter. equals and hashCode use only issuer, serial, certificate
 * bytes, type and password, so alias, key, chain and install type do not affect them.
 */
package net.quaritor.mobicontrol.certificate;

import java.util.Arrays;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.util.ByteUtils;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Pending certificate.
 */
public final class PendingCertificate {
    private final String issuerDn;

    private final String serialNumber;

    private final byte[] certificateData;

    private final String certificateType;

    private final String keyPassword;

    private final byte[] privateKeyData;

    private final byte[] chainData;

    private final String alias;

    private final String installType;

    @Legacy
    /* package */ PendingCertificate(
            final String issuerDn,
            final String serialNumber,
            final byte[] certificateData,
            final String certificateType,
            final String keyPassword,
            final byte[] privateKeyData,
            final byte[] chainData,
            final String alias,
            final String installType) {
        // Only the first four arguments are checked against null; password, key, chain, alias and
        // install type may be null.
        Preconditions2.checkNotNull(issuerDn, "issuerDn should not be null");
        Preconditions2.checkNotNull(serialNumber, "serialNumber should not be null");
        Preconditions2.checkNotNull(certificateData, "certificate should not be null");
        Preconditions2.checkNotNull(certificateType, "certificateType should not be null");

        this.issuerDn = issuerDn;
        this.serialNumber = serialNumber;
        this.certificateData = ByteUtils.copy(certificateData);
        this.certificateType = certificateType;
        this.keyPassword = keyPassword;
        this.privateKeyData = ByteUtils.copy(privateKeyData);
        this.chainData = ByteUtils.copy(chainData);
        this.alias = alias;
        this.installType = installType;
    }

    /**
     * Returns issuer DN.
     *
     * @return issuerDn issuer DN
     */
    public String getIssuerDn() {
        return issuerDn;
    }

    /**
     * Returns serial number.
     *
     * @return serialNumber serial number
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns certificate data.
     *
     * @return certificate bytes
     */
    public byte[] getCertificateData() {
        return ByteUtils.copy(certificateData);
    }

    /**
     * Returns certificate type.
     *
     * @return certificate type
     */
    public String getCertificateType() {
        return certificateType;
    }

    /**
     * Returns key password.
     *
     * @return keyPassword key password
     */
    public String getKeyPassword() {
        return keyPassword;
    }

    /**
     * Checks whether this {@code PendingCertificate} matches issuer DN and serial number.
     *
     * @param issuerDn     issuer DN
     * @param serialNumber serial number
     * @return {@code true} if this {@code} PendingCertificate matches parameters
     */
    public boolean matches(final String issuerDn, final String serialNumber) {
        // Exact, case-sensitive comparison of both values; a null argument throws
        // NullPointerException because equals is called on it.
        return issuerDn.equals(this.issuerDn) && serialNumber.equals(this.serialNumber);
    }

    @Override
    public boolean equals(final Object o) {
        // result starts true so that the same instance compares equal at once. The else-if chain
        // stops at the first differing field, and a null field equals only a null field.
        boolean result = true;

        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                final PendingCertificate that = (PendingCertificate) o;

                if (!Arrays.equals(certificateData, that.certificateData)) {
                    result = false;
                } else if (certificateType != null ? !certificateType.equals(that.certificateType) : that.certificateType != null) {
                    result = false;
                } else if (issuerDn != null ? !issuerDn.equals(that.issuerDn) : that.issuerDn != null) {
                    result = false;
                } else if (keyPassword != null ? !keyPassword.equals(that.keyPassword) : that.keyPassword != null) {
                    result = false;
                } else if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null) {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, with array contents rather than identity, so equal
        // objects get equal hashes.
        int arrayHash = certificateData != null ? Arrays.hashCode(certificateData) : 0;

        int result = issuerDn != null ? issuerDn.hashCode() : 0;
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + arrayHash;
        result = 31 * result + (certificateType != null ? certificateType.hashCode() : 0);
        result = 31 * result + (keyPassword != null ? keyPassword.hashCode() : 0);
        return result;
    }

    public byte[] getChainData() {
        return ByteUtils.copy(chainData);
    }

    public byte[] getPrivateKeyData() {
        return ByteUtils.copy(privateKeyData);
    }

    public String getAlias() {
        return alias;
    }

    public boolean hasChain() {
        // A null chain and a zero-length chain both count as no chain; the store decodes an empty
        // chain field to an empty array, which gives false here.
        return this.chainData != null && this.chainData.length > 0;
    }

    public String getInstallType() {
        return this.installType;
    }

    public boolean isInteractive() {
        // Only an install type equal to silent, ignoring case, is non-interactive; null, ui or any
        // other value gives true.
        return !PendingCertificateStore.SILENT.equalsIgnoreCase(this.installType);
    }
}
