package net.quaritor.mobicontrol.packager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * This class controls the uninstallation of the package.
 */
public class PackageUninstaller extends PackageInstallerBase {

    /**
     * Constructs an instance of {@link PackageUninstaller}.
     *
     * @param context                   the Android context
     * @param hardwareInfo              the hardware info instance
     * @param policyManager             the policy manager
     * @param storage                   the package descriptor storage
     * @param messageBus                the message bus
     * @param journal                   the event journal
     * @param executor                  the command executor
     * @param fileSystem                the file system
     * @param deviceEnvironment         the device environment
     * @param logger                    the logger
     * @param scriptParser              the script parser
     * @param variableProcessor         the variable processor
     * @param settingsStorage           the settings storage
     * @param installationService       the installation service
     * @param reporter                  the status reporting handler
     * @param applicationManager        application mgr for apps in containers/kiosk
     *
     */
    @Inject
    public PackageUninstaller(@NotNull final android.content.Context context, @NotNull final net.quaritor.mobicontrol.deviceinfo2.HardwareInfo hardwareInfo,
                              @NotNull final net.quaritor.mobicontrol.container.PolicyManager policyManager, @NotNull final net.quaritor.mobicontrol.packager.PackageDescriptorStorage
                                      storage, @NotNull final net.quaritor.mobicontrol.messagebus.MessageBus messageBus, @NotNull final net.quaritor.mobicontrol.event.EventJournal journal, @NotNull final net.quaritor.mobicontrol.script.CommandExecutor
                                      executor, @NotNull final net.quaritor.mobicontrol.storage.FileSystem fileSystem, @NotNull final net.quaritor.mobicontrol.storage.DeviceEnvironment deviceEnvironment, @NotNull final Logger logger,
                              @NotNull final net.quaritor.mobicontrol.script.ScriptParser
                                      scriptParser, @NotNull final net.quaritor.mobicontrol.deviceinfo.VariableProcessor variableProcessor, @NotNull final SettingsStorage settingsStorage, @NotNull final net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService
                                      installationService, @NotNull final PackageStatusReporter reporter,
                              @NotNull final ApplicationManager applicationManager) {
        // The base class gets only the device id from the hardware info.
        super(context, hardwareInfo.getDeviceId3(), policyManager, storage, messageBus, journal, executor, fileSystem, deviceEnvironment, logger, scriptParser,
                variableProcessor, settingsStorage, installationService, reporter, applicationManager);
    }

    /**
     * The steps run in this order: extract, pre-uninstall script, remove APKs, delete plain files,
     * post-uninstall script. Whatever the outcome, the finally block stores the result code,
     * reports it and deletes the stored row.
     */
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    public void doInstall(@NotNull final net.quaritor.mobicontrol.packager.PackageDescriptor pkg, final String source) {

        InstallResult result = InstallResult.OK;
        try {
            // A package that is not uninstallable skips every step. Its source file is still
            // deleted and it is reported with the OK result.
            if (pkg.isUninstallable()) {
                final net.quaritor.mobicontrol.packager.pcg.PcgFile pcg = new net.quaritor.mobicontrol.packager.pcg.PcgFile(source, getDeviceEnvironment(), getLogger(), getVariableProcessor());
                pcg.extractTo(getPackagePath(pkg));

                // Both scripts are optional, and a null name skips that step.
                final String preScriptName = pcg.getPreUninstallScript();
                if (preScriptName != null) {
                    checkStatus(preScriptName);
                }

                removeApplications(pcg, pkg.getContainer());
                deleteFiles(pcg);

                final String postScriptName = pcg.getPostUninstallScript();
                if (postScriptName != null) {
                    checkStatus(postScriptName);
                }
                pcg.close();
            }

            // This runs only if nothing above threw. The boolean result of delete is ignored.
            new File(source).delete();

        } catch (final net.quaritor.mobicontrol.packager.exception.PackageException packEx) {
            // Package format errors map to INVALID_PACKAGE and I/O errors map to FILE_FAILED.
            result = InstallResult.INVALID_PACKAGE;
            getLogger().errorFormat("[pack][PackageUninstaller][execute] Uninstallation failed with Package error: " + packEx.getMessage());
        } catch (final IOException ioEx) {
            result = InstallResult.FILE_FAILED;
            getLogger().errorFormat("[pack]PackageUninstaller][execute] Uninstallation failed with IO error: " + ioEx.getMessage());
        } finally {
            // The status is set before reporting so that the message carries this attempt's result
            // code.
            pkg.setDsStatus(result.getProtocolErrorCode());
            statusReporter.reportInstalled(pkg);
            // A package uninstalled from a file on the device has no stored row.
            if (pkg.getId() != null) {
                getRepository().delete(pkg.getId());
            }
        }
    }

    /**
     * removes the app of the given chunk from the device
     *
     * @param container the container of the app
     * @param entry     the chunk of the app
     */
    protected void removeApplication(final net.quaritor.mobicontrol.container.Container container, final net.quaritor.mobicontrol.packager.pcg.PackageChunk entry) {
        // Chunks with flag 0x04 keep their application installed, and a null package name also
        // skips the removal. A false result or an ApplicationServiceException is only logged, so
        // one failing app does not stop the rest.
        final net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService systemService = getInstallationService();
        final String packageName = lookupValue(entry.getUnpackedPath());

        if (!entry.hasFlag(4) && packageName != null) {
            try {
                if (!systemService.uninstallApplication(container.getContainerId(), packageName)) {
                    getLogger().errorFormat("[pack][PackageUninstaller][removeApplications] Failed to uninstall application: " + packageName);
                }
            } catch (final net.quaritor.mobicontrol.appcontrol.ApplicationServiceException e) {
                getLogger().error("[pack][PackageUninstaller][removeApplications] Failed to uninstall application: " + packageName, e);
            }
        }
    }

    /**
     * removes all the APK's that are there in the pcg file
     *
     * @param pcg       the pcg file
     * @param container the container of the apps
     * @throws net.quaritor.mobicontrol.packager.exception.PackageException
     */
    private void removeApplications(final net.quaritor.mobicontrol.packager.pcg.PcgFile pcg, final net.quaritor.mobicontrol.container.Container container)
            throws net.quaritor.mobicontrol.packager.exception.PackageException {
        // Only APK chunks are handled here. The same container is passed to every removal.
        final List<net.quaritor.mobicontrol.packager.pcg.PackageChunk> applications = pcg.getContents().getApkEntries();
        for (final net.quaritor.mobicontrol.packager.pcg.PackageChunk apk : applications) {
            removeApplication(container, apk);
        }
    }

    /**
     * Plain files with flag 0x04 are kept, and files that do not exist are skipped. Delete results
     * are ignored, so a file that cannot be deleted does not fail the uninstall.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private static void deleteFiles(final net.quaritor.mobicontrol.packager.pcg.PcgFile pcg) {
        final List<net.quaritor.mobicontrol.packager.pcg.PackageChunk> files = pcg.getContents().getPlainFiles();
        for (final net.quaritor.mobicontrol.packager.pcg.PackageChunk file : files) {
            final File deleteFile = new File(file.getDestination());
            if (!file.hasFlag(4) && deleteFile.exists()) {
                deleteFile.delete();
            }
        }
    }
}
