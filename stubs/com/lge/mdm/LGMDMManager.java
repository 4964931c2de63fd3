// Stand-in for the vendor MDM manager (com.lge.mdm.LGMDMManager): keeps, per application, the restrictions,
// Wi-Fi networks, VPN profiles, certificates, e-mail configurations, application states and encryption policy
// the calls set, and answers from them. Like the device, it reports VPN and e-mail results by broadcast
// ("com.lge.mdm.intent.action.VPN_CONFIGURATION_RESULT", "...EMAIL_EAS_CONFIG_ERROR", "...EMAIL_ACCOUNT_CONFIG_CHANGED").
// The MDM version is the one named by -Dstubs.device=lg:<version> ("2.0" when none is named).
package com.lge.mdm;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.lge.mdm.config.LGMDMApplicationState;
import com.lge.mdm.config.LGMDMEXCHANGEConfig;
import com.lge.mdm.config.LGMDMPOPIMAPConfig;
import com.lge.mdm.config.LGMDMVpnProfile;
import com.lge.mdm.config.LGMDMWifiConfiguration;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LGMDMManager {

    public enum ApplicationType {
        VOICEDIALER
    }

    /** System property that tells which vendor device a host run stands for ("lg", "lg:<mdm version>"). */
    public static final String SWITCH_PROPERTY = "stubs.device";

    public static final String ACTION_VPN_CONFIGURATION_RESULT = "com.lge.mdm.intent.action.VPN_CONFIGURATION_RESULT";
    public static final String ACTION_EMAIL_EAS_CONFIG_ERROR = "com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR";
    public static final String ACTION_EMAIL_ACCOUNT_CONFIG_CHANGED = "com.lge.mdm.intent.action.EMAIL_ACCOUNT_CONFIG_CHANGED";

    private static final int CONFIG_ADD = 1;
    private static final int CONFIG_MODIFY = 2;
    private static final int CONFIG_DELETE = 3;
    private static final int EC_OK = 0;
    private static final int EC_ACCOUNT_EXIST = 10;
    private static final int EC_ACCOUNT_NOT_FOUND = 11;
    private static final int ACCOUNT_TYPE_EXCHANGE = 3;
    private static final int CERTIFICATE_INSTALLED = 1;
    private static final int CERTIFICATE_FAILED = 0;

    private static final Map<Context, LGMDMManager> MANAGERS = new WeakHashMap<Context, LGMDMManager>();
    private static LGMDMManager withoutContext;

    private final Context context;
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<Integer, LGMDMWifiConfiguration> networks = new LinkedHashMap<Integer, LGMDMWifiConfiguration>();
    private final Set<Integer> enabledNetworks = new LinkedHashSet<Integer>();
    private int nextNetworkId;
    private boolean networksSaved = true;
    private final Map<String, LGMDMVpnProfile> vpnProfiles = new LinkedHashMap<String, LGMDMVpnProfile>();
    private final Map<LGMDMVpnProfile, String> handedOutProfiles = new WeakHashMap<LGMDMVpnProfile, String>();
    private final Map<String, byte[]> certificates = new LinkedHashMap<String, byte[]>();
    private final Map<String, LGMDMEXCHANGEConfig> exchangeConfigs = new LinkedHashMap<String, LGMDMEXCHANGEConfig>();
    private final Map<String, LGMDMPOPIMAPConfig> popImapConfigs = new LinkedHashMap<String, LGMDMPOPIMAPConfig>();
    private final List<LGMDMApplicationState> applicationStates = new ArrayList<LGMDMApplicationState>();
    private final Set<String> installedPackages = new LinkedHashSet<String>();
    private final Set<String> removedPackages = new LinkedHashSet<String>();
    private String credentialPassword;

    private LGMDMManager(final Context context) {
        this.context = context;
    }

    /** The manager of the running application. */
    public static synchronized LGMDMManager getInstance() {
        final Context application = ActivityThread.currentApplication();
        if (application == null) {
            if (withoutContext == null) {
                withoutContext = new LGMDMManager(null);
            }
            return withoutContext;
        }
        LGMDMManager manager = MANAGERS.get(application);
        if (manager == null) {
            manager = new LGMDMManager(application);
            MANAGERS.put(application, manager);
        }
        return manager;
    }

    public String getMDMVersion() {
        final String value = System.getProperty(SWITCH_PROPERTY, "");
        final int colon = value.indexOf(':');
        return (value.startsWith("lg:") && colon < value.length() - 1) ? value.substring(colon + 1).trim() : "2.0";
    }

    // ---- restrictions

    private synchronized boolean allowed(final String key) {
        final Object value = values.get(key);
        return value == null || (Boolean) value;
    }

    private synchronized boolean allow(final String key, final boolean allowed) {
        values.put(key, allowed);
        return true;
    }

    private synchronized int number(final String key, final int initial) {
        final Object value = values.get(key);
        return value == null ? initial : (Integer) value;
    }

    private synchronized boolean setNumber(final String key, final int value) {
        values.put(key, value);
        return true;
    }

    /** 0 allowed, 2 disallowed (the device starts allowed). */
    public int getAllowBluetooth(final ComponentName admin) {
        return number("bluetooth", 0);
    }

    public boolean setAllowBluetooth(final ComponentName admin, final int policy) {
        return setNumber("bluetooth", policy);
    }

    /** 0 allowed, 1 disallowed (the device starts allowed). */
    public int getAllowNfc(final ComponentName admin) {
        return number("nfc", 0);
    }

    public boolean setAllowNfc(final ComponentName admin, final int policy) {
        return setNumber("nfc", policy);
    }

    public boolean getAllowBluetoothTethering(final ComponentName admin) {
        return allowed("bluetoothTethering");
    }

    public boolean setAllowBluetoothTethering(final ComponentName admin, final boolean allowed) {
        return allow("bluetoothTethering", allowed);
    }

    public boolean setAllowBrowser(final ComponentName admin, final boolean allowed) {
        return allow("browser", allowed);
    }

    public boolean getAllowDataRoaming(final ComponentName admin) {
        return allowed("dataRoaming");
    }

    public boolean setAllowDataRoaming(final ComponentName admin, final boolean allowed) {
        return allow("dataRoaming", allowed);
    }

    public boolean getAllowExternalMemorySlot(final ComponentName admin) {
        return allowed("externalMemorySlot");
    }

    public boolean setAllowExternalMemorySlot(final ComponentName admin, final boolean allowed) {
        return allow("externalMemorySlot", allowed);
    }

    public boolean getAllowHotspot(final ComponentName admin) {
        return allowed("hotspot");
    }

    public boolean setAllowHotspot(final ComponentName admin, final boolean allowed) {
        return allow("hotspot", allowed);
    }

    public boolean getAllowMicrophone(final ComponentName admin) {
        return allowed("microphone");
    }

    public boolean setAllowMicrophone(final ComponentName admin, final boolean allowed) {
        return allow("microphone", allowed);
    }

    public synchronized boolean setMicrophoneWhitelist(final ComponentName admin, final boolean allowed, final List<String> packages) {
        values.put("microphoneWhitelist", packages == null ? null : new ArrayList<String>(packages));
        values.put("microphoneWhitelistAllowed", allowed);
        return true;
    }

    public boolean getAllowMobileNetwork(final ComponentName admin) {
        return allowed("mobileNetwork");
    }

    public boolean setAllowMobileNetwork(final ComponentName admin, final boolean allowed) {
        return allow("mobileNetwork", allowed);
    }

    public boolean getAllowMockLocation(final ComponentName admin) {
        return allowed("mockLocation");
    }

    public boolean setAllowMockLocation(final ComponentName admin, final boolean allowed) {
        return allow("mockLocation", allowed);
    }

    public boolean getAllowRemoveDeviceAdmin(final ComponentName admin, final String packageName) {
        return allowed("removeDeviceAdmin");
    }

    public boolean setAllowRemoveDeviceAdmin(final ComponentName admin, final boolean allowed) {
        return allow("removeDeviceAdmin", allowed);
    }

    public boolean getAllowScreenCapture(final ComponentName admin) {
        return allowed("screenCapture");
    }

    public boolean setAllowScreenCapture(final ComponentName admin, final boolean allowed) {
        return allow("screenCapture", allowed);
    }

    public boolean getAllowSendingSms(final ComponentName admin) {
        return allowed("sendingSms");
    }

    public boolean setAllowSendingSms(final ComponentName admin, final boolean allowed) {
        return allow("sendingSms", allowed);
    }

    public boolean getAllowTethering(final ComponentName admin) {
        return allowed("tethering");
    }

    public boolean setAllowTethering(final ComponentName admin, final boolean allowed) {
        return allow("tethering", allowed);
    }

    public boolean getAllowUSBDebugging(final ComponentName admin) {
        return allowed("usbDebugging");
    }

    public boolean setAllowUSBDebugging(final ComponentName admin, final boolean allowed) {
        return allow("usbDebugging", allowed);
    }

    public boolean getAllowUSBTethering(final ComponentName admin) {
        return allowed("usbTethering");
    }

    public boolean setAllowUSBTethering(final ComponentName admin, final boolean allowed) {
        return allow("usbTethering", allowed);
    }

    public boolean getAllowUnknownSourceInstallation(final ComponentName admin) {
        return allowed("unknownSources");
    }

    public boolean setAllowUnknownSourceInstallation(final ComponentName admin, final boolean allowed) {
        return allow("unknownSources", allowed);
    }

    public boolean getAllowWifi(final ComponentName admin) {
        return allowed("wifi");
    }

    public boolean setAllowWifi(final ComponentName admin, final boolean allowed) {
        return allow("wifi", allowed);
    }

    public boolean getAllowWipeData(final ComponentName admin) {
        return allowed("wipeData");
    }

    public boolean setAllowWipeData(final ComponentName admin, final boolean allowed) {
        return allow("wipeData", allowed);
    }

    public boolean getAllowSpecificApplication(final ComponentName admin, final ApplicationType type) {
        return allowed("application." + type.name());
    }

    public boolean setAllowSpecificApplication(final ComponentName admin, final ApplicationType type, final boolean allowed) {
        return allow("application." + type.name(), allowed);
    }

    public synchronized boolean getEnforceGPSLocationEnabled(final ComponentName admin) {
        return Boolean.TRUE.equals(values.get("enforceGps"));
    }

    public boolean setEnforceGPSLocationEnabled(final ComponentName admin, final boolean enforced) {
        return allow("enforceGps", enforced);
    }

    public boolean turnOnOffGPS(final ComponentName admin, final boolean on) {
        return allow("gpsOn", on);
    }

    public int getWiFiSecurityLevel(final ComponentName admin) {
        return number("wifiSecurityLevel", 0);
    }

    public boolean setWiFiSecurityLevel(final ComponentName admin, final int level) {
        return setNumber("wifiSecurityLevel", level);
    }

    public int getEncryptionPolicy(final ComponentName admin) {
        return number("encryption", 0);
    }

    public boolean setEncryptionPolicy(final ComponentName admin, final int policy) {
        return setNumber("encryption", policy);
    }

    /** Records the wipe request (a host cannot be wiped). */
    public boolean wipeData(final int flags) {
        return setNumber("wipeRequested", flags);
    }

    // ---- Wi-Fi networks

    public synchronized int addWifiNetwork(final LGMDMWifiConfiguration config) {
        if (config == null || config.SSID == null) {
            return -1;
        }
        for (final LGMDMWifiConfiguration known : networks.values()) {
            if (config.SSID.equals(known.SSID)) {
                return -1;
            }
        }
        final int id = nextNetworkId++;
        config.networkId = id;
        networks.put(id, config);
        networksSaved = false;
        return id;
    }

    public synchronized int updateWifiNetwork(final LGMDMWifiConfiguration config) {
        if (config == null || !networks.containsKey(config.networkId)) {
            return -1;
        }
        networks.put(config.networkId, config);
        networksSaved = false;
        return config.networkId;
    }

    public synchronized boolean enableWifiNetwork(final int networkId, final boolean disableOthers) {
        if (!networks.containsKey(networkId)) {
            return false;
        }
        if (disableOthers) {
            enabledNetworks.clear();
        }
        enabledNetworks.add(networkId);
        return true;
    }

    public synchronized boolean removeWifiNetwork(final int networkId) {
        enabledNetworks.remove(networkId);
        final boolean removed = networks.remove(networkId) != null;
        networksSaved = networksSaved && !removed;
        return removed;
    }

    public synchronized boolean saveWifiConfiguration() {
        networksSaved = true;
        return true;
    }

    // ---- VPN profiles

    private void reportVpn(final String command, final String failReason) {
        final Intent intent = new Intent(ACTION_VPN_CONFIGURATION_RESULT);
        intent.putExtra("configCommand", command);
        intent.putExtra("configResult", failReason == null ? "success" : "fail");
        if (failReason != null) {
            intent.putExtra("failReason", failReason);
        }
        broadcast(intent);
    }

    public void addVpnProfile(final ComponentName admin, final LGMDMVpnProfile profile) {
        String failReason = null;
        synchronized (this) {
            if (profile == null || profile.name == null) {
                failReason = "no profile name";
            } else if (vpnProfiles.containsKey(profile.name)) {
                failReason = "profile exists";
            } else {
                vpnProfiles.put(profile.name, LGMDMVpnProfile.copyOf(profile));
            }
        }
        reportVpn("addVpnProfile", failReason);
    }

    public void modifyVpnProfile(final ComponentName admin, final LGMDMVpnProfile profile) {
        String failReason = null;
        synchronized (this) {
            final String original = profile == null ? null : handedOutProfiles.containsKey(profile) ? handedOutProfiles.get(profile) : profile.name;
            if (profile == null || profile.name == null || !vpnProfiles.containsKey(original)) {
                failReason = "profile not found";
            } else {
                vpnProfiles.remove(original);
                vpnProfiles.put(profile.name, LGMDMVpnProfile.copyOf(profile));
            }
        }
        reportVpn("modifyVpnProfile", failReason);
    }

    public void deleteVpnProfile(final ComponentName admin, final LGMDMVpnProfile profile) {
        String failReason = null;
        synchronized (this) {
            final String original = profile == null ? null : handedOutProfiles.containsKey(profile) ? handedOutProfiles.get(profile) : profile.name;
            if (original == null || vpnProfiles.remove(original) == null) {
                failReason = "profile not found";
            }
        }
        reportVpn("deleteVpnProfile", failReason);
    }

    public synchronized List<LGMDMVpnProfile> enumVpnProfile(final ComponentName admin) {
        final List<LGMDMVpnProfile> result = new ArrayList<LGMDMVpnProfile>();
        for (final Map.Entry<String, LGMDMVpnProfile> entry : vpnProfiles.entrySet()) {
            final LGMDMVpnProfile copy = LGMDMVpnProfile.copyOf(entry.getValue());
            handedOutProfiles.put(copy, entry.getKey());
            result.add(copy);
        }
        return result;
    }

    // ---- certificates and credential storage

    private static String idOf(final String name) {
        final int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** 1 when installed; the certificate is then listed by its name without the file suffix. */
    public int installCertificate(final ComponentName admin, final byte[] content, final String password, final String name) {
        if (content == null || name == null) {
            return CERTIFICATE_FAILED;
        }
        try {
            if (name.endsWith(".p12")) {
                KeyStore.getInstance("PKCS12").load(new ByteArrayInputStream(content), password == null ? new char[0] : password.toCharArray());
            } else if (CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(content)).isEmpty()) {
                return CERTIFICATE_FAILED;
            }
        } catch (Exception e) {
            return CERTIFICATE_FAILED;
        }
        synchronized (this) {
            certificates.put(idOf(name), content.clone());
        }
        return CERTIFICATE_INSTALLED;
    }

    public synchronized List<String> enumCertificateId(final ComponentName admin) {
        return new ArrayList<String>(certificates.keySet());
    }

    public synchronized boolean uninstallCertificate(final ComponentName admin, final String id) {
        return certificates.remove(id) != null;
    }

    public synchronized boolean initializeCertificate(final ComponentName admin, final String password) {
        if (password == null || password.length() == 0) {
            return false;
        }
        if (credentialPassword == null) {
            credentialPassword = password;
            return true;
        }
        return credentialPassword.equals(password);
    }

    public synchronized boolean resetCredentials(final ComponentName admin) {
        certificates.clear();
        credentialPassword = null;
        return true;
    }

    // ---- e-mail accounts

    private void reportEmail(final int mode, final int errorCode, final int accountType, final String account) {
        final Intent intent = new Intent(ACTION_EMAIL_EAS_CONFIG_ERROR);
        intent.putExtra("ERROR_CODE", errorCode);
        intent.putExtra("CONFIG_MODE", mode);
        intent.putExtra("ACCOUNT_TYPE", accountType);
        intent.putExtra("CONFIG_ACCOUNT", account == null ? "" : account);
        broadcast(intent);
        if (errorCode == EC_OK) {
            broadcast(new Intent(ACTION_EMAIL_ACCOUNT_CONFIG_CHANGED));
        }
    }

    public void addExchangeConfig(final LGMDMEXCHANGEConfig config) {
        final int code;
        synchronized (this) {
            if (exchangeConfigs.containsKey(config.userEmail)) {
                code = EC_ACCOUNT_EXIST;
            } else {
                exchangeConfigs.put(config.userEmail, config);
                code = EC_OK;
            }
        }
        reportEmail(CONFIG_ADD, code, ACCOUNT_TYPE_EXCHANGE, config.userEmail);
    }

    public void modifyExchangeConfig(final LGMDMEXCHANGEConfig config) {
        final int code;
        synchronized (this) {
            if (exchangeConfigs.containsKey(config.userEmail)) {
                exchangeConfigs.put(config.userEmail, config);
                code = EC_OK;
            } else {
                code = EC_ACCOUNT_NOT_FOUND;
            }
        }
        reportEmail(CONFIG_MODIFY, code, ACCOUNT_TYPE_EXCHANGE, config.userEmail);
    }

    public void deleteExchangeConfig(final String account) {
        final int code;
        synchronized (this) {
            code = exchangeConfigs.remove(account) != null ? EC_OK : EC_ACCOUNT_NOT_FOUND;
        }
        reportEmail(CONFIG_DELETE, code, ACCOUNT_TYPE_EXCHANGE, account);
    }

    /** The id the Exchange server knows this device by (the host's Android id) while an Exchange account exists. */
    public synchronized String getActiveSyncID(final ComponentName admin, final int containerId) {
        if (exchangeConfigs.isEmpty() || context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean setAllowPOPIMAPEmail(final ComponentName admin, final boolean allowed) {
        return allow("popImapEmail", allowed);
    }

    public void addPOPIMAPConfig(final LGMDMPOPIMAPConfig config) {
        final int code;
        synchronized (this) {
            if (!allowed("popImapEmail") || popImapConfigs.containsKey(config.userEmail)) {
                code = allowed("popImapEmail") ? EC_ACCOUNT_EXIST : 1;
            } else {
                popImapConfigs.put(config.userEmail, config);
                code = EC_OK;
            }
        }
        reportEmail(CONFIG_ADD, code, config.accountType, config.userEmail);
    }

    public void modifyPOPIMAPConfig(final LGMDMPOPIMAPConfig config) {
        final int code;
        synchronized (this) {
            if (popImapConfigs.containsKey(config.userEmail)) {
                popImapConfigs.put(config.userEmail, config);
                code = EC_OK;
            } else {
                code = EC_ACCOUNT_NOT_FOUND;
            }
        }
        reportEmail(CONFIG_MODIFY, code, config.accountType, config.userEmail);
    }

    public void deletePOPIMAPConfig(final String account) {
        final LGMDMPOPIMAPConfig removed;
        synchronized (this) {
            removed = popImapConfigs.remove(account);
        }
        reportEmail(CONFIG_DELETE, removed != null ? EC_OK : EC_ACCOUNT_NOT_FOUND, removed == null ? 0 : removed.accountType, account);
    }

    // ---- applications

    public synchronized List<LGMDMApplicationState> getApplicationState(final ComponentName admin) {
        return new ArrayList<LGMDMApplicationState>(applicationStates);
    }

    public synchronized boolean setApplicationState(final ComponentName admin, final List<LGMDMApplicationState> states) {
        applicationStates.clear();
        if (states != null) {
            applicationStates.addAll(states);
        }
        return true;
    }

    private synchronized LGMDMApplicationState stateOf(final String packageName) {
        for (final LGMDMApplicationState state : applicationStates) {
            if (packageName.equals(state.getPackageName())) {
                return state;
            }
        }
        return null;
    }

    public boolean installApplication(final ComponentName admin, final String path) {
        final PackageInfo info = (context == null || path == null) ? null : context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) {
            return false;
        }
        final LGMDMApplicationState state = stateOf(info.packageName);
        if (state != null && state.getAllowInstallation() == 2) {
            return false;
        }
        synchronized (this) {
            removedPackages.remove(info.packageName);
            installedPackages.add(info.packageName);
        }
        return true;
    }

    public boolean uninstallApplication(final ComponentName admin, final String packageName) {
        final LGMDMApplicationState state = stateOf(packageName);
        if (state != null && state.getAllowUninstallation() == 2) {
            return false;
        }
        synchronized (this) {
            installedPackages.remove(packageName);
            removedPackages.add(packageName);
        }
        return true;
    }

    public synchronized boolean wipeApplicationData(final ComponentName admin, final String packageName) {
        final Object wiped = values.get("wipedApplications");
        @SuppressWarnings("unchecked")
        final List<String> list = wiped == null ? new ArrayList<String>() : (List<String>) wiped;
        list.add(packageName);
        values.put("wipedApplications", list);
        return true;
    }

    private void broadcast(final Intent intent) {
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
