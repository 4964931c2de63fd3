/*
 * Builds the list of managed installed packages on Samsung devices, falling back to the Samsung
 * application policy when the inherited list is empty. The inherited getManagedInstalledList
 * result is returned as is unless both it and the stored list are empty. In that case each
 * installed package is checked against the policy's managed application status. Matches go into
 * both the stored list and the returned list, and the stored list is then committed.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.ManagedAppInfo;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class SamsungInstallationInfoManager extends DefaultInstallationInfoManager {

    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungInstallationInfoManager(@NotNull final Context context,
                                          @NotNull final ApplicationPolicy applicationPolicy,
                                          @NotNull final Logger logger) {
        super(context, logger);
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public List<String> getManagedInstalledList() {
        final List<String> managedInstalledList = super.getManagedInstalledList();

        if (managedInstalledList.isEmpty() && isManagedInstalledListEmpty()) {
            final List<PackageInfo> installedPackages = PackageManagerHelper.getInstalledPackages(
                    getContext().getPackageManager(), getLogger());
            try {
                for (final PackageInfo info : installedPackages) {
                    if (isAppSamsungMdmInstalled(info.packageName)) {
                        addToManagedInstalledList(info.packageName);
                        // Both lists are updated: the stored one is for the commit below, and the
                        // local one is this call's result.
                        managedInstalledList.add(info.packageName);
                    }
                }
            } catch (SecurityException e) {
                // A SecurityException ends the loop early, but packages matched before it stay in
                // both lists and are still committed.
                getLogger().warning("[SamsungInstallationInfoManager][getManagedInstalledList] No admin? " + e.getMessage());
            }

            // The list is committed only when at least one package matched, so an empty scan
            // stores nothing.
            if (!isManagedInstalledListEmpty()) {
                commitManagedInstalledList();
            }
        }

        return managedInstalledList;
    }

    private boolean isAppSamsungMdmInstalled(final String application) {
        final ManagedAppInfo[] managedAppInfo = applicationPolicy.getManagedApplicationStatus(application);
        // Only the first status entry is read. A null or empty array, or an mIsInstallSourceMDM of
        // zero or less, counts as not installed through MDM.
        return managedAppInfo != null && managedAppInfo.length > 0 && managedAppInfo[0].mIsInstallSourceMDM > 0;
    }

}
