package net.quaritor.mobicontrol.ui.views;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A row of a list screen (menu, device details): a title and the view it inflates. Rows are not
 * clickable unless a subclass says so.
 */
public abstract class Item {

    private final String title;

    protected Item(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract View inflate(LayoutInflater inflater);

    /**
     * Rows ignore clicks by default; a subclass that handles onClick overrides this as well.
     */
    public boolean isClickable() {
        return false;
    }

    public void onClick() {
    }

    /**
     * @return true when the long click was used
     */
    public boolean onLongClick() {
        // By default the long click is not used.
        return false;
    }
}
