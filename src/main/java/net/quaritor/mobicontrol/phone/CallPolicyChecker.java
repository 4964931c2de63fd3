/*
 * Answers whether a call in either direction is allowed under one fixed CallPolicy.
 * CallPolicyProcessor replaces the whole checker when the policy changes.
 */
package net.quaritor.mobicontrol.phone;

import android.telephony.PhoneNumberUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Validates policy for the given phone numbers.
 */
class CallPolicyChecker {

    private final CallPolicy callPolicy;

    CallPolicyChecker(CallPolicy callPolicy) {
        this.callPolicy = callPolicy;
    }

    public boolean isIncomingCallAllowed(@NotNull String number) {
        return check(callPolicy.getIncomingPolicy(), number);
    }

    public boolean isOutgoingCallAllowed(@NotNull String number) {
        // Emergency numbers pass before the policy is consulted, so no outgoing whitelist or
        // blacklist can stop them. Incoming calls have no such exception.
        return PhoneNumberUtils.isEmergencyNumber(number) || check(callPolicy.getOutgoingPolicy(), number);
    }

    /**
     * Deny refuses matching numbers, Allow admits only matching numbers, and any other mode such
     * as Inherited admits every number.
     */
    private boolean check(CallPolicyBase base, @NotNull String number) {
        boolean allowed = true;
        if (base.isBlackList()) {
            if (base.matches(number)) {
                allowed = false;
            }
        } else if (base.isWhiteList()) {
            allowed = base.matches(number);
        }
        return allowed;
    }

    public CallPolicy getPolicy() {
        return callPolicy;
    }
}
