/*
 * Applies a lockdown profile; SpeedLbsProviderClient calls it when switching modes and logs any
 * LockdownException.
 */
package net.quaritor.mobicontrol.lockdown.speed;

import net.quaritor.mobicontrol.lockdown.LockdownException;
import net.quaritor.mobicontrol.lockdown.LockdownProfile;

public interface ProfileSwitcher {
    void applyProfile(LockdownProfile profile) throws LockdownException;
}
