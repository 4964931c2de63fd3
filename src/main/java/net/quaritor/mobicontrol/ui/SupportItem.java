/*
 * List row that shows only a title: inflate builds a view from the device configuration list item
 * layout and puts the constructor's title into its title TextView.
 */
package net.quaritor.mobicontrol.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.ui.views.Item;

public class SupportItem extends Item {

    public SupportItem(final String title) {
        super(title);
    }

    @Override
    public View inflate(final LayoutInflater layout) {
        // Inflated without a parent, so the list attaches the view itself.
        final View view = layout.inflate(LayoutIds.device_configuration_list_item, null);

        final TextView titleTextView = (TextView) view.findViewById(ViewIds.list_item_entry_title);
        titleTextView.setText(getTitle());

        return view;
    }
}
