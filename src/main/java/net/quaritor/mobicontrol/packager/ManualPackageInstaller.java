/*
 * Installs a package file from a local path outside the server-driven flow, reusing the parent's
 * file loading, prerequisite check and installation steps. Failures are turned into an
 * InstallResult and written to the log. doInstall itself returns nothing, so the outcome is
 * visible only through the log and whatever the parent's steps record.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.packager.pcg.PcgFile;
import net.quaritor.mobicontrol.schedule.Clock;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Install file ready distribution files in manual mode. 
 */
public class ManualPackageInstaller extends DefaultPackageInstaller {

    @Inject
	public ManualPackageInstaller(@NotNull final Context context,
                                  @NotNull final HardwareInfo hardwareInfo,
                                  @NotNull final MessageBus messageBus,
                                  @NotNull final PackageDescriptorStorage repository,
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
        super(context, hardwareInfo, messageBus, repository, policyManager, eventJournal, commandExecutor, fileSystem, deviceEnvironment, logger, scriptParser, variableProcessor, settingsStorage, installationService, statusReporter, applicationManager, clock, scheduler);
    }

    @Override
    public void doInstall(@NotNull final PackageDescriptor descriptor, final String localFileName) {
        final Logger logger = getLogger();

        // Kept null until the file loads, so the check below can tell whether loading succeeded
        // even when a later step throws.
        PcgFile packageFile = null;
        InstallResult status;
        try {
            packageFile = processFile(localFileName);

            logger.debugFormat("[pack][ManualPackageInstaller][execute] Loaded package from %s", localFileName);

            // Any result other than OK here skips installation entirely.
            status = checkPrerequisites(packageFile);
        } catch (PackageException e) {
            logger.error("[pack][ManualPackageInstaller][execute] Invalid package", e);
            status = InstallResult.INVALID_PACKAGE;
        } catch (IOException e) {
            // An IOException means the file could not be read and becomes FILE_FAILED.
            logger.error("[pack][ManualPackageInstaller][execute] Cannot open package file", e);
            status = InstallResult.FILE_FAILED;
        }

        if (packageFile != null && status == InstallResult.OK) {
            logger.infoFormat("[pack][ManualPackageInstaller][execute] extracted: %s,%s",
                    localFileName, packageFile.getPackageInfo().toString());
            // The installed version is set from the file's package id before the install runs, so
            // it is already on the descriptor whatever doInstallation returns.
            descriptor.setInstalledVersion(packageFile.getPackageId());
            // Files go under the working directory in a folder named after the descriptor's
            // package id, and the descriptor's container is passed along to the installation.
            status = doInstallation(packageFile, getPackagePath(descriptor), descriptor.getContainer());
            if (status != InstallResult.OK){
                logger.errorFormat("[pack][ManualPackageInstaller] package [%s] status [%s]", descriptor, status);
            } else {
                logger.infoFormat("[pack][ManualPackageInstaller] package [%s] installed", descriptor);
            }
        }
    }
}
