/*
 * Package-private contract for checking whether a package is installed and for editing and
 * committing a list of managed installed packages.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

interface ApplicationInstallationInfoManager {

    boolean isApplicationInstalled(String packageName);

    List<String> getManagedInstalledList();

    void addToManagedInstalledList(String packageName);

    void removeFromManagedInstalledList(String packageName);

    void commitManagedInstalledList();
}
