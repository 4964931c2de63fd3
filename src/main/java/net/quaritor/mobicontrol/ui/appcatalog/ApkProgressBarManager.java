/*
 * Manages two dialogs for an activity: a horizontal bar for downloads of known size and a spinner
 * for work of unknown length. Every public method posts its work through UiHelper.runOnUiThread,
 * so callers may use it from any thread. Showing either dialog first runs setParams, which calls
 * close to hide both before the chosen one is configured. update only moves the horizontal bar;
 * close hides both dialogs so they can be shown again, while cancel cancels whichever is showing.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.app.Activity;
import android.app.ProgressDialog;

import net.quaritor.mobicontrol.ui.DownloadProgressDialog;
import net.quaritor.mobicontrol.ui.UiHelper;

class ApkProgressBarManager {

    private final Activity activity;
    final DownloadProgressDialog progressDialog;
    final DownloadProgressDialog spinnerDialog;

    ApkProgressBarManager(Activity activity) {
        this.activity = activity;
        progressDialog = new DownloadProgressDialog(activity);
        spinnerDialog = new DownloadProgressDialog(activity);
    }

    public void show(final int size, final String title, final String message) {
        UiHelper.runOnUiThread(activity, new Runnable() {
            public void run() {
                setParams(progressDialog, title, message);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The bar's maximum is the size passed in, and progress restarts at zero each time
                // it is shown.
                progressDialog.setMax(size);
                progressDialog.setProgress(0);
                progressDialog.show();
            }
        });
    }

    public void show(final String title, final String message) {
        UiHelper.runOnUiThread(activity, new Runnable() {
            public void run() {
                setParams(spinnerDialog, title, message);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.show();
            }
        });
    }

    public void update(final int value) {
        UiHelper.runOnUiThread(activity, new Runnable() {
            public void run() {
                progressDialog.setProgress(value);
            }
        });
    }

    public void close() {
        UiHelper.runOnUiThread(activity, new Runnable() {
            public void run() {
                // Hiding keeps both dialog objects alive, so the same instances are reused by the
                // next show call.
                spinnerDialog.hide();
                progressDialog.hide();
            }
        });
    }

    public void cancel() {
        UiHelper.runOnUiThread(activity, new Runnable() {
            public void run() {
                // Each dialog is checked first, so only a dialog that is showing is cancelled.
                if (spinnerDialog.isShowing()) {
                    spinnerDialog.cancel();
                }
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        });
    }

    final void setParams(DownloadProgressDialog dialog, String title, String message) {
        // Calling close first means showing one kind of dialog also requests the other kind to
        // hide.
        close();
        dialog.setMessage(message);
        dialog.setTitle(title);
        // Non-cancelable, so the user cannot dismiss the dialog with the Back key; only close or
        // cancel removes it.
        dialog.setCancelable(false);
    }


}
