package net.quaritor.mobicontrol.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog for downloads and installs: a horizontal bar with the count shown, or a spinner
 * when the caller switches the style.
 */
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(final Context context) {
        super(context);
        // Horizontal and determinate by default, so the count is shown; a spinner needs the caller
        // to change the style.
        setProgressStyle(STYLE_HORIZONTAL);
        setIndeterminate(false);
    }
}
