/*
 * Keeps one schedule, taken from a storage object of type T, registered with the Scheduler.
 * Service startup triggers apply, which, inside the pipeline task, removes the stored schedule's
 * id and then adds the schedule with a listener. agentWipe triggers wipe, which only removes it.
 * When the scheduler fires, the listener calls the subclass's handleSchedule. Rollback does
 * nothing.
 */
package net.quaritor.mobicontrol.processing;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

/**
 * Base Policy class with the ability to notify scheduled policies via {@link Scheduler}
 */
@SubscriberMarker
public abstract class SchedulePolicy<T extends BaseScheduleStorage> extends AdminPolicy {

    private final Scheduler scheduler;
    private final T scheduleStorage;
    private final Logger logger;

    protected SchedulePolicy(Scheduler scheduler, T scheduleStorage, AdminContext context, Pipeline pipeline, Logger logger) {
        super(context, pipeline);
        this.scheduler = scheduler;
        this.scheduleStorage = scheduleStorage;
        this.logger = logger;
    }

    /**
     * Unlike FeaturePolicy, apply listens only to service startup and not to feature messages, and
     * rollback has no subscription here.
     */
    @Override
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.service.startup"))
    public void apply() throws PolicyException {
        super.apply();
    }

    @Override
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws PolicyException {
        super.wipe();
    }

    @Override
    protected void doApply() throws PolicyException {
        logger.debugFormat("[%s][doApply] - begin", this);
        // Remove runs before add, so each apply first clears whatever is registered under the
        // stored schedule's id and then registers the current schedule.
        removeSchedule();
        addSchedule();
        logger.debugFormat("[%s][doApply] - end", this);
    }

    @Override
    protected void doWipe() throws PolicyException {
        logger.debugFormat("[%s][doWipe] - begin", this);
        removeSchedule();
        logger.debugFormat("[%s][doWipe] - end", this);
    }

    @Override
    protected void doRollback() {
        // noop
    }

    protected Logger getLogger() {
        return logger;
    }

    protected T getScheduleStorage() {
        return scheduleStorage;
    }

    protected void addSchedule() {
        logger.debugFormat("[%s][addSchedule] - begin", this);
        // Storage is read on each call, so the schedule added is whatever storage holds at that
        // moment rather than a value cached at construction.
        Schedule schedule = scheduleStorage.getSchedule();
        logger.debugFormat("[%s][addSchedule] - adding schedule: %s", this, schedule);
        // Only onSchedule does anything; the stop callback is empty.
        scheduler.add(schedule, new ScheduleListener() {
            @Override
            public void onSchedule() {
                // handleSchedule is called straight from the scheduler callback, and unlike the
                // hooks, this class does not wrap it in an AdminTask.
                handleSchedule();
            }

            @Override
            public void onRemove() {
            }
        });
        logger.debugFormat("[%s][addSchedule] - end", this);
    }

    public void removeSchedule() {
        logger.debugFormat("[%s][removeSchedule] - begin", this);
        Schedule schedule = scheduleStorage.getSchedule();
        logger.debugFormat("[%s][removeSchedule] - removing schedule: %s", this, schedule);
        // Only the id is passed, so removal depends on the stored schedule still having the same
        // id it had when it was added.
        scheduler.remove(schedule.getId());
        logger.debugFormat("[%s][removeSchedule] - end", this);
    }

    protected abstract void handleSchedule();

    @Override
    public String toString() {
        // The simple name of the runtime subclass fills the [%s] prefix of every log line above.
        return this.getClass().getSimpleName();
    }
}
