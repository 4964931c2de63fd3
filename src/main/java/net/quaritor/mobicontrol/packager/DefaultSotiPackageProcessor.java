/*
 * Turns package requests into stored descriptors or into intents for PackageInstallerService,
 * whose handling happens after these methods return. Requests by name first look the descriptor up
 * in PackageDescriptorStorage. Requests by file path build the descriptor from the file itself and
 * skip the storage. Server package-list entries go through processPackage, which either saves them
 * for later installation or starts an uninstall. Two message-bus topics drive bulk work: the agent
 * wipe uninstalls every completed package and then clears temporary files, and post-startup starts
 * scheduled installs followed by the same cleanup.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.annotation.Parameter;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.schedule.Scheduler;

import org.jetbrains.annotations.NotNull;

/**
 * Processes SOTI packages by sending install, uninstall and cleanup requests to the package installer service.
 */
@Singleton
@SubscriberMarker
public class DefaultSotiPackageProcessor implements SotiPackageProcessor, PackageInstaller2 {

    /**
     * Used both to build the explicit service intents and to start them.
     */
    private final Context context;
    private final PackageDescriptorStorage repository;
    private final Logger logger;
    /**
     * Resolves local file names to full paths and supplies the working directory that cleanup
     * requests target.
     */
    private final DeviceEnvironment fileStore;
    /**
     * Holds scheduled entries; uninstallPackage removes a package's entry by its lookup key id.
     */
    private final Scheduler scheduler;

    @Inject
    public DefaultSotiPackageProcessor(@NotNull final Context context,
                                       @NotNull final PackageDescriptorStorage repository,
                                       @NotNull final Logger logger,
                                       @NotNull final DeviceEnvironment fileStore,
                                       @NotNull final Scheduler scheduler) {
        this.context = context;
        this.repository = repository;
        this.logger = logger;
        this.fileStore = fileStore;
        this.scheduler = scheduler;
    }

    /**
     * Returns -1 when no stored descriptor has this name; 0 only means the INSTALL request was
     * handed to the service, not that installation finished.
     */
    @Override
    public int install(@NotNull String packageName) {

        logger.debugFormat("[pack][DefaultSotiPackageProcessor][install] - packageName: [%s]", packageName);
        Optional<PackageDescriptor> packageDescriptor = repository.findByName(packageName);
        if (!packageDescriptor.isPresent()) {
            logger.errorFormat("[pack][DefaultSotiPackageProcessor][install] Package [%s] doesn't exists", packageName);
            return -1;
        }

        Intent intent = new Intent(context, PackageInstallerService.class);
        intent.setAction("net.quaritor.mobicontrol.android.INSTALL");
        intent.putExtra("package_descriptor", packageDescriptor.get());
        context.startService(intent);

        return 0;
    }

    @Override
    public int installFromFile(String localFileName) throws MobiControlException {

        // The name is resolved through the device environment, so callers pass a local name rather
        // than a full path.
        File pcgFile = new File(fileStore.resolveFilePath(localFileName));

        if (!pcgFile.exists()) {
            logger.errorFormat("[pack]file [%s] does not exists", pcgFile.getName());
            return -1;
        }

        Intent intent = new Intent(context, PackageInstallerService.class);
        intent.setAction("net.quaritor.mobicontrol.android.MANUAL_INSTALL");
        // The descriptor is built from the file rather than taken from storage, so a package with
        // no stored record can still be installed this way.
        intent.putExtra("package_descriptor", PackageDescriptor.fromFile(pcgFile.getPath()));
        context.startService(intent);

        return 0;
    }

    @Override
    public int uninstallFromFile(String localFileName) throws MobiControlException {

        File pcgFile = new File(fileStore.resolveFilePath(localFileName));

        if (!pcgFile.exists()) {
            logger.errorFormat("[pack]file [%s] does not exists", pcgFile.getName());
            return -1;
        }

        // Unlike uninstallPackage, this path neither updates the repository nor removes a
        // scheduled entry; it only sends the UNINSTALL request.
        uninstall(PackageDescriptor.fromFile(pcgFile.getPath()));

        return 0;
    }

    /**
     * An entry of the server's package list is stored or acted on like any other package request.
     */
    @Override
    public void reportStatus(@NotNull PackageDescriptor descriptor) {
        processPackage(descriptor);
    }

    @Override
    public void processPackage(@Parameter @NotNull PackageDescriptor packageDescription) {
        logger.debugFormat("[pack][DefaultSotiPackageProcessor][processPackage] - begin - packageDescription: %s", packageDescription);

        // Copying the stored id and DS status onto the incoming descriptor lets the save below
        // keep the existing record's identity and status instead of the values that arrived with
        // the request.
        Optional<PackageDescriptor> packageDescriptorOptional = repository.findByName(packageDescription.getName());
        if (packageDescriptorOptional.isPresent()) {
            packageDescription.setId(packageDescriptorOptional.get().getId());
            packageDescription.setDsStatus(packageDescriptorOptional.get().getDsStatus());
        }

        PackageAction state = packageDescription.getState();

        // PendingInstall and Downloaded are saved; PendingUninstall is dispatched by name, so it
        // only takes effect if the package is already stored; NoAction, the result of an unknown
        // command string, reaches the default branch.
        switch (state) {
            case PendingInstall:
                // A fresh install request resets the downloaded flag before saving.
                packageDescription.setContentDownloaded(false);
                repository.save(packageDescription);
                break;

            case Downloaded:
                repository.save(packageDescription);
                break;

            case PendingUninstall:
                uninstallPackage(packageDescription.getName());
                break;

            default:
                logger.errorFormat("[DefaultSotiPackageProcessor][processPackage] DEFAULT case, no case found");
                break;
        }
        logger.debugFormat("[pack][DefaultSotiPackageProcessor][processPackage] %s - end", packageDescription);
    }

    @Override
    public int uninstallPackage(@NotNull String packageName) {

        Optional<PackageDescriptor> packageDescriptor = repository.findByName(packageName);
        if (!packageDescriptor.isPresent()) {
            logger.errorFormat("[pack][DefaultSotiPackageProcessor][processPackage] package [%s] could not be found", packageName);
            return -1;
        }

        PackageDescriptor packageDescription = packageDescriptor.get();
        scheduler.remove(packageDescription.getLookupKey().getId());

        // The pending-uninstall state is written to storage before the UNINSTALL intent goes out,
        // so the stored record already reflects the request when the service starts handling it.
        packageDescription.markPendingUninstall();
        repository.update(packageDescription);

        uninstall(packageDescription);

        return 0;
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void wipeInstalledPackages() {
        logger.debug("[pack][DefaultSotiPackageProcessor][wipeInstalledPackages] - begin");
        int result;
        // Only packages the repository reports as completed are uninstalled; each goes through
        // uninstallPackage, so each also loses its scheduled entry and is marked pending
        // uninstall.
        List<PackageDescriptor> installedPackages = repository.findCompleted();
        logger.debugFormat("[pack][DefaultSotiPackageProcessor][wipeInstalledPackages] - installed packages: %s", installedPackages);

        for (final PackageDescriptor descriptor : installedPackages) {
            // A -1 result for one package is only logged and does not stop the loop.
            result = uninstallPackage(descriptor.getName());
            logger.debugFormat("[pack][DefaultSotiPackageProcessor][wipeInstalledPackages] - package: [%s] uninstalled with code %s.", descriptor.getName(), result);
        }

        cleanupTemporaryFiles();

        logger.debug("[pack][DefaultSotiPackageProcessor][wipeInstalledPackages] - end");
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onStartup() {
        logger.debug("[pack][DefaultSotiPackageProcessor][onStartup] - begin");

        // Scheduled installs are requested before cleanup; the two are separate service starts.
        startScheduledInstall();
        cleanupTemporaryFiles();

        logger.debug("[pack][DefaultSotiPackageProcessor][onStartup] - end");

    }

    private void startScheduledInstall() {
        Intent intent = new Intent(context, PackageInstallerService.class);
        intent.setAction("net.quaritor.mobicontrol.android.ACTION_INSTALL_ON_SCHEDULE");
        context.startService(intent);
    }

    private void cleanupTemporaryFiles() {
        Intent intent = new Intent(context, PackageInstallerService.class);
        intent.setAction("net.quaritor.mobicontrol.android.ACTION_CLEANUP_TEMPORARY_FILES");
        // The service receives the directory to clean under the "param" extra, the same key
        // TempFilesCleanupTask uses.
        intent.putExtra("param", fileStore.getWorkingDirectory());
        context.startService(intent);
    }

    private void uninstall(PackageDescriptor descriptor) {
        Intent intent = new Intent(context, PackageInstallerService.class);
        intent.setAction("net.quaritor.mobicontrol.android.UNINSTALL");
        intent.putExtra("package_descriptor", descriptor);
        context.startService(intent);
    }

}
