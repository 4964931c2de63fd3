/*
 * Persists certificates waiting for installation in a settings section as a 1-based list. A Count
 * value holds the number of entries, and Cert keys indexed 1 to Count each hold one entry. An
 * entry is its fields joined with the separator, encoded as UTF-8 and then passed through
 * StringUtils.encodeBytes, and parsePendingCert reverses this into a PendingCertificate. Removal
 * fills the gap by moving later entries down one index. hasPendingCerts reads a key in the Info
 * section, not the count.
 */
package net.quaritor.mobicontrol.certificate;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Manages pending certificate storage.
 */
@Singleton
public class PendingCertificateStore {

    /**
     * Install type values; SILENT is also what an entry without an install type field parses to.
     */
    public static final String SILENT = "silent";

    public static final String UI = "ui";

    /**
     * Fields are split on this char when read back, so no stored field value may contain it
     * without producing extra fields.
     */
    public static final char SEPARATOR = '|';

    public static final String UTF8_CHARSET = "UTF-8";

    public static final int ACTION_NONE = 0;

    public static final int ACTION_INSTALL = 1;

    public static final int ACTION_REMOVE = 2;

    public static final int ACTION_UPDATE = 3;

    public static final int ACTION_QUERY = 4;

    @Legacy
    static final String PENDING_CERTS_STORAGE = "PendingCerts";

    /**
     * Number of stored entries; an absent value reads as 0.
     */
    @Legacy
    static final SettingsKey COUNT_KEY =
            SettingsKey.forNameAndKey(PENDING_CERTS_STORAGE, "Count");

    @Legacy
    static final SettingsKey CERT_KEY =
            SettingsKey.forNameAndKey(PENDING_CERTS_STORAGE, "Cert");

    /**
     * Lives in the Info section, outside PENDING_CERTS_STORAGE, so removeSection in
     * clearPendingCerts leaves it in place.
     */
    @Legacy
    static final SettingsKey CERT_ID_KEY = SettingsKey.forNameAndKey("Info", "CId");

    /**
     * Field slots: 0 issuer, 1 serial, 2 certificate, 3 type, 4 password, 5 alias, then 6 key, 7
     * chain and 8 install type; an entry with only five fields parses with a null alias.
     */
    private static final int FIELD_COUNT_LEGACY = 5;

    // Private key and cert chain
    private static final int FIELD_PRIVATE_KEY = 6;

    private static final int FIELD_CHAIN = 7;

    // Cert installation type
    private static final int FIELD_INSTALL_TYPE = 8;

    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\|");

    private final SettingsStorage storage;

    private final Logger logger;

    /**
     * Constructor.
     *
     * @param storage storage
     * @param logger  logger
     */
    @Inject
    public PendingCertificateStore(final SettingsStorage storage, final Logger logger) {
        Preconditions2.checkNotNull(storage, "storage parameter can't be null.");
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");

        this.storage = storage;
        this.logger = logger;
    }

    /**
     * Checks whether pending certificates exist.
     *
     * @return {@code true} if any pending certificates exist or {@code false} otherwise.
     */
    public boolean hasPendingCerts() {
        // True when the Info CId value is non-empty; Count and the entries are not consulted.
        String serTemp = storage.getValue(CERT_ID_KEY).getString().orNull();
        return !TextUtils.isEmpty(serTemp);
    }

    /**
     * Adds pending certificate.
     *
     * @param issuerDn        issuer DN
     * @param serialNumber    serial number
     * @param certificate     certificate
     * @param certificateType certificate type
     * @param keyPassword     key password
     * @param alias           alias
     * @param privateKeyData  private key
     * @param chainData       cert cain
     * @param installType     cert install type
     */
    public void addPendingCert(final String issuerDn, final String serialNumber, final byte[] certificate, final String certificateType, final String keyPassword, final String alias,
                               final @Nullable byte[] privateKeyData, final @Nullable byte[] chainData, final String installType) {
        // An existing entry for the same issuer and serial is removed first, so the new one is
        // appended at the end instead of being added a second time.
        if (findPendingCert(issuerDn, serialNumber) != null) {
            removePendingCert(issuerDn, serialNumber);
        }

        // The new index is Count plus one, so with two entries stored the new one goes to Cert
        // index 3.
        final int count = storage.getValue(COUNT_KEY).getInteger().or(0) + 1;

        final String encodedCertificate = StringUtils.encodeBytes(certificate);

        final StringBuilder sb = new StringBuilder();
        // A null key or chain becomes an empty field, and a null string such as keyPassword is
        // appended as the text null, so every new entry has nine slots.
        sb.append(issuerDn).append(SEPARATOR).append(serialNumber).append(SEPARATOR).append(encodedCertificate)
                .append(SEPARATOR).append(certificateType).append(SEPARATOR).append(keyPassword).append(SEPARATOR).append(alias).append(SEPARATOR)
                .append(privateKeyData != null ? StringUtils.encodeBytes(privateKeyData) : "").append(SEPARATOR)
                .append(chainData != null ? StringUtils.encodeBytes(chainData) : "").append(SEPARATOR).append(installType);

        try {
            // The entry is written before Count is raised, so Count never points past a written
            // entry.
            final String encodedString = StringUtils.encodeBytes(sb.toString().getBytes(UTF8_CHARSET));
            storage.putValue(CERT_KEY.withIndex(count), SettingsValue.fromString(encodedString));
            storage.putValue(COUNT_KEY, SettingsValue.fromInt(count));
        } catch (final UnsupportedEncodingException e) {
            logger.error("UTF-8 is not supported. That's strange", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Searches for pending certificate.
     *
     * @param issuerDn     issuer DN
     * @param serialNumber serial number
     * @return {@code PendingCertificate} for DN and serial, or {@code null}
     */
    public PendingCertificate findPendingCert(final String issuerDn, final String serialNumber) {
        // Parses every stored entry through listPendingCerts and returns the first whose issuer
        // and serial are exactly equal to the arguments.
        for (final PendingCertificate pendingCert : listPendingCerts()) {
            if (pendingCert.matches(issuerDn, serialNumber)) {
                return pendingCert;
            }
        }

        return null;
    }

    /**
     * Removes pending certificate.
     *
     * @param issuerDn     issuer DN
     * @param serialNumber serial number
     */
    public synchronized void removePendingCert(final String issuerDn, final String serialNumber) {
        // Scans indexes 1 to Count, skips indexes with no value and removes only the first
        // matching entry.
        final int count = storage.getValue(COUNT_KEY).getInteger().or(0);
        for (int i = 1; i <= count; ++i) {

            final String encodedString = storage.getValue(CERT_KEY.withIndex(i)).getString().orNull();

            if (encodedString != null) {
                try {

                    // An encoded value that cannot be decoded becomes an empty string before
                    // splitting.
                    final String decodedString = new String(StringUtils.decodeBytes(encodedString).or(new byte[0]), UTF8_CHARSET);

                    final String[] fields = SEPARATOR_PATTERN.split(decodedString);

                    if (matchesEntry(fields, issuerDn, serialNumber)) {
                        storage.removeValue(CERT_KEY.withIndex(i));
                        // Count is lowered before the shift; for example, removing index 2 of 4
                        // deletes Cert 2, sets Count to 3, then moves 3 to 2 and 4 to 3.
                        storage.putValue(COUNT_KEY, SettingsValue.fromInt(count - 1));

                        shiftPendingCerts(i, count);

                        logger.debugFormat("Pending CERT with alias '%s-%s' removed!", issuerDn, serialNumber);
                        break;
                    }

                } catch (final UnsupportedEncodingException e) {
                    logger.error("[PendingCertificateStore][removePendingCertificate] We don't support UTF8???", e);
                }
            }
        }
    }

    private void shiftPendingCerts(final int index, final int count) {
        // Each later entry is read, removed and written one index lower, in ascending order so no
        // entry is overwritten before it is moved.
        for (int i = index + 1; i <= count; ++i) {
            // move one entry up
            final SettingsValue value = storage.getValue(CERT_KEY.withIndex(i));
            storage.removeValue(CERT_KEY.withIndex(i));
            storage.putValue(CERT_KEY.withIndex(i - 1), value);
        }
    }

    private static boolean matchesEntry(final String[] fields, final String issuerDn, final String serialNumber) {
        final String issuer = fields[0];

        // The right-hand alternative compares only the serial, so any entry whose serial equals
        // serialNumber matches whatever its issuer, and the issuer test on the left never changes
        // the outcome.
        return (!CertificateUtils.isEmptyDn(issuerDn) && issuerDn.equals(issuer)
                && serialNumber.equals(fields[1])) || serialNumber.equals(fields[1]);
    }

    /**
     * Removes all pending certificates.
     */
    public synchronized void clearPendingCerts() {
        // Removes the whole pending section, Count included, so later reads see a count of 0.
        storage.removeSection(PENDING_CERTS_STORAGE);
    }

    /**
     * Gets list of pending certificates.
     *
     * @return list of {@code PendingCertificate}
     */
    public synchronized List<PendingCertificate> listPendingCerts() {
        final int count = storage.getValue(COUNT_KEY).getInteger().or(0);

        final List<PendingCertificate> pendingCerts = new ArrayList<>();

        // Indexes with no stored value are skipped, so the list can be shorter than Count.
        for (int i = 1; i <= count; ++i) {

            final String encodedString = storage.getValue(CERT_KEY.withIndex(i)).getString().orNull();
            final PendingCertificate pendingCertificate = parsePendingCert(encodedString);

            if (pendingCertificate != null) {
                pendingCerts.add(pendingCertificate);
            }
        }

        return pendingCerts;
    }

    private PendingCertificate parsePendingCert(final String encodedString) {
        if (encodedString == null) {
            return null;
        }

        try {

            // Pattern.split drops trailing empty fields, so an entry ending in empty slots reads
            // as shorter. Missing slots fall back: alias is null with fewer than six fields,
            // password is empty with fewer than five, and install type is silent with fewer than
            // nine.
            final String decodedString = new String(StringUtils.decodeBytes(encodedString).or(new byte[0]), UTF8_CHARSET);

            final String[] fields = SEPARATOR_PATTERN.split(decodedString);
            final int length = fields.length;
            final byte[] privateKeyData = decodeField(fields, FIELD_PRIVATE_KEY);
            final byte[] chainData = decodeField(fields, FIELD_CHAIN);
            final byte[] certificateData = decodeField(fields, 2);
            final String alias = (length > FIELD_COUNT_LEGACY) ? fields[5] : null;
            final String password = (length > 4) ? fields[4] : "";
            final String installType = (length > FIELD_INSTALL_TYPE) ? fields[FIELD_INSTALL_TYPE] : SILENT;

            // fields[1] and fields[3] are read without a length check, so an entry must have at
            // least four fields.
            return new PendingCertificate(fields[0], fields[1], certificateData, fields[3], password, privateKeyData, chainData, alias, installType);

        } catch (final UnsupportedEncodingException e) {
            logger.error("UTF-8 is not supported. That's strange", e);
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decodeField(final String[] fields, final int slot) {
        // A slot past the end passes null to decodeBytes; when no bytes come back the fallback is
        // an empty array, so this method does not return null.
        final String data = fields.length > slot ? fields[slot] : null;
        return StringUtils.decodeBytes(data).or(new byte[0]);
    }
}
