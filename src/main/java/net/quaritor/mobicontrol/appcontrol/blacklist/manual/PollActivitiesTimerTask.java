/*
 * A TimerTask whose run asks the ActivityManager for the most recent task and passes that task's
 * top activity to the block checker. When the checker reports the activity as blocked, it launches
 * the supplied home intent. The class keeps no state between runs and sets no schedule of its own.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.TimerTask;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the top activity of the foreground task and returns to the home screen if it is blocked.
 */
class PollActivitiesTimerTask extends TimerTask {
    private final ActivityManager activityManager;
    private final Context context;
    private final ApplicationBlockChecker applicationBlockChecker;
    private final Logger logger;
    private final Intent homeIntent;

    PollActivitiesTimerTask(@NotNull Context context, @NotNull ActivityManager activityManager,
                                   @NotNull ApplicationBlockChecker applicationBlockChecker,
                                   @NotNull Intent homeIntent, @NotNull Logger logger){
        this.activityManager = activityManager;
        this.context = context;
        this.applicationBlockChecker = applicationBlockChecker;
        this.logger = logger;
        this.homeIntent = homeIntent;
    }

    @Override
    public void run() {
        // getRunningTasks(1) returns at most one task, the most recent one. A null or empty result
        // makes this run do nothing.
        final List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            processTask(runningTaskInfos.get(0));
        }
    }

    private void processTask(final ActivityManager.RunningTaskInfo runningTaskInfo) {
        final ComponentName topActivity = runningTaskInfo.topActivity;
        final boolean blocked = applicationBlockChecker.isBlocked(topActivity);

        if (blocked) {
            logger.debugFormat("[PollActivitiesTimerTask][run] blocked: %s", topActivity);

            // Starting the home activity moves the blocked one out of the foreground. Each later
            // run checks again, so a relaunch is caught on a later tick.
            context.startActivity(homeIntent);
        }
    }
}
