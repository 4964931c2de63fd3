/*
 * Provides a menu entry that shows a count badge beside its title and icon. The count comes from
 * the NewItemCounter. It swaps in the badged layout through getMenuItemLayout, which the adapter
 * uses both to inflate rows and to match recycled ones.
 */
package net.quaritor.mobicontrol.ui.views;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.quaritor.mobicontrol.util.functional.function.Transformer;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.NewItemCounter;

public class BadgedEntryItem extends EntryItem {
    private TextView badgeTextView;
    private final NewItemCounter appCatalogStorage;

    public BadgedEntryItem(final String title, final Transformer<Fragment, Void> fragmentConstructor, final int drawable,
            NewItemCounter appCatalogStorage) {
        super(title, fragmentConstructor, drawable);
        this.appCatalogStorage = appCatalogStorage;
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        // Same as EntryItem.inflate but through getMenuItemLayout, so it inflates the badged
        // layout. The badge is not set here, only in getMenuItemHolder.
        View rowView = layoutInflater.inflate(getMenuItemLayout(), null);
        TextView titleView = (TextView) rowView.findViewById(ViewIds.list_item_entry_title);
        ImageView imageView = (ImageView) rowView.findViewById(ViewIds.list_item_entry_drawable);
        imageView.setImageResource(getDrawable());
        titleView.setText(getTitle());
        return rowView;
    }

    public int getBadgeNumber() {
        return appCatalogStorage.getNewItemCount();
    }

    public TextView getBadgeNumberTextView() {
        return badgeTextView;
    }

    @Override
    protected int getMenuItemLayout() {
        return LayoutIds.list_item_badged;
    }

    @Override
    public MenuItemHolder getMenuItemHolder(View view) {
        // The field is overwritten on each call, so getBadgeNumberTextView returns the badge of
        // the most recently built holder, or null before the first. The count is read only here,
        // when a holder is created. Inherited setViewValues refreshes only the title and icon, so
        // a reused row keeps its earlier badge.
        badgeTextView = (TextView) view.findViewById(ViewIds.list_item_grey_badge);
        int badgeNumber = getBadgeNumber();
        // A count of zero or below hides the badge with GONE, so it takes no space in the row.
        if (badgeNumber > 0) {
            badgeTextView.setVisibility(View.VISIBLE);
            badgeTextView.setText(Integer.toString(badgeNumber));
        } else {
            badgeTextView.setVisibility(View.GONE);
        }

        return new BadgedMenuItemHolder((TextView) view.findViewById(ViewIds.list_item_entry_title),
                (ImageView) view.findViewById(ViewIds.list_item_entry_drawable), badgeTextView);
    }
}
