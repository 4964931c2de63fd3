package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

/**
 * Manager that allows get package sizing information
 */
public interface PackageSizeInfoManager {
    /**
     * The enterprise implementation can return null on timeout; the null implementation returns
     * zeros.
     */
    ApplicationSizeInfo getPackageInfo(String packageName) throws ActivityManagerException;
}
