/*
 * Drives data collection. On reload it reads every rule group from CollectionRuleLoader and gets a
 * collector per item from CollectorFactory. It wraps each collector in a
 * ScheduledCollectionListener that writes results to CollectionStore, and registers that listener
 * with CollectionScheduler. The registered schedules are kept so the next stop can unregister
 * them, which is why stop runs before start, as reload does. Message bus topics trigger a reload
 * after startup; on agent wipe they stop collection and empty the store.
 */
package net.quaritor.mobicontrol.collector;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.collector.impl.CollectedDataRecord;
import net.quaritor.mobicontrol.collector.impl.CollectorFactory;
import net.quaritor.mobicontrol.collector.impl.NetTrafficCollector;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.util.TimeUtils;

import org.jetbrains.annotations.NotNull;

/**
 * This is the controller class for the data collection
 * subsystem.
 */
@SubscriberMarker
public class CollectionEngine {
	private final CollectionRuleLoader ruleLoader;
	private final Logger logger;
	private final CollectionStore store;
	private final CollectorFactory factory;
	private final CollectionScheduler scheduler;
	
	/*
	 * Schedules of the items that are currently started.
	 */
	private List<Schedule> scheduledEvents;

	@Inject
	public CollectionEngine(@NotNull final CollectionRuleLoader ruleLoader, @NotNull final Logger logger,
			@NotNull final CollectionScheduler scheduler, @NotNull final CollectionStore store,
			@NotNull final CollectorFactory factoy) {
		this.ruleLoader = ruleLoader;
		this.logger = logger;
		this.store = store;
		this.factory = factoy;
		this.scheduler = scheduler;
		
		scheduledEvents = new LinkedList<>();
	}

	/**
	 * Each call rereads the DataCollection settings section through the loader, so the result
	 * reflects the rules currently stored.
	 */
	public Set<CollectedItem> getCollectedItems() {
		return ruleLoader.getDataCollectionItems();
	}

	/**
	 * Same as getCollectedItems but for the TEM section. These items carry their real rule id.
	 */
	public Set<CollectedItem> getTemItems() {
		return ruleLoader.getTemItems();
	}

	@Subscribe(targets = { @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe") })
	public synchronized void onAgentWipe(final Message2 message) throws MessageDeliveryException {
		// Collectors are stopped before the store is cleared, so no scheduled run is left
		// registered to write new records afterwards.
		stopCollectors();
		removeAllStoredData();
	}

	@Subscribe(targets = { @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup") })
	public synchronized void onPostStartup(final Message2 message) throws MessageDeliveryException {
		reload();
	}
	
	/*
	 * When the agent is wiped the persisted data is deleted.
	 */
	private synchronized void removeAllStoredData() {
		logger.debug("[DataCollectionEngine][removeAllStoredData] - begin");
		store.clear();
		logger.debug("[DataCollectionEngine][removeAllStoredData] - end");
	}
	
	/**
	 * Deletes the records of the item and rule created before the time the server acknowledged,
	 * which it sends back as a FILETIME.
	 */
	public void purge(final int ruleId, final int id, final long from) {
		// deleteBefore takes the item id before the rule id, the reverse of this method's
		// parameter order. The FILETIME is converted to milliseconds before it is compared with
		// create_time.
		store.deleteBefore(id, ruleId, TimeUtils.fileTimeToMillis(from));
	}
	
	public List<CollectedDataRecord> getItemsFor(final CollectedItem item) {
		return store.loadItems(item);
	}
	
	/**
	 * Stops the running collectors and schedules
	 * the collectors of the stored rules again.
	 */
	public synchronized void reload() {
		stopCollectors();
		startCollectors();
	}
	
	private synchronized void startCollectors() {
		logger.debug("[DataCollectionEngine][start] - begin");
		
		scheduledEvents = new LinkedList<>();
		
		final List<CollectedItemGroup> dataCollectionItems = ruleLoader.getAllGroups();
		for (final CollectedItemGroup group : dataCollectionItems) {
			for (final CollectedItem item : group.getItems()) {
				// Gets one collector per item id. The listener built next is what the scheduler
				// calls on each run and on removal.
				final Collector collector = factory.get(item.getId());

				final ScheduledCollectionListener task = createTask(group, item, collector);
				// A NetTrafficCollector also receives its own listener through setSchedule.
				if (collector instanceof NetTrafficCollector) {
					((NetTrafficCollector)collector).setSchedule(task);
				}
				collector.setItem(item);

				// The scheduler adds the task only if the schedule has a future run, but the
				// schedule is recorded here either way. Unscheduling it later does nothing,
				// because CollectionScheduler checks the id first.
				scheduler.schedule(item.getSchedule(), task);

                scheduledEvents.add(item.getSchedule());
			}
		}
		
		logger.debug("[DataCollectionEngine][start] - end");
	}

    private synchronized void stopCollectors() {
		logger.debug("[DataCollectionEngine][stop] - begin");
		
		/*
		 * Let the scheduler call the collection
		 * object's cleanup methods.
		 */
		for (final Schedule schedule : scheduledEvents) {
			// Only schedules the scheduler still holds are removed; unknown ids are skipped inside
			// unschedule.
			scheduler.unschedule(schedule);
		}

		logger.debug("[DataCollectionEngine][stop] - end");
	}

	private ScheduledCollectionListener createTask(final CollectedItemGroup group, final CollectedItem item, final Collector collector) {
		// The group's low limit is passed as the listener's referenceTime. It becomes the size
		// budget for purgeOlderThan.
		return new ScheduledCollectionListener(item, collector, store, logger, group.getLowLimit());
	}
}
