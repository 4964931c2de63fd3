/*
 * Forwards a row's view click to the Item it was created for, ignoring which view was clicked.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.view.View;

import net.quaritor.mobicontrol.ui.views.Item;

final class DeviceConfigurationAdapterViewClickListener implements View.OnClickListener {
    private final Item item;

    DeviceConfigurationAdapterViewClickListener(final Item item) {
        this.item = item;
    }

    @Override
    public void onClick(final View v) {
        item.onClick();
    }
}
