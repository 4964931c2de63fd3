/*
 * Drives the on/off cycle of kiosk lockdown. start() grants launch rights to the active profile's
 * launch menu items, enables the recent-apps blocker components, lets the subclass handle
 * launchers and sets the status bar UI. It then applies a tagged package blacklist, starts the
 * kiosk activities and stores the kiosk flag as enabled. setEnabled() undoes these steps and
 * returns to the main activity. inLockdownMode is the in-memory state, while LockdownStorage holds
 * the stored kiosk flag and active profile; apply() checks both to choose between refreshing a
 * running lockdown and starting one.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.common.collect.ImmutableCollection;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.lockdown.kiosk.CollapsePanelScheduler;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.lockdown.template.MenuItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.Main;

import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for setting up and starting lockdown; it also maintains the overall state of lockdown,
 * i.e. 'on' or 'off'.
 */
public abstract class BaseLockdownManager implements LockdownControl {
    private final PollingBlacklistManager blacklistManager;
    /**
     * Typed RecentAppsBlocker. Its components are enabled in start() and disabled during teardown
     * in setEnabled().
     */
    private final RecentAppsBlocker kioskLauncher;
    private final Context context;
    private final Logger logger;
    private final MessageBus messageBus;
    /**
     * Every entry is added in applyBlacklist and removed in removeBlacklist.
     */
    private final List<String> allowedComponents;
    /**
     * Appended to by addBlockedPackages, so the injected list must support addAll.
     */
    private final List<String> blockedPackages;
    private final LockdownStorage lockdownStorage;
    private final ApplicationControlManager appControlManager;
    private final CollapsePanelScheduler kioskController;

    /**
     * Tag passed to every blocked-package add and remove and to setEnabled on the blacklist
     * manager.
     */
    private static final String LOCKDOWN_TAG = "Lockdown";
    /**
     * Set true only as the last step of start() and cleared by teardown. Because it is not stored,
     * a new instance starts false even when storage says kiosk is enabled.
     */
    private boolean inLockdownMode;

    @Inject
    public BaseLockdownManager(@NotNull final Context context,
                               @NotNull final Logger logger,
                               @NotNull final LockdownStorage lockdownStorage,
                               @NotNull final MessageBus messageBus,
                               @NotNull final PollingBlacklistManager blacklistManager,
                               @Named("allowed Components") @NotNull final List<String> allowedComponents,
                               @Named("Blocked Packages") @NotNull final List<String> blockedPackages,
                               @NotNull final RecentAppsBlocker kioskLauncher,
                               @NotNull final ApplicationControlManager appControlManager,
                               final CollapsePanelScheduler kioskController) {
        this.kioskLauncher = kioskLauncher;
        this.allowedComponents = allowedComponents;
        this.blockedPackages = blockedPackages;
        this.blacklistManager = blacklistManager;
        this.context = context;
        this.logger = logger;
        this.lockdownStorage = lockdownStorage;
        this.messageBus = messageBus;
        this.appControlManager = appControlManager;
        this.kioskController = kioskController;
    }

    @Override
    public void apply(final LockdownProfile profile) throws LockdownException {
        getLogger().debugFormat("[%s][switchProfile] profile {%s}, inLockdownMode=%s", getClass(), profile, inLockdownMode);
        // Saved before either branch, so start() through applyLockdown grants launch rights for
        // this profile's menu items.
        lockdownStorage.saveActiveProfile(profile);
        // Already locked down, so the kiosk is not restarted. The UI is released then refreshed,
        // the home screen is shown and ACTIVATE is sent again, so the auto-launch receiver re-runs
        // auto-launch items on its next resume.
        if (inLockdownMode) {
            if (lockdownStorage.hasKioskProfile() && isEnabled()) {
                releaseLockdownUi();
                refreshLockdownUi();
            }
            launchHomeScreen();
            messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.lockdown.autolaunch", "net.quaritor.mobicontrol.lockdown.autolaunch.ACTIVATE"));
        } else {
            applyLockdown();
        }
    }

    public void applyLockdown() throws LockdownException {
        try {
            // Starts only when a kiosk profile exists and the stored kiosk flag is set; otherwise
            // nothing happens.
            if (lockdownStorage.hasKioskProfile() && isEnabled()) {
                start();
            }
        } catch (final NumberFormatException e) {
            logger.errorFormat(String.format("[%s][applyLockdown] - Error applying lockdown, err=%s", getClass(), e));
            setEnabled(true);
            lockdownStorage.setKioskEnabled(false);
        }
    }

    @Override
    public boolean isEnabled() {
        return lockdownStorage.isKioskEnabled();
    }

    @Override
    public void start() throws LockdownException {
        logger.debug("[BaseLockdownManager][startLockdown]Started");
        // Announced before any step runs, so listeners receive start even if a later step throws.
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.lockdown", "start"));
        // Menu-item launch rights and allowed activities are set before the blacklist is applied.
        // activateKiosk runs last, so an exception in any step leaves inLockdownMode false.
        applyLaunchPermissions();
        kioskLauncher.enableComponents();
        configureLaunchers();
        refreshLockdownUi();
        applyBlacklist();
        activateKiosk();
        inLockdownMode = true;
        logger.debug("[BaseLockdownManager][startLockdown]Finished");

    }

    @Override
    public void stop() throws LockdownException {
        // setEnabled(true) tears down when lockdown is running or the stored flag is set. The
        // stored flag is cleared only if a kiosk profile exists. When teardown runs, finish is
        // sent twice: once inside setEnabled and once below.
        setEnabled(true);

        if (lockdownStorage.hasKioskProfile()) {
            lockdownStorage.setKioskEnabled(false);
        }

        broadcastLockdownFinished();
    }

    @Override
    public void setEnabled(final boolean enabled) throws LockdownException {
        // The argument matters only when not in lockdown mode: true tears down if the stored flag
        // is set, and false does nothing. Example: inLockdownMode false, flag true, enabled false
        // gives no action. The stored flag is never changed here.
        if (inLockdownMode || (enabled && isEnabled())) {
            removeBlacklist();
            restoreLaunchers();
            releaseLockdownUi();
            kioskLauncher.disableComponents();
            launchMainActivity();
            inLockdownMode = false;
            broadcastLockdownFinished();
        }
    }

    private void broadcastLockdownFinished() {
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.lockdown", "finish"));

    }

    protected void startKioskLauncher() throws LockdownException {
        // The recent-clear intent starts before the kiosk activity. A missing activity becomes a
        // LockdownException, which aborts start() before the kiosk flag is stored.
        final Intent intent = RecentAppsBlocker.createRecentClearIntent(context);
        try {
            context.startActivity(intent);
            startKioskActivity();
        } catch (final ActivityNotFoundException e) {
            throw new LockdownException(e);
        }
    }

    protected void startKioskActivity() {
        logger.debug(String.format("[BaseLockdownManager][startKioskActivity] starting kiosk activity"));
        Intent intent = new Intent(context, KioskActivity.class);
        // NEW_TASK allows starting from a non-activity context. MULTIPLE_TASK with it starts a
        // fresh task, and NO_ANIMATION suppresses the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    protected void applyBlacklist() throws LockdownException {
        // Blocked packages carry the tag, while allowed components are added without one. Enabling
        // and applying come after all entries, so the settings are applied once.
        for (final String blockedPackage : blockedPackages) {
            blacklistManager.addBlockedPackage(LOCKDOWN_TAG, blockedPackage);
        }
        for (final String allowedComponent : allowedComponents) {
            blacklistManager.addAllowedActivity(allowedComponent);
        }
        blacklistManager.setEnabled(LOCKDOWN_TAG, true);
        blacklistManager.applyBlacklistSettings();
    }

    private void removeBlacklist() {
        for (final String blockedPackage : blockedPackages) {
            blacklistManager.removeBlockedPackage(LOCKDOWN_TAG, blockedPackage);
        }

        for (final String allowedComponent : allowedComponents) {
            blacklistManager.removeAllowedActivity(allowedComponent);
        }

        blacklistManager.setEnabled(LOCKDOWN_TAG, false);
        // Menu-item allowances are removed before the single applyBlacklistSettings call, so one
        // apply covers both removals.
        removeLaunchAllowances();
        blacklistManager.applyBlacklistSettings();
    }

    protected void refreshLockdownUi() {
        updateKioskUi();
    }

    protected void releaseLockdownUi() {
        releaseKioskUi();
    }

    protected Context getContext() {
        return context;
    }

    protected ApplicationControlManager getAppControlManager() {
        return appControlManager;
    }

    protected LockdownStorage getLockdownStorage() {
        return lockdownStorage;
    }

    /**
     * Subclass hooks. configureLaunchers runs in start() before the UI refresh and blacklist.
     * restoreLaunchers runs in teardown after the blacklist is removed.
     */
    protected abstract void configureLaunchers() throws LockdownException;

    protected abstract void restoreLaunchers() throws LockdownException;

    protected Logger getLogger() {
        return logger;
    }

    protected void launchHomeScreen() {
        final Intent intent = createHomeIntent();
        context.startActivity(intent);
    }

    protected void addBlockedPackages(final ImmutableCollection<String> packages) {
        // Adds to the injected list itself, so the added packages are blocked by every later
        // applyBlacklist and removed by removeBlacklist.
        blockedPackages.addAll(packages);
    }

    /**
     * Targets the current home activity. Subclasses also pass it to the package manager to find
     * the default home app.
     */
    protected static Intent createHomeIntent() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    private void removeLaunchAllowances() {
        final LockdownProfile profile = lockdownStorage.getActiveProfile();
        // A null active profile skips this step.
        if (profile != null) {
            for (final MenuItem menuItem : profile.getMenuItems()) {
                // Only launch-scheme items whose package is currently launch-enabled have that
                // package name removed from the allowed activities.
                if ("launch".equalsIgnoreCase(menuItem.getScheme()) && appControlManager.isApplicationLaunchEnabled(menuItem.getPackageName())) {
                    blacklistManager.removeAllowedActivity(menuItem.getPackageName());
                }
            }
        }
    }

    private void releaseKioskUi() {
        kioskController.stop();
    }

    private void launchMainActivity() {
        final Intent intent = new Intent(context, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void applyLaunchPermissions() {
        final LockdownProfile activeProfile = lockdownStorage.getActiveProfile();
        if (activeProfile != null) {
            for (final MenuItem menuItem : activeProfile.getMenuItems()) {
                // Each launch-scheme item gets its package launch-enabled and its scheme-specific
                // part allowed. A failed enable is logged and the allowance is still added.
                if ("launch".equalsIgnoreCase(menuItem.getScheme())) {
                    try {
                        appControlManager.enableApplicationLaunch(menuItem.getPackageName());
                    } catch (final ApplicationControlManagerException e) {
                        logger.error("[BaseLockdownManager$KioskStarterThread][removeBlacklistsForMenuItems] Failed to disable app", e);
                    }
                    blacklistManager.addAllowedActivity(menuItem.getSchemeSpecificPart());
                }
            }
        }
    }

    private void activateKiosk() throws LockdownException {
        startKioskLauncher();
        // The flag is stored only after the kiosk activities started without exception. ACTIVATE
        // then arms the auto-launch receiver for the next resume.
        lockdownStorage.setKioskEnabled(true);
        sendActivateBroadcast();
    }

    private void sendActivateBroadcast() {
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.lockdown.autolaunch", "net.quaritor.mobicontrol.lockdown.autolaunch.ACTIVATE"));
    }

    private void updateKioskUi() {
        // Storage decides the scheduler state: it is started when status bar expansion is disabled
        // and stopped otherwise.
        if (getLockdownStorage().isStatusBarExpansionDisabled()) {
            kioskController.start();
        } else {
            kioskController.stop();
        }
    }

}
