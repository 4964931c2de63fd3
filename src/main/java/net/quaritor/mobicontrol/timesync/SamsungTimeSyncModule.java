package net.quaritor.mobicontrol.timesync;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 2 and later set the clock through the enterprise DateTimePolicy.
 */
@Id("timesync")
@Bindings(bindings = Vendor.SAMSUNG)
@Features(features = {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
public class SamsungTimeSyncModule extends TimeSyncModule {

    @Override
    protected void bindTimeSyncManager() {
        // Only the manager changes. The command, processor and preferences still come from
        // TimeSyncModule.configure.
        bind(TimeSyncManager.class).to(DateTimePolicyTimeSyncManager.class).in(Singleton.class);
    }
}
