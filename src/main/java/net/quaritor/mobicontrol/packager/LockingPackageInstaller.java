/*
 * Extends the default installer so that, once an APK from a package chunk is installed, the app is
 * protected from removal. The package name is read from the chunk's unpacked APK. When the chunk
 * is unsigned and a name is found, the container's ApplicationLockManager policy disables
 * uninstallation. For the default container a BLOCK_UNINSTALL message is also posted on the
 * message bus. All dependencies are passed unchanged to the parent constructor.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyException;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.packager.pcg.PackageChunk;
import net.quaritor.mobicontrol.schedule.Clock;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Installs package and locks the application.
 *
 * Once application loaded, it will be locked to avoid unauthorized uninstallation.
 */
public class LockingPackageInstaller extends DefaultPackageInstaller {

    @Inject
    public LockingPackageInstaller(@NotNull final Context context,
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
    protected void installApk(final Container container, final PackageChunk chunk) throws PackageException {
        // Locking happens only after the parent install returns; if it throws a PackageException,
        // nothing is locked.
        super.installApk(container, chunk);
        final String packageName = lookupValue(chunk.getUnpackedPath());
        // Signed chunks, and APKs whose package name cannot be read, are installed but left
        // unlocked.
        if (chunk.isNotSigned() && packageName != null) {
            getLockManager(container).disableApplicationUninstallation(packageName);
            // Only the default container gets the message-bus block, in addition to the
            // policy-level lock.
            if (container.isDefault()) {
                blockUninstall(packageName);
            }
        }
    }

    /**
     * Looks up the lock policy for the given container and rethrows a PolicyException as a
     * PackageException, so installApk reports it through its declared exception.
     */
    protected ApplicationLockManager getLockManager(final Container container) throws PackageException {
        try {
            return getPolicyManager().getPolicy(container, ApplicationLockManager.class);
        } catch (PolicyException e) {
            throw new PackageException("Application installation manager lookup failed", e);
        }
    }

    private void blockUninstall(final String packageName) {
        // The package name travels under the "package" key, and the message's second argument is
        // an empty string.
        final Bundle bundle = new Bundle();
        bundle.putString("package", packageName);
        final Message message = new Message("net.quaritor.mobicontrol.BLOCK_UNINSTALL", "", bundle);
        getMessageBus().sendMessage(message);
    }
}
