/*
 * Adds a DeviceInventory serial number to the default hardware info. It replaces the device
 * identifier with a three-part "first/second/serial" string whose layout depends on the phone
 * type. Everything else, including the persisted device id from getDeviceId3, is inherited
 * unchanged.
 */
package net.quaritor.mobicontrol.deviceinfo2;

import android.app.enterprise.DeviceInventory;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.network.NetworkInfo2;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class EnterpriseHardwareInfo extends DefaultHardwareInfo {
    private static final String UNAVAILABLE = "Unavailable";

    private final DeviceInventory deviceInventory;

    @Inject
    public EnterpriseHardwareInfo(@NotNull Context context,
                                  @NotNull SettingsStorage settings,
                                  @NotNull Logger logger,
                                  @NotNull DeviceInventory deviceInventory,
                                  @NotNull NetworkInfo2 deviceIdentifierProvider) {
        super(context, settings, deviceIdentifierProvider, logger);

        this.deviceInventory = deviceInventory;
    }

    @Override
    public String getDeviceIdentifier() {
        String imei = getImei();
        String serialNumber = StringUtils.emptyIfNull(this.deviceInventory.getSerialNumber());
        // Blank or whitespace-only values become "Unavailable", so every slot of the identifier
        // holds text.
        if (TextUtils.isEmpty(imei.trim())) {
            imei = UNAVAILABLE;
        }
        if (TextUtils.isEmpty(serialNumber.trim())) {
            serialNumber = UNAVAILABLE;
        }

        String id;
        // With IMEI "A" and serial "S", GSM gives "A/Unavailable/S" and CDMA gives
        // "Unavailable/A/S". Any other code, including 0 from a missing telephony service, gives
        // "A/A/S".
        switch (getPhoneType2()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                id = String.format("%s/%s/%s", imei, UNAVAILABLE, serialNumber);
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                id = String.format("%s/%s/%s", UNAVAILABLE, imei, serialNumber);
                break;
            default:
                id = String.format("%s/%s/%s", imei, imei, serialNumber);
                break;
        }

        return id;
    }
}
