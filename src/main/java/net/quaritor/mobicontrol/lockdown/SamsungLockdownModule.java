package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 1 to 2.1: launchers are disabled through the MDM, and the voice dialer feature is
 * applied again whenever lockdown starts or stops.
 */
@Features(features = {KnownMdm.SAMSUNG_MDM1, KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21})
@Bindings(bindings = Vendor.SAMSUNG)
@Id("lockdown")
public class SamsungLockdownModule extends LockdownModule {

    @Override
    protected Class<? extends LockdownControl> getLockdownManagerClass() {
        // The voice dialer handling comes from this manager; LockdownModule.configure binds it as
        // a singleton.
        return VoiceDialerLockdownManager.class;
    }
}
