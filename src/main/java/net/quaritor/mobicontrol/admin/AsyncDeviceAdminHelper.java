/*
 * Wraps another DeviceAdminHelper so that admin activation handling runs on the supplied Executor,
 * while the other three callbacks are forwarded on the caller's own thread. handleAdminActivation
 * returns as soon as the work is queued, so the wrapped helper's activation work may finish after
 * this call has returned.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.logging.Logger;

public class AsyncDeviceAdminHelper implements DeviceAdminHelper {

    final DeviceAdminHelper deviceAdminHelper;
    private final Executor executor;
    final Logger logger;


    @Inject
    public AsyncDeviceAdminHelper(final DeviceAdminHelper deviceAdminHelper, final Executor executor,
                                  final Logger logger) {
        this.deviceAdminHelper = deviceAdminHelper;
        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public void handleAdminActivation() {
        logger.debug("[AsyncDeviceAdminHelper][handleAdminActivation] - begin");
        // Only activation is handed off. The begin and end lines inside the Runnable show when the
        // queued work actually runs, which can be after the outer end line is logged.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logger.debug("[AsyncDeviceAdminHelper][handleAdminActivation]$[run] - begin");
                deviceAdminHelper.handleAdminActivation();
                logger.debug("[AsyncDeviceAdminHelper][handleAdminActivation]$[run] - end");
            }
        });
        logger.debug("[AsyncDeviceAdminHelper][handleAdminActivation] - end");
    }

    @Override
    public void handleAdminDeactivation() {
        deviceAdminHelper.handleAdminDeactivation();
    }

    @Override
    public void handleAdminDisableRequested() {
        deviceAdminHelper.handleAdminDisableRequested();
    }

    @Override
    public void handleAdminPasswordChanged() {
        deviceAdminHelper.handleAdminPasswordChanged();
    }
}
