/*
 * Applies VpnConfig profiles on devices through LGMDMManager by turning each config into an
 * LGMDMVpnProfile and adding, modifying, deleting or listing profiles for the device admin
 * component. setProfile first checks the type through getProfileType and isSupported. It then
 * looks the name up with findProfile, which enumerates every profile on each call, and either
 * creates a new profile or builds a fresh one and copies its fields onto the stored object. The
 * manager calls do not return outcomes here; results arrive later as VPN_CONFIGURATION_RESULT
 * broadcasts, which the receiver registered in the constructor logs and reports on the message
 * bus. Whether the device model is in authentecModels decides the IPsec templates and whether
 * certificate and IKE-id settings are used.
 */
package net.quaritor.mobicontrol.vpn;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMVpnProfile;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.DeviceInfo;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class LgVpnSettingsManager implements VpnProfileManager {

    /**
     * These strings are internal classifications produced by getProfileType; the profile sent to
     * the manager carries an integer type instead.
     */
    public static final String TYPE_PPTP = "PPTP";
    public static final String TYPE_L2TP = "L2TP";
    public static final String TYPE_L2TP_IPSEC_PSK = "L2TP_IPSEC_PSK";
    public static final String TYPE_L2TP_IPSEC_CRT = "L2TP_IPSEC_CRT";
    public static final String TYPE_IPSEC_EAP = "IPSEC_EAP";

    private static final String TAG = "LG_MDM_VPN";

    private static final Pattern EMAIL_PATTERN = Pattern.compile("[\\w\\-\\.]+@[\\w\\-\\.]+\\.[\\w]{2,}");
    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])");
    /**
     * Accepts only the full eight-group lowercase form, so "fe80:0:0:0:0:0:0:1" passes while the
     * compressed "fe80::1" and uppercase hex digits fail.
     */
    private static final Pattern IPV6_PATTERN = Pattern.compile("([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}");

    private static final Set<String> supportedTypes;
    /**
     * Compared by exact string against DeviceInfo.getModel(), so a model string that differs in
     * case or suffix is not counted.
     */
    private static final Set<String> authentecModels;

    private final Context context;
    private final LGMDMManager lgMdmManager;
    private final ComponentName deviceAdmin;
    private final MessageBus messageBus;
    private final CertificateDatabase certificateStorage;
    final Logger logger;

    static {
        supportedTypes = new HashSet<>();
        supportedTypes.add(TYPE_PPTP);
        supportedTypes.add(TYPE_L2TP);
        supportedTypes.add(TYPE_L2TP_IPSEC_PSK);
        supportedTypes.add(TYPE_L2TP_IPSEC_CRT);
        supportedTypes.add(TYPE_IPSEC_EAP);

        authentecModels = new HashSet<>();
        authentecModels.add("VS930");
        authentecModels.add("VS930 4G");
        authentecModels.add("VS950");
        authentecModels.add("VS950 4G");
    }

    /**
     * Logs a failure and reports it only when configResult is exactly "fail"; any other value is
     * logged as success, and a missing configResult throws NullPointerException at the equals
     * call.
     */
    private final BroadcastReceiver profileChangeReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(Context context, Intent intent) {
            if (intent.getAction().equals("com.lge.mdm.intent.action.VPN_CONFIGURATION_RESULT")) {
                String intentCommand = intent.getStringExtra("configCommand");
                String result = intent.getStringExtra("configResult");
                if (result.equals("fail")) {
                    String failReason = intent.getStringExtra("failReason");
                    // Failures reported from the broadcast go out at ERROR level, while exceptions
                    // caught in setProfile are sent at WARN.
                    reportError(context.getString(StringResourceIds.error_vpn_config, intentCommand, failReason));
                    logger.errorFormat(String.format("[%s] Command {%s} failed, reason=%s", TAG, intentCommand, failReason));
                } else {
                    logger.info(String.format("[%s] Command {%s} success", TAG, intentCommand));
                }
            }
        }
    };

    @Inject
    public LgVpnSettingsManager(LGMDMManager lgMdmManager,
                                @Admin ComponentName deviceAdmin,
                                Context context,
                                MessageBus messageBus,
                                CertificateDatabase certificateStorage,
                                Logger logger) {
        Assert.notNull(lgMdmManager, "lgMdmManager parameter can't be null.");
        Assert.notNull(deviceAdmin, "deviceAdmin parameter can't be null.");
        Assert.notNull(messageBus, "messageBus parameter can't be null.");
        Assert.notNull(certificateStorage, "certificateMetadataStorage parameter can't be null.");
        this.certificateStorage = certificateStorage;
        this.lgMdmManager = lgMdmManager;
        this.deviceAdmin = deviceAdmin;
        this.messageBus = messageBus;
        this.logger = logger;
        this.context = context;

        // Registered during construction, so results of commands issued from the first setProfile
        // or deleteProfile onward are caught.
        context.registerReceiver(profileChangeReceiver, new IntentFilter("com.lge.mdm.intent.action.VPN_CONFIGURATION_RESULT"));
    }

    @Override
    public boolean setProfile(@NotNull VpnConfig config) {
        // Stays false for unsupported configs, for failures, and for an update that changes
        // nothing.
        boolean result = false;
        String profileName = config.getProfileName();
        if (!isSupported(config)) {
            logger.warningFormat("[%s] VPN profile %s is not supported on this device", TAG, profileName);
        } else {
            // Names the manager call in progress for the error message; it switches to
            // "modifyProfile" only once an update is about to be attempted.
            String operation = "addProfile";
            try {
                LGMDMVpnProfile existingProfile = findProfile(profileName);
                if (existingProfile == null) {
                    result = createProfile(config);
                } else {
                    // Passing true skips buildProfile's lookup, which would otherwise return the
                    // stored profile itself instead of one built from the config.
                    LGMDMVpnProfile newProfile = buildProfile(config, true);
                    if (newProfile == null) {
                        logger.warningFormat("[%s] Failed setting profile {Unknown error in setting profile}", TAG);
                    } else {
                        operation = "modifyProfile";
                        // updateProfile returns false when the built profile equals the stored
                        // one, so reapplying an unchanged config logs a warning and returns false.
                        if (!updateProfile(profileName, existingProfile, newProfile)) {
                            logger.warningFormat("[%s] Failed updating Vpn profile %s", TAG, profileName);
                        } else {
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                String mgs = context.getString(StringResourceIds.error_vpn_config, operation, e.getMessage());
                messageBus.sendMessage(DsMessage.createLeveledBusMessage(mgs, EventType.DEVICE_ERROR, MessageLevel.WARN));
            }
        }
        return result;
    }

    @Override
    public void deleteProfile(String profileName) {
        LGMDMVpnProfile profile = findProfile(profileName);
        if (profile == null) {
            logger.errorFormat("[%s] Failed deleting VPN profile: %s [not found]", TAG, profileName);
        } else {
            lgMdmManager.deleteVpnProfile(deviceAdmin, profile);
            logger.infoFormat("[%s] Deleted VPN profile: %s", TAG, profileName);
        }
    }

    @Override
    public Collection<String> getProfileNames() {
        List<String> result = new LinkedList<>();
        List<LGMDMVpnProfile> profiles = lgMdmManager.enumVpnProfile(deviceAdmin);
        if (profiles != null && !profiles.isEmpty()) {
            for (LGMDMVpnProfile next : profiles) {
                result.add(next.name);
            }
        }
        return result;
    }

    private boolean isSupported(VpnConfig vpnSettings) {
        // Needs a non-null type from getProfileType, Ice Cream Sandwich or later, and a type in
        // supportedTypes.
        String type = getProfileType(vpnSettings);
        return type != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && supportedTypes.contains(type);
    }

    private boolean isAuthentecSupported() {
        return authentecModels.contains(DeviceInfo.getModel());
    }

    /**
     * Returning true means the add request was issued; the actual outcome only arrives later
     * through the result broadcast.
     */
    private boolean createProfile(VpnConfig vpnConfig) {
        boolean result = false;
        String profileName = vpnConfig.getProfileName();
        // The Assert also guarantees that buildProfile below, called without forceCreate, cannot
        // return an existing profile.
        Assert.isTrue(findProfile(profileName) == null, "No known matching profile must exist");
        LGMDMVpnProfile profile = buildProfile(vpnConfig, false);
        if (profile != null) {
            lgMdmManager.addVpnProfile(deviceAdmin, profile);
            logger.infoFormat("[%s] Created VPN profile: %s", TAG, profileName);
            result = true;
        }
        return result;
    }

    /**
     * Copies the new values onto the stored object instead of passing newProfile, so the object
     * given to modifyVpnProfile is the one the manager enumerated.
     */
    private boolean updateProfile(String profileName, LGMDMVpnProfile currentProfile, LGMDMVpnProfile newProfile) {
        boolean result = true;
        logger.debugFormat("[%s] Old Profile=%s, New Profile=%s", TAG, currentProfile, newProfile);
        Assert.notNull(newProfile, "newVpnProfile parameter can't be null.");
        Assert.notNull(currentProfile, "oldVpnProfile parameter can't be null.");

        // Equality is LGMDMVpnProfile.equals; when equal, nothing is sent and the method returns
        // false.
        if (!newProfile.equals(currentProfile)) {
            currentProfile.name = newProfile.name;
            currentProfile.type = newProfile.type;
            currentProfile.username = newProfile.username;
            currentProfile.password = newProfile.password;
            currentProfile.server = newProfile.server;

            // Certificate type 2 on a non-Authentec model falls back to the pre-shared key branch
            // below; newProfile.type is changed, but currentProfile.type was already copied above.
            if (!isAuthentecSupported() && newProfile.type != 0 && newProfile.type == 2) {
                newProfile.type = 1;
            }

            // profile types: 0 PPTP, 1 IPsec pre-shared key, 2 IPsec certificates, 5 IPsec CA certificate with IKE id
            switch (newProfile.type) {
                case 0:
                    currentProfile.mppe = newProfile.mppe;
                    break;
                case 1:
                    currentProfile.ipsecSecret = newProfile.ipsecSecret;
                    if (isAuthentecSupported()) {
                        currentProfile.template = LGMDMVpnProfile.TEMPLATES.IPSEC_PSK_TEMPLATE_V1;
                        currentProfile.ikeIdType = newProfile.ikeIdType;
                        currentProfile.IkeIdValue = newProfile.IkeIdValue;
                    }
                    break;
                case 2:
                    // Only this case and the PSK case on models in authentecModels set the
                    // template; types 0 and 5 keep the stored profile's template.
                    currentProfile.template = LGMDMVpnProfile.TEMPLATES.IPSEC_CRT_TEMPLATE_V1;
                    currentProfile.ipsecUserCert = newProfile.ipsecUserCert;
                    currentProfile.ipsecCaCert = newProfile.ipsecCaCert;
                    break;
                case 5:
                    currentProfile.ipsecCaCert = newProfile.ipsecCaCert;
                    currentProfile.ikeIdType = newProfile.ikeIdType;
                    currentProfile.IkeIdValue = newProfile.IkeIdValue;
                    break;
                default:
                    break;
            }

            // Like addVpnProfile, the outcome comes back only through the result broadcast.
            lgMdmManager.modifyVpnProfile(deviceAdmin, currentProfile);
            logger.infoFormat("[%s] Modified VPN profile [profile=%s]", TAG, profileName);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Returns the first profile whose name matches exactly, case included; a stored profile with a
     * null name throws NullPointerException here.
     */
    private LGMDMVpnProfile findProfile(String name) {
        List<LGMDMVpnProfile> profiles = lgMdmManager.enumVpnProfile(deviceAdmin);
        if (profiles != null && !profiles.isEmpty()) {
            for (LGMDMVpnProfile next : profiles) {
                if (next.name.equals(name)) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * With forceCreate false, an existing profile of that name is returned as stored, not rebuilt
     * from the config; with true, a new object is always built when the type is supported.
     */
    private LGMDMVpnProfile buildProfile(VpnConfig vpnSettings, boolean forceCreate) {
        LGMDMVpnProfile result;
        String profileName = vpnSettings.getProfileName();

        if (!forceCreate) {
            result = findProfile(profileName);
            if (result != null) {
                return result;
            }
        }

        if (!isSupported(vpnSettings)) {
            logger.errorFormat("[%s] Failed deriving LG Vpn profile, as type is not supported", TAG);
            result = null;
        } else {
            result = new LGMDMVpnProfile();

            // nullToEmpty keeps every string field non-null before the profile goes to the
            // manager.
            result.name = nullToEmpty(profileName);
            result.server = nullToEmpty(vpnSettings.getSettings().getServerName());
            // The profile's username takes the config's display name, not the settings user name.
            result.username = nullToEmpty(vpnSettings.getDisplayName());
            result.password = nullToEmpty(vpnSettings.getSettings().getPassword());

            String profileType = nullToEmpty(getProfileType(vpnSettings));
            if (profileType.equals(TYPE_PPTP)) {
                // The cast holds because getProfileType returns TYPE_PPTP only for a PptpSettings
                // instance.
                PptpSettings pptpSettings = (PptpSettings) vpnSettings.getAuthSettings();
                result.type = 0;
                result.mppe = pptpSettings.isMppeEnabled();
            } else {
                // L2TP, L2TP_IPSEC_PSK and L2TP_IPSEC_CRT all go through the IPsec path, where the
                // certificates decide the final type.
                fillIpsecProfile(vpnSettings, result);
            }
        }
        return result;
    }

    private void fillIpsecProfile(VpnConfig vpnSettings, LGMDMVpnProfile result) {
        L2tpSettings l2tpSettings = (L2tpSettings) vpnSettings.getAuthSettings();
        CertificateSettings certSettings = vpnSettings.getProtocolSettings();
        result.type = 1;

        if (certSettings.hasUserCertificate() && certSettings.hasCaCertificate()) {
            result.type = 2;
        } else if (certSettings.hasCaCertificate() && l2tpSettings.getIkeIdValue() != null) {
            result.type = 5;
        }

        boolean isAuthentecSupported = isAuthentecSupported();
        logger.infoFormat("[%s] VPN profile calculated=%s, Authentec VPN supported=%s", TAG, result.type, isAuthentecSupported);
        // Type 5 always takes the certificate branch, but type 2 does so only on a model in
        // authentecModels; elsewhere type 2 falls to the pre-shared key branch.
        if ((isAuthentecSupported && result.type == 2)
                || (result.type == 5)) {
            if (result.type == 2) {
                result.template = LGMDMVpnProfile.TEMPLATES.IPSEC_CRT_TEMPLATE_V1;
                result.ipsecUserCert = certificateStorage.getCertificateValue(
                        certSettings.getUserCertificateIssuer(), certSettings.getUserCertificateSerialNumber());
                result.ipsecCaCert = certificateStorage.getCertificateValue(
                        certSettings.getCaCertificateIssuer(), certSettings.getCaCertificateSerialNumber());
                // The installed certificate ids are only logged, for comparison with the resolved
                // certificate values.
                List<String> certsInstalled = lgMdmManager.enumCertificateId(deviceAdmin);
                logger.debugFormat("[LgVpnSettingsManager][convertL2TpSettings] certsInstalled=%s,\nUser cert='%s', \nCA cert='%s'",
                        StringUtils.join(certsInstalled, "|"), result.ipsecUserCert, result.ipsecCaCert);
            } else {
                result.ipsecCaCert = certificateStorage.getCertificateValue(
                        certSettings.getCaCertificateIssuer(), certSettings.getCaCertificateSerialNumber());
                // A null IKE id type throws NullPointerException on unboxing here, which
                // setProfile catches and reports.
                result.ikeIdType = toIkeIdType(l2tpSettings.getIkeIdType());
                result.IkeIdValue = l2tpSettings.getIkeIdValue();
                // May throw IllegalArgumentException for a malformed email or IP, which aborts the
                // whole setProfile call.
                validateIkeId(result);
            }
        } else {
            result.ipsecSecret = nullToEmpty(l2tpSettings.getPresharedKey());
            // Resets a type 2 on a model outside authentecModels to 1; type 5 never reaches this
            // branch.
            if (result.type != 1) {
                result.type = 1;
            }
            if (isAuthentecSupported) {
                result.template = LGMDMVpnProfile.TEMPLATES.IPSEC_PSK_TEMPLATE_V1;
                result.ikeIdType = toIkeIdType(l2tpSettings.getIkeIdType());
                result.IkeIdValue = l2tpSettings.getIkeIdValue();
                validateIkeId(result);
            }
        }
    }

    /**
     * Maps 0 to 4 onto email, DN, DNS, key id and IP; any other number, such as 7, falls back to
     * email and is then checked against EMAIL_PATTERN.
     */
    private static LGMDMVpnProfile.IPSEC_IKE_ID_TYPES toIkeIdType(final int vpnIkeIdType) {
        LGMDMVpnProfile.IPSEC_IKE_ID_TYPES result = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_EMAIL_ADDRESS;
        switch (vpnIkeIdType) {
            case 0:
                result = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_EMAIL_ADDRESS;
                break;
            case 1:
                result = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_DN;
                break;
            case 2:
                result = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_DNS;
                break;
            case 3:
                result = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_KEY_ID;
                break;
            case 4:
                result = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_IP;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * A user certificate gives L2TP_IPSEC_CRT whether or not a pre-shared key is set; otherwise an
     * empty key gives L2TP and a non-empty one gives L2TP_IPSEC_PSK. Any other auth settings,
     * VpnCredentials among them, give null and so count as unsupported.
     */
    private static String getProfileType(VpnConfig vpnSettings) {
        String result;
        AuthSettings authSettings = vpnSettings.getAuthSettings();
        if (authSettings instanceof PptpSettings) {
            result = TYPE_PPTP;
        } else if (authSettings instanceof L2tpSettings) {
            CertificateSettings protocolSettings = vpnSettings.getProtocolSettings();
            L2tpSettings l2tpSettings = (L2tpSettings) authSettings;
            if (protocolSettings.hasUserCertificate()) {
                result = TYPE_L2TP_IPSEC_CRT;
            } else if (TextUtils.isEmpty(l2tpSettings.getPresharedKey())) {
                result = TYPE_L2TP;
            } else {
                result = TYPE_L2TP_IPSEC_PSK;
            }
        } else {
            result = null;
        }
        return result;
    }

    private static String nullToEmpty(String value) {
        return value != null ? value : "";
    }

    private void reportError(final String errMsg) {
        Message2 message = DsMessage.createLeveledBusMessage(errMsg, EventType.DEVICE_ERROR, MessageLevel.ERROR);
        messageBus.sendMessage(message);
    }

    /**
     * Only email and IP identities are checked; DN, DNS and key id pass with any value, null
     * included.
     */
    private void validateIkeId(LGMDMVpnProfile profile) {
        if (profile.ikeIdType == LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_EMAIL_ADDRESS) {
            if (!isValidEmail(profile.IkeIdValue)) {
                throw new IllegalArgumentException("Email address for IKE value not qualified");
            }
        }

        if (profile.ikeIdType == LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_IP) {
            if (!isValidIp(profile.IkeIdValue)) {
                throw new IllegalArgumentException("IP address for IKE value not qualified");
            }
        }
    }

    private static boolean isValidEmail(final String email) {
        return !TextUtils.isEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }

    private static boolean isValidIp(final String ipAddress) {
        return !TextUtils.isEmpty(ipAddress)
                && (IPV4_PATTERN.matcher(ipAddress).matches() || IPV6_PATTERN.matcher(ipAddress).matches());
    }
}
