/*
 * Reads indexed Wi-Fi entries from the "Wifi" section of a SettingsStorage and turns each one into
 * WifiSettings through WifiSettingsBuilder. Each entry field uses a fixed key name combined with
 * the entry index, while the count and the remove flag are read without an index. A list of saved
 * SSIDs is written and read under its own separate key, so clear removes it explicitly as well as
 * the section. getCount returns the stored Count value, defaulting to 0, and loadSettings does not
 * check its index against it.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

public class WifiConfigStore {


    private static final String ANON_IDENTITY_NAME = "AnonIdentity";
    private static final String SAVED_SSID_LIST_KEY = "WifiConfig.savedSSIDList";

    /**
     * Bit values for the stored protocol mask; they equal the flag values of the matching
     * EapMethod constants.
     */
    private static final int TLS_FLAG = 0x1;
    private static final int TTLS_FLAG = 0x2;
    private static final int LEAP_FLAG = 0x4;
    private static final int PEAP_FLAG = 0x8;
    private static final int FAST_FLAG = 0x10;

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final String WIFI_GROUP_NAME = "Wifi";

    private static final String SSID_NAME = "SSID";
    private static final String PASSWORD_NAME = "PW";
    private static final String SECURITY_NAME = "M";
    private static final String PROTOCOL_NAME = "PT";
    private static final String PHASE2_NAME = "IDM";
    private static final String USERNAME_NAME = "UN";
    private static final String COUNT_NAME = "Count";
    private static final String USER_CERT_ISSUER_NAME = "UserCertIssuer";
    private static final String USER_CERT_SERIAL_NAME = "UserCertSn";
    private static final String CA_CERT_ISSUER_NAME = "CaCertIssuer";
    private static final String CA_CERT_SERIAL_NAME = "CaCertSn";
    private static final String REMOVE_NAME = "Remove";

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey COUNT_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, COUNT_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey SSID_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, SSID_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey SECURITY_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, SECURITY_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey PASSWORD_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, PASSWORD_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey REMOVE_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, REMOVE_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey PROTOCOL_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, PROTOCOL_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey ANON_IDENTITY_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, ANON_IDENTITY_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey USER_CERT_ISSUER_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, USER_CERT_ISSUER_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey USER_CERT_SERIAL_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, USER_CERT_SERIAL_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey CA_CERT_ISSUER_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, CA_CERT_ISSUER_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey CA_CERT_SERIAL_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, CA_CERT_SERIAL_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey PHASE2_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, PHASE2_NAME);

    @SuppressWarnings("checkstyle:visibilitymodifier")
    @Legacy
    static final SettingsKey USERNAME_KEY = SettingsKey.forNameAndKey(WIFI_GROUP_NAME, USERNAME_NAME);

    private final SettingsStorage storage;

    @Inject
    public WifiConfigStore(@NotNull final SettingsStorage storage) {
        // Fails at construction, rather than on the first read, when no storage is supplied.
        Preconditions2.checkNotNull(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    public int getCount() {
        // Returns 0 when getInteger yields no value for the Count key.
        return storage.getValue(COUNT_KEY)
                .getInteger()
                .or(0);
    }

    /**
     * Decodes one entry's stored protocol bit mask, testing flags from highest to lowest so the
     * highest set bit wins, the same order EapMethod.fromMode uses. Example: a stored 0x0A has
     * PEAP (8) and TTLS (2) set and yields PEAP. A missing value, 0 or any negative number yields
     * NONE because of the protocol > 0 test.
     */
    private EapMethod readEapMethod(final int index) {
        final int protocol = storage.getValue(PROTOCOL_KEY.withIndex(index))
                .getInteger()
                .or(0);
        if (protocol > 0) {
            if ((protocol & FAST_FLAG) != 0) {
                return EapMethod.FAST;
            }
            if ((protocol & PEAP_FLAG) != 0) {
                return EapMethod.PEAP;
            }
            if ((protocol & LEAP_FLAG) != 0) {
                return EapMethod.LEAP;
            }
            if ((protocol & TTLS_FLAG) != 0) {
                return EapMethod.TTLS;
            }
            if ((protocol & TLS_FLAG) != 0) {
                return EapMethod.TLS;
            }
        }
        return EapMethod.NONE;
    }

    public WifiSettings loadSettings(final int index) {
        final WifiSettingsBuilder builder = new WifiSettingsBuilder();
        // The SSID value is read twice, once as the network name and once as the SSID, so both
        // builder fields hold the same string; missing strings become null. When no phase-two code
        // is stored, the default is NONE's own code, which byCode maps back to NONE.
        builder.setNetworkName(storage.getValue(SSID_KEY.withIndex(index)).getString().orNull())
                .setSsid(storage.getValue(SSID_KEY.withIndex(index)).getString().orNull())
                .setSecurity(SecurityMode.byMode(storage.getValue(SECURITY_KEY.withIndex(index)).getInteger().or(0)))
                .setPhase2Auth(Phase2Auth.byCode(storage.getValue(PHASE2_KEY.withIndex(index)).getInteger().or(Phase2Auth.NONE.getCode())))
                .setIdentity(storage.getValue(USERNAME_KEY.withIndex(index)).getString().orNull())
                .setPassword(storage.getValue(PASSWORD_KEY.withIndex(index)).getString().orNull())
                .setUserCertIssuer(storage.getValue(USER_CERT_ISSUER_KEY.withIndex(index)).getString().orNull())
                .setCaCertIssuer(storage.getValue(CA_CERT_ISSUER_KEY.withIndex(index)).getString().orNull())
                .setAnonymousIdentity(storage.getValue(ANON_IDENTITY_KEY.withIndex(index)).getString().orNull());

        // Set after the chained setters; build later requires it not to be NONE when the security
        // mode is EAP.
        builder.setEapMethod(readEapMethod(index));

        // A missing serial reaches the builder as null.
        final String userCertSerial = storage.getValue(USER_CERT_SERIAL_KEY.withIndex(index)).getString().orNull();
        if (userCertSerial == null) {
            builder.setUserCertSerial(null);
        } else {
            builder.setUserCertSerial(userCertSerial);
        }

        final String caCertSerial = storage.getValue(CA_CERT_SERIAL_KEY.withIndex(index)).getString().orNull();
        if (caCertSerial == null) {
            builder.setCaCertSerial(null);
        } else {
            builder.setCaCertSerial(caCertSerial);
        }

        // build throws if the security mode is EAP and the protocol mask decoded to NONE.
        return builder.build();
    }

    public void clear() {
        // The saved-SSID list sits under a separate parsed key and is removed explicitly on the
        // next line.
        storage.removeSection(WIFI_GROUP_NAME);
        storage.removeValue(SettingsKey.parse(SAVED_SSID_LIST_KEY));
    }

    public boolean isRemoveSet() {
        // Read without an index; any nonzero integer counts as set, and a missing value counts as
        // not set.
        return storage.getValue(REMOVE_KEY).getInteger().or(0) != 0;
    }

    public void saveSsidList(final List<String> ssidList) {
        // A null or empty list is stored as an empty string rather than as an empty array.
        if (ssidList == null || ssidList.isEmpty()) {
            storage.putValue(SettingsKey.parse(SAVED_SSID_LIST_KEY),
                    SettingsValue.fromString(""));
        } else {
            // Converted to an array so SettingsValue.fromObject receives a String[], the type
            // getSavedSsidList asks for.
            final String[] ssids = ssidList.toArray(new String[ssidList.size()]);
            storage.putValue(SettingsKey.parse(SAVED_SSID_LIST_KEY), SettingsValue.fromObject(ssids));
        }
    }

    public List<String> getSavedSsidList() {
        // When no String[] can be obtained the method returns an empty list. Arrays.asList gives a
        // fixed-size list backed by the array, so callers cannot add or remove items.
        final String[] ssids = storage.getValue(SettingsKey.parse(SAVED_SSID_LIST_KEY))
                .getAs(String[].class)
                .orNull();
        return ssids == null ? Collections.<String>emptyList() : Arrays.asList(ssids);
    }
}
