package net.quaritor.mobicontrol.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the package name declared in an APK's manifest without installing it.
 */
public class PackageNameReader {
    private final Context context;

    @Inject
    public PackageNameReader(Context context) {
        this.context = context;
    }

    @Nullable
    public String getPackageName(@NotNull String filePath) {
        String packageName = null;
        try {
            packageName = readPackageName(filePath);
        } catch (Exception ex) {
            Log.e("soti", "Failed to parse manifest");
        }
        return packageName;
    }

    /**
     * The package manager parses the APK's manifest; null when the file is no readable APK.
     */
    private String readPackageName(String filePath) {
        final PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
        return info == null ? null : info.packageName;
    }
}
