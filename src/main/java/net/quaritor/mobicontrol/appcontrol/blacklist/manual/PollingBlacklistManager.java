/*
 * Contract for the blacklist manager: per-source enable flags and blocked-package edits,
 * allowed-activity edits that take no source, applyBlacklistSettings to put the stored state into
 * effect, a policy-wide enabled query, and a reset.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.Set;

/**
 * Polls active running task/activity and hide it if it's blocked.
 */
public interface PollingBlacklistManager {
    void reset();

    public void applyBlacklistSettings();

    void addAllowedActivity(final String activityName);

    void removeAllowedActivity(final String activityName);

    void removeBlockedPackage(final String source, final String packageName);

    void addBlockedPackage(final String source, final String packageName);

    void setEnabled(final String source, final boolean enabled);

    boolean isEnabled(final String source);

    boolean isPolicyEnabled();

    Set<String> getListOfBlockedPackages();
}
