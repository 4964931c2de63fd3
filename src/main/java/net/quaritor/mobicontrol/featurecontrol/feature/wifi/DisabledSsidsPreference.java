/*
 * Listed-items preference stored under "DisabledSSIDs". restoreProfile skips any SSID it contains,
 * reached through getPreference.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.Context;

import net.quaritor.mobicontrol.appcontrol.BaseListedItemsPreference;

import org.jetbrains.annotations.NotNull;

final class DisabledSsidsPreference extends BaseListedItemsPreference {

    protected DisabledSsidsPreference(@NotNull Context context) {
        super(context, "DisabledSSIDs");
    }
}
