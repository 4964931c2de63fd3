/*
 * Locks and unlocks the device through the enterprise SecurityPolicy and writes a debug log around
 * each call. The PIN, message and parameter list are passed through unchanged.
 */
package net.quaritor.mobicontrol.device;

import android.app.enterprise.SecurityPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import java.util.List;

public class DeviceLockManager {
    private final SecurityPolicy securityPolicy;

    private final Logger logger;

    @Inject
    public DeviceLockManager(final SecurityPolicy securityPolicy, final Logger logger) {
        this.securityPolicy = securityPolicy;
        this.logger = logger;
    }

    public void lockDevice(final String pin, final String message, final List<String> params) {
        logger.debugFormat("[DeviceLockManager][lockDevice] locking device with message %s", message);
        // The "Locked" line after this call is logged only if lockoutDevice returns without
        // throwing.
        securityPolicy.lockoutDevice(pin, message, params);
        logger.debug("[DeviceLockManager][lockDevice] Locked");
    }

    public void unlockDevice() {
        securityPolicy.removeDeviceLockout();
        logger.debug("[DeviceLockManager][unlockDevice] Unlocked");
    }
}
