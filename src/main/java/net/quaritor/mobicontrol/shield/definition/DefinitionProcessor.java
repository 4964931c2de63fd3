/*
 * Schedule processor for antivirus definition updates, built on BaseShieldScheduleProcessor with
 * DefinitionStorage as its schedule storage. Work reaches it through three paths:
 * requestDefinitionsUpdate calls the inherited handleSchedule, the overridden
 * handleScheduleInternal hook updates directly, and doApply checks and activates the license
 * before updating. Each path ends in DefinitionManager.update, which only queues the work and
 * returns. It also exposes the installed definitions version for snapshot reporting.
 */
package net.quaritor.mobicontrol.shield.definition;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseShieldScheduleProcessor;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;

public class DefinitionProcessor extends BaseShieldScheduleProcessor<DefinitionStorage> {

    private final DefinitionManager definitionManager;

    @Inject
    public DefinitionProcessor(Scheduler scheduler,
                               DefinitionStorage definitionStorage,
                               @Antivirus BaseLicenseActivationManager launcherManger,
                               MessageBus messageBus,
                               AdminContext adminContext,
                               Context context,
                               Logger logger,
                               DefinitionManager definitionManager,
                               Pipeline executionPipeline) {
        super(scheduler, definitionStorage, launcherManger, messageBus, adminContext, context, executionPipeline, logger);

        this.definitionManager = definitionManager;
    }

    public void requestDefinitionsUpdate() {
        // The debug lines only bracket the inherited handleSchedule call. The update itself is
        // queued elsewhere, so end is logged before it finishes.
        getLogger().debug("[DefinitionProcessor][requestDefinitionsUpdate] - begin");
        handleSchedule();
        getLogger().debug("[DefinitionProcessor][requestDefinitionsUpdate] - end");
    }

    @Override
    protected void doApply() throws PolicyException {
        // The superclass apply work runs first, so a PolicyException from it stops this method
        // before the license check.
        super.doApply();

        getLogger().debug("[DefinitionProcessor][doApply] - begin");

        // Without an available license nothing is updated and no exception is thrown; only a
        // warning is logged.
        if (getLicenseActivatorManger().isLicenseAvailable()) {
            try {
                getLogger().debug("[DefinitionProcessor][doApply] - license is active - force updating");

                // Activation runs before the update. If it fails, update is skipped and the error
                // is rethrown as a PolicyException tagged AntivirusProtection.
                getLicenseActivatorManger().activateLicenseIfNeeded();

                // Returns as soon as the task is submitted, so update failures never turn into a
                // PolicyException.
                definitionManager.update();
            } catch (LicenseActivationException e) {
                throw new PolicyException("AntivirusProtection", e);
            }
        } else {
            getLogger().warning("[DefinitionProcessor][doApply] Antivirus license is not exist!!");
        }

        getLogger().debug("[DefinitionProcessor][doApply] - end");
    }

    @Override
    protected void handleScheduleInternal() {
        definitionManager.update();
    }

    public String getDefinitionsVersion() {
        return this.definitionManager.getDefinitionsVersion();
    }
}
