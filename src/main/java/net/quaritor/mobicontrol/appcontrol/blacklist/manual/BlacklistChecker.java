/*
 * Answers block queries from an in-memory blacklist of package names or short component strings,
 * with an allow-list that overrides it and an enabled flag that gates everything. Both sets are
 * copy-on-write and are replaced in full by their setters. isBlocked reads the sets without taking
 * the object lock, but it reads the flag through the synchronized isEnabled.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.content.ComponentName;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;

class BlacklistChecker implements BlacklistHandler {

    private final Collection<String> blockedApplications = new CopyOnWriteArraySet<String>();
    private final Collection<String> allowedActivities = new CopyOnWriteArraySet<String>();

    private boolean enabled;

    @Override
    public synchronized void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public synchronized boolean isEmpty() {
        return blockedApplications.isEmpty();
    }

    @Override
    public boolean isBlocked(@NotNull final ComponentName activityComponent) {
        boolean isBlocked = false;
        // The order of checks matters: a disabled checker or an allow-listed component returns
        // false before the blacklist is consulted. For example, with "com.a" in both lists, the
        // activity com.a/.Main is not blocked.
        if (isEnabled() && !isAllowedSettingsComponent(activityComponent)) {
            final String shortClassName = activityComponent.flattenToShortString();
            boolean isContainsApplication = blockedApplications.contains(activityComponent.getPackageName())
                    || blockedApplications.contains(shortClassName);
            if (isContainsApplication) {
                isBlocked = true;
            }
        }
        return isBlocked;
    }

    @Override
    public synchronized void setBlacklist(final Set<String> blockedApplications) {
        this.blockedApplications.clear();
        this.blockedApplications.addAll(blockedApplications);
    }

    @Override
    public synchronized void setAllowedLockdownActivities(final Set<String> allowedActivities) {
        this.allowedActivities.clear();
        this.allowedActivities.addAll(allowedActivities);
    }

    @Override
    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Checks the allow-list against four forms of the component: the package name, the full
     * flattened name, the short flattened name and the bare class name.
     */
    boolean isAllowedSettingsComponent(final ComponentName component) {
        return allowedActivities.contains(component.getPackageName())
                || allowedActivities.contains(component.flattenToString())
                || allowedActivities.contains(component.flattenToShortString())
                || allowedActivities.contains(component.getClassName());
    }
}
