/*
 * Fills one document row of the content list: name, date and size text, a type icon, an optional
 * sash image, and a progress bar while a download runs. fill receives the row's ContentInfo and
 * position. It looks up the download queue by file id and version to choose between the
 * description text and the progress bar. The info button gets the row position as its tag and the
 * shared click listener, so one listener can tell the rows apart by that tag.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.contentmgmt.DownloadEntry;
import net.quaritor.mobicontrol.contentmgmt.DownloadQueue;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.ViewHolder;
import net.quaritor.mobicontrol.util.FileUtils2;

class FileItemViewHolder implements ViewHolder<ContentInfo> {

    /**
     * Progress is shown as a percentage out of this maximum.
     */
    public static final int MAX_PROGRESS_BAR = 100;

    private final Context context;
    private final TextView nameTextView;
    private final TextView descriptionTextView;
    private final ImageView icon;
    private final ImageView notification;
    private final ImageView notificationText;
    private final ProgressBar progressBar;
    private final ImageView button;
    private final DownloadQueue contentDownloadManager;
    private final SashText sashText;
    private final java.text.DateFormat dateFormat;
    private final Resources resources;
    private final View.OnClickListener buttonListener;

    FileItemViewHolder(
            final Context context,
            final View row,
            final DownloadQueue contentDownloadManager,
            final SashText sashText,
            final View.OnClickListener buttonListener
    ) {
        this.context = context;
        this.contentDownloadManager = contentDownloadManager;
        this.sashText = sashText;
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        resources = context.getResources();
        this.buttonListener = buttonListener;

        nameTextView = (TextView) row.findViewById(ViewIds.cm_file_name);
        descriptionTextView = (TextView) row.findViewById(ViewIds.cm_file_description);
        icon = (ImageView) row.findViewById(ViewIds.cm_file_icon);
        notification = (ImageView) row.findViewById(ViewIds.cm_notification);
        notificationText = (ImageView) row.findViewById(ViewIds.cm_notification_text);
        progressBar = (ProgressBar) row.findViewById(ViewIds.progress);
        button = (ImageView) row.findViewById(ViewIds.cm_info_img);
        progressBar.setMax(MAX_PROGRESS_BAR);
    }

    @Override
    public void fill(final ContentInfo fileInfo, final int position) {
        String label = fileInfo.getFriendlyName();
        nameTextView.setText(label);
        updateFileSizeAndLastModDate(fileInfo.getFileSize(), fileInfo.getModifiedTime());
        icon.setImageResource(getIcon(fileInfo.getSourceFile()));
        // Expiring soon wins over unavailable, so a file that is both gets the red sash. Otherwise
        // the sash and its text are hidden, so a row that showed a sash before does not keep it.
        if (fileInfo.isExpiringSoon()) {
            notification.setImageResource(DrawableIds.red_sash);
            notificationText.setImageBitmap(sashText.getBitmap(context.getString(StringResourceIds.cm_expiring)));
            notification.setVisibility(View.VISIBLE);
            notificationText.setVisibility(View.VISIBLE);
        } else if (fileInfo.isUnavailable()) {
            notification.setImageResource(DrawableIds.blue_sash);
            notificationText.setImageBitmap(sashText.getBitmap(context.getString(StringResourceIds.cm_new)));
            notification.setVisibility(View.VISIBLE);
            notificationText.setVisibility(View.VISIBLE);
        } else {
            notification.setVisibility(View.GONE);
            notificationText.setVisibility(View.GONE);
        }
        processDownloadState(fileInfo);
        updateConnectionState(fileInfo);
        button.setTag(position);

        button.setOnClickListener(buttonListener);
    }


    private static int getIcon(final String filePath) {
        return ContentIconResolver.iconFor(filePath);
    }

    private void updateFileSizeAndLastModDate(long bytes, long modifyDate) {
        String formatedDateString = dateFormat.format(new Date(modifyDate));
        // The description reads as the date, a middle dot, then the formatted size.
        descriptionTextView.setText(formatedDateString + " \u00b7 " + FileUtils2.formatSize(resources, bytes));
    }

    private void updateConnectionState(final ContentInfo fileInfo) {
        // Only a completed download enables the button; other states leave its enabled state as it
        // was.
        if (fileInfo.isDownloadComplete()) {
            button.setEnabled(true);
        }
    }

    private void processDownloadState(final ContentInfo fileInfo) {
        // A completed file always shows the description. Any other file shows progress only when
        // the queue holds an entry for this exact file id and version.
        if (fileInfo.isDownloadComplete()) {
            displayInformationState();
        } else {
            final DownloadEntry downloadEntry = contentDownloadManager.findEntry(fileInfo.getFileId(), fileInfo.getFileVersion());
            if (downloadEntry == null) {
                displayInformationState();
            } else {
                displayProgressState(downloadEntry);
            }
        }
    }

    private void displayInformationState() {
        progressBar.setVisibility(View.GONE);
        descriptionTextView.setVisibility(View.VISIBLE);
    }

    private void displayProgressState(final DownloadEntry entry) {
        descriptionTextView.setVisibility(View.GONE);
        // The bar stays indeterminate until some bytes arrive. The percentage multiplies before
        // dividing so the fraction is not lost: 512 of 2048 bytes gives 51200 / 2048 = 25.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        if (entry.getBytesDownloaded() > 0) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(MAX_PROGRESS_BAR);
            progressBar.setProgress((int)(entry.getBytesDownloaded() * MAX_PROGRESS_BAR / entry.getFileSize()));
        }
    }
}
