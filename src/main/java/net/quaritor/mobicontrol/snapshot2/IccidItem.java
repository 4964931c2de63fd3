/*
 * Stores the SIM serial number under ICCID. It relies on TelephonyBaseItem for the telephony
 * source and for the airplane mode check, and is needed for partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class IccidItem extends TelephonyBaseItem {
    public static final String KEY = "ICCID";

    @Inject
    public IccidItem(final TelephonyInfo telephonyInfo, final Context context) {
        super(telephonyInfo, context.getContentResolver());
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        // In airplane mode no ICCID key is written at all; otherwise a null or empty serial is
        // stored as an empty string.
        if(!isAirplaneModeOn()) {
            String simSerialNumber = getTelephonyInfo().getSimSerialNumber();
            if (TextUtils.isEmpty(simSerialNumber)) {
                simSerialNumber = "";
            }
            keyValueStore.putString(KEY, simSerialNumber);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
