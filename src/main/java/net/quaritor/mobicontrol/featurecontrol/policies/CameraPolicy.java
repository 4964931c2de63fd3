/*
 * Controls whether the device camera may be used, keeping a PolicyParamInfo settings record in
 * step with the hardware state that subclasses read and write. setFeatureEnabled compares a
 * request with isEnabledPhysical. It then either only rewrites the flags or calls
 * setCameraEnabled, which drives setHardwareEnabled and then onEnabled. Separately,
 * postLockMessage posts an enable or disable code to an internal handler, and each such message
 * starts a new thread that calls applyLock. Flag updates in setFeatureEnabled hold the settings
 * lock, and the static cameraLock is notified when a lock thread fails.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.DeviceInfo;
import net.quaritor.mobicontrol.util.Preconditions2;

public abstract class CameraPolicy
        implements FeaturePolicy {
    /**
     * API level at or below which the legacy device check in setFeatureEnabled refuses to disable
     * the camera.
     */
    private static final int legacySdkLevel = 11;
    /**
     * The enable code makes the lock thread call applyLock(true), and the disable code makes it
     * call applyLock(false).
     */
    protected static final int enableCameraMessage = 0xdeadbe02;
    protected static final int disableCameraMessage = 0xdeadbe01;
    /**
     * Static, so one monitor is shared by every CameraPolicy instance; a failing lock runnable
     * wakes all threads waiting on it.
     */
    protected static final Object cameraLock = new Object();
    /**
     * Settings record for the camera parameter; its own lock guards the flag updates in
     * setFeatureEnabled.
     */
    private final PolicyParamInfo settings = new PolicyParamInfo(PolicyParam.POLICY_PARAM_CAMERA);

    /**
     * Not set by the constructor; it is filled only by the member injection that setFeatureEnabled
     * requests just before reading it.
     */
    @Inject
    private Context context;

    private final Logger logger;
    private final Handler handler;

    protected static final int cameraLockDelayMs = 2000;

    protected abstract boolean applyLock(boolean lockCamera);

    protected abstract boolean isHardwareEnabled();

    protected abstract boolean setHardwareEnabled(boolean enable)
            throws FeatureException;

    protected abstract void onEnabled()
            throws FeatureException;

    /**
     * Builds the body of the worker thread started for each lock message. unlock is passed
     * straight to applyLock. A RuntimeException is logged, and then every thread waiting on
     * cameraLock is woken so none stays blocked after a failed lock call.
     */
    private Runnable createLockRunnable(final boolean unlock) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    CameraPolicy.this.getLogger().debugFormat("[%s] [cameraLockHandler.handleMessage] - enable=%s", new Object[]
                            {
                                    getClass(), Boolean.valueOf(unlock)
                            });
                    CameraPolicy.this.applyLock(unlock);
                } catch (RuntimeException e) {
                    CameraPolicy.this.getLogger().warningFormat("[%s] [cameraLockHandler.handleMessage] - Failed explicitly locking/unlocking one of the cameras, err=%s", new Object[]
                            {
                                    getClass(), e
                            });
                    synchronized (CameraPolicy.cameraLock) {
                        CameraPolicy.cameraLock.notifyAll();
                    }
                }
            }
        };
        return runnable;
    }

    protected CameraPolicy(Logger log, AdminContext adminContext, Handler handler) {
        Preconditions2.checkNotNull(log, "log parameter can't be null.");
        Preconditions2.checkNotNull(adminContext, "admin context parameter can't be null.");

        logger = log;

        // A new Handler is built on the given handler's looper so that lock messages go through
        // the callback below; a null handler fails here with a NullPointerException.
        this.handler = new Handler(handler.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean isMessageHandled = true;
                // Any code other than the disable code yields unlock=true, so enableCameraMessage
                // leads to applyLock(true); only the two camera codes reach the branch that uses
                // it.
                boolean unlock = msg.what != 0xdeadbe01;
                switch (msg.what) {
                    case enableCameraMessage:
                    case disableCameraMessage:
                        // applyLock runs on its own thread so that a slow call does not stall the
                        // handler's looper.
                        new Thread(createLockRunnable(unlock)).start();
                        break;
                    default:
                        isMessageHandled = false;
                        break;
                }
                // Returning false for other codes lets the Handler pass them on to its own
                // handleMessage.
                return isMessageHandled;
            }
        });
    }

    @Override
    public PolicyParam getPolicyParam() {
        return settings.getType();
    }

    @Override
    public void setFeatureEnabled(boolean enabled)
            throws FeatureException {
        // Read once, before the lock; the same snapshot drives both the legacy check and the
        // branch below.
        boolean enabledPhysical = isEnabledPhysical();
        logger.debugFormat("[%s] [setFeatureEnabled] - enabled=%s, enabledPhysical=%s {%s}", new Object[]
                {
                        getClass().getSimpleName(), Boolean.valueOf(enabled), Boolean.valueOf(enabledPhysical), settings
                });

        // On the one legacy manufacturer and model pair with API level 11 or lower, disabling a
        // camera that is physically on is refused with a localized FeatureException and no state
        // changes.
        if (isMotorolaEt1Device() && Build.VERSION.SDK_INT <= legacySdkLevel && enabledPhysical &&
                !enabled) {
            BaseApplication.getInjector().injectMembers(this);
            String errorMessage = context.getString(StringResourceIds.device_control_camera);
            throw new FeatureException(errorMessage);
        }

        // When isSameState holds for the request and the physical state, only the flags are
        // rewritten, and the hardware is touched only if needsLock asks for it. Otherwise
        // setCameraEnabled drives the hardware, and a false result becomes a FeatureException.
        synchronized (settings.getLock()) {
            if (BooleanEquality.isSameState(enabled, enabledPhysical)) {
                settings.setSettingsEnabledFlag(enabled);
                settings.setEnabledFlag(enabled);
                if ((needsLock(enabled)) && (!setCameraEnabled(enabled))) {
                    throw new FeatureException("Failed accessing camera resource");
                }
            } else if (!setCameraEnabled(enabled)) {
                throw new FeatureException("Failed accessing camera resource");
            }
        }
    }

    protected Logger getLogger() {
        return logger;
    }

    /**
     * True only for a disable request while the camera still reads as physically on; it re-reads
     * isEnabledPhysical instead of using a caller's snapshot.
     */
    protected boolean needsLock(boolean enabled) {
        boolean make_lock_call_blocking = false;

        if ((!enabled) && (isEnabledPhysical())) {
            make_lock_call_blocking = true;
        }

        return make_lock_call_blocking;
    }

    @Override
    public boolean isPolicyEnabled() {
        return settings.isSettingsEnabledFlag();
    }

    @Override
    public boolean isEnabledPhysical() {
        boolean isCameraOn;

        // A never-disabled record trusts the hardware alone; otherwise the hardware and the
        // enabled flag must both be on. For example, hardware on, enabledFlag false and
        // never-disabled false give false.
        if (settings.isNeverDisabled()) {
            isCameraOn = isHardwareEnabled();
        } else {
            isCameraOn = (isHardwareEnabled()) && (settings.isEnabledFlag());
        }

        return isCameraOn;
    }

    @Override
    public void enforceEnabled() {
        // Marks the policy as allowing the camera and records the physical state as found, without
        // touching the hardware.
        settings.setSettingsEnabledFlag(true);
        settings.setEnabledFlag(isEnabledPhysical());
    }

    private boolean setCameraEnabled(boolean enabled)
            throws FeatureException {
        boolean success = true;

        // Flags change only after setHardwareEnabled succeeds. A disable also clears
        // never-disabled, so isEnabledPhysical then needs the enabled flag too. onEnabled runs
        // last on an enable, and its FeatureException propagates with the flags already set.
        if (setHardwareEnabled(enabled)) {
            settings.setSettingsEnabledFlag(enabled);
            settings.setEnabledFlag(enabled);
            if ((!enabled) && (settings.isNeverDisabled())) {
                settings.setNeverDisabled(false);
            }
            if (enabled) {
                onEnabled();
            }
        } else {
            logger.errorFormat("[%s][setCameraEnabled] - failed", new Object[]
                    {
                            getClass()
                    });
            success = false;
        }
        return success;
    }

    /**
     * Returns the Handler.sendMessage result, which tells whether the message was queued, not
     * whether the lock was applied.
     */
    @Legacy
    protected boolean postLockMessage(boolean enable) {
        return sendMessage(enable ? enableCameraMessage : disableCameraMessage);
    }

    private boolean sendMessage(int what) {
        boolean result = false;
        if (handler != null) {
            Message msg = new Message();
            msg.obj = this;
            msg.what = what;
            result = handler.sendMessage(msg);
        }
        return result;
    }

    @Legacy
    protected boolean isMotorolaEt1Device() {
        // The manufacturer is a substring match and the model an exact match; both come from
        // DeviceInfo.
        return (DeviceInfo.getManufacturer().contains("Motorola")) && ("ET1".equals(DeviceInfo.getModel()));
    }
}
