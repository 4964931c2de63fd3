/*
 * Device admin receiver that changes only the disable request. It forwards the request to the
 * helper only while DisableRemoveAgentFeature's state is false, and it always returns null, so no
 * warning text is given for the disable confirmation. The base receiver's onDisableRequested is
 * not called, and every other event is handled as in DeviceAdmin.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.FailedPasswordService;
import net.quaritor.mobicontrol.featurecontrol.feature.DisableRemoveAgentFeature;

import org.jetbrains.annotations.NotNull;

/**
 * Samsung specific receiver to override default behavior
 */
public class SamsungMdmV2DeviceAdmin extends DeviceAdmin {

    private final DisableRemoveAgentFeature disableRemoveAgentFeature;
    /**
     * Holds the same instance as the base class's adminHelper, kept in a private field of its own.
     */
    private final DeviceAdminHelper adminHelper;

    @Inject
    public SamsungMdmV2DeviceAdmin(
            @NotNull AdminContext adminContext,
            @NotNull final DeviceAdminHelper adminHelper,
            @NotNull Handler handler,
            @NotNull final DisableRemoveAgentFeature disableRemoveAgentFeature,
            @NotNull FailedPasswordService failedPasswordService) {

        super(adminContext, adminHelper, failedPasswordService, handler);
        this.disableRemoveAgentFeature = disableRemoveAgentFeature;
        this.adminHelper = adminHelper;
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        if (!disableRemoveAgentFeature.getFeatureState()) {
            adminHelper.handleAdminDisableRequested();
        }
        return null;
    }
}
