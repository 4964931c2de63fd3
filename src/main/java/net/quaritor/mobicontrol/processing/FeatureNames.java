/*
 * Holds the string keys that identify device features. PolicyException carries one of them, and
 * UnsupportedFeatureNotifier looks it up to pick a localized name. Every constant declared here
 * has an entry in that notifier's resource map.
 */
package net.quaritor.mobicontrol.processing;

/**
 * Feature definitions.
 */
@SuppressWarnings("PMD")
public final class FeatureNames {

    /**
     * The private constructor keeps the class from being instantiated, so it is used only for its
     * constants.
     */
    private FeatureNames() {
    }

    /**
     * Values are compared as exact HashMap keys, so their mixed casing matters: a PolicyException
     * raised with "webclips" instead of "Webclips" would miss the lookup and show the raw key.
     */
    public static final String TC = "TC";
    public static final String WEBCLIPS = "Webclips";
    /**
     * "wipeeas" and "wipe" below are separate keys, because the lookup compares whole strings and
     * never matches on a prefix.
     */
    public static final String WIPE_EAS = "wipeeas";
    public static final String AUDIT_LOG = "auditlog";
    public static final String BROWSER = "Browser";
    public static final String DEFINITION = "definition";
    public static final String WIPE = "wipe";
    public static final String KNOX_INTEGRITY_SERVICE = "knox_integrity_service";
    public static final String KNOX_CERT_POLICY = "KnoxCertPolicy";
    public static final String KNOX_CERT_REVOCATION = "KnoxCertRevocation";
    public static final String CONTAINER_PASSWORD = "ContainerPassword";
    public static final String VPN_LINK = "VpnLink";
    public static final String LOCKSCREEN_STRING = "LockscreenString";
    public static final String MDM_LOG = "MdmLog";
    public static final String SCAN = "scan";
    public static final String TIMESYNC = "timesync";
    public static final String WEB_BOOKMARK = "WebBookmark";
    public static final String ANTIVIRUS_PROTECTION = "AntivirusProtection";
    public static final String APN = "apn";
    public static final String APP_CONTROL = "appcontrol";
    public static final String AUTH = "auth";
    public static final String CALL_POLICY = "callpolicy";
    public static final String DEVICE_FEATURE = "DeviceFeature";
    public static final String EAS = "eas";
    public static final String ENCRYPTION = "Encryption";
    public static final String ENCRYPTION_EXTERNAL = "EncryptionExternal";
    public static final String ENCRYPTION_INTERNAL = "EncryptionInternal";
    public static final String EXCHANGE_EMAIL = "ExchangeEmail";
    public static final String FIREWALL = "Firewall";
    public static final String IMAP_POP3 = "ImapPop3";
    public static final String KNOX_PASSWORD = "KnoxPassword";
    public static final String KNOX_SSO = "KnoxSSO";
    public static final String KNOX_VPN_LINK = "KnoxVpnLink";
    public static final String LOCKDOWN = "lockdown";
    public static final String NITRODESK_EXCHANGE = "NitrodeskExchange";
    public static final String SE_ANDROID = "SEAndroid";
    public static final String VPN = "vpn";
    public static final String WEB_FILTER = "WebFilter";
    public static final String WIFI_AP = "WifiAp";
    public static final String CALL_RESTRICTION = "CallRestriction";
    public static final String GEOFENCE = "geofence";
    public static final String START_CONNECTION_DETECT = "startconnectiondetect";
    /**
     * A new constant also needs a put in UnsupportedFeatureNotifier, or notifications for it show
     * the bare value instead of a localized name.
     */
    public static final String PHONE_LIMITS = "PhoneLimits";
}
