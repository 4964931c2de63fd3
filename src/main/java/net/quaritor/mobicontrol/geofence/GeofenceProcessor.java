/*
 * Runs geofencing as a device policy. On apply with stored alerts, it rebuilds the continuous rule
 * list, starts the continuous location filter, and re-registers every periodic schedule with the
 * scheduler, each with its own handler and rule set. Wipe, rollback, or an apply with no alerts
 * stop the filter, remove the registered schedules and clear the saved last location; wipe also
 * deletes the stored geofence section. The continuous filter and its background handler thread are
 * created once in the constructor and reused across every apply.
 */
package net.quaritor.mobicontrol.geofence;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.location.LbsProvider;
import net.quaritor.mobicontrol.location.LbsSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.processing.FeaturePolicy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.schedule.Scheduler;

import org.jetbrains.annotations.NotNull;

/**
 * This {@link GeofenceProcessor} configures a continuous geofence acquisition process, which acquires a location,
 * and analyzes the position to identify any actionable geofence events.
 */
public class GeofenceProcessor extends FeaturePolicy {

    private final GeofenceSettingStorage settings;
    private final GeofenceHandler geofenceHandler;
    private final Logger logger;
    private final Scheduler scheduler;
    /**
     * The same list instance is handed to ContinuousFilterHandler in the constructor, so
     * registerRules clears and refills it in place instead of replacing it.
     */
    private final List<Geofence> rules = new ArrayList<>();
    private final LbsProvider locationSource;
    private final GeofenceLocationFilter locationFilter;
    /**
     * Holds the schedules currently registered with the scheduler, so they can be removed by name
     * before re-registering or on unregister.
     */
    private List<PeriodicGeofenceSchedule> periodicSchedules = new ArrayList<PeriodicGeofenceSchedule>();

    @Inject
    public GeofenceProcessor(@NotNull GeofenceSettingStorage settings,
                             @NotNull AdminContext context,
                             @NotNull Scheduler scheduler,
                             @NotNull Provider<LbsProvider> locationSourceProvider,
                             @NotNull Context androidContext,
                             @NotNull LbsSettings lbsSettings,
                             @NotNull Pipeline pipeline,
                             @NotNull Logger logger,
                             @NotNull GeofenceHandler geofenceHandler) {

        super(context, pipeline);

        this.geofenceHandler = geofenceHandler;
        this.logger = logger;
        this.settings = settings;
        this.scheduler = scheduler;
        // This provider serves only the periodic schedule handlers; the continuous filter uses the
        // separate LbsLocationProvider built below.
        this.locationSource = locationSourceProvider.get();
        // Location callbacks for the continuous filter run on the looper of this dedicated thread.
        Handler handler = createHandler();
        LbsLocationProvider lbsProvider = new LbsLocationProvider(androidContext, handler, logger, lbsSettings, settings.getSettings());
        this.locationFilter = new ContinuousFilterHandler(this, lbsProvider, logger, settings.getSettings(), geofenceHandler, rules);
    }

    /**
     * Gets the collection of geofence settings
     */
    protected GeofenceSettingStorage getSettings() {
        return settings;
    }

    @Override
    protected void doApply() throws PolicyException {
        logger.debug("[GeofenceProcessor][doApply] - begin");
        // hasAlerts counts the entries in CurrentAlerts, so an empty or absent value tears
        // geofencing down instead of starting it.
        if (settings.hasAlerts()) {
            logger.debug("[GeofenceProcessor][doApply] - configured - starting...");
            startGeofencing();
        } else {
            unregisterListener();
        }
        logger.debug("[GeofenceProcessor][doApply] - end");
    }

    @Override
    protected void doWipe() throws PolicyException {
        logger.debug("[GeofenceProcessor][doWipe] - begin");
        unregisterListener();
        // Listeners and schedules are stopped first, then the whole Geofencing settings section is
        // removed.
        settings.clearRules();
        logger.debug("[GeofenceProcessor][doWipe] - end");
    }

    @Override
    protected void doRollback() throws PolicyException {
        unregisterListener();
    }

    private void startGeofencing() {
        registerRules();
        startPeriodicSchedules();
        logger.debugFormat("[%s] listener registered", getClass().getName());
    }

    private void registerRules() {
        // Tracking stops before the list is cleared, and it restarts only when there are alerts.
        locationFilter.stopTracking();
        rules.clear();
        // Index 0 holds the alerts that are not tied to a periodic schedule; getPeriodicSchedules
        // skips id 0, so those ids are nonzero.
        List<GeofenceAlert2> alerts = settings.getAlerts(0);
        rules.addAll(settings.groupAlertsIntoRules(alerts));
        // This tests the alerts, not the grouped rules, so tracking starts even if no alert
        // produced a geofence, for example when a rule has no stored points.
        if (!alerts.isEmpty()) {
            locationFilter.startTracking();
        }
    }

    private void startPeriodicSchedules() {
        // Clears the schedules from the previous apply; an IllegalStateException from remove is
        // only logged, so the loop goes on to the remaining names.
        for (PeriodicGeofenceSchedule schedule : periodicSchedules) {
            try {
                scheduler.remove(schedule.getName());
                logger.debug("[GeofenceProcessor][startPeriodicSchedules] schedule " + schedule.getName() + " already exists in AlarmManager, it was removed.");
            } catch (IllegalStateException e) {
                logger.debug("[GeofenceProcessor][startPeriodicSchedules] schedule " + schedule.getName() + " did not already exist in AlarmManager");
            }
        }

        // Reloaded from storage each time; entries with no parameter string are skipped inside
        // getPeriodicSchedules.
        periodicSchedules = settings.getPeriodicSchedules();
        logger.debug("[GeofenceProcessor][startPeriodicSchedules] number of periodic schedules found: " + periodicSchedules.size());
        for (PeriodicGeofenceSchedule schedule : periodicSchedules) {
            List<GeofenceAlert2> alerts = settings.getAlerts(schedule.getScheduleId());

            // When the schedule is triggered, the periodic geofence handler needs all rules that might be involved for that scheduled action.
            // There may be many rules, and each could have a number of location points for the vertexes
            List<Geofence> rules = settings.groupAlertsIntoRules(alerts);

            // GeofenceScheduleHandler's constructor checks that this list is non-empty, so a
            // schedule whose alerts yield no geofences fails that check here.
            scheduler.add(schedule, new GeofenceScheduleHandler(schedule, locationSource, logger, geofenceHandler, rules, settings));
            logger.debug("[GeofenceProcessor][startPeriodicSchedules] schedule added:" + schedule.getName());
        }
    }

    private void unregisterListener() {
        logger.debug("[Geofence] listener Unregistered");
        locationFilter.stopTracking();

        // Periodic schedules are registered with the scheduler, so they are removed there as well
        if (!(periodicSchedules == null || periodicSchedules.size() <= 0)) {
            for (PeriodicGeofenceSchedule schedule : periodicSchedules) {
                scheduler.remove(schedule.getName());
            }
            periodicSchedules = new ArrayList<PeriodicGeofenceSchedule>();
        }
        // createRule seeds each geofence's inside state from the saved last location, so clearing
        // it makes the next rebuild start without a prior position.
        settings.getSettings().clearLastLocation();
    }

    private Handler createHandler() {
        HandlerThread locationThread = new HandlerThread("Continuous-Geofence-Thread");
        // As a daemon thread it does not keep the JVM alive at exit.
        locationThread.setDaemon(true);
        locationThread.start();
        return new Handler(locationThread.getLooper());
    }
}
