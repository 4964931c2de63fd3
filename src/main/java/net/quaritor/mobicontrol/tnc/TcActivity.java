/*
 * Shows the terms-and-conditions page from the link held in TcStore inside a WebView and records
 * the user's accept or reject decision there. onCreate injects members, builds the timeout handler
 * and the error dialog, then initializeUI wires the checkbox and buttons and starts the page load
 * along with a 30 second timeout message. TcWebViewClient cancels that timeout and reveals the
 * page when loading finishes; TcTimeoutHandler stops the load and shows the error dialog if the
 * timeout fires first. Both helpers read the package-visible fields directly. Accepting advances
 * the agent state and opens the main screen; rejecting either starts unenrollment or records a
 * post-enrollment rejection.
 */
package net.quaritor.mobicontrol.tnc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.network.NetworkInfo2;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;

/**
 * This Activity is launched by MobiControl to allow user to enter agreement for given T&C text.
 */
public class TcActivity extends Activity {
    /**
     * Timeout message code; TcTimeoutHandler and TcWebViewClient test the literal 1, so this value
     * must stay equal to that.
     */
    private static final int MSG_TIMEOUT = 1;
    /**
     * 30000 ms is 30 seconds between loadUrl and the error dialog, unless onPageFinished removes
     * the message first.
     */
    private static final int TC_CONTENT_LOAD_TIMEOUT = 30000;
    /**
     * Package-visible because TcWebViewClient logs SSL errors through it.
     */
    @Inject
    Logger logger;
    @Inject
    private MessageBus messageBus;
    @Inject
    private TcStore storage;
    @Inject
    private TcPendingActionManager tcNotificationManager;
    @Inject
    private NetworkInfo2 defaultNetworkInfo;

    /**
     * True from the end of onCreate until onDestroy; showErrorDialog and the web client callbacks
     * check it so they do nothing to views or dialogs of a destroyed activity.
     */
    boolean isActivityAlive;
    ProgressBar progressIndicator;
    WebView webView;
    Button acceptButton;
    Handler timeoutHandler;
    /**
     * Built once in onCreate and shown again for each timeout or load error; onDestroy dismisses
     * it.
     */
    private SafeDialog criticalErrorDialog;
    /**
     * Non-null only after a first-enrollment rejection started unenrollment; closeAllDialogs
     * dismisses and clears it.
     */
    private SafeProgressDialog cancelEnrollmentProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tnc_activity);

        // Injection must come before initializeUI, which reads storage, logger and
        // defaultNetworkInfo.
        BaseApplication.getInjector().injectMembers(this);

        progressIndicator = (ProgressBar) findViewById(ViewIds.tc_progress);

        // Created before initializeUI because that method posts the timeout message to this
        // handler.
        timeoutHandler = new Handler(new TcTimeoutHandler(this));
        // Ready before any load starts, so a timeout or load error always has a dialog to show.
        criticalErrorDialog = createCriticalErrorDialog();

        initializeUI();

        isActivityAlive = true;
    }

    /* package */ final void showErrorDialog() {
        // Skips the dialog once onDestroy has cleared the flag.
        if(isActivityAlive){
            criticalErrorDialog.show();
        }
    }

    private void initializeUI (){
        // Any exception during setup is only logged; the activity stays open with whatever was set
        // up before the failure.
        try {
            final CheckBox checkBox = (CheckBox) findViewById(ViewIds.tnc_checkbox);
            this.acceptButton = (Button) findViewById(ViewIds.tnc_accept_button);
            final Button rejectButton = (Button) findViewById(ViewIds.tnc_reject_button);
            this.webView = (WebView)this.findViewById(ViewIds.tnc_content_textview);

            this.webView.setWebViewClient(new TcWebViewClient(this));
            // JavaScript and DOM storage are off and zoom is unsupported; the view stays hidden
            // behind the progress bar until onPageFinished shows it.
            this.webView.getSettings().setJavaScriptEnabled(false);
            this.webView.getSettings().setDomStorageEnabled(false);
            this.webView.getSettings().setSupportZoom(false);
            this.webView.setVisibility(View.GONE);

            // Don't show accept/reject buttons if T&C was already accepted
            if (this.storage.getState().equals(TcState.ACCEPTED)) {
                // Listeners are still attached below, but the hidden controls cannot be used.
                checkBox.setVisibility(View.GONE);
                this.acceptButton.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Accept is usable only while the box is ticked; it starts disabled regardless
                    // of the stored state.
                    acceptButton.setEnabled(isChecked);
                    logger.debug("[TcActivity][onCheckedChanged] check box is: " + Boolean.toString(isChecked));
                }
            });

            acceptButton.setEnabled(false);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.debug("[TcActivity][onClick] accept clicked");
                    acceptClicked();
                }
            });

            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.debug("[TcActivity][onClick] reject clicked");
                    rejectClicked();
                }
            });

            // For a null or empty link nothing is loaded and no timeout is posted, so the progress
            // indicator keeps showing.
            String tcLink = this.storage.getLink();
            this.logger.debugFormat("[TcActivity] tc link [%s]", tcLink);

            if (!TextUtils.isEmpty(tcLink)) {
                // The timeout is posted only when a load actually starts. Offline, a toast is
                // shown and the activity closes only if the terms were already accepted; otherwise
                // the user stays on the screen to decide.
                if(this.defaultNetworkInfo.isNetworkConnected()) {
                    this.webView.loadUrl(tcLink);
                    this.timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TC_CONTENT_LOAD_TIMEOUT);
                }
                else {
                    logger.debug("[TcActivity] No connection for showing T&C!!");
                    Toast.makeText(this, StringResourceIds.tc_no_connection,Toast.LENGTH_LONG).show();
                    if (this.storage.getState().equals(TcState.ACCEPTED)) {
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            this.logger.error("[TcActivity] Exception problem: ", e);
        }
    }

    private SafeDialog createCriticalErrorDialog(){
        SafeDialog.Builder builder = new SafeDialog.Builder(this);
        builder.setIcon(DrawableIds.icon);
        builder.setTitle(StringResourceIds.app_name);
        builder.setMessage(StringResourceIds.tc_content_fetch_error);
        builder.setCancelable(false);
        // The dialog is not cancelable, so OK is the only way out, and it closes the activity too.
        builder.setPositiveButton(StringResourceIds.messagebox_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        return builder.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TcStore tracks whether this screen is in the foreground: true between onResume and
        // onPause.
        this.storage.setVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.storage.setVisible(false);
    }

    private void removeCriticalErrorDialog (){
        criticalErrorDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityAlive = false;
        // Removing the pending timeout stops TcTimeoutHandler from touching the WebView after
        // destruction; dismissing the dialogs keeps them from outliving the activity's window.
        timeoutHandler.removeMessages(MSG_TIMEOUT);
        closeAllDialogs();
    }

    private void closeAllDialogs (){
        removeCriticalErrorDialog();
        if(cancelEnrollmentProgress != null){
            cancelEnrollmentProgress.dismiss();
            cancelEnrollmentProgress = null;
        }
    }

    /* package */ final void acceptClicked(){
        // The decision and its time are stored first, then a device-info send is requested.
        this.storage.setState(TcState.ACCEPTED);
        this.storage.setDecisionDate(java.util.Calendar.getInstance().getTime());
        this.messageBus.sendMessage(ServiceCommand.SEND_DEVICEINFO.asMessage());

        // FIRST_ENROLLMENT_TC_PENDING becomes FIRST_ENROLLMENT_TC_ACCEPTED and
        // POST_ENROLLMENT_TC_PENDING becomes POST_ENROLLMENT_TC_ACCEPTED; any other state, for
        // example BEFORE_TC_STATUS_KNOWN, is logged and treated as a first-enrollment acceptance.
        if (this.storage.getAgentState().equals(TcStatus.FIRST_ENROLLMENT_TC_PENDING)) {
            this.storage.setAgentState(TcStatus.FIRST_ENROLLMENT_TC_ACCEPTED);
        } else if (this.storage.getAgentState().equals(TcStatus.POST_ENROLLMENT_TC_PENDING)) {
            this.storage.setAgentState(TcStatus.POST_ENROLLMENT_TC_ACCEPTED);
        } else {
            this.logger.debug("[TcActivity][acceptClicked] previous state was:" + this.storage.getAgentState().toString());
            this.storage.setAgentState(TcStatus.FIRST_ENROLLMENT_TC_ACCEPTED);
        }

        this.tcNotificationManager.removeTcPendingAction();

        // finish only marks the activity to close, so the main screen is still started from here
        // below.
        finish();

        // Open main MobiControl UI after accepting T&C.
        Intent startMainIntent = new Intent(TcActivity.this, Main.class);
        startActivity(startMainIntent);
    }

    /* package */ final void rejectClicked(){
        this.storage.setState(TcState.REJECTED);
        this.storage.setDecisionDate(java.util.Calendar.getInstance().getTime());
        // During first enrollment a rejection unenrolls and keeps this activity open behind a
        // progress dialog. Any other agent state, for example FIRST_ENROLLMENT_TC_ACCEPTED,
        // becomes POST_ENROLLMENT_TC_REJECTED and the activity closes.
        if (this.storage.getAgentState().equals(TcStatus.FIRST_ENROLLMENT_TC_PENDING)) {
            this.unEnroll();
        } else {
            this.messageBus.sendMessage(ServiceCommand.SEND_DEVICEINFO.asMessage());
            this.storage.setAgentState(TcStatus.POST_ENROLLMENT_TC_REJECTED);
            finish();
        }
    }

    private void unEnroll(){
        // The indeterminate progress dialog ignores touches outside it and stays until
        // closeAllDialogs runs in onDestroy; the unenroll and settings-required commands are then
        // sent in that order.
        cancelEnrollmentProgress = new SafeProgressDialog(this);
        cancelEnrollmentProgress.setMessage(getString(StringResourceIds.tc_reject_dialog));
        cancelEnrollmentProgress.setCanceledOnTouchOutside(false);
        cancelEnrollmentProgress.setIndeterminate(true);
        cancelEnrollmentProgress.show();
        this.messageBus.sendMessage(ServiceCommand.UNENROLL_AGENT.asMessage());
        this.messageBus.sendMessage(ServiceCommand.SETTINGS_REQUIRED.asMessage());
    }


    @Override
    public void onBackPressed() {
        // Once the terms are accepted, back simply closes. Otherwise it walks the WebView history;
        // with no history left it counts as a rejection, which during first enrollment starts
        // unenrollment.
        if (this.storage.getState().equals(TcState.ACCEPTED)) {
            // already accepted, back button closes activity
            super.onBackPressed();
        } else {
            // back button navigates back in webView if possible, otherwise it means rejection
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                this.rejectClicked();
            }
        }
    }

}
