/*
 * Receives app catalog messages from the message bus and turns them into entry state,
 * notification, progress bar and orientation changes for one activity. receive dispatches on the
 * four DESTINATIONS strings. A download request looks up the entry in the catalog cache and starts
 * download and install through the CatalogProcessor. Task state messages drive the progress bar,
 * the screen orientation lock and the install step, install changes post or remove a per-app
 * notification, and UI changes forward an entry state. Each entry state change reaches the
 * UiUpdater through doUiChange, and the orientation is locked at DOWNLOAD_START and released at
 * DOWNLOAD_END, DOWNLOAD_ERROR or DOWNLOAD_CANCELED.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.common.base.Optional;

import java.io.IOException;

import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.appcatalog.AppEntry;
import net.quaritor.mobicontrol.appcatalog.AppInstallState;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.notification.NotificationBuilder;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.ui.CatalogTaskState;
import net.quaritor.mobicontrol.ui.UiHelper;

import org.jetbrains.annotations.NotNull;

class AppCatalogStateChangeListener implements MessageListener {

    final Activity activity;
    private final Logger logger;
    private final NotificationMessageManager notificationMessageManager;
    private final ApkProgressBarManager progressBarManager;
    /**
     * Receives each entry state change; doUiChange hands it over through UiHelper.runOnUiThread,
     * and only for a non-empty app id.
     */
    final UiUpdater uiUpdater;
    private final CatalogProcessor catalogProcessor;
    private final AppCatalogStorage appCatalogStorage;


    /**
     * Reverse orientations are used only when SDK_INT is above 8; on older levels these fall back
     * to 0 and 1, ActivityInfo's plain landscape and portrait values, so lockOrientation then
     * locks the non-reversed orientation instead.
     */
    private final static int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = (Build.VERSION.SDK_INT > 8) ? 8 : 0;
    private final static int SCREEN_ORIENTATION_REVERSE_PORTRAIT = (Build.VERSION.SDK_INT > 8) ? 9 : 1;

    /**
     * The same four destinations that receive tests, in the same order.
     */
    static final String[] DESTINATIONS = {
        "net.quaritor.mobicontrol.appcatalog.UI_CHANGED",
        "net.quaritor.mobicontrol.appcatalog.INSTALL_CHANGED",
        "net.quaritor.mobicontrol.appcatalog.TASK_STATE_CHANGE",
        "net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD"
    };

    /**
     * Notification ids take their upper 16 bits from INSTALLED_NOTIFY_BASE_ID and their lower 16
     * bits from the app id; see getNotificationIdFromEntry.
     */
    private static final int INSTALLED_APP_ID_MASK = 0xFFFF;
    private static final int INSTALLED_NOTIFY_BASE_ID = 0xbeef0000;


    AppCatalogStateChangeListener(Activity activity, Logger logger, NotificationMessageManager notificationMessageManager,
                                  CatalogProcessor catalogProcessor, AppCatalogStorage appCatalogStorage,
                                  UiUpdater uiUpdater) {
        this.activity = activity;
        this.logger = logger;
        this.notificationMessageManager = notificationMessageManager;
        this.uiUpdater = uiUpdater;
        this.catalogProcessor = catalogProcessor;
        this.appCatalogStorage = appCatalogStorage;

        // Created per listener for this activity, so one progress bar manager is shared by every
        // download this listener reports.
        progressBarManager = new ApkProgressBarManager(activity);
    }

    /**
     * Tests the destination against the four known strings in order and handles the first match;
     * any other destination is ignored without error.
     */
    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        if (message.isDestination("net.quaritor.mobicontrol.appcatalog.UI_CHANGED")) {
            handleUiChanged(message);
        } else if (message.isDestination("net.quaritor.mobicontrol.appcatalog.INSTALL_CHANGED")) {
            handleInstallChanged(message);
        } else if (message.isDestination("net.quaritor.mobicontrol.appcatalog.TASK_STATE_CHANGE")) {
            handleStateChange(message);
        } else if (message.isDestination("net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD")) {
            handleDownload(message);
        }
    }

    /**
     * The appId extra is looked up in the catalog cache; an unknown id is only logged at debug
     * level and nothing is downloaded.
     */
    private void handleDownload(Message2 message) {
        String appId = message.getExtraData().getString("appId");
        Optional<AppEntry> apkEntryOptional = appCatalogStorage.getCache().findAppById(appId);
        if (apkEntryOptional.isPresent()) {
            AppEntry apkEntry = apkEntryOptional.get();
            installApp(apkEntry);
        } else {
            logger.debugFormat("[AppCatalogStateChangeListener][handleDownload] unable to download %s, it does not exist", appId);
        }
    }

    /**
     * Reads every extra the task switch may need up front; catalogTaskState carries the int form
     * that CatalogTaskState.fromInt maps back to a state.
     */
    private void handleStateChange(Message2 message) {
        Bundle bundle = message.getExtraData();
        String appId = bundle.getString("appId");
        String fileName = bundle.getString("fileName");
        String userMessage = bundle.getString("userMessage");
        String title = bundle.getString("title");
        CatalogTaskState state = CatalogTaskState.fromInt(bundle.getInt("catalogTaskState"));
        logger.infoFormat("[AppCatalogUiChangedListener][handleStateChange] message[%s] for [%s]", state, fileName);

        doHandleTask(bundle, appId, fileName, userMessage, title, state);
    }

    /**
     * Bundle.getBoolean yields false when isInstalled is absent, so such a message is handled as
     * an uninstall and removes the notification.
     */
    private void handleInstallChanged(Message2 message) {
        Bundle bundle = message.getExtraData();
        String appId = bundle.getString("appId");
        boolean isInstalled = bundle.getBoolean("isInstalled");
        notifyAppInstallStateChanged(appId, isInstalled);
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown state name and
     * NullPointerException when the state extra is missing.
     */
    private void handleUiChanged(Message2 message) {
        String packageName = message.getExtraData().getString("appId");
        AppInstallState state = AppInstallState.valueOf(message.getExtraData().getString("state"));
        doUiChange(packageName, state);
    }

    /**
     * The emptiness check runs inside the posted runnable, so a null or empty package name is
     * still posted but then dropped without reaching the UiUpdater.
     */
    private void doUiChange(final String packageName, final AppInstallState state) {
        UiHelper.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(packageName)) {
                    uiUpdater.onEntryStateChanged(packageName, state);
                }
            }
        });
    }

    /**
     * Both branches derive the id from appId the same way, so removal on uninstall targets the
     * notification posted on install. The notification and toast appear only when the package has
     * a launch intent, which also becomes the notification's tap action; a package with no
     * launcher activity gets neither.
     */
    private void notifyAppInstallStateChanged(String appId, boolean isInstalled) {
        int notificationId = getNotificationIdFromEntry(appId);
        if (isInstalled) {
            Intent launchApp = activity.getPackageManager().getLaunchIntentForPackage(appId);
            if (launchApp != null) {
                NotificationBuilder notification = NotificationBuilder
                        .create()
                        .setTitle(getInstalledAppName(appId))
                        .setMessage(activity.getString(StringResourceIds.str_app_successfully_installed))
                        .setIntent(launchApp)
                        .setId(notificationId)
                        .setAutoCancel()
                        .setDefaultSound()
                        .build();

                // The third argument is built as the title, a dash, and the message in lower case.
                notificationMessageManager.showNotification(DrawableIds.app_cat_icon_def, notification, notification.getTitle() + " - " + notification.getMessage().toLowerCase());

                Toast.makeText(activity, activity.getString(StringResourceIds.str_app_shortcut_created, getInstalledAppName(appId)), Toast.LENGTH_LONG).show();
            }

        } else {
            notificationMessageManager.removeNotification(notificationId);
        }
    }

    /**
     * ORs the base into the high bits with the low 16 bits of length plus hashCode. Example: "ab"
     * has length 2 and hashCode 3105, giving 3107 (0x0C23) as the low bits. The sum may overflow
     * or be negative; the mask keeps only its low 16 bits either way.
     */
    private int getNotificationIdFromEntry(String appId) {
        return INSTALLED_NOTIFY_BASE_ID | (INSTALLED_APP_ID_MASK & ((appId.length() + appId.hashCode())));
    }

    /**
     * Returns the package's user-visible label, or appId itself when the package is not found.
     */
    private String getInstalledAppName(String appId) {
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(appId, PackageManager.GET_META_DATA);
            if (pi != null) {
                return (String) activity.getPackageManager().getApplicationLabel(pi.applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.warning("Error determining app name, e=", e);
        }

        return appId;
    }

    /**
     * Maps each task state to its UI, progress bar and orientation effects; returns false only
     * when the state has no case here.
     */
    private boolean doHandleTask(Bundle bundle, @NotNull String appId, String fileName, String userMessage, String title, CatalogTaskState state) {
        logger.debugFormat("[AppCatalogStateChangeListener][doHandleTask] Task %s for %s", state, appId);

        boolean result = true;
        switch (state) {

            // Orientation stays locked from here until DOWNLOAD_END, DOWNLOAD_ERROR or
            // DOWNLOAD_CANCELED releases it.
            case DOWNLOAD_START: {
                doUiChange(appId, AppInstallState.DOWNLOADING);
                setOrrientationLocked(true);
                int value = bundle.getInt("value");
                // Closes any bar still open, such as the one INIT shows, before showing a new one
                // starting at value.
                progressBarManager.close();
                progressBarManager.show(value, title, userMessage);
            }
            break;
            case DOWNLOAD_END: {
                progressBarManager.close();
                doUiChange(appId, AppInstallState.INSTALLING);
                setOrrientationLocked(false);
                // The install step runs after the bar closes and orientation is released; its
                // boolean result picks INSTALLED or INSTALL_FAILED.
                handleInstalling(appId, fileName);
            }
            break;
            case DOWNLOAD_ERROR:
            // Both states share one path: entry marked DOWNLOAD_FAILED, bar closed, orientation
            // released, and userMessage shown as a short toast.
            case DOWNLOAD_CANCELED: {
                doUiChange(appId, AppInstallState.DOWNLOAD_FAILED);
                progressBarManager.close();
                setOrrientationLocked(false);
                showToast(userMessage);
            }
            break;
            case DOWNLOAD_PROGRESS: {
                doUiChange(appId, AppInstallState.DOWNLOADING);
                int value = bundle.getInt("value");
                // Feeds the new value to the bar opened at DOWNLOAD_START without reopening it.
                progressBarManager.update(value);
            }
            break;
            case INSTALLING: {
                handleInstalling(appId, fileName);
            }
            break;
            case INSTALLED: {
                handleInstalled(appId);
            }
            break;
            case INSTALL_FAILED: {
                handleInstallFailed(appId);
            }
            break;
            // Shows the bar with title and message but no value; DOWNLOAD_START later closes it
            // and reopens it with a value.
            case INIT: {
                progressBarManager.show(title, userMessage);
            }
            break;
            default:
                result = false;
        }
        return result;
    }


    private void showToast(final String userMessage) {
        UiHelper.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, userMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void setOrrientationLocked(boolean lock) {
        if (lock) {
            lockOrientation(activity);
        } else {
            releaseOrientation(activity);
        }
    }

    /**
     * Picks the orientation to lock from the configuration and the display rotation. Example:
     * portrait at ROTATION_180 gives reverse portrait, and landscape at ROTATION_270 gives reverse
     * landscape. Any other configuration orientation leaves -1, which is
     * SCREEN_ORIENTATION_UNSPECIFIED, so the screen stays free to rotate.
     */
    @SuppressWarnings("deprecation")
    private void lockOrientation(Activity activity) {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        final int orientation = activity.getResources().getConfiguration().orientation;

        int screenOrientation = -1;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    screenOrientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    screenOrientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            default:
                break;
        }

        logger.debugFormat("[%s][lockOrientation] set device orientation to : [%d]", getClass(), screenOrientation);
        activity.setRequestedOrientation(screenOrientation);
    }

    /**
     * Hands orientation back to the system by requesting SCREEN_ORIENTATION_UNSPECIFIED, the same
     * value lockOrientation falls back to.
     */
    @SuppressWarnings("deprecation")
    private void releaseOrientation(Activity activity) {
        logger.debugFormat("[%s][releaseOrientation] set device orientation to : [%d]", getClass(), ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * installApplication's boolean result alone decides the outcome, and it is called on whatever
     * thread delivered the message.
     */
    private void handleInstalling(String appId, String fileName) {
        if (catalogProcessor.installApplication(fileName)) {
            handleInstalled(appId);
        } else {
            handleInstallFailed(appId);
        }
    }

    /**
     * This toast is made directly on the calling thread, while showToast posts its toast through
     * UiHelper.runOnUiThread.
     */
    private void handleInstallFailed(String appId) {
        logger.warningFormat("[AppCatalogStateChangeListener][handleInstallFailed] Install of %s failed", appId);
        doUiChange(appId, AppInstallState.INSTALL_FAILED);
        Toast.makeText(activity, activity.getResources().getString(StringResourceIds.InstallFailed), Toast.LENGTH_SHORT).show();
    }

    private void handleInstalled(String appId) {
        doUiChange(appId, AppInstallState.INSTALLED);
    }

    /**
     * Entry point also used by handleDownload; an I/O failure is only logged, while an
     * interruption also shows a download-failed toast.
     */
    public void installApp(AppEntry entry) {

        try {
            catalogProcessor.beginDownloadAndInstall(entry);
        } catch (IOException e) {
            logger.error("[AppCatalogFragment][installApp] Failed with I/O error", e);
        } catch (InterruptedException e) {
            Toast.makeText(activity, activity.getString(StringResourceIds.str_toast_download_failed), Toast.LENGTH_SHORT).show();
            logger.error("[AppCat]Interrupted Exception", e);
        }
    }

    /**
     * Callback for entry state changes, called from doUiChange's posted runnable with the app id
     * and its new state.
     */
    public interface UiUpdater {
        void onEntryStateChanged(String appId, AppInstallState state);
    }

}
