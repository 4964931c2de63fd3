package net.quaritor.mobicontrol.startup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Used to read application's meta-data.
 */
public class MetaDataReader {
    private final Context context;

    @Inject
    public MetaDataReader(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Reads application meta-data for a passed {@code key}.
     *
     * @param key key of the desired meta-data.
     * @return {@code Optional<String>} value of the meta-data or absent when there is no desired meta-data available.
     */
    @NotNull
    public Optional<String> readMetaData(@NotNull final String key) {
        // Every failure path ends in absent rather than an exception, so callers only need to
        // handle absence: no meta-data bundle, a missing key, or an unknown package name.
        Optional<String> value;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null) {
                value = Optional.absent();
            } else {
                Log.d("mdmagent", String.format("[%s][read] - applicationInfo.metaData: %s", logClass(), applicationInfo.metaData.get(key)));
                Object metaDataValue = applicationInfo.metaData.get(key);
                // Non-string meta-data values such as integers or booleans come back through
                // toString(), so a manifest value of 1 is read as "1".
                value = Optional.fromNullable(metaDataValue == null ? null : metaDataValue.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("mdmagent", String.format("[%s][read] - failed to read meta-data key '%s' for '%s' application", logClass(), key, context.getPackageName()), e);
            value = Optional.absent();
        }
        return value;
    }

    private static Class<?> logClass() {
        return MetaDataReader.class;
    }
}
