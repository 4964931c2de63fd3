/*
 * Thin wrapper over the platform PhoneRestrictionPolicy that enables, changes and disables the SIM
 * PIN lock. It logs before each call and logs the integer result after it.
 */
package net.quaritor.mobicontrol.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class SimLockService {
    private final PhoneRestrictionPolicy policy;
    private final Logger logger;

    @Inject
    public SimLockService(PhoneRestrictionPolicy policy, Logger logger) {
        this.policy = policy;
        this.logger = logger;
    }

    public void setSimLock(String pin) {
        logger.debug("[SimLockPolicy][setSimLock] Enabling SIM Lock");
        // The result code is only logged and callers get no status back, so SimLockCommand reports
        // success whatever the policy returns.
        int result = policy.enableSimPinLock(pin);
        logger.debugFormat("[SimLockPolicy][setSimLock] SIM Lock result: %d", result);
    }

    public void changeSimLock(String oldPin, String newPin) {
        logger.debug("[SimLockPolicy][setSimLock] Changing SIM Lock PIN");
        int result = policy.changeSimPinCode(oldPin, newPin);
        logger.debugFormat("[SimLockPolicy][setSimLock] SIM Lock PIN change: %d", result);
    }

    public void removeSimLock(String pin) {
        logger.debug("[SimLockPolicy][setSimLock] Removing SIM Lock");
        int result = policy.disableSimPinLock(pin);
        logger.debugFormat("[SimLockPolicy][setSimLock] SIM Lock removal: %d", result);
    }
}
