/*
 * Kiosk browser activity. It wraps the layout's WebView in a KioskWebView that routes navigation
 * through the injected UrlRouter and a KioskWebViewClient bound to this activity. The start page
 * is loaded on create, on a new intent, from the refresh menu item and on refresh messages.
 * Full-screen flags, orientation and notification-area visibility are reapplied from
 * LockdownStorage on every resume. The activity listens on the message bus from onCreate until
 * onDestroy, and for local orientation broadcasts only between resume and pause. HTTP
 * authentication requests reach it from the client as a managed dialog built from authHandler.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.Button;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.widget.PopupMenu;

/**
 * KioskActivity shows the main UI of Kiosk browser.
 */
public class KioskActivity extends Activity {
    
	/**
	 * Package-visible so that KioskWebViewClient can log through the activity.
	 */
	@Inject
	Logger logger;

    @Inject
    private UrlRouter navigationListener;
    
    @Inject
    private LocalBroadcastManager localBroadcastManager;

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private MessageBus messageBus;

    private PopupMenu popupMenu;

    @Inject
    private LockdownStorage storage;

    private View notificationView;

    /**
     * KioskWebViewClient passes the literal 2 to showDialog, so this value must stay 2 for
     * onCreateDialog and onDestroy to match.
     */
    private static final int DLG_AUTH = 2;
    
    /**
     * Package-visible because KioskWebViewClient reaches the router and start-page reload through
     * this field.
     */
    KioskWebView kioskWebView;
    
    /**
     * KioskWebViewClient sets this just before calling showDialog. onCreateDialog builds the auth
     * dialog only while it is non-null.
     */
    HttpAuthHandler authHandler;
    
    // Receiver to listen for the local broadcast. It is used
    // to change the orientation dynamically.
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context c, final Intent intent) {
            // Any other action delivered to this receiver is ignored, although onResume registers
            // it only for this one action.
            if (intent.getAction().equals("change.lockdown.orientation")) {
                setupOrientation();
            }
        };
    };

    /**
     * These are the bus destinations the listener is registered on in onCreate and removed from in
     * onDestroy. receiveInternal decides what each message does.
     */
    private final String[] destinations = {
            "net.quaritor.mobicontrol.lockdown",
            "net.quaritor.mobicontrol.lockdown.autolaunch",
            "net.quaritor.mobicontrol.lockdown.menu.refresh",
            "net.quaritor.mobicontrol.agentWipe", "net.quaritor.mobicontrol.messagebus.PENDING_ACTION",
            "net.quaritor.mobicontrol.messagebus.PENDING_ACTION" };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run first, because every step below uses injected fields such as
        // navigationListener, messageBus and storage.
        BaseApplication.getInjector().injectMembers(this);
        
        setContentView(LayoutIds.kiosk_userweb);
        
        WebView.enablePlatformNotifications();
        final WebView webView = (WebView) findViewById(ViewIds.webview);

        notificationView = findViewById(ViewIds.notification_area);
        // Taps on the notification area open the pending-action screen. Whether the area is
        // visible is decided by updateNotificationPanelUi.
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNotificationClick();
            }
        });
        kioskWebView = new KioskWebView(webView, navigationListener, new KioskWebViewClient(this));
        
        // Registration uses the same listener instance that onDestroy unregisters, so the removal
        // matches.
        for (String dest : destinations) {
            messageBus.registerListener(dest, kioskActivityListener);
        }

        // On recreation the saved WebView state is restored first. loadStartPage still runs
        // afterwards, in this case too.
        if (savedInstanceState != null) {
            kioskWebView.restoreState(savedInstanceState);
        }
        kioskWebView.loadStartPage();
        
        initPopupMenu();
    }

    private void checkAndSetupFullScreen() {
        // Exactly one of FULLSCREEN and FORCE_NOT_FULLSCREEN is left set. This lets a changed
        // storage value take effect on the next resume.
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private boolean isFullScreen() {
        return storage.isFullscreen();
    }

    private boolean isSystemBarHidden() {
        return storage.isHideSystemBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These settings are read again on every resume, so changes made in storage while the
        // activity was paused take effect when it returns.
        checkAndSetupFullScreen();
        setupOrientation();
        updateNotificationPanelUi();

        // Registered here and unregistered in onPause, so orientation-change broadcasts are
        // handled only while the activity is in the foreground.
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("change.lockdown.orientation"));
        // Announces the resume on the autolaunch destination. This activity also listens there,
        // but it acts only on apply_configuration messages, not on resume.
        messageBus.postMessage(Message2.create("net.quaritor.mobicontrol.lockdown.autolaunch", "resume"));
    }

    @Override
    public void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    final void updateNotificationPanelUi() {
        // The area is visible only when at least one of the three storage flags is set and at
        // least one pending action exists. In every other case it is GONE.
        if (isFullScreen() || isSystemBarHidden() || storage.isStatusBarExpansionDisabled()) {
            notificationView.setVisibility(pendingActionManager.getAllActions().isEmpty() ? View.GONE : View.VISIBLE);
        } else if (!isFullScreen()) {
            notificationView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (String dest : destinations) {
            messageBus.unregisterListener(dest, kioskActivityListener);
        }
        try {
            // dismissDialog throws IllegalArgumentException when the auth dialog was never shown.
            // That case is only logged.
            dismissDialog(DLG_AUTH);
        }
        catch (IllegalArgumentException ex) {
            logger.warning(ex.getMessage());
        }
    }
    
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        
        kioskWebView.saveState(outState);
    }
    
    // Back navigates within the kiosk; camera and search keys are consumed.
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {        
        switch (keyCode) {
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_SEARCH:
            break;
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed here and never reaches super, so this key cannot close the
            // activity.
            kioskWebView.goBack();
            break;
        default:
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    /**
     * Appends Admin and Refresh buttons after the base menu's items. onMenuItemSelected tells them
     * apart by the view ids set here.
     */
    private void initPopupMenu(){
        popupMenu = new PopupMenu(this){
            @Override
            protected List<Button> onCreatePopupMenu(){
                List<Button> menuItems = super.onCreatePopupMenu();
                Button btnAdminPanel = newItem();
                btnAdminPanel.setId(ViewIds.admin);
                btnAdminPanel.setText(KioskActivity.this.getString(StringResourceIds.kiosk_menu_admin));
                Button btnRefresh = newItem();
                btnRefresh.setId(ViewIds.refresh);
                btnRefresh.setText(KioskActivity.this.getString(StringResourceIds.kiosk_menu_refresh));
                menuItems.add(btnAdminPanel);
                menuItems.add(btnRefresh);
                return menuItems;
            }
            @Override
            protected void onMenuItemSelected(View selectedMenuItem){
                super.onMenuItemSelected(selectedMenuItem);
                if(selectedMenuItem.getId() == ViewIds.admin){
                    kioskWebView.openAdminPanel();
                }
                else if(selectedMenuItem.getId() == ViewIds.refresh){
                    kioskWebView.loadStartPage();
                }
            }            
        };
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Only the menu key's release toggles the popup and is consumed. The press still goes
        // through normal dispatch, so one press toggles the menu once.
        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            popupMenu.togglePopupMenu();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    final void setupOrientation() {
        String orientation;

        // The orientation comes from the current profile name. Unspecified, landscape or portrait,
        // in any letter case, selects that orientation; any other name leaves the requested
        // orientation unchanged.
        orientation = storage.getCurrentProfileName();
        if ("unspecified".equalsIgnoreCase(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (orientation.equalsIgnoreCase("unspecified")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (orientation.equalsIgnoreCase("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.equalsIgnoreCase("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
        
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Any new launch intent resets the kiosk to its start page, and the intent's contents are
        // not read.
        kioskWebView.loadStartPage();
    }
    
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        // Without a stored authHandler the base method is used, which returns null for this id, so
        // no dialog appears.
        if (id == DLG_AUTH && authHandler != null) {
            return new HttpAuthDialog(this, authHandler, args.getString("host"), 
                    args.getString("realm"));
        } else {
            return super.onCreateDialog(id, args);
        }
    }

    /**
     * One listener instance is shared by registration and unregistration so that onDestroy removes
     * exactly what onCreate added.
     */
    private final KioskMessageListener kioskActivityListener = new KioskMessageListener(this);

        final void receiveInternal(Message2 message)
                throws MessageDeliveryException {
            // Wipe messages finish the activity whatever their action. Lockdown messages finish it
            // only when the action is finish.
            if (message.isDestination("net.quaritor.mobicontrol.agentWipe")
                    || (message.isDestination("net.quaritor.mobicontrol.lockdown") &&
                    message.isAction("finish"))) {
                finish();
            } else if (message.isDestination("net.quaritor.mobicontrol.lockdown.autolaunch") &&
                    message.isAction("apply_configuration")) {
                // The autolaunch configuration carries the page to show in its uri extra, and that
                // page is handed straight to the web view.
                String uri = message.getExtras().getString(
                        "uri");
                logger.debugFormat("[KioskActivity][receive] Applying for uri: %s", uri);
                kioskWebView.applyUri(uri);
            } else if (message.isDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION")) {
                // These two view updates are posted with runOnUiThread. finish and applyUri above
                // run on whichever thread delivers the message.
                runOnUiThread(updateNotificationPanel());
            } else if (message.isDestination("net.quaritor.mobicontrol.lockdown.menu.refresh")) {
                runOnUiThread(refreshKiosk());
            }
        }

        private Runnable refreshKiosk() {
            return new Runnable() {
                @Override
                public void run() {
                    kioskWebView.loadStartPage();
                }
            };
        }

        private Runnable updateNotificationPanel() {
            return new Runnable() {
                @Override
                public void run() {
                    updateNotificationPanelUi();
                }
            };
        }

    /**
     * Called from the notification-area click listener set in onCreate.
     */
    final void onNotificationClick() {
        pendingActionManager.showActivity();
    }
}
