/*
 * Maps policy states to integer codes (Inherited 0, Deny 1, Allow 2); fromInt scans all constants
 * and returns null for any other code, such as 3.
 */
package net.quaritor.mobicontrol.phone;

import org.jetbrains.annotations.Nullable;

public enum  PolicyType {
    Deny(1),
    Allow(2),
    Inherited(0);

    private final int type;

    PolicyType(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    public @Nullable static PolicyType fromInt(int value) {
        for (PolicyType policyType : PolicyType.values()) {
            if (policyType.toInt() == value) {
                return policyType;
            }
        }
        return null;
    }
}
