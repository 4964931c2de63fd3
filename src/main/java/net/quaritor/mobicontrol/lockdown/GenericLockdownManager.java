/*
 * Handles launchers by blacklisting them: the launcher hooks are empty, and the launchers reported
 * by the application manager are added to the blocked package list at construction. applyLockdown
 * starts lockdown only if this app is already the default home activity or a generic-lockdown
 * pending action exists. Otherwise it queues such an action. Message bus subscriptions show the
 * pending-action dialog on apply and delete the action on resume once this app is default home.
 * They also delete it whenever lockdown finishes.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.lockdown.kiosk.CollapsePanelScheduler;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class GenericLockdownManager extends BaseLockdownManager {

    private final PendingActionManager pendingActionManager;
    private final PackageManager packageManager;
    private final ModalDialogFactory modalActivityManager;
    /**
     * Second references to the blocker and context the base class keeps privately; the overrides
     * below use them.
     */
    private final RecentAppsBlocker kioskLauncher2;
    Context context7;

    @Inject
    public GenericLockdownManager(@NotNull final Context context, @NotNull final ApplicationControlManager appControlManager, @NotNull final ApplicationManager applicationManager, @NotNull final Logger logger,
                                  @NotNull final LockdownStorage lockdownStorage, @NotNull final MessageBus messageBus,
                                  @NotNull final PollingBlacklistManager blacklistManager, @Named("allowed Components") @NotNull final List<String> allowedComponents,
                                  @Named("Blocked Packages") @NotNull final List<String> blockedPackages, @NotNull final RecentAppsBlocker recentAppsBlocker,
                                  @NotNull final PackageManager packageManager,
                                  @NotNull final PendingActionManager pendingActionManager, @NotNull final ModalDialogFactory modalActivityManager,
                                  @NotNull final CollapsePanelScheduler kioskController) {
        super(context, logger, lockdownStorage, messageBus, blacklistManager, allowedComponents, blockedPackages, recentAppsBlocker, appControlManager,
                kioskController);
        this.packageManager = packageManager;
        this.pendingActionManager = pendingActionManager;
        this.modalActivityManager = modalActivityManager;
        kioskLauncher2 = recentAppsBlocker;
        this.context7 = context;
        // Runs at construction and appends to the injected blocked list, so these launchers are
        // blacklisted on every start rather than launch-disabled.
        addBlockedPackages(applicationManager.getNonSotiLaunchers());
    }

    @Override
    public void configureLaunchers() {
    }

    @Override
    public void restoreLaunchers() {
    }

    @Override
    protected void startKioskLauncher() throws LockdownException {
        final Intent intent = RecentAppsBlocker.createRecentClearIntent(context7);
        try {
            // Reverse of the base order: the kiosk activity starts before the recent-clear intent.
            startKioskActivity();
            context7.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            throw new LockdownException(e);
        }
    }

    @Override
    public void applyLockdown() throws LockdownException {
        // Runs before the check, so blocker components are enabled even when lockdown is only
        // deferred.
        kioskLauncher2.enableComponents();
        // Example: not default home and no action queued, so an action is added and nothing
        // starts. A later call with the action present reaches super.applyLockdown even if this
        // app is still not default home.
        if (isDefaultHomeLauncher() || pendingActionManager.hasActionsOfType(PendingAction2.GENERIC_LOCKDOWN)) {
            super.applyLockdown();
        } else {
            pendingActionManager.addAction(new GenericLockdownPendingAction(getContext()));
        }
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lockdown.GENERIC_LOCKDOWN_PENDING_ACTION", filter = "apply"))
    public void showPendingActionDialog() {
        // The dialog activity opens in a new task, and CLEAR_TOP removes activities above an
        // existing instance.
        final Intent intent = new Intent(getContext(), GenericLockdownPendingActionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        modalActivityManager.create(getContext(), intent, true);
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lockdown.autolaunch", filter = "resume"))
    public void removePendingActionIfDefaultLauncher() {
        // finally resumed, remove the pending action.
        if (isDefaultHomeLauncher()) {
            pendingActionManager.deleteActionsByType(PendingAction2.GENERIC_LOCKDOWN);
        }
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lockdown", filter = "finish"))
    public void removePendingAction() {
        // Any finish announcement, from stop or from teardown in setEnabled, clears queued
        // generic-lockdown actions.
        pendingActionManager.deleteActionsByType(PendingAction2.GENERIC_LOCKDOWN);
    }

    // True when this application is the resolved home screen activity.
    private boolean isDefaultHomeLauncher() {
        // Compares only the package of the activity the home intent resolves to, with no extra
        // flags.
        final ResolveInfo resolveInfo = packageManager.resolveActivity(createHomeIntent(), 0);
        return getContext().getPackageName().equals(resolveInfo.activityInfo.packageName);
    }
}
