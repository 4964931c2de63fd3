// Stand-in for the vendor enterprise SDK's managed application record (android.app.enterprise.ManagedAppInfo):
// the fields the callers read; 0 means "not disabled" and the counts are how often the policy installed/uninstalled.
package android.app.enterprise;

public class ManagedAppInfo {
    public String mAppPkg;
    public int mIsInstallSourceMDM;
    public int mAppDisabled;
    public int mAppInstallationDisabled;
    public int mAppUninstallationDisabled;
    public int mAppInstallCount;
    public int mAppUninstallCount;
}
