/*
 * Renders a section heading row by writing the title into the section layout's title view. The
 * adapter checks for this type after an item to decide whether to hide that item's divider.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.views.Item;

public class DeviceConfigSection extends Item {
    public DeviceConfigSection(final String title) {
        super(title);
    }

    @Override
    public View inflate(final LayoutInflater inflater) {
        final View view = inflater.inflate(LayoutIds.device_configuration_list_section, null);
        final TextView section = ((TextView) view.findViewById(ViewIds.title));
        section.setText(getTitle());
        return view;
    }
}
