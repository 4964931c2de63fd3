/*
 * A single query that decides whether a given activity component must be blocked.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.content.ComponentName;

import org.jetbrains.annotations.NotNull;

public interface ApplicationBlockChecker {

    boolean isBlocked(@NotNull ComponentName activityComponent);
}
