/*
 * Defines a menu entry with a title, a drawable icon and a transformer that produces its Fragment.
 * A row is filled in one of two ways. inflate builds a finished row directly. The adapter instead
 * builds a holder once with getMenuItemHolder and refills it with setViewValues each time the row
 * is shown.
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

public class EntryItem extends ClickableItem {
    private final Transformer<Fragment, Void> fragmentConstructor;
    private final int drawable;

    public EntryItem(final String title,
                     final Transformer<Fragment, Void> fragmentConstructor,
                     final int drawable) {
        super(title);
        this.fragmentConstructor = fragmentConstructor;
        this.drawable = drawable;
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        View rowView = layoutInflater.inflate(getMenuItemLayout(), null);
        TextView titleView = (TextView) rowView.findViewById(ViewIds.list_item_entry_title);
        ImageView imageView = (ImageView) rowView.findViewById(ViewIds.list_item_entry_drawable);
        imageView.setImageResource(drawable);
        titleView.setText(getTitle());
        return rowView;
    }

    /**
     * The adapter also uses this id as the key for reusing rows, so subclasses that override it
     * never share a recycled row with plain entries.
     */
    protected int getMenuItemLayout() {
        return LayoutIds.list_item;
    }

    public int getDrawable() {
        return drawable;
    }

    @Override
    public Fragment getFragment() {
        // The Void input is passed as null; whether a new Fragment is built on each call depends
        // on the given transformer.
        return fragmentConstructor.transform(null);
    }

    /**
     * Sets only the icon and title, so subclasses with extra views must fill them elsewhere.
     */
    public void setViewValues(MenuItemHolder vi) {
        vi.getIcon().setImageResource(getDrawable());
        vi.getTitle().setText(getTitle());
    }

    public MenuItemHolder getMenuItemHolder(View view) {
        return new MenuItemHolder((TextView) view.findViewById(ViewIds.list_item_entry_title),
                (ImageView) view.findViewById(ViewIds.list_item_entry_drawable));
    }
}
