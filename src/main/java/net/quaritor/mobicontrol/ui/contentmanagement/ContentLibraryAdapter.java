/*
 * Shows content library entries in a list, using one of two row layouts depending on whether each
 * entry is a folder or a file. The adapter keeps its own unmodifiable view of the entries, which
 * backs the count, item lookup and view type. updateAdapter swaps that view and tells the list to
 * rebuild. Each row view is inflated once and carries a ViewHolder in its tag, and fill()
 * refreshes that holder for every position it is reused at. File rows share one details click
 * listener, which turns a click into a DocumentClickListener callback with the row's entry and
 * position.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.contentmgmt.ContentManagementStorage;
import net.quaritor.mobicontrol.contentmgmt.DownloadQueue;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.ViewHolder;

/**
 * A list adapter that displays a given list of files/directories using custom
 * rendering.
 */
public class ContentLibraryAdapter extends ArrayAdapter<ContentInfo> {

    /**
     * Package-visible so DetailsOnClickListener can reach it. It may be null, and then detail
     * clicks are ignored.
     */
    final DocumentClickListener listener;
    private final DownloadQueue contentDownloadManager;
    private final LayoutInflater inflater;
    private List<ContentInfo> items;
    private final DetailsOnClickListener detailsOnClickListener;
    private final ContentManagementStorage storage;
    private final SashText sashText;
    
    
    private static final int FILE_ITEM = 0;
    private static final int FOLDER_ITEM = 1;
    /**
     * Indexed by view type, so FILE_ITEM and FOLDER_ITEM must stay 0 and 1 in this order.
     * getViewTypeCount returns this array's length, 2.
     */
    private static final int[] ITEM_LAYOUT = new int[] { LayoutIds.content_library_row_file, LayoutIds.content_library_row_directory };

    public ContentLibraryAdapter(final Context context, final List<ContentInfo> items, final DownloadQueue contentDownloadManager, final ContentManagementStorage storage, final SashText sashText, final DocumentClickListener listener) {
        super(context, 0, items);
        this.contentDownloadManager = contentDownloadManager;
        this.storage = storage;
        this.sashText = sashText;
        this.listener = listener;
        this.items = Collections.unmodifiableList(items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.detailsOnClickListener = new DetailsOnClickListener(this);
    }

    /**
     * getCount and getItem read this field, so the new list shows once the list redraws after
     * invalidate.
     */
    public void updateAdapter(final List<ContentInfo> items) {
        this.items = Collections.unmodifiableList(items);
        invalidate();
    }

    public void invalidate() {
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ContentInfo getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_LAYOUT.length;
    }

    @Override
    public int getItemViewType(final int position) {
        return this.items.get(position).isFolder() ? FOLDER_ITEM : FILE_ITEM;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        // A recycled view already holds a holder of the right type, because the list only passes
        // back a convertView of the type getItemViewType reports. A new row stores its holder as
        // the tag so it can be reused.
        if (view == null) {
            final int itemViewType = getItemViewType(position);
            view = this.inflater.inflate(ITEM_LAYOUT[itemViewType], null);
            viewHolder = createHolder(view, itemViewType);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.fill(getItem(position), position);
        return view;
    }

    private ViewHolder createHolder(final View view, final int itemViewType) {
        return itemViewType == FILE_ITEM ?
                new FileItemViewHolder(getContext(), view, this.contentDownloadManager, this.sashText, this.detailsOnClickListener) :
                new FolderViewHolder(getContext(), this.storage, view);
    }

    /**
     * Shared by all file rows. It expects the clicked view's tag to hold the row position as an
     * Integer and looks the entry up again through the adapter.
     */
    static class DetailsOnClickListener implements View.OnClickListener {

        final ContentLibraryAdapter adapter;

        DetailsOnClickListener(final ContentLibraryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(final View v) {
            if (this.adapter.listener != null) {
                final int itemPos = (Integer) v.getTag();
                this.adapter.listener.onDocumentDetailsClick(this.adapter.getItem(itemPos), itemPos);
            }
        }
    }
}
