/*
 * Wraps a ProgressDialog created for an Activity and forwards the setters to it. Show acts only
 * while the dialog is hidden, and dismiss and cancel only while it is showing. Dismiss logs an
 * IllegalArgumentException, while cancel catches it without logging. getSystemDialog exposes the
 * wrapped dialog.
 */
package net.quaritor.mobicontrol.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public class SafeProgressDialog implements DialogInterface {
    private final static String TAG = "SafeProgressDialog";

    private ProgressDialog systemProgressDialog;

    public SafeProgressDialog(Activity activity) {
        systemProgressDialog = new ProgressDialog(activity);
    }

    public void setMessage(String text) {
        systemProgressDialog.setMessage(text);
    }

    public void setTitle(String text) {
        systemProgressDialog.setTitle(text);
    }

    public void setProgressStyle(int style) {
        systemProgressDialog.setProgressStyle(style);
    }

    public void setCancelable(boolean cancelable) {
        systemProgressDialog.setCancelable(cancelable);
    }

    public void setIndeterminate(boolean indeterminate) {
        systemProgressDialog.setIndeterminate(indeterminate);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        systemProgressDialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnCancelListener(final OnCancelListener listener) {
        systemProgressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener receives the wrapper, so cancel or dismiss on its argument takes
                // the guarded path.
                listener.onCancel(SafeProgressDialog.this);
            }
        });
    }

    public void setOnKeyListener(final OnKeyListener listener) {
        systemProgressDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener's result goes back to the framework, where true means the key event
                // was consumed.
                return listener.onKey(SafeProgressDialog.this, keyCode, event);
            }
        });
    }

    public void show() {
        if (!systemProgressDialog.isShowing()) {
            systemProgressDialog.show();
        }
    }

    @Override
    public void dismiss() {
        // Only dismisses while showing. An IllegalArgumentException is logged and not rethrown.
        if (systemProgressDialog.isShowing()) {
            try {
                systemProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Exception:" + e.getMessage());
            }
        }
    }

    @Override
    public void cancel() {
        if (systemProgressDialog.isShowing()) {
            try {
                // Cancel also notifies the cancel listener set above, which receives this wrapper.
                systemProgressDialog.cancel();
            } catch (IllegalArgumentException e) {
            }
        }
    }

    public Dialog getSystemDialog() {
        // Returns the wrapped dialog itself, so calls made on it skip this class's guards.
        return systemProgressDialog;
    }
}
