/*
 * Disables the camera by opening and holding the back camera, plus the front one when more than
 * one camera is reported, and enables it by releasing them. setHardwareEnabled runs
 * createLockRunnable, which passes the request to the inherited postLockMessage. In
 * setCameraEnabled it then waits on cameraLock for applyLock to change the held cameras and
 * notify. Whether the camera fields are null afterwards decides the result. cameraCount is
 * resolved once and cached, and rearCamera and frontCamera are shared under cameraLock between the
 * waiting caller and applyLock.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.Manifest;
import android.hardware.Camera;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.featurecontrol.policies.CameraPolicy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

@Setting(name = Manifest.permission.CAMERA, type = Camera.class)
public class DualCameraPolicy extends CameraPolicy {
    private static final String LOG_TAG = "Enterprise23CameraPolicy";
    
    /**
     * Open camera handles kept while the feature is disabled; null means released, which
     * setCameraEnabled reads as enabled.
     */
    private Camera rearCamera;
    private Camera frontCamera;
    /**
     * Zero means not yet resolved; resolveSupportedCameraCount queries the platform only while it
     * is zero.
     */
    private int cameraCount;

    @Inject
    public DualCameraPolicy(Logger logger, AdminContext context, Handler msgHandler) {
        super(logger, context, msgHandler);
        
        // Caches the count early; if this fails, the count stays zero and is queried again on the
        // next call.
        resolveSupportedCameraCount();
    }

    @Override
    public boolean setHardwareEnabled(final boolean state) throws FeatureException {
        boolean status = true;
        if (!resolveSupportedCameraCount()) {
            getLogger().error("[%s] [setCameraState] - error resolving camera count", LOG_TAG);
            status = false;
        } else {
            getLogger().debug("[%s] [setCameraState] - numCameras=%s, enabled=%s", LOG_TAG, cameraCount, state);
            // With no cameras the request fails without posting anything, because && skips
            // createLockRunnable.
            status = cameraCount > 0 && createLockRunnable(state);
        }

        return status;
    }

    /**
     * Checks that cameraIdx is in range and that the facing it reports equals the index, which
     * holds for index 0 facing back (CAMERA_FACING_BACK is 0) and index 1 facing front
     * (CAMERA_FACING_FRONT is 1). An out-of-range index or a RuntimeException from the platform
     * gives false.
     */
    @Legacy
    protected boolean sendMessage(int cameraIdx) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        if (cameraIdx >= 0 && cameraIdx < cameraCount) {
            try {
                Camera.getCameraInfo(cameraIdx, cameraInfo);
                return cameraInfo.facing == cameraIdx;
            } catch (RuntimeException e) {
                getLogger().error("[%s] [isCameraAccessible] - err, e=%s", LOG_TAG, e.getMessage());
            }
        }
        getLogger().debug("[%s] [isCameraAccessible] - Camera{cameraIdx=%s} not accessible", LOG_TAG, cameraIdx);
        return false;
    }

    @Override
    protected boolean isHardwareEnabled() {
        boolean enabled = false;
        if (!resolveSupportedCameraCount()) {
            getLogger().error("[%s] [isCameraEnabled] - error resolving camera count", LOG_TAG);
            enabled = false;
        } else if (cameraCount > 0) {
            // With two cameras both must pass the check; any other positive count tests only index
            // 0.
            if (cameraCount == 2) {
                enabled = sendMessage(Camera.CameraInfo.CAMERA_FACING_FRONT) && sendMessage(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else {
                enabled = sendMessage(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
        }
        return enabled;
    }
    
    private boolean resolveSupportedCameraCount() {
        if (cameraCount == 0) {
            try {
                cameraCount = Camera.getNumberOfCameras();
            } catch (RuntimeException e) {
                getLogger().error("[%s] [resolveSupportedCameraCount] - err, e=%s", LOG_TAG, e.getMessage());
                // A throwing query leaves cameraCount at 0 but returns true, so callers carry on,
                // then see a count of 0, and setHardwareEnabled and isHardwareEnabled both return
                // false.
                return true;
            }
        }
        getLogger().debug("[%s] [resolveSupportedCameraCount] - numCameras=%s", LOG_TAG, cameraCount);

        return cameraCount > 0;
    }

    @Override
    public void onEnabled() {
        // Releases both held cameras; each helper does nothing when its field is already null.
        safeReleaseRearCamera();
        safeReleaseFrontCamera();
    }

    private void safeReleaseFrontCamera() {
        if (this.frontCamera != null) {
            try {
                // If unlock throws, the finally block still releases the camera and clears the
                // field, so the handle is released even when unlock fails.
                this.frontCamera.unlock();
                this.frontCamera.release();
                this.frontCamera = null;
            } catch (RuntimeException rex) {
                getLogger().error("[%s] [safeReleaseRearCamera] - Failed unlocking front camera, err, e=%s", LOG_TAG, rex);
            } finally {
                if (this.frontCamera != null) {
                    this.frontCamera.release();
                    this.frontCamera = null;
                }
            }
            getLogger().info("[%s] [safeReleaseRearCamera] - unlocked done", LOG_TAG);
        }
    }

    private void safeReleaseRearCamera() {
        if (this.rearCamera != null) {
            try {
                this.rearCamera.unlock();
                this.rearCamera.release();
                this.rearCamera = null;
            } catch (RuntimeException rex) {
                getLogger().error("[%s] [safeReleaseRearCamera] - Failed unlocking rear camera, err, e=%s", LOG_TAG, rex);
            } finally {
                if (this.rearCamera != null) {
                    this.rearCamera.release();
                    this.rearCamera = null;
                }
            }
            getLogger().info("[%s] [safeReleaseRearCamera] - unlocked done", LOG_TAG);
        }
    }

    private boolean createLockRunnable(final boolean enabled) throws FeatureException {
        boolean status = false;
        // When disabling two cameras that are not yet held, both index checks must pass first; if
        // either fails, the request is refused and logged as camera in use.
        if (this.cameraCount == 2 && !enabled && frontCamera == null && rearCamera == null &&
                (!sendMessage(Camera.CameraInfo.CAMERA_FACING_BACK) || !sendMessage(Camera.CameraInfo.CAMERA_FACING_FRONT))) {
            getLogger().error("[%s] [updateCameraState] - enable=%s failed (camera in use)", LOG_TAG, enabled);
        } else {
            status = postLockMessage(enabled);
            getLogger().debug("[%s] [updateCameraState] - doLockCamera returns: %s", LOG_TAG, status);

            // Non-short-circuit & so that setCameraEnabled always waits and checks, even when
            // posting failed.
            status = status & setCameraEnabled(enabled);

            // After a successful enable, onEnabled releases any handles still held.
            if (enabled && status) {
                getLogger().info("[%s] [updateCameraState] - Releasing camera now ..", LOG_TAG);
                onEnabled();
            }

            getLogger().info("[%s] [updateCameraState] - status=%s", LOG_TAG, status);
        }

        return status;
    }

    private boolean setCameraEnabled(boolean enabled) {
        boolean status = false;
        // wait gives up cameraLock so the handler can enter applyLock; if applyLock notified
        // before this wait began, the wait runs out its 2000 ms and the fields are checked anyway.
        synchronized (cameraLock) {
            try {
                // wait for the lock handler to apply the change
                cameraLock.wait(2000L);
                // With two cameras, disabling counts as done if at least one handle is held, and
                // enabling needs both released.
                if (this.cameraCount == 2) {
                    if (enabled) {
                        status = rearCamera == null && frontCamera == null;
                    } else {
                        status = !(rearCamera == null && frontCamera == null);
                    }
                } else {
                    if (enabled) {
                        status = rearCamera == null;
                    } else {
                        status = rearCamera != null;
                    }
                }
            } catch (InterruptedException e) {
                getLogger().debug("[%s] [verifyCameraUpdate] - err, e=%s", LOG_TAG, e.getMessage());
            } catch (IllegalMonitorStateException e) {
                getLogger().error("[%s] [verifyCameraUpdate] - err, e=%s", LOG_TAG, e.getMessage());
            }
        }

        return status;
    }

    /**
     * Runs under cameraLock so the field changes and notifyAll are atomic with respect to the
     * check in setCameraEnabled; always returns true and leaves verification to setCameraEnabled.
     */
    @Override
    protected boolean applyLock(final boolean enabled) {
        synchronized (cameraLock) {
            if (enabled) {
                lockCameras(false);
            } else {
                lockCameras(true);
            }

            cameraLock.notifyAll();
        }

        return true;
    }

    private void lockCameras(final boolean lock) {
        lockRearCamera(lock);

        if (this.cameraCount > 1) {
            lockFrontCamera(lock);
        }
    }

    private boolean lockRearCamera(final boolean lock) {
        if (lock) {
            // Opens camera id 0 only when no handle is held; lock() is called either way.
            if (rearCamera == null) {
                rearCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            }

            Preconditions2.checkNotNull(rearCamera, "Rear Camera instance cannot be null!");
            rearCamera.lock();
            getLogger().info("[%s] [lockRearCamera] - locked done", LOG_TAG);
        } else {
            getLogger().debug("[%s][lockRearCamera] - Unlocking camera, camera=%s", LOG_TAG, rearCamera);
            safeReleaseRearCamera();
        }
        
        return true;
    }

    private boolean lockFrontCamera(final boolean lock) {
        if (lock) {
            if (frontCamera == null) {
                frontCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }

            Preconditions2.checkNotNull(rearCamera, "Front Camera instance cannot be null!");
            frontCamera.lock();
            getLogger().info("[%s] [lockFrontCamera] - locked done", LOG_TAG);
        } else {
            getLogger().debug("[%s][lockFrontCamera] - Unlocking camera, camera=%s", LOG_TAG, frontCamera);
            safeReleaseFrontCamera();
        }
        
        return true;
    }
}
