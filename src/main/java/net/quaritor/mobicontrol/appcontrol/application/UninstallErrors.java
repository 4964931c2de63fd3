package net.quaritor.mobicontrol.appcontrol.application;

/**
 * UninstallErrors defines standard error codes for uninstall operation.
 * {@see android.content.pm.IPackageDeleteObserver}.
 * {@see android.content.pm.IPackageInstallObserver}.
 * 
 */
public final class UninstallErrors {
    /**
     * Holds constants only, so no instances.
     */
    private UninstallErrors() {
    }

    /**
     * DELETE_SUCCEEDED.
     */
	public static final int DELETE_SUCCEEDED = 1;

    /**
     * DELETE_FAILED_INTERNAL_ERROR.
     */
    public static final int DELETE_FAILED_INTERNAL_ERROR = -1;

    /**
     * DELETE_FAILED_DEVICE_POLICY_MANAGER.
     */
    public static final int DELETE_FAILED_DEVICE_POLICY_MANAGER = -2;

}
