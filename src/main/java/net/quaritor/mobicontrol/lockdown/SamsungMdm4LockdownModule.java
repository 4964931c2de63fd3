package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 4 and later: MDM 3 lockdown plus the multi window block.
 */
@Features(features = {KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
@Bindings(bindings = Vendor.SAMSUNG)
@Id("lockdown")
public class SamsungMdm4LockdownModule extends LockdownModule {

    @Override
    protected Class<? extends LockdownControl> getLockdownManagerClass() {
        // Selected by overriding getLockdownManagerClass; the rest of the wiring is the base
        // module's.
        return SamsungMdm4LockdownManager.class;
    }
}
