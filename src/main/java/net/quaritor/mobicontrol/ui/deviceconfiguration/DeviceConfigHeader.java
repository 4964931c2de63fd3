/*
 * Builds the header at the top of the device configuration list from a DeviceConfigurationModel:
 * device name, model line and OS version line. Model and OS version are formatted once at inflate.
 * The name text view is kept in a field so refreshDeviceName can update it later.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel;
import net.quaritor.mobicontrol.ui.views.Item;

public class DeviceConfigHeader extends Item {
    private TextView deviceNameItem;

    private final DeviceConfigurationModel deviceConfigurationModel;
    private final Resources resources;

    public DeviceConfigHeader(final DeviceConfigurationModel deviceConfigurationModel, final Resources resources) {
        super("");

        this.deviceConfigurationModel = deviceConfigurationModel;
        this.resources = resources;
    }

    @Override
    public View inflate(final LayoutInflater inflater) {
        final View view = inflater.inflate(LayoutIds.device_configuration_list_header, null);

        initializeDeviceName(view);
        initializeDeviceModel(view);
        initializeDeviceOsVersion(view);

        // Must follow initializeDeviceName, which stores the text view that refreshDeviceName
        // writes to.
        refreshDeviceName();

        return view;
    }

    public void refreshDeviceName() {
        // Does nothing until inflate has run, since the text view is only found there.
        if (deviceNameItem != null) {
            deviceNameItem.setText(deviceConfigurationModel.getDeviceName());
        }
    }

    private void initializeDeviceOsVersion(final View view) {
        final TextView osVersionView = (TextView) view.findViewById(ViewIds.os_version);
        // The format string comes from resources and receives the OS version as its only argument.
        osVersionView.setText(String.format(resources.getString(StringResourceIds.str_device_os_version_format), deviceConfigurationModel.getOsVersion()));
    }

    private void initializeDeviceModel(final View view) {
        final TextView modelItem = (TextView) view.findViewById(ViewIds.device_model);
        String manufacturer = deviceConfigurationModel.getManufacturer();
        // A non-empty manufacturer is upper-cased with a trailing dash, so abc becomes ABC- and
        // the format can place it right before the model. Otherwise the value is passed on
        // unchanged.
        manufacturer = StringUtils.isNotEmpty(manufacturer) ? manufacturer.toUpperCase() + "-" : manufacturer;
        modelItem.setText(String.format(resources.getString(StringResourceIds.str_device_model_format), manufacturer, deviceConfigurationModel.getModel()));
    }

    private void initializeDeviceName(final View view) {
        deviceNameItem = (TextView) view.findViewById(ViewIds.device_name);
    }
}
