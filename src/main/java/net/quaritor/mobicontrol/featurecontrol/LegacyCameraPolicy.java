/*
 * Disables a single camera by opening and holding it with Camera.open(), and enables it by
 * releasing the handle. isHardwareEnabled reports enabled whenever rearCamera is null.
 * setHardwareEnabled passes the request to the inherited postLockMessage. It then waits in
 * setCameraEnabled on cameraLock for applyLock to change the handle and notify, and checks the
 * field afterwards. After a successful enable, onEnabled releases any handle still held.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.Manifest;
import android.hardware.Camera;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.featurecontrol.policies.CameraPolicy;
import net.quaritor.mobicontrol.logging.Logger;

@Setting(name = Manifest.permission.CAMERA, type = Camera.class)
public class LegacyCameraPolicy extends CameraPolicy {
    private static final String LOG_TAG = "Enterprise22CameraPolicy";

    /**
     * Handle held while the camera is locked; shared under cameraLock between applyLock and the
     * waiting caller.
     */
    private Camera rearCamera;

    @Inject
    public LegacyCameraPolicy(Logger logger, AdminContext context, Handler msgHandler5) {
        super(logger, context, msgHandler5);
    }

    @Override
    protected boolean setHardwareEnabled(boolean enabled) throws FeatureException {
        return createLockRunnable(enabled);
    }

    @Override
    protected boolean isHardwareEnabled() {
        return rearCamera == null;
    }

    @Override
    protected void onEnabled() {
        if (rearCamera != null) {
            rearCamera.release();
            rearCamera = null;
        }
    }
    
    private boolean createLockRunnable(final boolean enabled) throws FeatureException {
        boolean status = postLockMessage(enabled);
        getLogger().info("[%s] [updateCameraState] - doLockCamera returns: %s", LOG_TAG, status);

        // Non-short-circuit & so the wait and check run even when posting failed; e.g. a
        // successful post with rearCamera still set after an enable gives false.
        status = status & setCameraEnabled(enabled);

        if (enabled && status) {
            getLogger().info("[%s] [updateCameraState] - Releasing camera now ..", LOG_TAG);
            onEnabled();
        }

        getLogger().debug("[%s][updateCameraState] - status=%s", getClass(), status);
        return status;
    }

    private boolean setCameraEnabled(boolean enabled){
        boolean status = false;
        // wait gives up cameraLock so applyLock can take it; a notify sent before the wait starts
        // is missed, and the check then runs after the 2000 ms timeout.
        synchronized (cameraLock) {
            try {
                // wait for the lock handler to apply the change
                cameraLock.wait(2000L);
                if (enabled) {
                    status = rearCamera == null;
                } else {
                    status = rearCamera != null;
                }
            } catch (InterruptedException e) {
                getLogger().debug("[%s] [updateCameraState] - err, e=%s", LOG_TAG, e.getMessage());
            } catch (IllegalMonitorStateException e) {
                getLogger().error("[%s] [updateCameraState] - err, e=%s", LOG_TAG, e.getMessage());
            }
        }
        return status;
    }

    @Override
    protected boolean applyLock(boolean enabled) {
        synchronized (cameraLock) {
            getLogger().debug("[%s][handleCameraLock] - enable=%s", LOG_TAG, enabled);
            // Inverts the request: enabled=true unlocks and releases, and enabled=false opens and
            // locks. The helper's status is discarded and true is returned.
            lockRearCamera(!enabled);
            cameraLock.notifyAll();
        }

        return true;
    }

    private boolean lockRearCamera(final boolean lock) {
        boolean status = false;
        if (lock) {
            if (rearCamera == null) {
                // Camera.open() with no id opens the first back-facing camera and returns null
                // when there is none, which the next check logs as a warning with status false.
                rearCamera = Camera.open();
            }

            if (rearCamera == null) {
                getLogger().warn("[%s][lockRearCamera] - null camera object", LOG_TAG);
            } else {
                rearCamera.lock();
                getLogger().debug("[%s][lockRearCamera] - locked done", LOG_TAG);
                status = true;
            }
        } else {
            if (rearCamera == null) {
                status = true;
            } else {
                rearCamera.unlock();
                rearCamera.release();
                rearCamera = null;
                getLogger().debug("[%s][lockRearCamera] - unlocked done", LOG_TAG);
                status = true;
            }
        }
        return status;
    }
}
