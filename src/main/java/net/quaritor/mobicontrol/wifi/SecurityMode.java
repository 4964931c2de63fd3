/*
 * Maps numeric security-mode codes to enum constants, returning UNKNOWN for any code not in the
 * table.
 */
package net.quaritor.mobicontrol.wifi;

import java.util.HashMap;
import java.util.Map;

public enum SecurityMode {
    UNKNOWN(-1),
    NONE(0),
    WEP(1),
    WPA(2),
    EAP(6);

    /**
     * Filled once from values() in the static block. The codes are distinct, so no constant
     * overwrites another.
     */
    private static final Map<Integer, SecurityMode> MODE_MAP = new HashMap<>();

    static {
        for (SecurityMode mode : values()) {
            MODE_MAP.put(mode.getMode(), mode);
        }
    }

    private int mode;

    SecurityMode(final int mode) {
        this.mode = mode;
    }

    /**
     * For example, byMode(6) gives EAP and byMode(3) gives UNKNOWN.
     */
    public static SecurityMode byMode(final int securityMode) {
        return MODE_MAP.containsKey(securityMode) ? MODE_MAP.get(securityMode) : SecurityMode.UNKNOWN;
    }

    public int getMode() {
        return mode;
    }
}
