/*
 * Shows an agent-status row whose value text is colored by comparing it with the localized
 * connected and disconnected strings. ColoredDeviceConfigItem asks getItemColorByItemContent for a
 * color whenever the value changes.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import net.quaritor.mobicontrol.resources2.ColorResources;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class AgentStatusDeviceConfigItem extends ColoredDeviceConfigItem {
    public AgentStatusDeviceConfigItem(final String title, final String value, final DeviceConfigClickListener clickListener, final Context context) {
        super(title, value, clickListener, context);
    }

    @Override
    public View inflate(final LayoutInflater inflater) {
        View view = super.inflate(inflater);
        // Goes through the overridden updateValue, which sets the text and the status color on the
        // text view that super.inflate just looked up.
        updateValue(getValue());
        return view;
    }

    @Override
    protected int getItemColorByItemContent() {
        final String value = getValue();

        final int colorResId;
        // Exact string match: the disconnected string gets the bad color and the connected string
        // the good color. Any other value, including null, gets the neutral color.
        if (isDisconnectedState(value)) {
            colorResId = ColorResources.details_secondary_bad;
        } else if (isConnectedState(value)) {
            colorResId = ColorResources.details_secondary_good;
        } else {
            colorResId = ColorResources.details_secondary;
        }

        return getContext().getResources().getColor(colorResId);
    }

    private boolean isDisconnectedState(final String value) {
        return getContext().getString(StringResourceIds.disconnected).equals(value);
    }

    private boolean isConnectedState(final String value) {
        return getContext().getString(StringResourceIds.connected).equals(value);
    }
}
