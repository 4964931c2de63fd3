/*
 * Reads and changes admin state through the platform DevicePolicyManager for the @Admin-bound
 * component that the injector supplies. The manager is null-checked at construction, so later
 * calls can rely on it.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.Preconditions2;

public class DefaultAdministrationManager extends BaseAdministrationManager {

    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public DefaultAdministrationManager(final Context context, final DevicePolicyManager devicePolicyManager,
                                        @Admin final ComponentName admin) {
        super(context, admin);
        Preconditions2.checkNotNull(devicePolicyManager, "devicePolicyManager can't be null.");
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(getDeviceAdmin());
    }

    @Override
    public void disableAdmin() {
        // Removal is skipped when the component is not active, so calling disableAdmin twice is
        // harmless.
        if (isAdminActive()) {
            devicePolicyManager.removeActiveAdmin(getDeviceAdmin());
        }
    }
}
