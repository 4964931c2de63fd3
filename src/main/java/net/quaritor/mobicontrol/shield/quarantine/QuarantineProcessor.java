/*
 * Clears the quarantine on a schedule or on request, and exposes lookup, quarantine and restore
 * operations backed by QuarantineManager. A clearing run happens only when the antivirus license
 * is available. It sends a restore notification for every quarantined app, then for every file,
 * then empties the quarantine and stamps the clear time in QuarantineStorage. Restores go through
 * the execution pipeline, while starting a quarantine and the lookups call the manager directly on
 * the caller's thread.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.QuarantineDelegate;
import com.obdator.engine.QuarantineItem;
import com.obdator.engine.RestoreDelegate;

import java.util.Date;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseShieldScheduleProcessor;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplicationNotifier;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFileNotifier;

import static net.quaritor.mobicontrol.util.Preconditions2.checkNotNull;

public class QuarantineProcessor extends BaseShieldScheduleProcessor<QuarantineStorage> {

    private final MalwareApplicationNotifier malwareApplicationNotifier;
    private final MalwareFileNotifier malwareFileNotifier;
    /**
     * Package-visible, unlike the two notifiers.
     */
    final QuarantineManager quarantineManager;

    @Inject
    public QuarantineProcessor(Scheduler scheduler,
                               QuarantineStorage quarantineStorage,
                               @Antivirus BaseLicenseActivationManager launcherManger,
                               MessageBus messageBus,
                               AdminContext adminContext,
                               Context context,
                               Logger logger,
                               QuarantineManager quarantineManager,
                               MalwareApplicationNotifier malwareApplicationNotifier,
                               Pipeline executionPipeline,
                               MalwareFileNotifier malwareFileNotifier
                               ) {
        super(scheduler, quarantineStorage, launcherManger, messageBus, adminContext, context, executionPipeline, logger);

        this.quarantineManager = quarantineManager;
        this.malwareApplicationNotifier = malwareApplicationNotifier;
        this.malwareFileNotifier = malwareFileNotifier;
    }

    public void requestQuarantineClearing() {
        getLogger().debug("[QuarantineProcessor][requestQuarantineClearing] - begin");
        handleSchedule();
        getLogger().debug("[QuarantineProcessor][requestQuarantineClearing] - end");
    }

    public QuarantineItem findApplication(String applicationPackage) {
        // Only null is rejected. An empty name is passed on and simply matches no entry whose
        // package name is non-empty.
        checkNotNull(applicationPackage, "applicationPackage parameter can't be null or empty.");

        return this.quarantineManager.findApplication(applicationPackage);
    }

    public void startRestore(final QuarantineItem item, final RestoreDelegate delegate){
        // Runs as a pipeline task, so this method may return before the restore starts. The
        // outcome arrives through the delegate, not a return value.
        getExecutionPipeline().execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                quarantineManager.startRestore(item,delegate);
            }
        });
    }

    @Override
    protected void handleScheduleInternal() {
        // Without an available license the run does nothing, and the last-clear date keeps its old
        // value.
        if (getLicenseActivatorManger().isLicenseAvailable()) {
            processQuarantine();
        }
    }

    private void processQuarantine() {
        // Notifications are sent before clear because the items are looked up from the quarantine
        // and would be gone afterwards. Apps are handled before files.
        processQuarantineApplications();
        processQuarantineFiles();

        this.quarantineManager.clear();

        // Stamped only after clearing. If a notifier or clear throws, the date is not updated.
        getScheduleStorage().updateLastQuarantineClearDate(new Date());
    }

    private void processQuarantineApplications() {
        for (final QuarantineItem quarantineItem : this.quarantineManager.findApplications()) {
            this.malwareApplicationNotifier.sendRestoreNotification(quarantineItem);
        }
    }

    private void processQuarantineFiles() {
        for (final QuarantineItem quarantineItem : this.quarantineManager.findFiles()) {
            this.malwareFileNotifier.sendRestoreNotification(quarantineItem);
        }
    }

    public void startQuarantine(MalwareFoundItem malwareFoundItem, QuarantineDelegate delegate) {
        // Unlike startRestore, this runs on the caller's thread without the pipeline and without a
        // license check.
        this.quarantineManager.startQuarantine(malwareFoundItem, delegate);
    }

    public QuarantineItem findFile(String originalFilePath) {
        // Only null is rejected; an empty path is passed on to the manager.
        checkNotNull(originalFilePath, "originalFilePath parameter can't be null or empty.");
        return this.quarantineManager.findFile(originalFilePath);
    }
}
