/*
 * Lockdown callback that, when completion is signalled, gets the platform status bar service from
 * the context and collapses any expanded panels. The cast requires that service to be a
 * StatusBarManager.
 */
package net.quaritor.mobicontrol.lockdown;

import android.app.StatusBarManager;
import android.content.Context;

import com.google.inject.Inject;

/**
 * Assures that dropdown status bar panel got collapsed.
 */
public class StatusBarCollapser implements LockdownCallback {
    private final Context context;

    @Inject
    public StatusBarCollapser(final Context context) {
        this.context = context;
    }

    @Override
    public void onComplete() {
        final StatusBarManager statusBarManager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);

        statusBarManager.collapsePanels();
    }

}
