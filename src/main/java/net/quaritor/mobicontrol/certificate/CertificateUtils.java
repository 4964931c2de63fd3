/*
 * Static helpers for certificates. They split distinguished names into sorted attribute values,
 * turn serial numbers into hex, build alphanumeric ids, and decode raw bytes first as an X.509
 * certificate and then as a PKCS#12 key store. parseMetadata combines decoding with id building to
 * produce managed metadata, while detectType and isValidCertificate run the same decoders and keep
 * only whether they succeeded. Further helpers compare issuer CN sets and distinguished names.
 * Decoding failures are logged and come back as null or false, except in parseX509, which throws
 * SecurityException.
 */
package net.quaritor.mobicontrol.certificate;

import javax.security.auth.x500.X500Principal;

import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CertificateUtils {
    public static final String COMMON_NAME = "CN";
    public static final String CACERT_PREFIX = "CACERT_";
    public static final String X509_TYPE = "X.509";
    public static final String PKCS12_TYPE = "PKCS12";
    public static final String CERT_TYPE = "CERT";
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    private static final Pattern EQUALS_PATTERN = Pattern.compile("=");
    private static final Pattern ISSUER_PATTERN = Pattern.compile("C=|O=");
    private static final Pattern NON_ALPHANUMERIC_PATTERN =Pattern.compile("[^A-Za-z0-9]");


    private CertificateUtils() {
        //constructor
    }

    public static String getCommonName(final String dn) {
        return getAttributeValues(dn, COMMON_NAME);
    }

    /**
     * Get sorted comma delimited sting with attribute values.
     *
     * @param dn DER encoded attributes
     * @param attributeName Name of the attribute which value(s)should be retrieved
     * @return a String representing a sorted comma delimited list of attribute values.
     */
    public static String getAttributeValues(final String dn, final String attributeName) {
        final List<String> result = new ArrayList<String>();
        // For example, "CN=b, O=x, CN=a" splits into "CN=b", " O=x" and " CN=a". Trimming the name
        // matches both CN parts, giving "a,b" after sorting.
        final String[] values = COMMA_PATTERN.split(dn);
        for (final String value : values) {
            final String[] valueParts = EQUALS_PATTERN.split(value);
            if (attributeName.equals(valueParts[0].trim())) {
                // Only the attribute name is trimmed; the value keeps any spaces that follow the
                // equals sign.
                result.add(valueParts[1]);
            }
        }
        // Sorting makes the result independent of attribute order, so names that list the same CNs
        // in a different order produce the same string.
        Collections.sort(result);
        final StringBuilder sb = new StringBuilder();
        for (final String val : result) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(val);
        }
        return sb.toString();
    }

    public static String serialToString(final BigInteger serialNumber) {
        // toByteArray gives two's complement bytes and adds a leading zero byte when the top bit
        // is set; serial 128 encodes as 0x00 0x80.
        return StringUtils.toHexString(serialNumber.toByteArray());
    }

    // return the SHA1 digest for "s"
    public static byte[] sha1(final byte[] s) throws NoSuchAlgorithmException {
        final MessageDigest algorithm = MessageDigest.getInstance("SHA-1");
        algorithm.update(s);
        return algorithm.digest();
    }

    public static String getCertificateId(final X509Certificate certificate) {
        final String cn = CertificateUtils.getCommonName(certificate.getSubjectDN().getName());
        final String sn = CertificateUtils.serialToString(certificate.getSerialNumber());
        return buildId(cn, sn);
    }

    public static String buildId(@NotNull String subjectCn, @NotNull String serialNumber) {
        // The two parts are joined first and punctuation is removed afterwards, so CN "a.b" with
        // serial "01" gives "ab01".
        return NON_ALPHANUMERIC_PATTERN.matcher(subjectCn + serialNumber).replaceAll("");
    }

    public static Certificate decodeCertificate(byte[] certificateBytes, String certificatePassword) {

        final ByteArrayInputStream bais = new ByteArrayInputStream(certificateBytes);
        Certificate certREAL = null;
        try {
            // On a new stream, reset returns to offset zero, because the mark starts there.
            bais.reset();
            certREAL = CertificateFactory.getInstance(X509_TYPE).generateCertificate(bais);
        } catch (CertificateException e) {
            Log.e("soti", String.format("\tFailed resolving CERT from factory, err=%s", e));
            certREAL = null;
        }

        if (certREAL == null) {
            // The stream is rewound because the failed X.509 attempt may have consumed bytes. The
            // PKCS#12 fallback then reads from the start using the password.
            bais.reset();
            certREAL = loadKeyStoreCertificate(certificatePassword, PKCS12_TYPE, bais);
        }


        return certREAL;
    }

    public static Optional<CertificateMetadata> parseMetadata(final byte[] data, final String password) {
        final Certificate cert = decodeCertificate(data, password);

        X509Certificate metaCert = null;
        if (cert != null && cert instanceof X509Certificate) {
            metaCert = (X509Certificate) cert;
            Log.i("soti", "CERT raw data determined to be X509 type");
        }

        // The alias is the id built from the subject CN and serial number, and the origin is
        // always MANAGED for parsed data.
        return metaCert == null ? Optional.<CertificateMetadata>absent() :
                Optional.of(new CertificateMetadata(getCertificateId(metaCert), metaCert, CertificateOrigin.MANAGED));
    }

    public static X509Certificate loadKeyStoreCertificate(final @NotNull String certificatePassword, @Nullable String type, final @NotNull ByteArrayInputStream input) {
        X509Certificate certREAL = null;
        try {
            if (type == null) {
                // A null type falls back to the platform's default key store type.
                type = KeyStore.getDefaultType();
            }

            KeyStore ks = null;
            ks = KeyStore.getInstance(type);

            ks.load(input, certificatePassword.toCharArray());
            Enumeration aliases = ks.aliases();
            // Only the first alias is read. An empty store makes nextElement throw
            // NoSuchElementException, which the catch below turns into a null return.
            String keyAlias = (String) aliases.nextElement();

            // A certificate of another type raises ClassCastException, which is also caught, so
            // the method returns null.
            certREAL = (X509Certificate) ks.getCertificate(keyAlias);

        } catch (Exception e) {
            // Every exception, including one caused by a wrong password, is logged and swallowed.
            // Callers must treat null as "not readable as this key store type".
            Log.e("soti", String.format("%nFailed resolving CERT from keyStore, err=%s", e));
        }

        return certREAL;
    }

    public static String detectType(final byte[] data, final String certificatePassword) {
        String result = CERT_TYPE;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);

        // Any data that does not open as PKCS#12 with this password is labelled CERT, including
        // unreadable data. Nothing here checks that the data is valid X.509.
        X509Certificate c = loadKeyStoreCertificate(certificatePassword, PKCS12_TYPE, bais);
        if (c != null) {

            result = PKCS12_TYPE;
        }

        return result;
    }


    public static boolean isValidCertificate(@NotNull final byte[] data) {
        boolean outcome = true;

        final ByteArrayInputStream bais = new ByteArrayInputStream(data);

        try {
            bais.reset();
            // The parsed certificate is discarded; the outcome depends only on whether parsing
            // threw.
            CertificateFactory.getInstance(X509_TYPE).generateCertificate(bais);
        } catch (Exception e) {
            Log.e("soti", String.format("CertificateFactory failure, err=%s", e));
            outcome = false;
        }


        return outcome;
    }

    public static boolean isSameAliasSet(final String aliases1, final String aliases2) {
        // Null and empty are treated alike: two empty inputs give true, and exactly one empty
        // input gives false.
        if (Strings.isNullOrEmpty(aliases1) && Strings.isNullOrEmpty(aliases2)) {
            return true;
        } else if (Strings.isNullOrEmpty(aliases1) || Strings.isNullOrEmpty(aliases2)) {
            return false;
        }

        // Order and duplicates are ignored, so "a,b" equals "b,a,a". Items are not trimmed, so "a,
        // b" differs from "a,b".
        Set<String> strings = new HashSet<String>(Arrays.asList(COMMA_PATTERN.split(aliases1)));
        Set<String> strings2 = new HashSet<String>(Arrays.asList(COMMA_PATTERN.split(aliases2)));
        return strings.equals(strings2);
    }


    public static boolean isCertificateAuthority(final X509Certificate certificate) {
        // getBasicConstraints returns -1 for a non-CA certificate and the path length constraint
        // otherwise.
        return certificate.getBasicConstraints() != -1;
    }


    /**
     * True for a null or blank distinguished name.
     */
    public static boolean isEmptyDn(final String dn) {
        return dn == null || dn.trim().length() == 0;
    }

    /**
     * Canonical RFC 2253 form of a distinguished name (lower case, no extra spaces). A name that
     * does not parse is returned trimmed.
     */
    public static String normalizeDn(final String dn) {
        if (isEmptyDn(dn)) {
            return dn;
        }
        try {
            // The canonical form lower-cases values and normalises spacing, so "CN=Foo, O=Bar" and
            // "cn=foo,o=bar" give the same string. A malformed name makes the constructor throw
            // IllegalArgumentException.
            return new X500Principal(dn).getName(X500Principal.CANONICAL);
        } catch (IllegalArgumentException e) {
            return dn.trim();
        }
    }

    /**
     * Two names are equal when their canonical forms match; empty names equal nothing.
     */
    public static boolean equalsDn(final String dn1, final String dn2) {
        if (isEmptyDn(dn1) || isEmptyDn(dn2)) {
            return false;
        }
        // The trimmed, case-insensitive match is tried first and needs no parsing. The canonical
        // comparison then catches names that differ only in spacing or attribute formatting.
        return dn1.trim().equalsIgnoreCase(dn2.trim()) || normalizeDn(dn1).equals(normalizeDn(dn2));
    }

    public static boolean hasIssuerFields(final String principal) {
        // True when "C=" or "O=" occurs anywhere in the string, for example "DC=example" through
        // its "C=".
        return ISSUER_PATTERN.matcher(principal).find();
    }

    /**
     * Parse X.509 certificate from the input binary data.
     *
     * @param inputData
     * @return X509Certificate instance.
     */
    public static X509Certificate parseX509(final byte[] inputData) {

        try {
            // Unlike the other decoders, a parse failure here comes out as an unchecked
            // SecurityException that wraps the cause.
            return (X509Certificate) CertificateFactory.getInstance(X509_TYPE).generateCertificate(new ByteArrayInputStream(inputData));
        } catch (final CertificateException e) {
            throw new SecurityException(e);
        }
    }


}
