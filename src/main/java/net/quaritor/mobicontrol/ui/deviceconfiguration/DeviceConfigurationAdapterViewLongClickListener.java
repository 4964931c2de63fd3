/*
 * Forwards a row's long press to its Item, whose return value tells the view whether the press was
 * consumed.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.view.View;

import net.quaritor.mobicontrol.ui.views.Item;

final class DeviceConfigurationAdapterViewLongClickListener implements View.OnLongClickListener {
    private final Item item;

    DeviceConfigurationAdapterViewLongClickListener(final Item item) {
        this.item = item;
    }

    @Override
    public boolean onLongClick(final View v) {
        return item.onLongClick();
    }
}
