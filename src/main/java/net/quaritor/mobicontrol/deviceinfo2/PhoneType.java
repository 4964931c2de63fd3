/*
 * Maps TelephonyManager phone-type codes to three enum values. A static table built from values()
 * lets fromInteger look codes up, and any code not listed, or null, resolves to NONE.
 */
package net.quaritor.mobicontrol.deviceinfo2;

import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public enum PhoneType {
    GSM(TelephonyManager.PHONE_TYPE_GSM),
    CDMA(TelephonyManager.PHONE_TYPE_CDMA),
    NONE(TelephonyManager.PHONE_TYPE_NONE);

    private static final Map<Integer, PhoneType> PHONE_TYPE_MAP = new HashMap<Integer, PhoneType>();

    static {
        for (PhoneType phoneType : PhoneType.values()) {
            PHONE_TYPE_MAP.put(phoneType.asInteger(), phoneType);
        }
    }

    private final int phoneTypeCode;

    PhoneType(int phoneTypeCode) {
        this.phoneTypeCode = phoneTypeCode;
    }

    public int asInteger() {
        return phoneTypeCode;
    }

    public static PhoneType fromInteger(Integer phoneTypeCode) {
        // For example, the SIP phone-type code has no constant here and so returns NONE.
        return PHONE_TYPE_MAP.containsKey(phoneTypeCode) ? PHONE_TYPE_MAP.get(phoneTypeCode) : NONE;
    }
}
