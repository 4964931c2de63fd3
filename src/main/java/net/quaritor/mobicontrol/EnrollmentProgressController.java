/*
 * Drives the progress dialogs shown on a host Activity during enrollment. setActivity must come
 * first, because every show method checks it. startProgress opens a horizontal download dialog
 * whose max is the given count times SCALE. updateProgress then moves the bar until the scaled
 * download count reaches that max, when the dialog is hidden and replaced by an indeterminate
 * final-message spinner. Only one dialog is held at a time, and each show dismisses the previous
 * one. Cancelling the spinner, or pressing Cancel on the download dialog, sends UNENROLL_AGENT on
 * the message bus.
 */
package net.quaritor.mobicontrol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.ui.DownloadProgressDialog;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

public class EnrollmentProgressController {

    /**
     * Converts unit counts into dialog progress units; for example, 3 units give a bar max of 24.
     */
    public static final int SCALE = 8;
    private final DeviceAdministrationManager adminManager;
    private DownloadProgressDialog progressDialog;
    /**
     * This holds the scaled bar maximum, not the current progress.
     */
    private int progress;
    final MessageBus messageBus;
    private Activity activity;

    @Inject
    public EnrollmentProgressController(MessageBus messageBus,
                                        DeviceAdministrationManager adminManager) {
        this.messageBus = messageBus;
        this.adminManager = adminManager;
    }

    public synchronized void showEnrollingProgress() {
        Preconditions2.checkState(activity != null, "context can't be null.");

        dismissDialog();
        showIndeterminateDialog(activity.getString(StringResourceIds.installer_enrolling));
    }

    public synchronized void showFinalMessage() {
        Preconditions2.checkState(activity != null, "context can't be null.");
        dismissDialog();
        showIndeterminateDialog(activity.getString(StringResourceIds.final_message));
    }

    public synchronized void updateProgress(final int downloaded) {
        // progress holds the scaled max set by showDownloadDialog, so downloaded is scaled before
        // the comparison. With max 10 the limit is therefore 10 unscaled units.
        if (downloaded * SCALE < progress) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(downloaded * SCALE);
            }
        } else {
            // For example, max 5 gives progress 40. Downloaded 4 sets the bar to 32, while
            // downloaded 5 (40, not below 40) hides the dialog and shows the final message. After
            // dismissProgress sets progress to 0, any call lands here.
            hideDialog();
            showFinalMessage();
        }
    }

    public void startProgress(final int max) {
        // This unscaled value lasts only until showDownloadDialog stores the scaled one.
        progress = max;
        showDownloadDialog(progress * SCALE);
        // With max 0, the comparison 0 < 0 fails, so the final message appears at once.
        updateProgress(0);
    }

    public void dismissProgress() {
        // Zeroing progress sends later updateProgress calls to the final-message branch. The
        // dialog reference is kept, unlike in dismissDialog.
        progress = 0;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The reference is dropped whether or not the dialog was showing, so the next show
            // starts fresh.
            progressDialog = null;
        }
    }

    public void setActivity(@NotNull Activity activity) {
        this.activity = activity;
    }

    private void showDownloadDialog(final int max) {
        Preconditions2.checkState(activity != null, "context can't be null.");

        dismissDialog();
        progress = max;
        progressDialog = new DownloadProgressDialog(activity);
        progressDialog.setMax(this.progress);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The message depends on whether device admin is already active.
        int installMessageId = adminManager.isAdminActive() ? StringResourceIds.installer_download_silent : StringResourceIds.installer_download_enable_device_admin;
        progressDialog.setMessage(activity.getString(installMessageId));
        // The back key cannot cancel this dialog, so the Cancel button below is the way to
        // unenroll from it.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                unenroll();
            }
        });
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(StringResourceIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        unenroll();
                    }
                });
        progressDialog.show();
    }

    /**
     * Called from the dialog listeners; it only sends the command and does not close any dialog
     * itself.
     */
    final void unenroll() {
        messageBus.sendMessage(ServiceCommand.UNENROLL_AGENT.asMessage());
    }

    private synchronized void showIndeterminateDialog(final String messageText) {
        Preconditions2.checkState(activity != null, "context can't be null.");
        dismissDialog();
        progressDialog = new DownloadProgressDialog(activity);
        progressDialog.setProgress(0);
        progressDialog.setMessage(messageText);
        progressDialog.setProgressStyle(DownloadProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                unenroll();
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog is created and kept even when the activity is finishing; only show is
        // skipped.
        if (!activity.isFinishing()) {
            progressDialog.show();
        }
    }

    private void hideDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }
}
