/*
 * Supplies the agent's hardware identity: platform name, CPU ABI, IMEI, subscriber id, a persisted
 * device id and a persisted random UUID. The device id and the UUID are read from SettingsStorage
 * first. They are computed only when the stored value is missing or invalid, then written back so
 * later calls return the same value. Telephony values come from a TelephonyManager that is looked
 * up on each call. The injected NetworkInfo2 supplies the MAC addresses used as fallbacks.
 */
package net.quaritor.mobicontrol.deviceinfo2;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.UUID;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.network.NetworkInfo2;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of HardwareInfo.
 */
@Setting(name = Manifest.permission.READ_PHONE_STATE, type = TelephonyManager.class)
public class DefaultHardwareInfo implements HardwareInfo {
    static final String PLATFORM_NAME = "Android";

    @Legacy
    static final String EMPTY = "";

    private final Context context;
    private final SettingsStorage settings;
    private final NetworkInfo2 deviceIdentifierProvider;
    private final Logger logger;

    /**
     * Set by getImei after a telephony lookup; an empty string is stored but does not count as
     * cached, so the next call looks it up again.
     */
    private String cachedDeviceId;

    @Inject
    public DefaultHardwareInfo(@NotNull Context context,
                               @NotNull SettingsStorage settings,
                               @NotNull NetworkInfo2 deviceIdentifierProvider,
                               @NotNull Logger logger) {
        this.context = context;
        this.settings = settings;
        this.deviceIdentifierProvider = deviceIdentifierProvider;
        this.logger = logger;
    }

    @Override
    public String getPlatform() {
        return PLATFORM_NAME;
    }

    @Override
    public String getCpuAbi() {
        return Build.CPU_ABI;
    }

    @Override
    public int getDefaultNetworkType() {
        // Returns a fixed 0; no network lookup is made.
        return 0;
    }

    @Override
    public String getDeviceId3() {
        // A missing setting becomes EMPTY, which fails isValidId and triggers recalculation.
        String deviceId = settings.getValue(AgentConstants.DEVICE_ID_SETTING).getString().or(EMPTY);
        if (!isValidId(deviceId)) {
            deviceId = calculateDeviceId();

            // Only a valid id is saved, so an EMPTY result is returned now and recalculated on the
            // next call.
            if (isValidId(deviceId)) {
                settings.putValue(AgentConstants.DEVICE_ID_SETTING, SettingsValue.fromString(deviceId));
            }
        }

        return deviceId;
    }

    @Override
    public String getSubscriberId2() {
        Optional<TelephonyManager> telephonyManagerOpt = getTelephonyManager();
        return telephonyManagerOpt.isPresent() ?
                telephonyManagerOpt.get().getSubscriberId() :
                EMPTY;
    }

    @Override
    public String getImei() {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        Optional<TelephonyManager> telephonyManagerOpt = getTelephonyManager();
        if (telephonyManagerOpt.isPresent()) {
            cachedDeviceId = StringUtils.emptyIfNull(telephonyManagerOpt.get().getDeviceId());
        }

        return cachedDeviceId;
    }

    @Override
    public String getUuid() {
        String uuid = settings.getValue(AgentConstants.UUID_SETTING).getString().orNull();
        // An absent or empty stored UUID is replaced by a random one and saved, so every later
        // call returns that same value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            settings.putValue(AgentConstants.UUID_SETTING, SettingsValue.fromString(uuid));
        }

        return uuid;
    }

    @Override
    public String getDeviceIdentifier() {
        return getImei();
    }

    @NotNull
    protected String calculateDeviceId() {
        String deviceId = getImei();
        if (!isValidId(deviceId)) {
            deviceId = deviceIdentifierProvider.getWifiConnectionMacAddress();
            if (!isValidId(deviceId)) {
                deviceId = deviceIdentifierProvider.getBluetoothMacAddress();
                if (!isValidId(deviceId)) {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (!isValidId(deviceId)) {
                        logger.warning("[DefaultHardwareInfo][calculateDeviceId] - device id can not be found.");
                        deviceId = EMPTY;
                    }
                }
            }
        }

        return deviceId;
    }

    /**
     * Returns the raw TelephonyManager phone-type code, or 0 (PHONE_TYPE_NONE) without a telephony
     * service; EnterpriseHardwareInfo uses it to choose its identifier layout.
     */
    protected int getPhoneType2() {
        Optional<TelephonyManager> telephonyManagerOpt = getTelephonyManager();
        return telephonyManagerOpt.isPresent() ? telephonyManagerOpt.get().getPhoneType() : 0;
    }

    private Optional<TelephonyManager> getTelephonyManager() {
        // getSystemService can return null, which callers receive as an absent Optional.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return Optional.fromNullable(telephonyManager);
    }

    private static boolean isValidId(@Nullable String id) {
        // Treats null, "" and "0" as missing.
        return !TextUtils.isEmpty(id) && !"0".equals(id);
    }

}
