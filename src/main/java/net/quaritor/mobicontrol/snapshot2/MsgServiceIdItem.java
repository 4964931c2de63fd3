/*
 * Copies the stored GCM registration id setting into the snapshot under MsgServiceID; the item is
 * not needed for partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class MsgServiceIdItem implements SnapshotItem {
    public static final String KEY = "MsgServiceID";

    private final SettingsStorage messageServiceInfo;


    @Inject
    public MsgServiceIdItem(SettingsStorage messageServiceInfo) {
        this.messageServiceInfo = messageServiceInfo;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        // When the setting has no string value, the fallback "-2" is used, so the emptiness check
        // below only drops a stored empty string.
        String regId = messageServiceInfo.getValue(
                AgentConstants.GCM_REG_ID_SETTING).getString().
                or(String.valueOf(-2));
        if (!TextUtils.isEmpty(regId)) {
            keyValueStore.putString(KEY, regId);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
