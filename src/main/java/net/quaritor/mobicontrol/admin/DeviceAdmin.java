/*
 * Receives the platform's device admin events and forwards them. Enable and disable go to the
 * admin context and the helper, password failures and successes go to the failed-password service,
 * and password changes go to the helper after a debounce on a private handler. The injected
 * handler only lends its looper. The handler kept here is rebuilt with
 * AdminPasswordChangeCallback, so a delayed message ends up in handleAdminPasswordChanged on that
 * looper.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.FailedPasswordService;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation for devices admin.
 */
public class DeviceAdmin extends DeviceAdminReceiver {

    /**
     * The code posted for a password change. The callback ignores it, but removeMessages needs it
     * to cancel a post that is still pending.
     */
    private static final int PASSWORD_CHANGE_MSG = 1;
    private static final long PASSWORD_CHANGE_DELAY = 1000L;

    /**
     * Package-private; AdminPasswordChangeCallback reads it through this receiver.
     */
    final DeviceAdminHelper adminHelper;

    private final AdminContext adminContext;

    private final FailedPasswordService failedPasswordService;

    private final Handler handler;

    @Inject
    public DeviceAdmin(@NotNull final AdminContext adminContext, @NotNull final DeviceAdminHelper adminHelper,
            @NotNull final FailedPasswordService failedPasswordService, @NotNull final Handler handler) {
        this.adminContext = adminContext;
        this.adminHelper = adminHelper;
        this.failedPasswordService = failedPasswordService;
        this.handler = new Handler(handler.getLooper(), new AdminPasswordChangeCallback(this));
    }

    @Override
    public void onEnabled(final Context context, final Intent intent) {
        adminContext.activateAdmin();
        adminHelper.handleAdminActivation();
        super.onEnabled(context, intent);
    }

    @Override
    public CharSequence onDisableRequested(final Context context, final Intent intent) {
        adminHelper.handleAdminDisableRequested();
        return super.onDisableRequested(context, intent);
    }

    @Override
    public void onDisabled(final Context context, final Intent intent) {
        // The base receiver is notified before the context is marked inactive and the helper runs,
        // the reverse of the order in onEnabled.
        super.onDisabled(context, intent);
        adminContext.deactivateAdmin();
        adminHelper.handleAdminDeactivation();
    }

    @Override
    public void onPasswordFailed(final Context context, final Intent intent) {
        super.onPasswordFailed(context, intent);
        failedPasswordService.onPasswordFailure();
    }

    @Override
    public void onPasswordSucceeded(final Context context, final Intent intent) {
        super.onPasswordSucceeded(context, intent);
        failedPasswordService.onPasswordSuccess();
    }

    @Override
    public void onPasswordChanged(final Context context, final Intent intent) {
        super.onPasswordChanged(context, intent);
        // Only the last of several quick password changes is handled
        handler.removeMessages(PASSWORD_CHANGE_MSG);
        // Example: changes at 0 ms and 400 ms cancel the first post, so the helper runs once, at
        // about 1400 ms.
        handler.sendEmptyMessageDelayed(PASSWORD_CHANGE_MSG, PASSWORD_CHANGE_DELAY);
    }
}
