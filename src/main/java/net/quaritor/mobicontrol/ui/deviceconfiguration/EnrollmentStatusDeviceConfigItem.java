/*
 * Colors the enrollment-status value. Only a value equal to the localized enrolled string gets the
 * good color; any other value, including null, gets the bad one.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;

import net.quaritor.mobicontrol.resources2.ColorResources;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class EnrollmentStatusDeviceConfigItem extends ColoredDeviceConfigItem {
    public EnrollmentStatusDeviceConfigItem(final String title, final String value, final DeviceConfigClickListener clickListener, final Context context) {
        super(title, value, clickListener, context);
    }

    @Override
    protected int getItemColorByItemContent() {
        final int colorResId = isEnrolled(getValue()) ? ColorResources.details_secondary_good : ColorResources.details_secondary_bad;
        return getContext().getResources().getColor(colorResId);
    }

    private boolean isEnrolled(final String value) {
        // Calls equals on the resource string, so a null value yields false rather than an
        // exception.
        return getContext().getString(StringResourceIds.str_device_enrolled).equals(value);
    }
}
