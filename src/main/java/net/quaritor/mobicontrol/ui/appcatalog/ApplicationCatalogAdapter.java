/*
 * Shows AppEntry rows in a list, reusing rows through AppCatalogViewHolder. getView inflates a row
 * and attaches a new holder as its tag only when no convertView is offered; otherwise it takes the
 * holder stored on the recycled view. In both cases fill rebinds the holder to the entry at that
 * position, and count and entries come from the list given to the constructor.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.quaritor.mobicontrol.appcatalog.AppEntry;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.ui.SashText;

/**
 * App Cat implementation using custom version of adapter.
 * Refer to {@link ApplicationCatalogAdapter} and {@link AppCatalogViewHolder} classes for details
 */
public class ApplicationCatalogAdapter extends ArrayAdapter<AppEntry> {

    private final Context context;
    private final List<AppEntry> items;
    private final MessageBus messageBus;
    private final DeviceEnvironment environment;
    private final SashText sashText;

    private final LayoutInflater layoutInflater;


    public ApplicationCatalogAdapter(final Context context, final List<AppEntry> appEntries, final MessageBus messageBus,
                                     final DeviceEnvironment environment, final SashText sashText) {
        super(context, LayoutIds.app_catalog_list_item, appEntries);

        this.context = context;
        this.items = appEntries;
        this.messageBus = messageBus;
        this.environment = environment;
        this.sashText = sashText;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads the same list passed to super, so the count matches the entries getView indexes.
     */
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        AppEntry entry = this.items.get(position);
        AppCatalogViewHolder viewHolder;
        View result;

        if (convertView == null) {
            // Inflating with a null parent means the row root's layout attributes from the XML are
            // not applied.
            result = layoutInflater.inflate(LayoutIds.app_catalog_list_item, null);
            viewHolder = new AppCatalogViewHolder(this.context, messageBus, environment, result, sashText);
            result.setTag(viewHolder);
        } else {
            // A recycled row carries the holder set when it was inflated, so its view lookups are
            // not repeated.
            viewHolder = (AppCatalogViewHolder) convertView.getTag();
            result = convertView;
        }

        viewHolder.fill(entry, position);

        return result;
    }
}
