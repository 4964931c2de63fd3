/*
 * Snapshot provider that appends one record per downloaded package after the common item data
 * handled by AbstractSnapshotProvider. writeAdditionalData reads the downloaded packages from its
 * own PackageDescriptorStorage and turns each into a serialized key-value string through
 * describePackage. It collects those strings in a nested buffer and writes that buffer, with its
 * size, into the outgoing one.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.packager.InstallResult;
import net.quaritor.mobicontrol.packager.PackageDescriptor;
import net.quaritor.mobicontrol.packager.PackageDescriptorStorage;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.NotNull;

public class PackagesProvider extends AbstractSnapshotProvider {
    private final PackageDescriptorStorage packageRepository;

    @Inject
    public PackagesProvider(@SnapshotItems @NotNull final Map<String, SnapshotItem> snapshotItemMap,
                            @NotNull final Logger logger,
                            @NotNull final DatabaseProvider database,
                            @NotNull final StorageInfo storageInfo,
                            @NotNull final DeviceEnvironment deviceEnvironment) {
        super(snapshotItemMap, logger, storageInfo);
        // The repository is built here from the injected database, environment and logger; it is
        // not injected itself.
        packageRepository = new PackageDescriptorStorage(database, deviceEnvironment, logger);
    }

    @Override
    public void writeAdditionalData(final BinaryBuffer buffer) throws IOException {
        final List<PackageDescriptor> packages = packageRepository.findAllDownloaded();
        // Strings go into a separate buffer first so the whole list can be written as one sized
        // block. With no downloaded packages, an empty block is still written.
        final BinaryBuffer packagesBuffer = new BinaryBuffer();
        getLogger().debugFormat("Packages [%s]", packages.size());
        for (final PackageDescriptor pkg : packages) {
            final String packageInfo = describePackage(pkg);
            getLogger().debugFormat("Package [%s]:", packageInfo);
            packagesBuffer.writeString(packageInfo);
        }
        buffer.writeSizedBuffer(packagesBuffer);
    }

    private String describePackage(final PackageDescriptor pkg) {
        final KeyValueStore pkgStorage = new KeyValueStore();
        pkgStorage.putString("Pck", pkg.getName());
        pkgStorage.putString("Ver", pkg.getVersion());
        // The stored status int is mapped through InstallResult.fromInt, with INVALID_PACKAGE
        // given as the fallback, and its snapshot text is sent.
        pkgStorage.putString("Status", InstallResult.fromInt(pkg.getDsStatus(), InstallResult.INVALID_PACKAGE).getSnapshotValue());
        // ContainerId is added only for packages outside the default container, so records for the
        // default container carry just Pck, Ver and Status.
        if (!pkg.getContainer().isDefault()) {
            pkgStorage.putString("ContainerId", pkg.getContainer().getContainerId());
        }
        return pkgStorage.serialize();
    }
}
