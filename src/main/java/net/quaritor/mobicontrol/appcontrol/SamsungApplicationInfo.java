/*
 * Extends application info with the managed-app state reported by the Samsung policy: whether
 * launch, installation and uninstallation are enabled, plus install and uninstall counts. The
 * constructor copies these from the managed record and marks the app as managed whenever any of
 * the three is disabled. The values then appear in toString and in the managed info fields.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ManagedAppInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class SamsungApplicationInfo extends ApplicationInfo {

  /**
   * Enabled flags default to true and counts to 0, which is what a null managed record leaves in
   * place.
   */
  private boolean isLaunchEnabledFlag = true;
  private boolean installationEnabled = true;
  private boolean uninstallationEnabled = true;
  private int numberOfTimesInstalled;
  private int numberOfTimesUninstalled;
  private boolean isManagedFlag;

  SamsungApplicationInfo(final PackageManager packageManager, final PackageInfo packageInfo, boolean isManagedFlag,
                         boolean isRunning, final ManagedAppInfo managedAppInfo) {
    super(packageManager, packageInfo, isRunning);
    this.isManagedFlag = isManagedFlag;
    // Must run after isManagedFlag is set, because it reads that flag.
    updateManagedInfo(managedAppInfo);
  }

  @Override
  public String toString() {
    String value = super.toString();
    final StringBuilder info = new StringBuilder(value);

    // The appended fields end with "]" after those of the base string.
    info.append(", installationEnabled=")
            .append(isInstallationEnabled())
            .append(", uninstallationEnabled=")
            .append(isUninstallationEnabled())
            .append(", numberOfTimesInstalled=")
            .append(getNumberOfTimesInstalled())
            .append(", numberOfTimesUninstalled=")
            .append(getNumberOfTimesUninstalled())
            .append(", applicationSize=")
            .append(getApplicationSize())
            .append("]");

    return info.toString();
  }

  @Override
  protected void getManagedInfo(List<String> fields) {
    // Adds the install count first, then the uninstall count.
    fields.add(String.valueOf(numberOfTimesInstalled));
    fields.add(String.valueOf(numberOfTimesUninstalled));
  }

  private void updateManagedInfo(final ManagedAppInfo appInfo) {
    if (appInfo != null) {
      // Any non-zero disabled value counts as disabled, not just 1.
      isLaunchEnabledFlag = appInfo.mAppDisabled == 0;
      installationEnabled = appInfo.mAppInstallationDisabled == 0;
      uninstallationEnabled = appInfo.mAppUninstallationDisabled == 0;
      numberOfTimesInstalled = appInfo.mAppInstallCount;
      numberOfTimesUninstalled = appInfo.mAppUninstallCount;
    }

    // For example, an unmanaged app with mAppUninstallationDisabled of 1 becomes managed; the flag
    // is never cleared here.
    if (!isManagedFlag && (!isLaunchEnabledFlag || !installationEnabled || !uninstallationEnabled))
      isManagedFlag = true;
  }

  @Override
  public boolean isManaged() {
    return isManagedFlag;
  }

  @Override
  public boolean isLaunchEnabled() {
    return isLaunchEnabledFlag;
  }

  public boolean isInstallationEnabled() {
    return installationEnabled;
  }

  @Override
  public boolean isUninstallationEnabled() {
    return uninstallationEnabled;
  }

  public int getNumberOfTimesInstalled() {
    return numberOfTimesInstalled;
  }

  public int getNumberOfTimesUninstalled() {
    return numberOfTimesUninstalled;
  }
}
