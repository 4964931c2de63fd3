/*
 * Shows one alert dialog as a modal activity, built from MessageBoxParams in the "params" extra,
 * and reports the choice through setDialogResult before finishing. onCreate reads the parameters;
 * when relaunched from recent apps it opens Main and finishes instead. onPostCreate then shows the
 * dialog, which newMessageBox builds with yes/no, OK/cancel or a single OK button depending on
 * type. A positive timeout hands a countdown to the base activity, whose ticks appear in the
 * title, and lets the activity finish on pause once time runs out.
 */
package net.quaritor.mobicontrol.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;

public class MessageBoxDialogActivity extends ModalActivity {
    private static final int DLG_MESSAGE_BOX = 1;
    /**
     * Upper bound for showing the countdown in the title: ticks from 1 to 30 are shown, and any
     * other value shows the plain title.
     */
    private static final int MAX_TIME_TO_BE_DISPLAYED = 30;
    /**
     * Set by newMessageBox and read by the Back-key handler and by timer ticks; it stays null
     * until the dialog is created.
     */
    Dialog dialog;
    private String message;
    private int icon;
    /**
     * Type 4 gives Yes/No buttons, type 32 gives OK/Cancel, and any other value gives a single OK
     * button.
     */
    private int type; // Yes|no, ok|cancel
    private String title;
    /**
     * True when no positive timeout was given, which makes doFinishOnPause return false.
     */
    private boolean needsOKToClose;
    @Inject
    Logger logger;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects members such as logger by hand before any of them is used below.
        BaseApplication.getInjector().injectMembers(this);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // activity is launched from recent apps - not the first start
            startActivity(new Intent(this, Main.class));
            finish();
        } else {
            MessageBoxParams params = (MessageBoxParams)getIntent().getParcelableExtra("params");
            logger.debugFormat("Got params: %s", params);
            message = params.getMessage();
            icon = params.getIcon().getResourceId();
            type = params.getType();
            String title1 = params.getTitle();
            // A null or empty title falls back to the app name string.
            this.title = TextUtils.isEmpty(title1) ? getString(StringResourceIds.app_name) : title1;
            int timeout = params.getTimeout();
            // Only a positive timeout starts the base countdown and sets the result code used when
            // it expires; zero or a negative value leaves the box open until a button or Back
            // closes it.
            if (timeout > 0) {
                setDefaultTimeout(timeout);
                setTimeoutResultCode(params.getTimeoutResultCode());
                needsOKToClose = false;
            } else {
                needsOKToClose = true;
            }
        }
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // showDialog calls onCreateDialog with DLG_MESSAGE_BOX the first time, which is where the
        // dialog field gets set.
        showDialog(DLG_MESSAGE_BOX);
    }

    @Override
    protected void onTimerTick( int tick) {
        updateTitle(tick);
    }

    private void updateTitle( int tick) {
        if (dialog != null) {
            if (tick > 0 && tick <= MAX_TIME_TO_BE_DISPLAYED) {
                // Example: with title "Alert", tick 12 shows "Alert  12", while tick 45 or 0 shows
                // just "Alert".
                dialog.setTitle(title + "  " + tick);
            } else {
                dialog.setTitle(title);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog( int id) {
        return id == DLG_MESSAGE_BOX ? newMessageBox() : super.onCreateDialog(id);
    }

    private Dialog newMessageBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(icon);
        if (type == 4) {
            buildYesNoButtons(builder);
        } else if (type == 32) {
            buildOKCancelButtons(builder);
        } else {
            builder.setPositiveButton(StringResourceIds.messagebox_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Positive buttons report -1, while negative buttons and Back report 0.
                    setDialogResult(-1);
                    finish();
                }
            });
        }

        builder.setOnKeyListener( new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent msg) {
                boolean retval = false;
                // Only the key-down event is acted on; the matching key-up and any other key
                // return false.
                if (msg.getAction() == KeyEvent.ACTION_DOWN) {
                    switch(msg.getKeyCode()) {
                        // close message box when Back pressed
                    case KeyEvent.KEYCODE_BACK:
                        MessageBoxDialogActivity.this.dialog.cancel();
                        setDialogResult(0);
                        finish();
                        retval = true;
                        break;

                    default:
                        retval = false;
                    }
                }

                return retval;
            }
        });

        dialog = builder.create();

        return dialog;
    }

    private void buildOKCancelButtons( AlertDialog.Builder builder) {
        builder.setPositiveButton(StringResourceIds.messagebox_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                dialog.dismiss();
                setDialogResult(-1);
                finish();
            }
        });
        builder.setNegativeButton(StringResourceIds.str_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                dialog.cancel();
                setDialogResult(0);
                finish();
            }
        });
    }

    private void buildYesNoButtons( AlertDialog.Builder builder) {
        builder.setPositiveButton(StringResourceIds.str_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                logger.debug("[MessageBoxDialogActivity] OK button pressed, closing dialog");
                dialog.dismiss();
                setDialogResult(-1);
                finish();
            }
        });
        builder.setNegativeButton(StringResourceIds.str_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                logger.debug("[MessageBoxDialogActivity] cancel button pressed, closing dialog");
                dialog.cancel();
                setDialogResult(0);
                finish();
            }
        });
    }

    @Override
    protected boolean doFinishOnPause() {
        // Example: with a timeout and 0 seconds left this returns true; with no timeout it is
        // always false.
        return !needsOKToClose && this.getTimeLeft() <= 0;
    }
}
