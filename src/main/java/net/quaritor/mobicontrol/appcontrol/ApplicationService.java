/*
 * Delegates application queries and data operations to an injected ApplicationManager. Any
 * RuntimeException it throws is turned into a checked ApplicationServiceException, so callers must
 * handle the failure. Each method is a single pass-through call, and its return value is handed
 * back unchanged.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Wrapper class for application manager which provides information about installed applications.
 */
public class ApplicationService {

    private final ApplicationManager applicationManager;

    @Inject
    public ApplicationService(final ApplicationManager applicationManager) {
        this.applicationManager = applicationManager;
    }

    public List<ApplicationInfo> getApplicationsInfo() throws ApplicationServiceException {
        try {
            // Only RuntimeException is caught, so Errors pass through unwrapped. The original
            // exception is kept as the cause of the wrapper.
            return applicationManager.getApplicationsInfo();
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    public List<String> getInstalledPrograms() throws ApplicationServiceException {
        try {
            return applicationManager.getInstalledPrograms();
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    public boolean anyForegroundActivities(Context context, List<String> packageNameList) throws ApplicationServiceException {
        try {
            // The context and the package list are passed straight through, with no checks made
            // here.
            return applicationManager.anyForegroundActivities(context, packageNameList);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    public boolean wipeApplicationData(String packageName) throws ApplicationServiceException {
        try {
            return applicationManager.wipeApplicationData(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }
    
    /**
     * A false result is returned as is and is not turned into an exception; only thrown runtime
     * exceptions are wrapped.
     */
    public boolean removeManagedInfoForApplication(String packageName) throws ApplicationServiceException {
        try {
            return applicationManager.removeManagedInfoForApplication(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Nullable
    public ApplicationInfo getApplicationInfo(String packageName) throws ApplicationServiceException {
        try {
            // A null result is returned as is; only thrown runtime exceptions are wrapped.
            return applicationManager.getApplicationInfo(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

}
