package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Provider;

import java.lang.reflect.Method;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Class to provide the implementation of PackageSizeInfoManager depending on whether the hidden
 * getPackageSizeInfo API can be accessed through reflection.
 */
public class PackageSizeInfoManagerProvider implements Provider<PackageSizeInfoManager> {
    private final PackageManager mPackageManager;
    private final Logger logger;

    @Inject
    public PackageSizeInfoManagerProvider(Context context, Logger logger){
        this.logger = logger;
        mPackageManager = context.getPackageManager();
    }

    @Override
    public PackageSizeInfoManager get() {
        PackageSizeInfoManager result;
        try {
            // Both lookups throw when the hidden observer interface or the method is absent on the
            // running platform.
            Class<?> statsObserver = Class.forName("android.content.pm.IPackageStatsObserver");
            Method getPackageSizeInfoMethod = mPackageManager.getClass().getMethod("getPackageSizeInfo",
                    String.class, statsObserver);
            // The implementation is loaded by name, so a failure to load or link it also lands in
            // the catch below.
            Class<?> packageSizeInfoMamager = Class.forName("net.quaritor.mobicontrol.appcontrol.appinfo.EnterprisePackageSizeInfoManager");
            result  = (PackageSizeInfoManager) packageSizeInfoMamager.getConstructor(PackageManager.class,
                    Method.class).newInstance(mPackageManager, getPackageSizeInfoMethod);
        } catch (Exception | LinkageError e) {
            // Any failure falls back to the null implementation.
            logger.warning("Failed to create application package size info manager. Falling back to null package size info manager.", e);
            // Catches every Exception and linkage error, so the provider always returns a usable manager.
            result = new NullPackageSizeInfoManager();
        }
		return result;
	}
}
