/*
 * Fills a folder row with its name, a count of its child files and a count of unread children,
 * both read from ContentManagementStorage by the folder's content id. Each count selects its
 * plural string and fills its placeholder.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.contentmgmt.ContentManagementStorage;
import net.quaritor.mobicontrol.resources2.PluralIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.ViewHolder;

class FolderViewHolder implements ViewHolder<ContentInfo> {

    private final ContentManagementStorage storage;
    private final Resources resources;
    private final TextView textView;
    private final TextView totalFiles;
    private final TextView newFiles;

    FolderViewHolder(final Context context, final ContentManagementStorage storage, final View row) {
        this.storage = storage;
        resources = context.getResources();
        textView = (TextView) row.findViewById(ViewIds.cm_folder_name);
        totalFiles = (TextView) row.findViewById(ViewIds.cm_folder_total_files);
        newFiles = (TextView) row.findViewById(ViewIds.cm_folder_new_files);
    }

    @Override
    public void fill(final ContentInfo fileInfo, final int position) {
        textView.setText(fileInfo.getFriendlyName());
        // Both counts are queried on every fill, so they match storage at the moment the row is
        // bound instead of being cached in the holder.
        final int allFileCount = storage.countChildFiles(fileInfo.getContentId());
        final int newFilesCount = storage.countUnreadChildren(fileInfo.getContentId());
        totalFiles.setText(
                resources.getQuantityString(
                        PluralIds.cm_files_in_folder, allFileCount, allFileCount
                )
        );
        newFiles.setText(
                resources.getQuantityString(
                        PluralIds.cm_new_files_in_folder, newFilesCount, newFilesCount
                )
        );
    }
}
