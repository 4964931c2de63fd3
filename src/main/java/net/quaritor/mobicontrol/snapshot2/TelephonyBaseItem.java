/*
 * Shared base for telephony snapshot items. It holds the TelephonyInfo source for subclasses and a
 * ContentResolver that is used only to read the airplane mode setting.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.content.ContentResolver;
import android.provider.Settings;

import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;

public abstract class TelephonyBaseItem implements SnapshotItem {

    private final TelephonyInfo telephonyInfo;
    private final ContentResolver contentResolver;

    public TelephonyBaseItem(final TelephonyInfo telephonyInfo, final ContentResolver contentResolver) {
        this.telephonyInfo = telephonyInfo;
        this.contentResolver = contentResolver;
    }

    public TelephonyInfo getTelephonyInfo() {
        return telephonyInfo;
    }

    protected boolean isAirplaneModeOn() {
        // The setting is read with a default of 0, so a missing value counts as off and any
        // nonzero value counts as on.
        return Settings.System.getInt(contentResolver,
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
}
