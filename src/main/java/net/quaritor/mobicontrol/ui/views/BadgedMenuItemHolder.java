/*
 * A row view holder that adds the badge TextView to the title and icon kept by MenuItemHolder;
 * BadgedEntryItem creates it.
 */
package net.quaritor.mobicontrol.ui.views;

import android.widget.ImageView;
import android.widget.TextView;

public class BadgedMenuItemHolder extends MenuItemHolder{
    private final TextView badge;

    BadgedMenuItemHolder(TextView title, ImageView icon, TextView badge) {
        super(title, icon);
        this.badge = badge;
    }

    public TextView getBadge() {
        return badge;
    }
}
