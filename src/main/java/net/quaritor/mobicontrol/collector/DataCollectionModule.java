package net.quaritor.mobicontrol.collector;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.collector.impl.BatteryCollector;
import net.quaritor.mobicontrol.collector.impl.BigLongCollector;
import net.quaritor.mobicontrol.collector.impl.CellularTrafficCollector;
import net.quaritor.mobicontrol.collector.impl.ConfigIntCollector;
import net.quaritor.mobicontrol.collector.impl.ConfigStringCollector;
import net.quaritor.mobicontrol.collector.impl.DeviceStringCollector;
import net.quaritor.mobicontrol.collector.impl.ElapsedTimeCollector;
import net.quaritor.mobicontrol.collector.impl.IntValueCollector;
import net.quaritor.mobicontrol.collector.impl.LocationCollector;
import net.quaritor.mobicontrol.collector.impl.LongCounterCollector;
import net.quaritor.mobicontrol.collector.impl.ProviderStringCollector;
import net.quaritor.mobicontrol.collector.impl.SettingStringCollector;

/**
 * Data collection: the collectors of the built-in (negative) item ids, keyed by item id for
 * CollectorFactory, the engine (which loads the rules after start-up) and its script command.
 */
@Id("data-collection")
public class DataCollectionModule extends BinderModule {
    /**
     * Created in configure. addCollector must not be called before that.
     */
    private MapBinder<Integer, Collector> collectorBinder;

    @Override
    protected void configure() {
        // MapBinder rejects two bindings for one key, so every item id added here or in a subclass
        // must be distinct.
        collectorBinder = MapBinder.newMapBinder(binder(), Integer.class, Collector.class);
        addCollector(BatteryCollector.ITEM_ID, BatteryCollector.class);
        addCollector(IntValueCollector.ITEM_ID, IntValueCollector.class);
        addCollector(LongCounterCollector.ITEM_ID, LongCounterCollector.class);
        addCollector(LocationCollector.ITEM_ID, LocationCollector.class);
        addCollector(DeviceStringCollector.ITEM_ID, DeviceStringCollector.class);
        addCollector(ProviderStringCollector.ITEM_ID, ProviderStringCollector.class);
        addCollector(ConfigStringCollector.ITEM_ID, ConfigStringCollector.class);
        addCollector(ConfigIntCollector.ITEM_ID, ConfigIntCollector.class);
        addCollector(SettingStringCollector.ITEM_ID, SettingStringCollector.class);
        addCollector(CellularTrafficCollector.ITEM_ID, CellularTrafficCollector.class);
        addCollector(BigLongCollector.ITEM_ID, BigLongCollector.class);
        addCollector(ElapsedTimeCollector.ITEM_ID, ElapsedTimeCollector.class);

        // Both listen on the bus, so they are created at start.
        bind(CollectionEngine.class).asEagerSingleton();
        bind(LocationTimeoutReceiver.class).asEagerSingleton();

        // Unscoped, so each lookup of the reload command creates a new instance.
        getScriptCommandBinder().addBinding(ReloadCollectionSchedulesCommand.RELOAD_COMMAND).to(ReloadCollectionSchedulesCommand.class);
    }

    /**
     * Each lookup gives a new collector, which keeps the item it is set up for.
     */
    protected void addCollector(final int itemId, final Class<? extends Collector> collectorClass) {
        collectorBinder.addBinding(itemId).to(collectorClass);
    }
}
