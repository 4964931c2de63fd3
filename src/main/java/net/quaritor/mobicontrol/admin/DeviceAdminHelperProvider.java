/*
 * Guice provider for DeviceAdminHelper. Every get() builds a new AsyncDeviceAdminHelper around the
 * same injected DefaultDeviceAdminHelper, executor and logger, so callers never receive the
 * default helper itself and all the wrappers share those three objects.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.logging.Logger;

public class DeviceAdminHelperProvider implements Provider<DeviceAdminHelper> {

    private final DefaultDeviceAdminHelper defaultDeviceAdminHelper;

    private final Executor executor;

    private final Logger logger;

    @Inject
    public DeviceAdminHelperProvider(DefaultDeviceAdminHelper defaultDeviceAdminHelper, Executor executor, Logger logger) {
        this.defaultDeviceAdminHelper = defaultDeviceAdminHelper;
        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public DeviceAdminHelper get() {
        return new AsyncDeviceAdminHelper(defaultDeviceAdminHelper, executor, logger);
    }
}
