package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.annotations.EnterpriseOnly;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * Platform-signed agent (or a known vendor without its own variant): other launchers are disabled
 * during lockdown and enabled again on release.
 */
@EnterpriseOnly
@Id("lockdown")
public class EnterpriseLockdownModule extends LockdownModule {

    @Override
    protected Class<? extends LockdownControl> getLockdownManagerClass() {
        // Bound by LockdownModule.configure as the singleton LockdownControl.
        return EnterpriseLockdownManager.class;
    }
}
