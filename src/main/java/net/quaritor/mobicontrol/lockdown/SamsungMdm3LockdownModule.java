package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 3: adds the kiosk mode restrictions (task manager, system bar, status bar expansion,
 * settings changes).
 */
@Features(features = KnownMdm.SAMSUNG_MDM3)
@Bindings(bindings = Vendor.SAMSUNG)
@Id("lockdown")
public class SamsungMdm3LockdownModule extends LockdownModule {

    @Override
    protected Class<? extends LockdownControl> getLockdownManagerClass() {
        // Selected by overriding getLockdownManagerClass; the rest of the wiring is the base
        // module's.
        return SamsungMdm3LockdownManager.class;
    }
}
