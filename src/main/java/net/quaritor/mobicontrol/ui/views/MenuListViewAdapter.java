/*
 * Supplies the menu list rows and leaves row creation to each EntryItem. On getView, a recycled
 * row inflated from the item's layout is reused along with its tagged holder. Any other row is
 * replaced by a fresh inflation that gets custom fonts, a holder and a tag. The items list is an
 * unmodifiable view over the caller's list, so changes made to that list still show through.
 */
package net.quaritor.mobicontrol.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.quaritor.mobicontrol.ui.FontManager;

/**
 * Each entry picks its own row layout, and a recycled row is reused only if it came from the same
 * layout.
 */
public class MenuListViewAdapter extends ArrayAdapter<EntryItem> {
    private final FontManager fontManager;
    private final List<EntryItem> items;
    private final LayoutInflater vi;
    /**
     * Weak keys let rows that the ListView discards be collected without being removed from this
     * map.
     */
    private final Map<View, Integer> rowLayouts = new WeakHashMap<View, Integer>();

    public MenuListViewAdapter(Context context, List<EntryItem> items, FontManager fontManager) {
        super(context, 0, items);
        this.fontManager = fontManager;
        this.items = Collections.unmodifiableList(items);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntryItem i = items.get(position);
        MenuItemHolder vi;



        // An unknown row gives null from the map, and equals(null) is false, so a row that was
        // never recorded is always inflated again.
        if (convertView == null || !Integer.valueOf(i.getMenuItemLayout()).equals(rowLayouts.get(convertView))) {
            convertView = this.vi.inflate(i.getMenuItemLayout(), null);
            rowLayouts.put(convertView, Integer.valueOf(i.getMenuItemLayout()));
            // Fonts are applied only at inflation; reused rows keep the fonts set then.
            fontManager.applyCustomFonts(convertView);
            vi = i.getMenuItemHolder(convertView);
            convertView.setTag(vi);
        }
        else {
            vi = (MenuItemHolder) convertView.getTag();
        }

        i.setViewValues(vi);

        return convertView;

    }
}
