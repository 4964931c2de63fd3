/*
 * Same behaviour as StatusBarCollapser: on completion it fetches the platform status bar service
 * from its context, casts it to StatusBarManager and collapses the expanded panels.
 */
package net.quaritor.mobicontrol.lockdown;

import android.app.StatusBarManager;
import android.content.Context;

import com.google.inject.Inject;

/**
 * Assures that dropdown status bar panel got collapsed.
 */
public class StatusBarPanelsCollapser implements LockdownCallback {
    private final Context context;

    @Inject
    public StatusBarPanelsCollapser(final Context context) {
        this.context = context;
    }

    @Override
    public void onComplete() {
        final StatusBarManager statusBarManager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);

        statusBarManager.collapsePanels();
    }
}
