/*
 * Reports zero cache, code and data sizes for every package, returning one shared instance;
 * PackageSizeInfoManagerProvider uses it when reflection setup fails.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

public class NullPackageSizeInfoManager implements PackageSizeInfoManager {
    private final static ApplicationSizeInfo NULL = new ApplicationSizeInfo(0,0,0);

    @Override
    public ApplicationSizeInfo getPackageInfo(String packageName) {
        return NULL;
    }
}
