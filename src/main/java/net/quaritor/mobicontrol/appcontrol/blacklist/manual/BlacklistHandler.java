/*
 * Extends the block check with setters for the enabled flag, the blacklist and the allow-list, and
 * adds an emptiness query.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.Set;

public interface BlacklistHandler extends ApplicationBlockChecker {
    void setEnabled(boolean enabled);

    boolean isEnabled();

    void setBlacklist(Set<String> listOfBlockedPackages);

    void setAllowedLockdownActivities(Set<String> allowedActivities);

    boolean isEmpty();
}
