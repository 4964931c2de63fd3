/*
 * Adds a context and recolors the value text each time the value changes, with subclasses choosing
 * the color from the current value.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;

import net.quaritor.mobicontrol.util.Preconditions2;

public abstract class ColoredDeviceConfigItem extends DeviceConfigItem {
    private final Context context;

    public ColoredDeviceConfigItem(final String title, final String value, final DeviceConfigClickListener clickListener, final Context context) {
        super(title, value, clickListener);
        Preconditions2.checkNotNull(context, "context can't be null");
        this.context = context;
    }

    @Override
    public void updateValue(final String value) {
        super.updateValue(value);
        // Before inflate the text view is null, so only the value is stored. The color is applied
        // later, when inflate calls updateValue.
        if (getValueTextView() != null) {
            getValueTextView().setTextColor(getItemColorByItemContent());
        }
    }

    protected Context getContext() {
        return context;
    }

    protected abstract int getItemColorByItemContent();
}
