/*
 * Feeds a list of Item objects to a list view, and each row is built by the item itself. The
 * divider is hidden on a config item that directly precedes a section. Clickable items get
 * listeners that forward to the item.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.views.Item;

public class DeviceConfigurationAdapter extends ArrayAdapter<Item> {
    private final List<Item> items;
    private final LayoutInflater layoutInflater;

    public DeviceConfigurationAdapter(final Context context, final List<Item> items, final LayoutInflater layoutInflater) {
        super(context, 0, items);

        this.items = items;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Item item = items.get(position);
        // A fresh view is inflated on every call, and convertView is not reused.
        final View view = item.inflate(layoutInflater);

        if (isItemFollowedBySection(position, item)) {
            hideDivider(view);
        }
        if (item.isClickable()) {
            view.setOnClickListener(new DeviceConfigurationAdapterViewClickListener(item));
            view.setOnLongClickListener(new DeviceConfigurationAdapterViewLongClickListener(item));
        }

        return view;
    }

    private static void hideDivider(final View view) {
        view.findViewById(ViewIds.divider).setVisibility(View.INVISIBLE);
    }

    private boolean isItemFollowedBySection(final int position, final Item item) {
        // The first test keeps position + 1 in range on the last row. With section, item, item,
        // section, the item at index 2 is followed by a section, so its divider is hidden.
        return items.size() - 1 != position && item instanceof DeviceConfigItem && items.get(position + 1) instanceof DeviceConfigSection;
    }
}
