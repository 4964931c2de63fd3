/*
 * Wraps schedule-driven Shield policy work in a license check. doApply hands over to
 * SchedulePolicy only when a license key is stored. handleSchedule queues a task on the execution
 * pipeline: with a key present it activates the license once and calls the subclass's
 * handleScheduleInternal, and otherwise it removes the schedule and posts a warning for DS on the
 * message bus. A failed activation posts the same warning. doWipe removes the schedule and then
 * clears its stored text through the schedule storage it shares with the superclass.
 */
package net.quaritor.mobicontrol.shield;

import android.content.Context;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.processing.SchedulePolicy;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;

/**
 * Base class for processing schedules for MobiControl Shield policies.
 * It checks the requirement for license activation.
 *
 * @param <T> shield schedule storage.
 */
@SubscriberMarker
public abstract class BaseShieldScheduleProcessor<T extends BaseScheduleStorage> extends SchedulePolicy<T> {

    /**
     * Package-visible; the anonymous task in handleSchedule reads both fields when the pipeline
     * runs it.
     */
    final Logger logger;
    final BaseLicenseActivationManager licenseActivatorManger;

    private final T scheduleStorage;
    private final MessageBus messageBus;
    private final Context context;


    protected BaseShieldScheduleProcessor(final Scheduler scheduler,
                                          final T scheduleStorage,
                                          final BaseLicenseActivationManager licenseActivatorManger,
                                          final MessageBus messageBus,
                                          final AdminContext activeAdmin,
                                          final Context context,
                                          final Pipeline executionPipeline,
                                          final Logger logger) {
        super(scheduler, scheduleStorage, activeAdmin, executionPipeline, logger);

        this.scheduleStorage = scheduleStorage;
        this.licenseActivatorManger = licenseActivatorManger;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    protected BaseLicenseActivationManager getLicenseActivatorManger() {
        return licenseActivatorManger;
    }

    @Override
    protected void doWipe() throws PolicyException {
        logger.debugFormat("[%s][doWipe] - begin", this);

        // Cancels the scheduled job first, then deletes the stored schedule text so a later read
        // falls back to the subclass default.
        removeSchedule();
        scheduleStorage.clean();

        logger.debugFormat("[%s][doWipe] - end", this);
    }

    @Override
    protected void doApply() throws PolicyException {
        logger.debugFormat("[%s][doApply] - begin", this);

        // Only the presence of a key is checked here, not activation; with no key nothing is
        // applied and no warning is sent.
        if (licenseActivatorManger.isLicenseAvailable()) {
            super.doApply();
        }

        logger.debugFormat("[%s][doApply] - end", this);
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    protected T getScheduleStorage() {
        return scheduleStorage;
    }

    @Override
    protected void handleSchedule() {
        getExecutionPipeline().execute(
                new SimpleTask<Void, MobiControlException>() {
                    @Override
                    protected void executeInternal() throws MobiControlException {
                        // Here this is the anonymous task, so the log shows the task's toString
                        // rather than the processor's class name.
                        logger.debugFormat("[%s][handleScheduleInternal]$[run] - begin", this);

                        if (licenseActivatorManger.isLicenseAvailable()) {
                            logger.debugFormat("[%s][handleScheduleInternal]$[run] - license is active - can proceed", this);
                            activateLicenseAndHandleSchedule();
                        } else {
                            // Without a stored key the schedule is removed and a warning goes to
                            // DS; handleScheduleInternal is not called.
                            removeSchedule();
                            sendLicenseIsNotActivatedToDs();
                            logger.errorFormat("[%s][handleScheduleInternal]$[run] - can not activated licence", this);
                        }
                        logger.debugFormat("[%s][handleScheduleInternal]$[run] - end", this);
                    }
                }
        );
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * A LicenseActivationException skips handleScheduleInternal and sends the same DS warning. It
     * is thrown when the key has vanished since the check or when activation fails, and it is only
     * logged, not rethrown.
     */
    final void activateLicenseAndHandleSchedule() {
        try {
            licenseActivatorManger.activateLicenseIfNeeded();
            handleScheduleInternal();
        } catch (LicenseActivationException e) {
            sendLicenseIsNotActivatedToDs();
            logger.error("[BaseScheduleProcessor][handleScheduleInternal] can not activated licence.", e);
        }
    }

    final void sendLicenseIsNotActivatedToDs() {
        logger.infoFormat("[%s][handleScheduleInternal] - license is inactive - sending message to DS.", this);

        // The text comes from the localized license_is_not_activated string resource and is posted
        // as a warn-level custom message.
        final Message2 busMessage = DsMessage.createLeveledBusMessage(
                context.getString(StringResourceIds.license_is_not_activated),
                EventType.CUSTOM_MESSAGE,
                MessageLevel.WARN
        );
        messageBus.sendMessage(busMessage);
    }

    /**
     * Subclass work for a schedule run; called only after activateLicenseIfNeeded has returned
     * without throwing.
     */
    protected abstract void handleScheduleInternal();
}
