/*
 * Stores the trimmed phone number from TelephonyInfo under PhoneNumber, always writing the key,
 * and is needed for partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class PhoneNumberItem implements SnapshotItem {
    public static final String KEY = "PhoneNumber";

    private final TelephonyInfo telephonyInfo;

    @Inject
    public PhoneNumberItem(final TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        String phoneNumber = telephonyInfo.getPhoneNumber();
        // Null becomes an empty string before trim, which would otherwise throw. Surrounding
        // whitespace is then cut, so "  123 " is stored as "123".
        if(TextUtils.isEmpty(phoneNumber)){
            phoneNumber = "";
        }
        phoneNumber = phoneNumber.trim();
        keyValueStore.putString(KEY, phoneNumber);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
