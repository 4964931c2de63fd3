package net.quaritor.mobicontrol.certificate;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.quaritor.mobicontrol.annotation.Legacy;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CertificateMetadata {
    static final String SEPARATOR = "@@";
    private static final String NULL_CHAR = "\\u0000";
    @Legacy
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    private String alias;
    private final String serialNumber;
    private final String subjectDn;
    private final String issuerDn;
    private final Date notBefore;
    private final Date notAfter;
    private final CertificateOrigin origin;

    public CertificateMetadata(final String alias, final X509Certificate x509Certificate, final CertificateOrigin origin) {
        this(alias, x509Certificate.getSerialNumber(),
                x509Certificate.getSubjectDN().getName(),
                x509Certificate.getIssuerDN().getName(),
                (Date) x509Certificate.getNotBefore().clone(),
                (Date) x509Certificate.getNotAfter().clone(),
                origin);
    }

    public CertificateMetadata(final String alias, final BigInteger serialNumber, final String subjectDn, final String issuerDn, final Date notBefore, final Date notAfter, final CertificateOrigin origin) {
        this.alias = alias;
        this.serialNumber = CertificateUtils.serialToString(serialNumber);
        this.subjectDn = subjectDn;
        this.issuerDn = issuerDn;
        this.notBefore = (Date) notBefore.clone();
        this.notAfter = (Date) notAfter.clone();
        this.origin = origin;
    }

    public CertificateMetadata(final String alias, final String serialNumber, final String subjectDn, final String issuerDn, final Date notBefore, final Date notAfter, final CertificateOrigin origin) {
        this.alias = alias;
        this.serialNumber = serialNumber;
        this.subjectDn = subjectDn;
        this.issuerDn = issuerDn;
        this.notBefore = (Date) notBefore.clone();
        this.notAfter = (Date) notAfter.clone();
        this.origin = origin;
    }

    public String getAlias() {
        return alias;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public String getIssuerDn() {
        return issuerDn;
    }

    public Date getNotBefore() {
        return (Date) notBefore.clone();
    }

    public Date getNotAfter() {
        return (Date) notAfter.clone();
    }

    public CertificateOrigin getOrigin() {
        return origin;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                CertificateMetadata that = (CertificateMetadata) o;
                if (serialNumber == null && that.serialNumber == null) {
                    result = CertificateUtils.isSameAliasSet(CertificateUtils.getCommonName(issuerDn), CertificateUtils.getCommonName(that.issuerDn));
                } else if (serialNumber != null) {
                    result = (serialNumber.equals(that.serialNumber)) && CertificateUtils.isSameAliasSet(CertificateUtils.getCommonName(issuerDn), CertificateUtils.getCommonName(that.issuerDn));
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result;
        result = serialNumber != null ? serialNumber.hashCode() : 0;
        result = 31 * result + (issuerDn != null ? issuerDn.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CertificateMetadata{" +
                "alias='" + alias + '\'' +
                ", serialNumber=" + serialNumber +
                ", subjectDN='" + subjectDn + '\'' +
                ", issuerDN='" + issuerDn + '\'' +
                ", notBefore=" + notBefore +
                ", notAfter=" + notAfter +
                ", origin=" + origin +
                '}';
    }

    public String toStorageString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getSubjectDn().replaceAll(NULL_CHAR, ""))
                .append(SEPARATOR)
                .append(getSerialNumber().toUpperCase()).append(SEPARATOR)
                .append(getIssuerDn())
                .append(SEPARATOR)
                .append(DATE_FORMAT.print(new DateTime(getNotBefore())))
                .append(SEPARATOR)
                .append(DATE_FORMAT.print(new DateTime(getNotAfter())));
        return sb.toString();
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }
}
