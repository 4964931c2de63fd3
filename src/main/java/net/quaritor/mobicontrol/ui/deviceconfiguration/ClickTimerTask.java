/*
 * Runs once, five seconds after the first long click on the agent version row. It opens the debug
 * screen only if at least three long clicks arrived in that window and admin mode is either active
 * or not configured. It then resets the shared counter, so the next long click starts a new
 * window.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Intent;

import java.util.TimerTask;

import net.quaritor.mobicontrol.ui.DebugActivity;

class ClickTimerTask extends TimerTask {
    final DebugLongClickListener owner;

    ClickTimerTask(DebugLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.clickCounter >= 3) {
            final boolean isInAdminMode = owner.fragment.adminModeDirector.isAdminMode();
            final boolean isAdminModeConfigured = owner.fragment.adminModeDirector.isAdminModeConfigured();

            if (isInAdminMode || !isAdminModeConfigured) {
                final Intent intent = new Intent(owner.fragment.context, DebugActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);

                owner.fragment.context.startActivity(intent);
            }
        }
        owner.clickCounter = 0;
    }
}
