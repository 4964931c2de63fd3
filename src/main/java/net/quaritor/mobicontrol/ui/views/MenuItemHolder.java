package net.quaritor.mobicontrol.ui.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps the views of a menu row so a recycled row can be bound again.
 */
public class MenuItemHolder {
    private final TextView title;
    private final ImageView icon;

    /**
     * Created only within this package; it keeps a row's title and icon views for rebinding.
     */
    MenuItemHolder(final TextView title, final ImageView icon) {
        this.title = title;
        this.icon = icon;
    }

    public TextView getTitle() {
        return title;
    }

    public ImageView getIcon() {
        return icon;
    }
}
