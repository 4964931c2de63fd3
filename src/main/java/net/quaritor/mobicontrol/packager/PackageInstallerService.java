/*
 * Background service that runs package work from intents: installs, uninstalls, manual installs,
 * scheduled installs and deletion of a temporary folder. Each action reads either a
 * PackageDescriptor parcel extra or a path extra, then hands it to one of the injected installers,
 * the descriptor storage or the file system. The install paths share installPending, which marks
 * each descriptor pending and passes it, with its location, to the install-side installer. Because
 * the service extends IntentService, intents are handled one at a time on a worker thread.
 */
package net.quaritor.mobicontrol.packager;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.FileSystem;

public class PackageInstallerService extends IntentService {

    public static final String EXTRA_PACKAGE_DESCRIPTOR = "package_descriptor";
    public static final String ACTION_INSTALL = "net.quaritor.mobicontrol.android.INSTALL";
    public static final String ACTION_UNINSTALL = "net.quaritor.mobicontrol.android.UNINSTALL";
    public static final String ACTION_MANUAL_INSTALL = "net.quaritor.mobicontrol.android.MANUAL_INSTALL";
    public static final String ACTION_INSTALL_ON_SCHEDULE = "net.quaritor.mobicontrol.android.ACTION_INSTALL_ON_SCHEDULE";
    public static final String ACTION_CLEANUP_AFTER = "net.quaritor.mobicontrol.android.ACTION_CLEANUP_TEMPORARY_FILES";

    public static final String CLEANUP_FOLDER_PARAM = "param";

    @Inject
    private PackageDescriptorStorage packageDescriptorStorage;

    @Inject
    private ManualPackageInstaller manualInstaller;

    /**
     * The two PackageInstaller instances are told apart only by their binding annotations. This
     * one runs installs, and the one below runs uninstalls.
     */
    @Inject
    @BindingQualifier
    private PackageInstaller installer;

    @Inject
    @PackagerBinding
    private PackageInstaller uninstaller;

    @Inject
    private Logger logger;

    @Inject
    private FileSystem fileSystem;

    /**
     * An Android service needs a no-argument constructor, so the fields are injected here from the
     * application injector instead of through constructor injection.
     */
    public PackageInstallerService() {
        super(PackageInstallerService.class.getSimpleName());
        BaseApplication.getInjector().injectMembers(this);
    }

    /**
     * Intents with an unrecognized action are ignored. The descriptor extras are unpacked through
     * PackageDescriptor's CREATOR.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_INSTALL.equals(action)) {
            startInstallation((PackageDescriptor) intent.getParcelableExtra(EXTRA_PACKAGE_DESCRIPTOR));
        } else if (ACTION_UNINSTALL.equals(action)) {
            startUninstallation((PackageDescriptor) intent.getParcelableExtra(EXTRA_PACKAGE_DESCRIPTOR));
        } else if (ACTION_MANUAL_INSTALL.equals(action)) {
            startManualInstallation((PackageDescriptor) intent.getParcelableExtra(EXTRA_PACKAGE_DESCRIPTOR));
        } else if(ACTION_INSTALL_ON_SCHEDULE.equals(action)) {
            installScheduledPackages();
        } else if (ACTION_CLEANUP_AFTER.equals(action)) {
            final String path = intent.getStringExtra(CLEANUP_FOLDER_PARAM);
            logger.infoFormat("[pack][PackageInstallService] cleanup started for [%s]", path);
            // A missing or empty path is skipped, so nothing is deleted.
            if (!TextUtils.isEmpty(path)) {
                fileSystem.deleteRecursive(new File(path));
            }
        }
    }

    private void installScheduledPackages() {
        final List<PackageDescriptor> descriptor = packageDescriptorStorage.findDeferred();
        logger.debugFormat("[pack][PackageInstallService] process onSchedule [%s]", descriptor.size());
        installPending(descriptor);
    }

    private void startManualInstallation(final PackageDescriptor descriptor) {
        manualInstaller.install(descriptor, descriptor.getLocation());
    }

    /**
     * The incoming descriptor is flagged as downloaded and saved first, so the findPending query
     * that follows can include it along with other pending packages.
     */
    private void startInstallation(final PackageDescriptor descriptor) {
        descriptor.setContentDownloaded(true);
        packageDescriptorStorage.save(descriptor);
        installPending(packageDescriptorStorage.findPending());
    }

    private void startUninstallation(final PackageDescriptor descriptor) {
        uninstaller.install(descriptor, descriptor.getLocation());
    }

    /**
     * Processes packages in iteration order. Each one is switched to PendingInstall in memory
     * before the installer receives it.
     */
    private void installPending(final Iterable<PackageDescriptor> packages) {
        for (PackageDescriptor descriptor : packages) {
            logger.debugFormat("[pack][PackageInstallService][installPending] process package [%s] status[%d], action [%s]",
                    descriptor.getName(),
                    descriptor.getDsStatus(),
                    descriptor.getState().getCommand());
            descriptor.markPendingInstall();
            installer.install(descriptor, descriptor.getLocation());
        }
    }
}
