package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps information about an installed application.
 */
public class ApplicationInfo {
    /**
     * Version shown when the package declares no versionName.
     */
    public static final String DEFAULT_STRING = "n/a";

    private final String applicationName;
    private String packageName;
    private final String version;
    private final long applicationSize;
    private final boolean isRunningFlag;
    /**
     * Not final: only the four-argument constructor sets it. The copy constructor and the
     * package-name constructor leave it false.
     */
    private boolean isLaunchEnabledFlag;

    /**
     * Application info.
     * 
     * @param applicationInfo ApplicationInfo.
     */
    public ApplicationInfo(final ApplicationInfo applicationInfo){
        this.applicationName = applicationInfo.getApplicationName();
        this.packageName = applicationInfo.getPackageName();
        this.version = applicationInfo.getVersion();
        this.applicationSize = applicationInfo.getApplicationSize();
        this.isRunningFlag = applicationInfo.isRunning();
    }

    /**
     * Constructor.
     *
     * @param packageName package name.
     */
    public ApplicationInfo(final String packageName) {
        this.packageName = packageName;
        applicationName = "";
        version = "";
        applicationSize = 0;
        isRunningFlag = false;
    }

    /**
     * Constructor.
     * 
     * @param packageManager Android package manager
     * @param packageInfo Android package information
     * @param isRunning flag stating if the application is running
     * @param isLaunchEnabled flag stating if the application launch is enabled
     */
    public ApplicationInfo(final PackageManager packageManager, final PackageInfo packageInfo, final boolean isRunning, final boolean isLaunchEnabled) {
        this(packageManager, packageInfo, isRunning);
        isLaunchEnabledFlag = isLaunchEnabled;
    }

    /**
     * Constructor.
     * 
     * @param packageManager Android package manager
     * @param packageInfo Android package information
     * @param isRunning flag stating if the application is running
     */
    public ApplicationInfo(final PackageManager packageManager, final PackageInfo packageInfo, final boolean isRunning) {
        applicationName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
        packageName = packageInfo.packageName;
        version = packageInfo.versionName == null ? DEFAULT_STRING : packageInfo.versionName;
        isRunningFlag = isRunning;

        final File sourceDirectory = new File(packageInfo.applicationInfo.sourceDir);
        // The size is the length of the APK file at sourceDir. File.length returns 0 if the file
        // is missing.
        applicationSize = sourceDirectory.length();
    }

    /**
     * Getter.
     * 
     * @return application name
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Getter.
     * 
     * @return package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Getter.
     * 
     * @return application version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Getter.
     * 
     * @return application size, in bytes
     */
    public long getApplicationSize() {
        return applicationSize;
    }

    /**
     * Gets whether the application is managed.
     * 
     * @return always true
     */
    public boolean isManaged() {
        return true;
    }

    /**
     * Gets if the application is running.
     * 
     * @return true if the application is running; false otherwise
     */
    public boolean isRunning() {
        return isRunningFlag;
    }

    public boolean isLaunchEnabled() {
        return isLaunchEnabledFlag;
    }

    /**
     * Gets flags information.
     * 
     * @param info list to add the information to.
     */
    protected void getFlagsInfo(final List<String> info) {
        info.add(String.valueOf(getFlags()));
    }

    /**
     * Gets managed information.
     * 
     * @param info list to add the information to.
     */
    protected void getManagedInfo(final List<String> info) {
        // These are two fixed "0" fields, which keep the positions of later fields in getInfo
        // stable.
        info.add("0"); //$NON-NLS-1$

        info.add("0"); //$NON-NLS-1$
    }

    /**
     * Gets flags.
     * 
     * @return flags.
     */
    protected int getFlags() {
        int result = 0;

        result |= (isLaunchEnabled() ? 1 : 0)
                | (isUninstallationEnabled() ? 2 : 0);

        result |= (isRunning() ? 4 : 0);

        // bit 8 is always set
        result |= 8;
        result |= (isManaged() ? 16 : 0);

        return result;
    }

    /**
     * Queries whether application is allowed to be uninstalled by user.
     * 
     * @return this method always returns <code>true</code>.
     */
    public boolean isUninstallationEnabled() {
        return true;
    }

    /**
     * Gets application information.
     * 
     * @return application information.
     */
    public String getInfo() {
        final List<String> info = new ArrayList<String>();

        getGenericInfo(info);
        getFlagsInfo(info);
        getManagedInfo(info);
        getExtraInfo(info);

        final StringBuilder result = new StringBuilder();

        int index = 0;
        for (final String infoEntry : info) {
            if (index > 0) {
                result.append("@@"); //$NON-NLS-1$
            }
            result.append(infoEntry);
            index++;
        }

        return result.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder result =
                new StringBuilder(this.getClass().getSimpleName() + " ").append("[applicationName=").append(getApplicationName())
                        .append(", packageName=").append(getPackageName())
                        .append(", version=").append(getVersion())
                        .append(", isManaged=").append(isManaged())
                        .append(", isRunningFlag=").append(isRunning())
                        .append("isLaunchEnabledFlag=").append(isLaunchEnabled());
        return result.toString();
    }

    /**
     * Gets general information.
     * 
     * @param info list to add the information to.
     */
    protected void getGenericInfo(final List<String> info) {
        info.add(getApplicationName());
        info.add(getPackageName());
        info.add(getVersion());
        info.add(String.valueOf(getApplicationSize()));
    }

    /**
     * Gets extra information.
     * 
     * @param info list to add the information to.
     */
    protected void getExtraInfo(final List<String> info) {
        // Nothing to do here at this moment
    }

    protected void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
