/*
 * Phase-two authentication choices keyed by an integer code. A static map built from every
 * constant lets byCode look codes up; 999 is an extra alias for NONE, and any other unknown code
 * yields null.
 */
package net.quaritor.mobicontrol.wifi;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public enum Phase2Auth {

    NONE(0x5, "NONE"),
    PAP(0x0, "PAP"),
    MSCHAP(0x2, "MSCHAP"),
    MSCHAPV2(0x3, "MSCHAPV2"),
    GTC(0x4, "GTC");

    private static final Map<Integer, Phase2Auth> CODES = new HashMap<>();

    static {
        for (Phase2Auth auth : values()) {
            CODES.put(auth.getCode(), auth);
        }
    }

    @Nullable
    public static Phase2Auth byCode(int code) {
        // Checked before the map because 999 is not any constant's own code.
        if (code == 999) {
            return NONE;
        }
        return CODES.get(code);
    }

    private final int code;
    private final String name;

    Phase2Auth(final int code,final String name) {
        this.code = code;
        this.name=name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
