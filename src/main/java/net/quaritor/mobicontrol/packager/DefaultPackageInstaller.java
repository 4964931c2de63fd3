package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.inject.Inject;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.FilePermission;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.database.ScriptException;
import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.exception.NamedPackageException;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.packager.pcg.PackageChunk;
import net.quaritor.mobicontrol.packager.pcg.PcgFile;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.schedule.Clock;
import net.quaritor.mobicontrol.schedule.ScheduleFactory;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;

import org.jetbrains.annotations.NotNull;

/**
 * Default application installer.
 */
public class DefaultPackageInstaller extends PackageInstallerBase {

    /**
     * Temporary package files are cleaned up this many milliseconds after an install attempt.
     */
    private static final long TEMP_CLEANUP_INTERVAL_MILLIS = 216000l;

    private final Clock clock;
    private final Scheduler scheduler;

    /**
     * Class constructor.
     *  @param context                     context
     * @param hardwareInfo                current device hardware information
     * @param messageBus                  local message bus
     * @param descriptorStorage           package descriptor storage
     * @param policyManager               policy manager
     * @param eventJournal                event journal
     * @param commandExecutor             command executor
     * @param fileSystem                  file system
     * @param deviceEnvironment           device environment
     * @param logger                      logger
     * @param scriptParser                script parser
     * @param variableProcessor           variable processor
     * @param settingsStorage             settings storage
     * @param installationService         installation service
     * @param statusReporter              package status reporter
     * @param applicationManager          application manager used to run installed packages
     * @param clock                       clock
     * @param scheduler                   scheduler
     */
    @Inject
    public DefaultPackageInstaller(@NotNull final Context context,
            @NotNull final HardwareInfo hardwareInfo,
            @NotNull final MessageBus messageBus,
            @NotNull final PackageDescriptorStorage descriptorStorage,
            @NotNull final PolicyManager policyManager,
            @NotNull final EventJournal eventJournal,
            @NotNull final CommandExecutor commandExecutor,
            @NotNull final FileSystem fileSystem,
            @NotNull final DeviceEnvironment deviceEnvironment,
            @NotNull final Logger logger,
            @NotNull final ScriptParser scriptParser,
            @NotNull final VariableProcessor variableProcessor,
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final ApplicationInstallationService installationService,
            @NotNull final PackageStatusReporter statusReporter,
            @NotNull final ApplicationManager applicationManager,
            @NotNull final Clock clock,
            @NotNull final Scheduler scheduler) {
        // The base class gets the device id taken from the hardware info, not the hardware info
        // itself.
        super(context, hardwareInfo.getDeviceId3(), policyManager, descriptorStorage, messageBus, eventJournal, commandExecutor,
                fileSystem, deviceEnvironment, logger, scriptParser, variableProcessor, settingsStorage, installationService,
                statusReporter, applicationManager);
        this.clock = clock;
        this.scheduler = scheduler;
    }

    /**
     * Attempts to install package
     */
    @Override
    public void doInstall(@NotNull final PackageDescriptor descriptor, String packagePath) {
        // Every path below assigns the result before finalizeInstallation runs. Only
        // PackageException and IOException are mapped here; any other exception leaves the method
        // without saving a status.
        InstallResult result;
        try {
            getLogger().debugFormat("[pack][PackageInstaller][execute] start package processing [%s] path[%s]", descriptor, packagePath);
            // A package not yet due is scheduled and reported as deferred instead of being
            // installed now.
            if (descriptor.isDue(clock.now())) {
                getLogger().debugFormat("[pack][PackageInstaller][execute] time to install [%s]", descriptor);
                // If the package file cannot be read, the method maps the error to INVALID_PACKAGE
                // or FILE_FAILED and does not check dependencies.
                final PcgFile pcgFile = processFile(packagePath);

                // A failed check returns INCOMPATIBILITY or FILE_FAILED, and that value is what
                // gets saved; dependencies are not looked at then.
                result = checkPrerequisites(pcgFile);
                // Installation starts only when the platform and space checks pass.
                if (pcgFile != null && result == InstallResult.OK) {
                    // Any dependency that is missing or not installed successfully defers this
                    // package.
                    if (dependenciesInstalled(descriptor)) {
                        getLogger().infoFormat("[pack][PackageInstaller][execute] extracted: %s,%s", packagePath, pcgFile.getPackageInfo().toString());

                        // The installed version is set before installing so the saved descriptor
                        // carries it whatever the result.
                        descriptor.setInstalledVersion(pcgFile.getPackageId());
                        // The container recorded in the descriptor decides where the APKs go.
                        result = doInstallation(pcgFile, getPackagePath(descriptor), descriptor.getContainer());
                    } else {
                        getLogger().errorFormat("[pack][PackageInstaller][execute] Package [%s] has dependencies that are not installed. \nDetails[%s]",
                                                descriptor.getName(), descriptor);
                        result = InstallResult.DEFFERED;
                    }
                }
            } else {
                schedulePackage(descriptor);
                result = InstallResult.DEFFERED;
                getLogger().debugFormat("[pack][PackageInstaller][execute] time to schedule [%s]", descriptor);
            }
        }
        catch (final PackageException packageException) {
            getLogger().error("[pack][PackageInstaller][execute] Invalid package", packageException);
            result = InstallResult.INVALID_PACKAGE;
        }
        catch (final IOException ioException) {
            getLogger().error("[pack][PackageInstaller][execute] Cannot open package file", ioException);
            result = InstallResult.FILE_FAILED;
        }
        getLogger().debugFormat("[pack][PackageInstaller][execute] package [%s] status [%s] action [%s]", result, descriptor, descriptor.getState());
        // Every path, including failures, saves the result and publishes the event here.
        finalizeInstallation(descriptor, result);
    }

    /**
     * Installs or updates a single APK chunk in the given container.
     *
     * @param container   target container
     * @param apkChunk    APK entry of the package
     * @throws PackageException when the APK could not be installed
     */
    protected void installApk(final Container container, final PackageChunk apkChunk) throws PackageException {
        // APKs with no resolvable package name are never passed to the installation service.
        final ApplicationInstallationService installationService = getInstallationService();
        final String packageName = lookupValue(apkChunk.getUnpackedPath());
        boolean installed;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // An application already present in the container is updated; otherwise it is
                // freshly installed to the storage the chunk asks for.
                installed = installationService.isApplicationInstalled(container.getContainerId(), packageName)
                        ? installationService.updateApplication(container.getContainerId(), apkChunk.getUnpackedPath())
                        : installationService.installApplication(container.getContainerId(), apkChunk.getUnpackedPath(),
                        apkChunk.isInstallToSdCard() ? StorageType.SD_CARD : StorageType.INTERNAL_MEMORY);
            } catch (ApplicationServiceException e) {
                // An install or update failure is logged at debug level only; the thrown exception
                // below is what reports it.
                getLogger().debugFormat("[PackageInstaller][installApplication] - apk installation failed!", new Object[]{e});
                installed = false;
            }
        } else {
            installed = false;
        }
        // A missing package name or failed install throws, which stops the remaining APK chunks.
        if (!installed) {
            // The exception carries the looked-up package name, which may be empty, so the failure
            // notification can name the APK.
            throw new NamedPackageException(packageName, "Failed to install APK");
        }
        // The default activity is launched only after a successful install or update.
        if (apkChunk.shouldLaunchAfterInstall()) {
            getApplicationManager().startDefaultPackageActivity(packageName);
        }
    }

    /**
     * Perform installation
     *
     * @param pcgFile        existing pcg file
     * @param packagePath    path where apk package should be placed on device
     * @param container      container to install into
     * @return               installation result
     */
    protected InstallResult doInstallation(final PcgFile pcgFile, String packagePath, Container container) {
        // Results: a non-OK pre-install status is returned unchanged. A failed APK or file copy
        // gives FILE_FAILED. PackageException gives INVALID_PACKAGE. IOException or any other
        // exception gives FILE_FAILED.
        boolean result;
        InstallResult existingStatusResult = InstallResult.OK;
        try {
            // Extraction comes first, because the permission and script steps below work on the
            // unpacked paths.
            pcgFile.extractTo(packagePath);
            prepareDirectories(pcgFile);
            final String preInstallScript = pcgFile.getPreInstallScript();
            // A failing pre-install script aborts before any APK or file is installed; the finally
            // block still schedules cleanup and closes the file.
            if (preInstallScript != null) {
                InstallResult status = checkStatus(preInstallScript);
                if (status != InstallResult.OK) {
                    return status;
                }
            }

            result = true;

            // Only NamedPackageException is handled here, so files and scripts are skipped. Any
            // other PackageException reaches the outer catch as INVALID_PACKAGE.
            try {
                installAllChunks(pcgFile, container);
            }
            catch (final NamedPackageException namedPackageException) {
                getLogger().error("[pack][PackageInstaller][doInstallation] Exception", namedPackageException);
                // The device error message is sent before the result is turned into FILE_FAILED.
                notifyInstallFailure(pcgFile, namedPackageException);
                result = false;
            }
            if (result) {
                result = installFiles(pcgFile);
                if (!result) {
                    getLogger().errorFormat("[pack][PackageInstaller][doInstallation] Failed to install files from package");
                }
            }

            // Script failures are only logged and do not change the result returned.
            if (result) {
                if (runScripts(pcgFile) != InstallResult.OK) {
                    getLogger().errorFormat("[pack][PackageInstaller][doInstallation] Failed to execute scripts");
                }
            }
            // This is reached only when no exception was thrown, so the result reflects just the
            // APK and file steps.
            existingStatusResult = result ? InstallResult.OK : InstallResult.FILE_FAILED;
        }
        catch (final IOException ioException) {
            getLogger().error("[pack]Installation failed with I/O error", ioException);
            return InstallResult.FILE_FAILED;
        }
        catch (final PackageException ex) {
            getLogger().error("[pack]Installation failed with Package error", ex);
            return InstallResult.INVALID_PACKAGE;
        }catch (final Exception ex) {
            getLogger().error("[pack]Installation failed with error", ex);
            return InstallResult.FILE_FAILED;
        } finally {
            // Cleanup is scheduled and the file closed on every path, including early returns.
            scheduleTempFilesCleanup(packagePath);
            pcgFile.close();
        }

        return existingStatusResult;
    }

    /**
     * Clean up after temporary files
     */
    private void scheduleTempFilesCleanup(String packagePath) {
        // 216000 ms is 216 seconds, so cleanup runs 3.6 minutes after this call.
        final long cleanupTime = clock.now() + TEMP_CLEANUP_INTERVAL_MILLIS;
        // The package path is part of the key, so each package gets its own cleanup task.
        final String cleanupTaskKey = "net.quaritor.mobicontrol.android.ACTION_CLEANUP_TEMPORARY_FILES" + packagePath;
        // The window runs from cleanupTime to one millisecond after it, with the same 216000 ms as
        // its period.
        final ScheduleFactory factory = new ScheduleFactory(
                cleanupTaskKey,
                cleanupTime,
                cleanupTime + 1,
                TEMP_CLEANUP_INTERVAL_MILLIS, false);

        scheduler.add(factory, new TempFilesCleanupTask(getContext(), packagePath));
    }

    /**
     * Creates version of pcgFile
     * @param filePath     - path to the file
     * @return             pcgFile created
     * @throws net.quaritor.mobicontrol.packager.exception.PackageException when fails to create
     * @throws java.io.IOException when fails to create
     */
    protected PcgFile processFile(String filePath) throws PackageException, IOException {
        // The constructor may throw PackageException or IOException, which doInstall maps to
        // INVALID_PACKAGE and FILE_FAILED.
        return new PcgFile(filePath, getDeviceEnvironment(), getLogger(), getVariableProcessor());
    }

    /**
     * Verifies, that pcgFile is ok to be installed
     * @param pcgFile -  pcgFile to validate
     * @return result of validation
     */
    protected InstallResult checkPrerequisites(final PcgFile pcgFile) {
        // Compatibility is checked before free space, so an incompatible package reports
        // INCOMPATIBILITY even when storage is also short.
        try {
            pcgFile.getContents().validate();
        }
        catch (final PackageException ex) {
            getLogger().error("[pack]Installation failed with Invalid OS or plaform", ex);
            return InstallResult.INCOMPATIBILITY;
        }
        try {
            if (!pcgFile.getContents().hasFreeSpace()) {
                getLogger().errorFormat("[pack]Installation failed, not enough storage");
                return InstallResult.FILE_FAILED;
            }
        }
        catch (final IOException ioException) {
            // An I/O error while checking space is reported the same way as too little space.
            getLogger().error("[pack]Installation failed, not enough storage", ioException);
            return InstallResult.FILE_FAILED;
        }
        return InstallResult.OK;
    }

    /**
     * An empty dependency list counts as installed. The first missing or unsuccessful dependency
     * ends the check.
     */
    private boolean dependenciesInstalled(final PackageDescriptor descriptor) {
        for (final PackageDependency dependency : descriptor.getDependencies()) {
            // A dependency matches on its name together with both its internal and external
            // version.
            final Optional<PackageDescriptor> packageDescriptorOptional = getRepository().findMatching(dependency.getName(),
                    dependency.getInternalVersion(), dependency.getExternalVersion());
            if (!packageDescriptorOptional.isPresent()) {
                return false;
            }
            // A dependency row must exist and must have finished with an OK status.
            if (packageDescriptorOptional.get().getDsStatus() != InstallResult.OK.getProtocolErrorCode()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends notification of failed application install
     * @param pcgFile - file for which install failed
     * @param namedPackageException - exception that was thrown
     */
    private void notifyInstallFailure(PcgFile pcgFile, NamedPackageException namedPackageException) {
        // Only the file name of the package path goes into the message, not its directory.
        File fileFailedToInstall = new File(pcgFile.getFilePath());
        getMessageBus().sendMessage(DsMessage.createLeveledBusMessage(getContext().getString(StringResourceIds.failed_to_install_apk,
                namedPackageException.getName(),
                fileFailedToInstall.getName()),
                EventType.DEVICE_ERROR, MessageLevel.ERROR));
    }

    /**
     * Runs scripts from pcg file
     *
     * @param pcgFile  {@link PcgFile}
     * @return         installation result
     */
    private InstallResult runScripts(final PcgFile pcgFile) {
        // Order is main script, then each non-script entry, then the post-install script. The
        // post-install result is returned as it is.
        final String mainScriptTxt = pcgFile.getMainScript();
        InstallResult result = InstallResult.OK;
        if (mainScriptTxt != null) {
            result = checkStatus(mainScriptTxt);
            if (result != InstallResult.OK) {
                return result;
            }
        }
        // Every non-script entry is also passed through the status check, stopping at the first
        // failure.
        for (final PackageChunk chunk : pcgFile.getNonScriptEntries()) {
            result = checkStatus(chunk.getUnpackedPath());
            if (result != InstallResult.OK) {
                return result;
            }
        }

        final String postInstallScript = pcgFile.getPostInstallScript();

        if (postInstallScript != null) {
            result = checkStatus(postInstallScript);
        }
        return result;
    }

    /**
     * Sets installation result and saves it
     * @param descriptor descriptor of installed pcgFile
     * @param rst result of package install
     */
    protected void finalizeInstallation(final PackageDescriptor descriptor, final InstallResult rst) {
        // A ScriptException while saving is only logged. The event is still published and the
        // descriptor still updated.
        try {
            // The status is stored as its protocol error code, the form dependency checks compare
            // against.
            descriptor.setDsStatus(rst.getProtocolErrorCode());
            getRepository().save(descriptor);
        }
        catch (final ScriptException e) {
            getLogger().error("[pack][PackageInstaller][finalizeInstallation] Problems with package descriptor", e);
        }
        // The descriptor is set to no action and saved again so it drops out of the pending query.
        publishEvent(descriptor);
        descriptor.markNoAction();
        getRepository().update(descriptor);
    }

    private void schedulePackage(@NotNull final PackageDescriptor desc) {
        final PackageInstallSchedule schedule = desc.getLookupKey();

        // The logged time uses the system clock, not the injected clock used for due checks.
        getLogger().debugFormat("[pack][DefaultSotiPackageProcessor][schedulePackage] package [%s] scheduled to [%s]",
                desc.getName(), new Date(schedule.nextRunAfter(System.currentTimeMillis())));
        // Marking it downloaded with a deferred status keeps it in the deferred query until the
        // trigger fires.
        desc.markDownloaded();
        desc.setDsStatus(InstallResult.DEFFERED.getProtocolErrorCode());
        getRepository().update(desc);
        // The old schedule is removed first so the package is never scheduled twice.
        scheduler.remove(schedule.getId());
        scheduler.add(schedule, new PackageInstallTrigger(getContext()));
    }

    /**
     * Shall install files into file system.
     * File is installed if either it does not exist, or UPDATE flag is set up, or overwrite flag is set up and
     * modification time (in the past) is defined in package.
     *
     * @param pcgFile existing pgcFile
     */
    private boolean installFiles(final PcgFile pcgFile) {
        // With no plain files the result stays true. Each file goes to the destination named in
        // its chunk.
        boolean result = true;
        for (final PackageChunk plainFile : pcgFile.getContents().getPlainFiles()) {
            boolean updateFileOk;
            final File file = new File(plainFile.getDestination());
            if (file.exists()) {
                // Any existing file whose modification time is before now counts as modified in
                // the past.
                final boolean modifiedInPast = file.lastModified() < System.currentTimeMillis();
                // flag 1 always replaces the file; flag 32 replaces it only when it was modified in the past
                updateFileOk = plainFile.hasFlag(1) || (plainFile.hasFlag(32) && modifiedInPast);
            }
            else {
                // A file that does not exist yet is always copied, whatever its flags.
                updateFileOk = true;
            }
            if (updateFileOk) {
                result = copyFile(plainFile.getUnpackedPath(), file.getPath());
                // Copying stops at the first failed file, leaving earlier files already in place.
                if (!result) {
                    return result;
                }
            }

        }
        return result;
    }

    /**
     * On an I/O error the source path is written to the event journal and false is returned. The
     * exception itself is not logged.
     */
    private boolean copyFile(final String srcPath, final String dstPath) {
        boolean result = true;
        try {
            getFileSystem().copyFile(srcPath, dstPath);
        }
        catch (IOException e) {
            getEventJournal().logError(getContext().getString(StringResourceIds.str_error_file_io, srcPath));
            result = false;
        }

        return result;
    }

    /**
     * APKs install in package order, and the first failure stops the rest.
     */
    private void installAllChunks(final PcgFile pcgFile, final Container container) throws PackageException {
        for (final PackageChunk apkChunk : pcgFile.getContents().getApkEntries()) {
            installApk(container, apkChunk);
        }
    }

    /**
     * Only APK entries get permissions here. Plain files and scripts are left as extracted.
     */
    private void prepareDirectories(@NotNull final PcgFile pcgFile) throws IOException {

        for (final PackageChunk apkChunk : pcgFile.getContents().getApkEntries()) {
            getLogger().infoFormat("[pack]Chunk Path:[%s]", apkChunk);

            File chunkFile = new File(apkChunk.getUnpackedPath());

            // Grant access to the APK and make its parent and grandparent directories accessible
            getFileSystem().grantPermissions(chunkFile, FilePermission.RWXU_RWXG_RXO);

            // The parent is null for a path with no directory part, and then no directory is
            // touched.
            File parentDir = chunkFile.getParentFile();

            if (parentDir != null) {
                getFileSystem().makeAccessible(parentDir.getAbsolutePath());
                parentDir = parentDir.getParentFile();
                if (parentDir != null) {
                    getFileSystem().makeAccessible(parentDir.getAbsolutePath());
                }
            }
        }
    }
}
