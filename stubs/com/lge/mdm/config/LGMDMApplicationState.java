// Stand-in for the vendor MDM's per-application state record (com.lge.mdm.config.LGMDMApplicationState).
package com.lge.mdm.config;

public class LGMDMApplicationState {
    private String packageName;
    private int enable;
    private int allowInstallation;
    private int allowUninstallation;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(final int enable) {
        this.enable = enable;
    }

    public int getAllowInstallation() {
        return allowInstallation;
    }

    public void setAllowInstallation(final int allowInstallation) {
        this.allowInstallation = allowInstallation;
    }

    public int getAllowUninstallation() {
        return allowUninstallation;
    }

    public void setAllowUninstallation(final int allowUninstallation) {
        this.allowUninstallation = allowUninstallation;
    }
}
