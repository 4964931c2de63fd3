/*
 * Reads the package name from a package file on disk through PackageNameReader. Before reading, it
 * checks that the file exists and can be read.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.apk.PackageNameReader;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class PackageFileHelper {
    private final PackageNameReader apkManifestReader;
    private final Logger logger;

    @Inject
    PackageFileHelper(@NotNull PackageNameReader apkManifestReader,
                      @NotNull Logger logger) {
        this.apkManifestReader = apkManifestReader;
        this.logger = logger;
    }

    private boolean isPackageFileAvailable(String fileName) {
        File f = new File(fileName);
        // Both checks must pass; a missing or unreadable file counts as unavailable.
        return f.exists() && f.canRead();
    }

    public String readPackageName(String fileName) {
        // Stays null when the file is unavailable, after an error is logged, so callers must
        // handle a null name.
        String packageName = null;
        if (!isPackageFileAvailable(fileName)) {
            logger.errorFormat("[PackageFileHelper][readPackageName] Failed reading package '%s' from disk", fileName);
        } else {
            packageName = apkManifestReader.getPackageName(fileName);
        }
        return packageName;
    }
}
