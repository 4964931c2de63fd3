/*
 * Sets a ListView's height to the sum of its row heights plus dividers, so all rows fit without
 * the list scrolling.
 */
package net.quaritor.mobicontrol.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class Utilities
{
    private Utilities()
    {
    }

    /**
     * Sets the height of a list view to the measured height of all its items and dividers
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size rather
            // than a size fitted to the list's width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three rows of 50 with a divider of 2 give 150 + 2 × 2 = 154.
        params.height = totalHeight + (listView.getDividerHeight() * (count - 1));
        listView.setLayoutParams(params);
    }
}
