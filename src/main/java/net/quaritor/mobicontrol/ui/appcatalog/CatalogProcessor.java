/*
 * Carries out application catalog actions and keeps catalog state in step with package events. A
 * consumer entry opens a market chooser; an enterprise entry is downloaded by a background
 * DownloadResourceTask, whose DownloadResourceProgressHandler turns download events into
 * task-state bundles on the message bus. Message bus subscriptions drive the rest: device
 * readiness schedules a delayed catalog fetch, package install and uninstall refresh the UI and
 * device info, a closed installation dialog can flag failure, and agent wipe clears storage.
 * Running download tasks are shared through threadPool, keyed by install URL and guarded by
 * locking on the map itself.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.appcatalog.AppCatalogJsonProcessor;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.appcatalog.AppEntry;
import net.quaritor.mobicontrol.appcatalog.AppInstallState;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.download.Download;
import net.quaritor.mobicontrol.download.DownloadEvent;
import net.quaritor.mobicontrol.download.DownloadException;
import net.quaritor.mobicontrol.download.DownloadListener;
import net.quaritor.mobicontrol.download.DownloaderFactory;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.ui.CatalogTaskState;
import net.quaritor.mobicontrol.util.FilePermission;

import org.jetbrains.annotations.NotNull;

/**
 * Central action taker for all  application catalog tasks.
 * When items such as market URL or download request happens, this class takes the necessary action.
 */

@Singleton
@SubscriberMarker
public class CatalogProcessor {
    /**
     * Bundle keys for catalog messages; BUNDLE_APP_ID and this key both hold "appId", so
     * onAppInstalled can use BUNDLE_APP_ID for the UI-changed payload.
     */
    public static final String APP_CAT_UI_CHANGED_KEY_APP_ID = "appId";
    public static final String APP_CAT_UI_CHANGED_KEY_STATE = "state";
    public static final String BUNDLE_CATALOG_TASK_STATE = "catalogTaskState";
    public static final String BUNDLE_APP_ID = "appId";
    public static final String BUNDLE_APP_FILE_NAME = "fileName";
    public static final String BUNDLE_APP_TITLE = "title";
    public static final String BUNDLE_APP_USER_MESSAGE = "userMessage";
    /**
     * Carries the total length on DOWNLOAD_START, the percent on DOWNLOAD_PROGRESS, and 0 for
     * every other state.
     */
    public static final String BUNDLE_APP_PROGRESS_VALUE = "value";
    public static final String BUNDLE_APP_IS_INSTALLED = "isInstalled";

    public static final String MARKET_DETAILS_URL = "market://details?id=";

    /**
     * Wait before each scheduled catalog fetch, in milliseconds (10 seconds).
     */
    private static final int DELAY_MILLIS = 10000;

    final AppCatalogStorage appCatalogStorage;

    private final ApplicationInstallationInfoService installationInfoService;
    /**
     * Creates one Download per install URL in startNewDownload.
     */
    private final DownloaderFactory resourceProcessor;
    private final ApplicationInstallationService installationService;
    private final AgentManager agentManager;
    private final DeviceEnvironment environment;
    private final FileSystem fileSystem;
    final MessageBus messageBus;
    private final Context context;
    final Logger logger;
    /**
     * Used to delay the catalog fetch and to post the install-failed message.
     */
    private final Handler handler;
    @NotNull
    final AppCatalogJsonProcessor appCatJsonProcessor;
    /**
     * Holds running tasks in progress map.
     */
    private final Map<String, AsyncTask> threadPool = new HashMap<>();

    /**
     * Only stores the injected collaborators; no work starts until a method or subscription is
     * called.
     */
    @Inject
    public CatalogProcessor(@NotNull final ApplicationInstallationInfoService installationInfoService, @NotNull final Context context,
                            @NotNull final DownloaderFactory resourceProcessor, @NotNull final AppCatalogStorage appCatalogStorage,
                            @NotNull final ApplicationInstallationService installationService, @NotNull final AgentManager agentManager,
                            @NotNull final DeviceEnvironment environment, @NotNull final FileSystem fileSystem, @NotNull final MessageBus messageBus,
                            @NotNull final Logger logger, final Handler handler, @NotNull final AppCatalogJsonProcessor appCatJsonProcessor) {

        this.installationInfoService = installationInfoService;
        this.resourceProcessor = resourceProcessor;
        this.appCatalogStorage = appCatalogStorage;
        this.installationService = installationService;
        this.agentManager = agentManager;
        this.environment = environment;
        this.fileSystem = fileSystem;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
        this.handler = handler;
        this.appCatJsonProcessor = appCatJsonProcessor;
    }

    /**
     * Triggers download request or market intent request. (based on the type of app entry)
     *
     * @param appEntry The AppEntry to be downloaded or looked up from market.
     */
    public void beginDownloadAndInstall(final AppEntry appEntry) throws IOException, InterruptedException {
        logger.debugFormat("[AppCat] Beginning %s app download for package {%s} ..", appEntry.isConsumerType() ? "market" : "enterprise", appEntry.getAppId());

        // Runs before the branch, so both consumer and enterprise entries are marked read.
        appCatalogStorage.markItemAsRead(appEntry);

        if (appEntry.isConsumerType()) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(MARKET_DETAILS_URL + appEntry.getAppId()));

            // The chooser title is the resource string, a space, then the app id.
            final Intent destinationIntent = Intent.createChooser(intent, context.getString(StringResourceIds.app_catalog_open_item) + " " + appEntry.getAppId());
            // Needed because the context may not be an Activity, and starting an activity from
            // such a context requires a new task.
            destinationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(destinationIntent);

        } else {
            final String url = appEntry.getInstallUrl();
            final String catalogPackageId = appEntry.getAppId();
            // Check for empty or null url
            if (!TextUtils.isEmpty(url)) {
                startNewDownload(catalogPackageId, url);
            }
        }
    }

    /**
     * Attempt to install a full APK
     *
     * @param filePath absolute APK file location
     * @return true if the installation was successful
     */
    public boolean installApplication(final String filePath) {
        // Stays false when the service throws ApplicationServiceException; the error is only
        // logged.
        boolean isInstallationSuccessful = false;
        logger.debugFormat("[CatalogProcessor][installApplication] - installing enterprise APK %s ...", filePath);

        try {
            isInstallationSuccessful = installationService.installApplication(filePath, StorageType.INTERNAL_MEMORY);
        } catch (ApplicationServiceException e) {
            logger.debugFormat("[CatalogProcessor][installApplication] - failed!", e);
        }
        return isInstallationSuccessful;
    }

    /**
     * Derives a local file from the URL, replaces any task already running for the same URL, then
     * starts a new one; IOException and InterruptedException go back to beginDownloadAndInstall's
     * caller.
     */
    private void startNewDownload(final String catalogPackageId, final String url) throws InterruptedException, IOException {
        final List<String> urlPath = Uri.parse(url).getPathSegments();
        final String fileName = urlPath.get(urlPath.size() - 1);
        // Stops a name such as ".." or "a\b" from placing the file outside the download directory.
        if (!isPlainFileName(fileName)) {
            throw new IOException("Invalid file name in download URL: " + fileName);
        }

        // The directory string is joined to the name with no separator added.
        final String filePath = environment.getDownloadDirectory() + fileName;
        final File file = new File(filePath);

        // cancel(false) marks the older task cancelled without interrupting its thread; its
        // onCancelled hook then cancels its Download.
        AsyncTask task = checkExisting(url);
        if (task != null) {
            task.cancel(false);
            removeItem(url);
        }
        final Download resourceManager;
        try {
            resourceManager = resourceProcessor
                .createDownloader(url);
            // The listener is bound to this file and package id, so every event it reports names
            // them.
            resourceManager.addListener(new DownloadResourceProgressHandler(context, file, catalogPackageId, messageBus));
        } catch (URISyntaxException e) {
            // Only the message of the URISyntaxException is kept.
            throw new IOException(e.getMessage());
        }
        task = new DownloadResourceTask(resourceManager, fileSystem, logger);

        // Registered before execute, so checkExisting and updateInstallationStatus can already see
        // the task.
        addItem(url, task);

        task.execute(file);
    }

    /**
     * Accepts "tool.apk" but rejects null, "." and "..", and any name holding '/', '\' or the
     * platform separator.
     */
    private static boolean isPlainFileName(final String fileName) {
        return fileName != null
                && fileName.indexOf('/') < 0
                && fileName.indexOf('\\') < 0
                && fileName.indexOf(File.separatorChar) < 0
                && !".".equals(fileName)
                && !"..".equals(fileName);
    }

    private AsyncTask checkExisting(final String key) {
        synchronized (threadPool) {
            return threadPool.get(key);
        }
    }

    private void addItem(final String key, final AsyncTask value) {
        synchronized (threadPool) {
            threadPool.put(key, value);
        }
    }

    private void removeItem(final String key) {
        synchronized (threadPool) {
            threadPool.remove(key);
        }
    }

    /**
     * For each installed catalog app, refreshes its managed status; mandatory ones also go to
     * notifyCatalogPackageAvailable, which for them sends BLOCK_UNINSTALL.
     */
    final void populateManagedAppsFromCatalog() {
        for (final AppEntry appInfo : appCatalogStorage.getCache().getApps()) {
            if (appInfo.isInstalled()) {
                installationInfoService.refreshManagedApplicationStatus(appInfo.getAppId());

                if (appInfo.isMandatory()) {
                    notifyCatalogPackageAvailable(appInfo);
                }
            }
        }
    }

    /**
     * The message content is unused; device readiness only schedules a catalog fetch.
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void onDeviceCommReady(final Message2 msg) {
        downloadApplicationCatalog();
    }

    /**
     * Retrieves the application catalog from server. This is separate from the {@link #onDeviceCommReady(net.quaritor.mobicontrol.messagebus.Message2)} in
     * order to be invoked <b>manually</b> .
     */
    public void downloadApplicationCatalog() {
        // Refreshes the open fragment, if any, then recounts the badge and re-registers managed
        // apps from the cache the fetch has just filled.
        final GetJsonCallback getJsonCallback = new GetJsonCallback() {

            @Override
            public void onDownloadComplete() {
                final AppCatalogFragment fragment = AppCatalogFragment.getSingleton();
                if (fragment != null) {
                    fragment.refreshComplete();
                }
                updateBadge();
                populateManagedAppsFromCatalog();
            }
        };

        // Each call schedules its own fetch 10 seconds later; repeated calls are not merged.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetJsonAsyncTask(appCatalogStorage, null, logger, appCatJsonProcessor, getJsonCallback)
                        .execute("");
            }
        }, DELAY_MILLIS);
    }


    /**
     * Counts entries whose isSelected is true, e.g. five apps with two selected store a new-item
     * count of 2.
     */
    final void updateBadge() {
        int newItemCount = 0;
        final List<AppEntry> applications = appCatalogStorage.getCache().getApps();
        for (final AppEntry application : applications) {
            if (application.isSelected()) {
                newItemCount++;
            }
        }
        appCatalogStorage.setNewItemCount(newItemCount);
    }

    /**
     * Handle dialog UI closed.
     *
     * @param msg message that should contain "package" extra
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.appcontrol.INSTALLATION_UI_CLOSED"))
    public void onInstallationUiClosed(final Message2 msg) {
        final String packageId = msg.getExtras().getString("package");

        final Optional<AppEntry> optional = appCatalogStorage.getCache().findAppById(packageId);
        logger.debugFormat("[CatalogProcessor][onInstallationUiClosed] Installation of %s has UI closed", packageId);

        // Failure is judged by asking whether the package is installed now, not by the message; a
        // package missing from the cache changes nothing.
        final boolean install_failed = !installationInfoService.isApplicationInstalled(packageId);

        if (optional.isPresent() && install_failed) {
            handleAppInstallationFailed(optional.get());
        }
    }

    private void handleAppInstallationFailed(final AppEntry catalogItem) {
        // Changes the cached entry itself, so later reads of the cache see INSTALL_FAILED.
        catalogItem.setStatus(AppInstallState.INSTALL_FAILED);

        final Bundle extras = new Bundle();
        extras.putString(BUNDLE_APP_ID, catalogItem.getAppId());
        // Here the file-name key holds the install URL, whereas the progress handler stores the
        // local file path under it.
        extras.putString(BUNDLE_APP_FILE_NAME, catalogItem.getInstallUrl());
        extras.putString(BUNDLE_APP_USER_MESSAGE, "");
        extras.putString(BUNDLE_APP_TITLE, catalogItem.getName());
        extras.putInt(BUNDLE_CATALOG_TASK_STATE, CatalogTaskState.INSTALL_FAILED.toInt());

        // The message is posted from the handler's thread rather than sent inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("[CatalogProcessor][handleAppInstallationFailed] Updating status");
                messageBus.post(Message2.create(Messages.APP_CATALOG_TASK_STATE_CHANGE, null, extras));
            }
        });
    }

    /**
     * Handle new application installation.
     *
     * @param msg message that should contain "package" extra
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    public void onAppInstalled(final Message2 msg) {
        // Install events are ignored until the agent is registered.
        if (agentManager.isRegistered()) {
            final String packageId = msg.getExtras().getString("package");
            // Searches the stored items, not the cache used by onInstallationUiClosed.
            final AppEntry catalogItem = findFromStorage(packageId);

            if (catalogItem != null && catalogItem.getAppId().equalsIgnoreCase(packageId)) {
                logger.debugFormat("[AppCat][onAppInstalled] Found entry in catalog, info={isMarket:%s, isMandatory:%s, isInstalled:%s}",
                        catalogItem.isConsumerType(), catalogItem.isMandatory(), catalogItem.isInstalled());

                final Bundle data = new Bundle();
                data.putString(BUNDLE_APP_ID, catalogItem.getAppId());
                // The state travels as the enum name string, "INSTALLED".
                data.putString(APP_CAT_UI_CHANGED_KEY_STATE, AppInstallState.INSTALLED.name());

                messageBus.send(Message2.create(Messages.APP_CATALOG_UI_CHANGED, null, data));
                messageBus.send(ServiceCommand.SEND_DEVICEINFO.asMessage());

                installationInfoService.refreshManagedApplicationStatus(packageId);

                // Only enterprise entries notify the user; every matched entry still reaches
                // notifyCatalogPackageAvailable below.
                if (!catalogItem.isConsumerType()) {
                    notifyUser(catalogItem, true);
                }
                notifyCatalogPackageAvailable(catalogItem);
            }
        }
    }

    /**
     * Handle application uninstallation. When a market item is uninstalled, the user is not notified.
     *
     * @param msg message that should contain "package" extra
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    public void onAppUninstalled(final Message2 msg) {
        if (agentManager.isRegistered()) {
            final String packageId = msg.getExtras().getString("package");
            final AppEntry catalogItem = findFromStorage(packageId);

            if ((catalogItem != null) && catalogItem.getAppId().equalsIgnoreCase(packageId)) {
                logger.debugFormat("[AppCat][onAppUninstalled] Found entry in catalog, info={isMarket:%s, isMandatory:%s, isInstalled:%s}",
                        catalogItem.isConsumerType(), catalogItem.isMandatory(), catalogItem.isInstalled());

                // Unlike the install case, this UI-changed message carries no app id or state.
                messageBus.send(Messages.APP_CATALOG_UI_CHANGED);
                messageBus.send(ServiceCommand.SEND_DEVICEINFO.asMessage());

                if (!catalogItem.isConsumerType()) {
                    notifyUser(catalogItem, false);
                }
            }
        }
    }

    /**
     * Sets an entry to INSTALLING when a task for its install URL exists and is PENDING or
     * RUNNING; other entries keep their status. The lock is held across the loop, and
     * checkExisting takes the same monitor again, which Java allows.
     */
    public void updateInstallationStatus() {
        synchronized (threadPool) {
            if (!threadPool.isEmpty()) {
                for (final AppEntry entry : appCatalogStorage.getCache().getApps()) {
                    final AsyncTask existing = checkExisting(entry.getInstallUrl());
                    if (existing != null && existing.getStatus() != AsyncTask.Status.FINISHED) {
                        entry.setStatus(AppInstallState.INSTALLING);
                    }
                }
            }
        }
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe(final Message2 msg) {
        // Wipe clears the catalog storage settings.
        appCatalogStorage.clearSettings();
    }

    /**
     * Mandatory entries send BLOCK_UNINSTALL, all others PACKAGE_INSTALLED.mdm, each with the app
     * id under "package".
     */
    private void notifyCatalogPackageAvailable(final AppEntry catalogItem) {
        final Bundle data = new Bundle();
        data.putString("package", catalogItem.getAppId());

        if (catalogItem.isMandatory()) {
            messageBus.send(Message2.create("net.quaritor.mobicontrol.BLOCK_UNINSTALL", null, data));
        } else {
            messageBus.send(Message2.create("net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm", null, data));
        }
    }

    /**
     * Reports whether the app was installed (true) or removed (false) under
     * BUNDLE_APP_IS_INSTALLED.
     */
    private void notifyUser(final AppEntry catalogItem, final boolean isInstalled) {
        final Bundle data = new Bundle();
        data.putString(BUNDLE_APP_ID, catalogItem.getAppId());
        data.putBoolean(BUNDLE_APP_IS_INSTALLED, isInstalled);

        messageBus.post(Message2.create(Messages.APP_CATALOG_INSTALL_CHANGED, null, data));
    }

    /**
     * Returns the first stored entry whose id matches ignoring case, or null when none matches.
     */
    private AppEntry findFromStorage(final String packageName) {
        AppEntry result = null;
        for (AppEntry catalogItem : appCatalogStorage.getStoredItems()) {
            if (catalogItem.getAppId().equalsIgnoreCase(packageName)) {
                result = catalogItem;
                break;
            }
        }
        return result;
    }

    /**
     * Downloads the given files in the background.
     */
    static final class DownloadResourceTask extends AsyncTask<Object, Void, Void> {
        private final Download resourceManager;
        private final FileSystem fileSystem;
        private final Logger logger;

        DownloadResourceTask(final Download resourceManager, final FileSystem fileSystem, final Logger logger) {
            this.resourceManager = resourceManager;
            this.fileSystem = fileSystem;
            this.logger = logger;
        }

        @Override
        protected Void doInBackground(final Object... params) {
            // Each parameter is cast to File; startNewDownload passes exactly one.
            for (Object param : params) {

                final File tempFile = (File) param;
                try {
                    // On DownloadException the error is logged, the permission steps are skipped,
                    // and the loop goes on.
                    resourceManager.download(tempFile);
                    fileSystem.grantPermissions(tempFile, FilePermission.RWU_RWG_RWO);
                    // Order matters: after granting read-write to all, this first removes write
                    // access for everyone, then the next line gives it back to the owner only.
                    tempFile.setWritable(false, false);
                    tempFile.setWritable(true, true);
                    // The downloaded file is removed when the process's JVM exits.
                    tempFile.deleteOnExit();
                } catch (DownloadException e) {
                    logger.error("Download exception:", e);
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            resourceManager.cancel();
        }
    }

    /**
     * Class of handler which responds on download progress event.
     */
    final static class DownloadResourceProgressHandler implements DownloadListener {
        private final File file;
        private final Context context;
        private final String appId;
        private final MessageBus messageBus;

        DownloadResourceProgressHandler(final Context context, final File file, final String appId, final MessageBus messageBus) {
            this.file = file;
            this.context = context;
            this.appId = appId;
            this.messageBus = messageBus;
        }

        @Override
        public void notify(final DownloadEvent status, final Object... params) {
            // The full path goes into the message bundle; the bare name goes into the user-facing
            // strings.
            final String filePath = file.getPath();
            final String fileName = file.getName();

            switch (status) {
                case INIT:
                    notifyUI(CatalogTaskState.INIT, appId, filePath, context.getString(StringResourceIds.str_toast_download_started, fileName));
                    break;
                case DOWNLOAD_START:
                    // DOWNLOAD_START must supply the total length as an Integer in params[0], or
                    // the cast fails.
                    final int entityLength = (Integer) params[0];
                    notifyUI(CatalogTaskState.DOWNLOAD_START, appId, filePath, context.getString(StringResourceIds.str_toast_download_started, fileName),
                            entityLength);
                    break;
                case DOWNLOAD_PROGRESS:
                    // DOWNLOAD_PROGRESS must supply the percent as an Integer in params[0].
                    final int percent = (Integer) params[0];
                    notifyUI(CatalogTaskState.DOWNLOAD_PROGRESS, appId, filePath, fileName, percent);
                    break;
                case DOWNLOAD_END:
                    notifyUI(CatalogTaskState.DOWNLOAD_END, appId, filePath, context.getString(StringResourceIds.str_toast_download_started, fileName));
                    break;
                case DOWNLOAD_ERROR:
                    notifyUI(CatalogTaskState.DOWNLOAD_ERROR, appId, filePath, context.getString(StringResourceIds.str_download_error, fileName));
                    break;
                case DOWNLOAD_CANCELED:
                    /**
                     * Immediately delete the APK on cancel.
                     */
                    file.delete();
                    // The file is deleted before the UI is told, and the result of delete is not
                    // checked.
                    notifyUI(CatalogTaskState.DOWNLOAD_CANCELED, appId, filePath, context.getString(StringResourceIds.str_download_was_canceled, file.getName()));
                    break;
                default:
                    break;
            }
        }

        /**
         * States without a number report a progress value of 0.
         */
        private void notifyUI(final CatalogTaskState state, final String appId, final String filePath, final String userMessage) {
            notifyUI(state, appId, filePath, userMessage, 0);
        }

        /**
         * Every state uses the same download-progress title; the message is sent on
         * APP_CATALOG_TASK_STATE_CHANGE.
         */
        private void notifyUI(final CatalogTaskState state, final String appId, final String filePath, final String userMessage, final int value) {
            final Bundle extras = new Bundle();
            extras.putInt(BUNDLE_CATALOG_TASK_STATE, state.toInt());
            extras.putString(BUNDLE_APP_ID, appId);
            extras.putString(BUNDLE_APP_FILE_NAME, filePath);
            extras.putString(BUNDLE_APP_TITLE, context.getString(StringResourceIds.str_download_progress_title));
            extras.putString(BUNDLE_APP_USER_MESSAGE, userMessage);
            extras.putInt(BUNDLE_APP_PROGRESS_VALUE, value);

            messageBus.send(Message2.create(Messages.APP_CATALOG_TASK_STATE_CHANGE, null, extras));
        }

    }
}
