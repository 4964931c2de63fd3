/*
 * Ties the antivirus scan to the shared shield scheduling code. It is a
 * BaseShieldScheduleProcessor over ScanStorage that uses the @Antivirus license manager, and its
 * scheduled work is to start an engine scan through ScanManager.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseShieldScheduleProcessor;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;

public class ScanProcessor extends BaseShieldScheduleProcessor<ScanStorage> {

    private final ScanManager scanManager;

    @Inject
    public ScanProcessor(Scheduler scheduler, ScanStorage scanStorage,
                         final ScanManager scanManager,
                         @Antivirus final BaseLicenseActivationManager licenseActivationManager,
                         MessageBus messageBus, AdminContext adminContext, Context context, Pipeline pipeline, Logger logger) {
        super(scheduler, scanStorage, licenseActivationManager, messageBus, adminContext, context, pipeline, logger);
        this.scanManager = scanManager;
    }

    /**
     * Explicit requests such as the malwarescan command go through the inherited handleSchedule
     * rather than calling ScanManager directly, so the base class's handling applies to them too.
     */
    public void requestScan() {
        getLogger().debug("[ScanProcessor][requestScan] - begin");
        handleSchedule();
        getLogger().debug("[ScanProcessor][requestScan] - end");
    }

    @Override
    protected void handleScheduleInternal() {
        // This hook is what actually starts the scan; ScanManager hands the engine a listener from
        // its provider.
        scanManager.scan();
    }
}
