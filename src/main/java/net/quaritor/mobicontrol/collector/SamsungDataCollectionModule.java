package net.quaritor.mobicontrol.collector;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Data collection on Samsung devices whose MDM has the device inventory: adds the call counters.
 */
@Features(features = {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
@Bindings(bindings = Vendor.SAMSUNG)
@Id("data-collection")
public class SamsungDataCollectionModule extends DataCollectionModule {
    @Override
    protected void configure() {
        // Must run first: it creates the map binder that addCollector writes into.
        super.configure();
        // Call counters are added on top of the base collectors, under ids of their own.
        addCollector(CallStatsCollector.ITEM_ID, CallStatsCollector.class);
        addCollector(MissedCallsCollector.MISSED_CALLS_ID, MissedCallsCollector.class);
        addCollector(DroppedCallsCollector.DROPPED_CALLS_ID, DroppedCallsCollector.class);
    }
}
