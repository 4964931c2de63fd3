package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Acer: launchers are disabled, and the AcerRing launch follows the lockdown UI.
 */
@Bindings(bindings = Vendor.ACER)
@Id("lockdown")
public class AcerLockdownModule extends LockdownModule {

    @Override
    protected Class<? extends LockdownControl> getLockdownManagerClass() {
        // LockdownModule.configure binds this class as the singleton LockdownControl.
        return AcerLockdownManager.class;
    }
}
