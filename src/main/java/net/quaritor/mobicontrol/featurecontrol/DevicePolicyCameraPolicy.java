/*
 * Enables or disables the camera through the Android device policy service for the injected admin
 * component. enforceEnabled fetches the DevicePolicyManager, and applyLock requires it, so
 * enforceEnabled must run first. Until then isHardwareEnabled skips the policy flag.
 * setHardwareEnabled and onEnabled pass the request to the inherited postLockMessage, while
 * applyLock writes the flag and reads the state back through isHardwareEnabled.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.featurecontrol.policies.CameraPolicy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

@Setting(name = Manifest.permission.CAMERA, type = Camera.class)
public class DevicePolicyCameraPolicy extends CameraPolicy {
    private final Context context5;
    @NotNull
    private final ComponentName adminComponent;

    /**
     * Null until enforceEnabled runs; it is fetched there rather than in the constructor, so it
     * cannot be final.
     */
    private DevicePolicyManager devicePolicyManager;

    @Inject
    public DevicePolicyCameraPolicy(
            @NotNull Context context5,
            @Admin @NotNull ComponentName adminComponent,
            @NotNull AdminContext adminContext,
            @NotNull Logger logger,
            @NotNull Handler messageHandler5) {
        super(logger, adminContext, messageHandler5);
        this.adminComponent = adminComponent;
        this.context5 = context5;
    }

    @Override
    public void enforceEnabled() {
        super.enforceEnabled();
        // Fetched and checked here, so a missing service fails when the policy is enabled rather
        // than later inside applyLock.
        devicePolicyManager = (DevicePolicyManager) context5.getSystemService(Context.DEVICE_POLICY_SERVICE);
        Preconditions2.checkNotNull(devicePolicyManager, "devicePolicyManager can't be null.");
    }

    @Override
    public boolean setHardwareEnabled(boolean enabled) throws FeatureException {
        getLogger().debug("[%s] [setCameraState] - enabled=%s", getClass(), enabled);
        return postLockMessage(enabled);
    }

    /**
     * Reads the back camera info and the admin camera policy; any runtime failure counts as disabled.
     */
    @Override
    public boolean isHardwareEnabled() {
        boolean status = false;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        try {
            // Camera id 0 (CAMERA_FACING_BACK) must report back facing, and the admin policy must
            // not disable the camera; a null manager skips the policy part.
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
            status = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                    && (devicePolicyManager == null || !devicePolicyManager.getCameraDisabled(adminComponent));
        } catch (RuntimeException e) {
            getLogger().error("[%s] [isCameraEnabled] - err, e=%s", getClass(), e.getMessage());
        }
        return status;
    }

    @Override
    public void onEnabled() throws FeatureException {
        setHardwareEnabled(true);
    }

    @Override
    protected boolean applyLock(boolean enabled) {
        Preconditions2.checkNotNull(devicePolicyManager, "devicePolicyManager can't be null.");
        // The policy flag is the inverse of the request: enabled=false sets camera disabled to
        // true.
        devicePolicyManager.setCameraDisabled(adminComponent, !enabled);

        // Returns true only if the read-back state matches the request, e.g. enabled=false
        // succeeds only when isHardwareEnabled then reports false.
        if (enabled) {
            return enabled && isHardwareEnabled();
        } else {
            return !enabled && !isHardwareEnabled();
        }
    }

    @Override
    protected boolean needsLock(boolean enabled) {
        // True whenever the request differs from isEnabledPhysical(): enabled=true with the camera
        // physically off needs a lock, and enabled=true with it on does not.
        return !enabled && isEnabledPhysical() || enabled && !isEnabledPhysical();
    }

}
