/*
 * Shared base for package installers: install wraps the subclass's doInstall between creating and
 * removing a PackageVersionTracker for the package name. While that tracker exists and claims a
 * file name, checkStatus runs that script file through the command executor. The script's
 * TERMINATED or ABORTED result then becomes the matching InstallResult. Subclasses reach the
 * injected services through the protected getters. They can use getPackagePath, lookupValue and
 * publishEvent to locate files, read an APK's package name and report a finished install.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.quaritor.mobicontrol.apk.PackageNameReader;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ResultType;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.StreamUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This abstract class provides basic functionality for Soti Package Installer.
 * This class implemented as a template method design pattern.
 */
public abstract class PackageInstallerBase implements PackageInstaller {

    /**
     * Every occurrence of this keyword is stripped from script text before parsing.
     */
    private static final String installCommand = "installpackage";

    private final Context context;
    private final EventJournal eventJournal;
    private final MessageBus messageBus;
    private final FileSystem fileSystem;
    private final DeviceEnvironment deviceEnvironment;
    private final PolicyManager policyManager;
    private final VariableProcessor variableProcessor;
    private final SettingsStorage settingsStorage;
    private final ApplicationManager applicationManager;
    private final ApplicationInstallationService installationService;
    private final Logger logger;
    private final CommandExecutor commandExecutor;
    private final ScriptParser scriptParser;
    private final PackageDescriptorStorage repository;
    /**
     * Passed in by the subclass and only handed back through getPackageType.
     */
    private final String packageType;

    /**
     * Protected so subclasses can report through it directly; publishEvent uses it for installed
     * packages.
     */
    protected final PackageStatusReporter statusReporter;

    /**
     * Replaced on each install call and null before the first one, in which case isActiveFor
     * returns false.
     */
    private PackageVersionTracker versionTracker;

    protected PackageInstallerBase(@NotNull final Context context,
                                   @NotNull final String packageType,
                                   @NotNull final PolicyManager policyManager,
                                   @NotNull final PackageDescriptorStorage repository,
                                   @NotNull final MessageBus messageBus,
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
                                   @NotNull final ApplicationManager applicationManager) {
        this.context = context;
        this.packageType = packageType;
        this.policyManager = policyManager;
        this.repository = repository;
        this.messageBus = messageBus;
        this.eventJournal = eventJournal;
        this.commandExecutor = commandExecutor;
        this.fileSystem = fileSystem;
        this.deviceEnvironment = deviceEnvironment;
        this.logger = logger;
        this.scriptParser = scriptParser;
        this.variableProcessor = variableProcessor;
        this.settingsStorage = settingsStorage;
        this.installationService = installationService;
        this.statusReporter = statusReporter;
        this.applicationManager = applicationManager;
    }

    @Override
    public void install(@NotNull final PackageDescriptor descriptor, @NotNull final String path) {
        this.versionTracker = new PackageVersionTracker(descriptor.getName(), settingsStorage);
        // The tracker is created before doInstall so script runs during the install share it, and
        // it is removed after doInstall returns.
        doInstall(descriptor, path);
        this.versionTracker.remove();
    }

    public abstract void doInstall(@NotNull PackageDescriptor descriptor, String localFileName);

    protected VariableProcessor getVariableProcessor() {
        return variableProcessor;
    }

    protected PolicyManager getPolicyManager() {
        return policyManager;
    }

    protected String getPackagePath(final PackageDescriptor descriptor) {
        // For example, a working directory of /data/work and a package id of abc give
        // /data/work/abc.
        return new File(deviceEnvironment.getWorkingDirectory(), descriptor.getPackageId()).getPath();
    }

    protected String getPackageType() {
        return packageType;
    }

    protected PackageDescriptorStorage getRepository() {
        return repository;
    }

    protected ApplicationManager getApplicationManager() {
        return applicationManager;
    }

    protected ApplicationInstallationService getInstallationService() {
        return installationService;
    }

    protected EventJournal getEventJournal() {
        return eventJournal;
    }

    protected Context getContext() {
        return context;
    }

    protected FileSystem getFileSystem() {
        return fileSystem;
    }

    protected DeviceEnvironment getDeviceEnvironment() {
        return deviceEnvironment;
    }

    protected Logger getLogger() {
        return logger;
    }


    protected MessageBus getMessageBus() {
        return messageBus;
    }

    protected ResultType execute(final String command) {
        // Example: "installpackage setup" becomes " setup" before parsing, and the version tracker
        // is passed along with the parsed script.
        return commandExecutor.execute(scriptParser.parse(command.replace(installCommand, "")), versionTracker).getResultType();
    }

    private ResultType processFile(String localFileName) {
        // Stays FAILED when the file cannot be opened, read or executed; each failure is written
        // to the event journal instead of propagating.
        ResultType result = ResultType.FAILED;
        FileInputStream in = null;
        try {
            in = new FileInputStream(localFileName);
            // The whole file is read into one string, and the path resolved by the file system is
            // also passed to the reader.
            final String cmd = StreamUtils.readString(in, fileSystem.getRealPath(localFileName));
            result = execute(cmd);
        } catch (FileNotFoundException e) {
            eventJournal.logError(context.getString(StringResourceIds.str_error_file_not_found, localFileName));
        } catch (IOException e) {
            eventJournal.logError(context.getString(StringResourceIds.str_error_file_io, localFileName));
        } catch (Exception e) {
            // Unexpected exceptions also go to the Android log with their stack trace before the
            // generic I/O message is journaled.
            Log.e("soti", "Failed", e);
            eventJournal.logError(context.getString(StringResourceIds.str_error_file_io, localFileName));
        } finally {
            StreamUtils.closeQuietly(in);
        }
        return result;
    }

    private boolean isActiveFor(final String fileName) {
        // A file name counts only when a tracker exists and it accepts the claim for this name.
        return (this.versionTracker != null && this.versionTracker.claimFileName(fileName));
    }

    protected InstallResult checkStatus(String fileName) {
        InstallResult status;
        // If the file is not claimed, nothing is executed and the result is OK.
        if (!isActiveFor(fileName)) {
            status = InstallResult.OK;
        } else {
            final ResultType result = processFile(fileName);
            switch (result) {
                case TERMINATED:
                    status = InstallResult.TERMINATED;
                    break;
                case ABORTED:
                    status = InstallResult.ABORTED;
                    break;
                // Every other result, FAILED from processFile included, is treated as OK.
                default:
                    status = InstallResult.OK;
            }
        }
        return status;
    }

    protected void publishEvent(PackageDescriptor descriptor) {
        statusReporter.reportInstalled(descriptor);
    }

    @Nullable
    protected String lookupValue(final String unpackedPath) {
        final PackageNameReader reader = new PackageNameReader(getContext());
        return reader.getPackageName(unpackedPath);
    }
}
