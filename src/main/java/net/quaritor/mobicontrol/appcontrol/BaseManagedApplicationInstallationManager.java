/*
 * Tracks package install, update and uninstall outcomes for vendor-specific subclasses. For each
 * operation a callback method registers a one-shot broadcast receiver for the matching package
 * action; for adds and replaces it also starts a PackageInstallCompleteChecker thread that polls
 * isApplicationInstalled. The receiver and the thread share a handled flag, so at most one of them
 * reports. The reported callback logs the outcome and posts a bus message on success; for adds and
 * updates it also adds the package to the managed installed list and commits it. Updates further
 * schedule a check 60 seconds later that re-adds an installed package missing from that list.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * Base installation manager that watches package added, replaced and removed broadcasts,
 * keeps the managed installed list up to date and notifies the message bus when an
 * operation completes.
 */
public abstract class BaseManagedApplicationInstallationManager extends BaseApplicationInstallationManager {

    // A delayed check cannot exceed 60 seconds waiting for a package to complete installation
    private static final int WAIT_MAX_TIMEOUT = 60 * 1000;

    /**
     * Shared by the callbacks and the delayed check; each add to the managed list is followed by
     * commitManagedInstalledList.
     */
    final ApplicationInstallationInfoManager installationInfoManager;
    private final ApplicationLockManager applicationLockManager;
    private final PackageFileHelper packageFileHelper;
    private final MessageBus messageBus;
    /**
     * Subclass hook for the install itself; the callback methods here only observe its outcome.
     */
    protected abstract boolean doVendorPackageInstall(final String installStagingName, final boolean accessSd);

    protected abstract boolean doVendorPackageUninstall(final String packageName);

    protected abstract boolean doVendorPackageUpdate(final String installStagingName);

    protected abstract boolean isSupportedSDCardInstallation();
    
    /**
     * Context and logger go to the superclass and are read back through getContext and getLogger.
     */
    protected BaseManagedApplicationInstallationManager(@NotNull final Context context,
		    @NotNull final ApplicationInstallationInfoManager installationInfoManager,
		    @NotNull final ApplicationLockManager applicationLockManager,
		    @NotNull final PackageFileHelper packageFileHelper,
		    @NotNull final MessageBus messageBus,
		    @NotNull final Logger logger) {
		super(context, logger);
		this.installationInfoManager = installationInfoManager;
		this.applicationLockManager = applicationLockManager;
		this.packageFileHelper = packageFileHelper;
		this.messageBus = messageBus;
	}

    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    protected MessageBus getMessageBus() {
        return messageBus;
    }

    protected PackageFileHelper getPackageFileHelper() {
        return packageFileHelper;
    }

    protected ApplicationLockManager getApplicationLockManager() {
        return applicationLockManager;
    }

    /**
     * Registers the add watcher for one package; its callback runs at most once, with success true
     * from the broadcast or with the isApplicationInstalled result from the checker.
     */
    protected void installPackageAddedCompletionCallback(final String packageName) {
        this.setCompletionCallback(packageName, Intent.ACTION_PACKAGE_ADDED, new PackageStatusCallback() {
            @Override
            public void onCompleted(String pkg, String operation, boolean isSuccessful) {
                // Reports for other packages or actions are ignored.
                if (pkg.equals(packageName) && Intent.ACTION_PACKAGE_ADDED.equals(operation)) {
                    getLogger().infoFormat("[%s] Pkg {%s} installation completed, status=%s", getTag(), packageName, isSuccessful);
                    if (isSuccessful) {
                        sendPackageNotification("net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm", packageName);
                    }

                    // The contains check keeps a package from being added to the managed list
                    // twice.
                    if (isSuccessful && !installationInfoManager.getManagedInstalledList().contains(packageName)) {
                        installationInfoManager.addToManagedInstalledList(packageName);
                        installationInfoManager.commitManagedInstalledList();
                    }

                }
            }
        });

    }

    protected void installPackageReplacedCompletionCallback(final String packageName) {
        this.setCompletionCallback(packageName, Intent.ACTION_PACKAGE_REPLACED, new PackageStatusCallback() {
            @Override
            public void onCompleted(String pkg, String operation, boolean isSuccessful) {
                if (pkg.equals(packageName) && Intent.ACTION_PACKAGE_REPLACED.equals(operation)) {
                    getLogger().infoFormat("[%s] Pkg {%s} update completed, status=%s", getTag(), packageName, isSuccessful);

                    if (isSuccessful) {
                        sendPackageNotification("net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm", packageName);
                    }

                    if (isSuccessful && !installationInfoManager.getManagedInstalledList().contains(packageName)) {
                        installationInfoManager.addToManagedInstalledList(packageName);
                        installationInfoManager.commitManagedInstalledList();
                    }

                    // Scheduled each time this callback runs, whether or not the update succeeded,
                    // and acts 60 seconds later.
                    doDelayedUpdateCheck(packageName);

                }
            }
        });
    }

    /**
     * Removals get only a receiver and no checker thread, so this callback runs only if the
     * removal broadcast arrives, and then always with success true.
     */
    protected void installPackageRemovedCompletionCallback(final String packageName) {
        this.setCompletionCallback(packageName, Intent.ACTION_PACKAGE_REMOVED, new PackageStatusCallback() {
            @Override
            public void onCompleted(String pkg, String operation, boolean isSuccessful) {
                if (pkg.equals(packageName) && Intent.ACTION_PACKAGE_REMOVED.equals(operation)) {
                    getLogger().infoFormat("[%s] Pkg {%s} uninstall completed, status=%s", getTag(), packageName, isSuccessful);

                    if (isSuccessful) {
                        sendPackageNotification("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED.mdm", packageName);
                    }
                }
            }
        });
    }

    private BroadcastReceiver setPackageMonitor(final String packageName, final String action, final PackageStatusCallback callback) {
        // Set intent filter
        IntentFilter filter = new IntentFilter(action);
        // Package broadcasts carry a package: URI, and an IntentFilter without a data scheme does
        // not match intents that have data, so without this line the receiver would never fire.
        filter.addDataScheme("package");

        // Setup callback receiver
        PackageCallbackReceiver receiver = new PackageCallbackReceiver(packageName, action, callback);
        // The receiver stays registered until either it or the checker unregisters it; for
        // removals only the receiver can.
        getContext().registerReceiver(receiver, filter);
        return receiver;
    }

    private void setCompletionCallback(final String packageName, final String action, final PackageStatusCallback callback) {
        // Setup receiver
        BroadcastReceiver receiver = this.setPackageMonitor(packageName, action, callback);

        // Removals get no polling fallback.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            new PackageInstallCompleteChecker(this, callback, receiver, action, packageName).start();
        }
    }

    /**
     * Each call creates its own Timer; the task runs once, after WAIT_MAX_TIMEOUT (60000 ms), on
     * that timer's thread.
     */
    final void doDelayedUpdateCheck(final String packageName) {
        new Timer().schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // Re-adds only when the package is installed and
                                                    // missing from the managed list, then commits.
                                                    if (isApplicationInstalled(packageName) && !installationInfoManager.getManagedInstalledList().contains(packageName)) {
                                                        getLogger().warningFormat("[%s] Adding back pkg {%s} to managed list ..", getTag(), packageName);
                                                        installationInfoManager.addToManagedInstalledList(packageName);
                                                        installationInfoManager.commitManagedInstalledList();
                                                    }
                                                }
                                            }, WAIT_MAX_TIMEOUT);
    }

    final void sendPackageNotification(final String action, final String packageName) {
        Bundle bundle = new Bundle();
        // The package name travels under the "package" key of the bundle, with the action as the
        // message's first argument.
        bundle.putString("package", packageName);
        Message2 message = new Message2(action, null, bundle);
        messageBus.sendMessage(message);
    }

    /**
     * Callback notified when a package operation completes.
     */
    interface PackageStatusCallback {
        /**
         * Define the callback action to be performed in order to handle package status changes.
         * @param pkg package name to apply callback for.
         * @param operation intent action of the operation.
         * @param isSuccessful Indicates the success/failure of the operation.
         */
        void onCompleted(String pkg, String operation, boolean isSuccessful);
    }

    /**
     * One-shot receiver for a single package and action.
     */
    static final class PackageCallbackReceiver extends BroadcastReceiver {
        private final String packageName;
        private final String intentAction;
        private final PackageStatusCallback statusCallback;
        /**
         * Set by markHandled by whichever of the receiver or the checker thread gets there first;
         * after that neither reports again.
         */
        private boolean receiverHandled;

        PackageCallbackReceiver(final String packageName, final String intentAction, final PackageStatusCallback statusCallback) {
            this.packageName = packageName;
            this.intentAction = intentAction;
            this.statusCallback = statusCallback;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The scheme-specific part of a package: URI is the package name, so broadcasts for
            // other packages or actions are ignored and the receiver stays registered.
            if (intent.getData().getSchemeSpecificPart().equals(packageName) && intent.getAction().equals(intentAction)) {
                // Returns early if the checker already reported; in that case the checker has also
                // done the unregistering.
                if (!markHandled()) {
                    return;
                }
                ctx.unregisterReceiver(this);

                // The callback runs under the callback object's monitor, the same lock the checker
                // takes before reporting.
                synchronized (statusCallback) {
                    statusCallback.onCompleted(packageName, intentAction, true);
                }
            }
        }

        public boolean isReceiverHandled() {
            return receiverHandled;
        }

        /**
         * Synchronized test-and-set that returns true only to its first caller, so at most one of
         * the two paths unregisters the receiver and reports.
         */
        private synchronized boolean markHandled() {
            if (receiverHandled) {
                return false;
            }
            receiverHandled = true;
            return true;
        }

        /**
         * Setting true makes later markHandled calls return false, so neither path reports;
         * setting false allows a report again.
         */
        public void setReceiverHandled(boolean receiverHandled) {
            this.receiverHandled = receiverHandled;
        }
    }

    /**
     * Polling fallback for adds and replaces that reports the result itself when the broadcast has
     * not been handled by the time polling ends.
     */
    static final class PackageInstallCompleteChecker extends Thread {
        private static final int DELAY_PARAM = 500;

        /**
         * Used for isApplicationInstalled, getLogger and getContext.
         */
        final BaseManagedApplicationInstallationManager manager;

        private final BroadcastReceiver packageListener;
        private final String intentAction;
        private final String packageName;
        private final PackageStatusCallback statusCallback;

        PackageInstallCompleteChecker(final BaseManagedApplicationInstallationManager manager,
                final PackageStatusCallback statusCallback,
                final BroadcastReceiver packageListener,
                final String intentAction,
                final String packageName) {
            super();

            this.manager = manager;
            this.statusCallback = statusCallback;
            this.packageListener = packageListener;
            this.intentAction = intentAction;
            this.packageName = packageName;
        }

        /**
         * An interrupt only logs and cuts this one sleep short; polling carries on.
         */
        private void doDelay(long delay) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                manager.getLogger().debug(e);
            }
        }

        @Override
        public void run() {
            doDelay(DELAY_PARAM);

            // The timeout is measured from here, after the initial 500 ms delay.
            long startTime = System.currentTimeMillis();

            // Check for installation completion
            while ((Intent.ACTION_PACKAGE_REPLACED.equals(intentAction) || !manager.isApplicationInstalled(packageName)) &&
                    (System.currentTimeMillis() - startTime) <= BaseManagedApplicationInstallationManager.WAIT_MAX_TIMEOUT) {
                // For adds, the loop ends once the package is installed or after about 60 seconds.
                // For replaces, the first condition is always true, so the loop always runs the
                // full timeout, giving a worst case of about 500 + 60000 + 500 ms before
                // reporting.
                doDelay(1000);
            }

            // Gives a broadcast arriving at this point a further 500 ms to be handled by the
            // receiver first.
            doDelay(DELAY_PARAM);

            // Report the result ourselves if the receiver has not handled the broadcast
            if (((PackageCallbackReceiver) packageListener).markHandled()) {
                // Reached only if the receiver has not reported, so the checker is the one that
                // unregisters it.
                manager.getContext().unregisterReceiver(packageListener);

                synchronized (statusCallback) {
                    // Success is whether the package is installed now, so a replace whose
                    // broadcast never arrived is reported as successful if the package is still
                    // present.
                    statusCallback.onCompleted(packageName, intentAction, manager.isApplicationInstalled(packageName));
                }
            }
        }
    }
}
